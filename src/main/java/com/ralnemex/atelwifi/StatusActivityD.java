/*
 * Shows an account and connection status screen: it fetches a JSON status record with an HTTP
 * POST, shows its fields in text views, and loads a related page in a WebView. onCreate reads a
 * saved network profile from SharedPreferences and starts a two-second timer. While WiFi is not
 * connected, each tick writes static-IP system settings from that profile and reconnects to the
 * saved SSID through connectWiFi; when no profile is saved, it clears the preferences and returns
 * to MainActivity. The launching intent's three extras then give STATUS_URL and a second page
 * address, which goWebNow loads before JSONAsyncTaskStatus runs; its onPostExecute fills the views
 * or hands the same extras to WebActivity. onDestroy cancels the timer, and logout or back removes
 * the current network and asks for WiFi to be turned off.
 */
package com.ralnemex.atelwifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for btnLogout, registered in onCreate, so onClick below is
 * shared by every view that is given this listener.
 */
public class StatusActivityD extends AppCompatActivity implements View.OnClickListener {
    /**
     * flag to detect WiFi is enabled or not
     */
    private boolean isEnabled = false;

    Button btnLogout;
    /**
     * Bound in onCreate from activity_status. btnNetwork gets its text from the connectivity check
     * in onCreate, tvDevice from deviceDetails, and the status, payment, usage and account views
     * from JSONAsyncTaskStatus.onPostExecute.
     */
    TextView btnNetwork,tvStatus,tvUserPin,tviDataStates,tviQuota,tvDstates,tviDownload
            ,tviUpload,tviPstates,tviDue,tviNext,tviLast,tvPackage,tvUser,tvUserPass
            ,tvToken,tvIP,tvPStart,tvPEnd,tvPRemain,tvDevice,tvInfo;

    /**
     * Assigned in onCreate and again on every timer tick that finds WiFi down. onBackPressed,
     * connectWiFi and the WiFi menu item all dereference it, and onCreate assigns it before any of
     * them can run.
     */
    private WifiManager wifiManager;
    WifiManager wifii;

    private Context context;

    private BroadcastReceiver mNetworkReceiver;

    DhcpInfo d;

    /**
     * Selects the branch in onBackPressed; only the branch taken while this is true also finishes
     * the activity.
     */
    private Boolean exit = true;
    private Timer timer;

    /**
     * savedIp holds the stored "ip" value, and its emptiness is the timer's test for whether a
     * saved profile exists. ip holds the current DHCP gateway as a dotted string.
     */
    String ip = "", savedIp = "", savedGatewayIp = "", savedIpCopy = "";
    String ssid, savedSsid,AllStates,due_payment,next_pay,ip_address,bytes_upload,bytes_download,data_connected,last_pay,payment_status,service_plan,online;
    String mobile,ind,addr,addr2, user_name, password, statusM,token;
    String spot;
    /**
     * Static, so it is shared by every instance of this activity and read by JSONAsyncTaskStatus
     * without an outer reference; onCreate sets it from the intent extras.
     */
    public static String STATUS_URL = "";
    String WebAddr, WebUrl , WebUrl2;
    String deviceDetails;

    /**
     * The s_ fields hold the current DHCP values as dotted strings computed in onCreate. The saved
     * fields hold the stored profile, and the timer writes that profile into the static-IP system
     * settings.
     */
    public String s_dns1, savedDns1, s_dns2, savedDns2, s_gateway, savedGateway, s_ipAddress, savedIpAddress,
            s_leaseDuration, savedLeaseDuration, s_netmask, savedNetmask, s_serverAddress, savedServerAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status);

        // Every value read here is an empty string when nothing was saved. savedIp and
        // savedGatewayIp both come from the "ip" key.
        final SharedPreferences preferences = getSharedPreferences("MicroTekIP", Context.MODE_PRIVATE);
        savedIp = preferences.getString("ip","");
        savedSsid = preferences.getString("ssid","");
        savedDns1 = preferences.getString("s_dns1","");
        savedDns2 = preferences.getString("s_dns2","");
        savedGateway = preferences.getString("s_gateway","");
        savedIpAddress = preferences.getString("s_ipAddress","");
        savedLeaseDuration = preferences.getString("s_leaseDuration","");
        savedNetmask = preferences.getString("s_netmask","");
        savedServerAddress = preferences.getString("s_serverAddress","");
        savedGatewayIp = preferences.getString("ip","");

        // Created on the main thread, so the Runnables that the Timer's background thread posts
        // through it run on the main thread, where WifiManager calls, Toasts and startActivity are
        // made.
        final Handler handler = new Handler();
        timer = new Timer();
        // The first tick is due at 0 ms, then one every 2000 ms until onDestroy cancels the timer.
        // The Timer thread only posts; all real work happens in the posted Runnable.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Android UI Thread
                handler.post(new Runnable() {
                    // A Settings write refused without WRITE_SETTINGS is logged and the tick goes
                    // on. The catch at the end logs any other failure, so it does not crash the
                    // main thread, and the next tick runs again.
                    @Override
                    public void run() {
                        try {
                            ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                            // Acts only when WiFi is neither connected nor joining a network. A
                            // connected mobile network alone still enters this block.
                            if ( mWifi == null || !mWifi.isConnectedOrConnecting()) {
                                wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                                // Radio on but not associated: the saved profile is written into
                                // the static-IP settings and a connection to savedSsid is
                                // requested on every such tick.
                                if (wifiManager.isWifiEnabled()) {
                                        // An empty saved ip means no saved profile. The prefs are
                                        // then cleared, MainActivity is started and this screen
                                        // ends.
                                        if (!savedIp.equals("")) {

                                            try {
                                                Settings.System.putString(getContentResolver(), Settings.Global.WIFI_ON, "wifi_on");
                                            } catch (IllegalArgumentException | SecurityException e) {
                                                Log.e("wht", "setting refused", e);
                                            }
                                            try {
                                                // All static-IP keys share one try, so a refusal at
                                                // any write skips the writes after it. The gateway
                                                // comes from the "ip" key through savedGatewayIp,
                                                // not from savedGateway.
                                                Settings.System.putString(getContentResolver(), "wifi_use_static_ip", "1");
                                                //DNS1
                                                Settings.System.putString(getContentResolver(), "wifi_static_dns1", savedDns1);
                                                //DNS2
                                                Settings.System.putString(getContentResolver(), "wifi_static_dns2", savedDns2);
                                                //Gateway
                                                Settings.System.putString(getContentResolver(), "wifi_static_gateway", savedGatewayIp);
                                                //NetMask
                                                Settings.System.putString(getContentResolver(), "wifi_static_netmask", savedNetmask);
                                                //IPAddress
                                                Settings.System.putString(getContentResolver(), "wifi_static_ip", savedIpAddress);
                                            } catch (IllegalArgumentException | SecurityException e) {
                                                Log.e("wht", "settings refused", e);
                                            }

                                            // The radio is enabled before connectWiFi adds and
                                            // selects the saved network, because adding and
                                            // enabling a network needs WiFi on.
                                            wifiManager.setWifiEnabled(true);
                                            connectWiFi(savedSsid);

                                            BroadcastReceiver receiver = new BroadcastReceiver() {
                                                @Override
                                                public void onReceive(Context context, Intent intent) {
                                                    wifiManager.getScanResults();


                                                }
                                            };
                                        }
                                        else
                                        {
                                            // commit writes synchronously, so the profile is
                                            // already gone when MainActivity starts. finish then
                                            // ends this screen, and onDestroy stops the timer.
                                            SharedPreferences.Editor editor = getSharedPreferences("MicroTekIP", Context.MODE_PRIVATE).edit();
                                            editor.clear();
                                            editor.commit();
                                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }

                                }
                                else
                                {
                                    // Reached when WiFi was reported off. The state is read again
                                    // and setWifiEnabled is given its negation, so a reading of
                                    // off asks for WiFi on and continues to the profile check.
                                    isEnabled = wifiManager.isWifiEnabled();
                                    wifiManager.setWifiEnabled(!isEnabled);
                                    if (!isEnabled)
                                    {
                                        // Same empty-profile test as the branch above: a saved ip
                                        // rewrites the static settings, an empty one clears the
                                        // preferences and returns to MainActivity.
                                        if (!savedIp.equals("")) {

                                            try {
                                                Settings.System.putString(getContentResolver(), Settings.Global.WIFI_ON, "wifi_on");
                                            } catch (IllegalArgumentException | SecurityException e) {
                                                Log.e("wht", "setting refused", e);
                                            }
                                            try {
                                                Settings.System.putString(getContentResolver(), "wifi_use_static_ip", "1");
                                                //DNS1
                                                Settings.System.putString(getContentResolver(), "wifi_static_dns1", savedDns1);
                                                //DNS2
                                                Settings.System.putString(getContentResolver(), "wifi_static_dns2", savedDns2);
                                                //Gateway
                                                Settings.System.putString(getContentResolver(), "wifi_static_gateway", savedGatewayIp);
                                                //NetMask
                                                Settings.System.putString(getContentResolver(), "wifi_static_netmask", savedNetmask);
                                                //IPAddress
                                                Settings.System.putString(getContentResolver(), "wifi_static_ip", savedIpAddress);
                                            } catch (IllegalArgumentException | SecurityException e) {
                                                Log.e("wht", "settings refused", e);
                                            }


                                            // The toast and connectWiFi run only when the radio
                                            // still reads off after the request above; if WiFi
                                            // already reads on, this tick requests no connection.
                                            if (!wifiManager.isWifiEnabled()) {
                                                Toast.makeText(getApplicationContext(),"wifi is disabled..making it enabled",Toast.LENGTH_LONG).show();
                                                wifiManager.setWifiEnabled(true);
                                                connectWiFi(savedSsid);
                                            }
                                            BroadcastReceiver receiver = new BroadcastReceiver() {
                                                @Override
                                                public void onReceive(Context context, Intent intent) {
                                                    wifiManager.getScanResults();


                                                }
                                            };
                                        }
                                        else
                                        {
                                            SharedPreferences.Editor editor = getSharedPreferences("MicroTekIP", Context.MODE_PRIVATE).edit();
                                            editor.clear();
                                            editor.commit();
                                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }
                                    else
                                    {
                                        // Reached only when the second reading saw WiFi on; it
                                        // asks again for WiFi to be on.
                                        wifiManager.setWifiEnabled(true);
                                    }

                                }
                            }
                        } catch (Exception e) {
                            Log.e("wht", "watchdog pass failed", e);
                        }
                    }
                });
            }
        }, 0, 2000);


        // for Marshmallow+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23, writing Settings.System needs the user to grant WRITE_SETTINGS on this
            // system screen. Until then the writes in the timer fail and are logged.
            if (! Settings.System.canWrite(getApplicationContext())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
                // Request code 200 tags this settings screen in the activity result.
                startActivityForResult(intent, 200);
            }
        }
        tvStatus = findViewById(R.id.tvStatus);
        tvUserPin = findViewById(R.id.tvUserPin);
        btnNetwork = findViewById(R.id.btnNetwork);
        tviDataStates = findViewById(R.id.tviDataStates);
        tviQuota = findViewById(R.id.tviQuota);
        tvDstates = findViewById(R.id.tvDstates);
        tviDownload = findViewById(R.id.tviDownload);
        tviUpload = findViewById(R.id.tviUpload);
        tviPstates = findViewById(R.id.tviPstates);
        tviDue = findViewById(R.id.tviDue);
        tviNext = findViewById(R.id.tviNext);
        tviLast = findViewById(R.id.tviLast);
        tvPackage = findViewById(R.id.tvPackage);
        tvUser = findViewById(R.id.tvUser);
        tvUserPass = findViewById(R.id.tvUserPass);
        tvToken = findViewById(R.id.tvToken);
        tvIP = findViewById(R.id.tvIP);
        tvPStart = findViewById(R.id.tvPStart);
        tvPEnd = findViewById(R.id.tvPEnd);
        tvPRemain = findViewById(R.id.tvPRemain);
        tvDevice = findViewById(R.id.tvDevice);

        btnLogout = findViewById(R.id.btnLogout);
        btnLogout.setOnClickListener(StatusActivityD.this);

        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // WiFi takes precedence over mobile data for the label. When neither is connected the
        // label reads No Internet in red.
        if (mWifi != null && mWifi.isConnected()) {
            btnNetwork.setText("WiFi is Connected");

        }
        else if (mMobile != null && mMobile.isConnected()) {
            btnNetwork.setText("Mobile Data is Connected");
        }
        else {
            btnNetwork.setText("No Internet");
            btnNetwork.setTextColor(Color.RED);
        }

        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // DhcpInfo packs each address in an int, and Formatter.formatIpAddress reads it low byte
        // first: 0x0101A8C0 becomes 192.168.1.1.
        DhcpInfo dhcpInfo = wifi.getDhcpInfo();

        // ip and s_gateway both take the current gateway.
        ip = Formatter.formatIpAddress(dhcpInfo.gateway);
        s_gateway = Formatter.formatIpAddress(dhcpInfo.gateway);
        s_dns1 = Formatter.formatIpAddress(dhcpInfo.dns1);

        s_dns2= Formatter.formatIpAddress(dhcpInfo.dns2);
        s_ipAddress= Formatter.formatIpAddress(dhcpInfo.ipAddress);
        s_leaseDuration= Formatter.formatIpAddress(dhcpInfo.leaseDuration);
        s_netmask= Formatter.formatIpAddress(dhcpInfo.netmask);
        s_serverAddress= Formatter.formatIpAddress(dhcpInfo.serverAddress);

        Log.d("wht", "Item, SSID " + savedSsid+"savedIp: "+savedIp+"savedDns1: "+savedDns1+"savedDns2: "+savedDns2+"savedGateway: "+savedGateway+"savedIpAddress: "+savedIpAddress+
                "savedLeaseDuration: "+savedLeaseDuration+"savedNetmask: "+savedNetmask+"savedServerAddress: "+savedServerAddress);

        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        int version = Build.VERSION.SDK_INT;
        String versionRelease = Build.VERSION.RELEASE;
        Log.e("", "manufacturer :" + manufacturer + " \n model :" + model + " \n version :" + version + " \n android version Release :" + versionRelease);
        // deviceDetails lists the saved profile, not the current DHCP values read just above, so
        // tvDevice shows what the timer writes into the settings.
        deviceDetails="manufacturer :" + manufacturer + " \n model :" + model + " \n version :" + version + " \n android version Release :" + versionRelease+" \n SSID :" + savedSsid+" \n ip :" + savedIp+" \n dns1 :" + savedDns1+" \n dns2 :" + savedDns2+" \n gateway :" + savedGateway+" \n leaseDuration :" + savedLeaseDuration+" \n netmask :" + savedNetmask+" \n server Address :" + savedServerAddress;

        tvDevice.setText(deviceDetails);

        webView=findViewById(R.id.webTest);
        // JavaScript is on so that the loaded status pages can run their scripts.
        webView.getSettings().setJavaScriptEnabled(true);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_ATTACHED_IN_DECOR, WindowManager.LayoutParams.FLAG_LAYOUT_ATTACHED_IN_DECOR);
        }

        //Initializing Toolbar and setting it as the actionbar

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        final ImageView userImageView = findViewById(R.id.userImage);
        edittext=findViewById(R.id.tool_header);
        userImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });



        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            //display the back button on the actionbar, and enable it
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });




        // createInstance prepares cookie syncing for older WebView versions. setAcceptCookie lets
        // the pages keep cookies, which the logging below and in onPageFinished prints for each
        // URL.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().setAcceptCookie(true);

        Intent intent = getIntent();

        // The launching intent must carry extras, or getExtras returns null and this line throws.
        // A missing key gives null, which the concatenation below turns into the text "null".
        ind = intent.getExtras().getString("ind");
        addr = intent.getExtras().getString("addr");
        addr2 = intent.getExtras().getString("addr2");



        WebUrl = ind+addr;
        WebUrl2 = ind+addr2;
        // STATUS_URL is static, so the most recently created instance sets the URL used by
        // JSONAsyncTaskStatus. It must be set before the task runs below.
        STATUS_URL=WebUrl;
        Log.d("APIK", "urls: " + STATUS_URL + ", cooks: " + CookieManager.getInstance().getCookie(STATUS_URL));

        // The address field holds WebUrl2, so goWebNow loads it and schedules the 30-second move
        // to background.
        edittext.setText(WebUrl2);
        goWebNow();

        webView.getSettings().setJavaScriptEnabled(true);
        WebAddr = edittext.getText().toString();
        // The same address is read back from the field and loaded again.
        webView.loadUrl(WebAddr);

        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                Log.d("Cookie", "url: " + url + ", cookies: " + CookieManager.getInstance().getCookie(url));
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            // A main-page error calls goanother, which loads WebUrl2 and installs a client whose
            // legacy error handler does nothing, so later failures do not reload again.
            goanother();
            }

            // Returning true stops WebView from following the link itself. The URL goes into the
            // address field and goWebNow loads it, which schedules another 30-second move to
            // background for each followed link.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.isEmpty()) {
                    //fail gracefully
                    Log.i(String.valueOf(StatusActivityD.this), "No url returned!");
                }
                else {
                    Log.i(String.valueOf(StatusActivityD.this), url);
                    edittext.setText(url);
                    goWebNow();
                }
                return true;
            }

            // On API 23+ WebView calls this for failed subresources as well as the main page. Only
            // the main page's failure is forwarded to the legacy method and so to goanother.
            @RequiresApi(api = Build.VERSION_CODES.M)
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                // Redirect to deprecated method, so you can use it in all SDK versions
                if (req.isForMainFrame()) {
                    onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
                }

            }
        });

        // The status fetch starts only when WiFi or mobile data was connected at the check above;
        // otherwise the screen shows only the page and the device details.
        if((mWifi != null && mWifi.isConnected()) || (mMobile != null && mMobile.isConnected())) {
            new JSONAsyncTaskStatus().execute(STATUS_URL);

        }
    }

    @Override
    protected void onDestroy() {
        // Stops the ticks, so no more profile rewrites or reconnects are posted once the screen
        // ends.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // Both branches remove the network the device is on, save the configuration, disconnect
        // and ask for WiFi off. Only the first one also finishes the activity.
        if(exit) {

            // The id of the current connection, from WifiInfo, is what removeNetwork drops.
            int networkId = wifiManager.getConnectionInfo().getNetworkId();
            wifiManager.removeNetwork(networkId);

            wifiManager.saveConfiguration();
            wifiManager.disconnect();
            wifiManager.setWifiEnabled(false);



            // From API 29 apps targeting that level cannot switch WiFi themselves, so the system
            // connectivity panel is opened. Older versions get a second off request if WiFi still
            // reads on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startActivityForResult(new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY), 0);
            } else {
                if (wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(false);
                }
            }

            // finish runs right after the panel is started, so this screen closes behind it.
            finish();

        }else {

            int networkId = wifiManager.getConnectionInfo().getNetworkId();
            wifiManager.removeNetwork(networkId);

            wifiManager.saveConfiguration();
            wifiManager.disconnect();
            wifiManager.setWifiEnabled(false);




            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startActivityForResult(new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY), 0);
            } else {
                if (wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(false);
                }
            }

            exit= true;
        }

    }
    /**
     * Removes each network that getConfiguredNetworks lists and saves the configuration after
     * every removal.
     */
    private void RemoveWifiNetworks() {
        List<WifiConfiguration> wifiConfigList = wifiManager.getConfiguredNetworks();

        for(WifiConfiguration wifiConfig : wifiConfigList)
        {
            int netId = wifiConfig.networkId;
            wifiManager.removeNetwork(netId);
            wifiManager.saveConfiguration();
        }
    }


    @Override
    public void onClick(View view) {
        // Logout takes the same path as the back key.
        if (view.getId() == R.id.btnLogout) {
            onBackPressed();
        }
    }

    /**
     * Adds a WifiConfiguration for the SSID and connects to it. Security is inferred from the SSID
     * text alone, checked case-insensitively with WEP before WPA: "Cafe-wpa2" is set up as WPA-PSK
     * and "Guest" as open. Any exception is printed and swallowed, so the caller gets no sign of
     * failure.
     */
    public void connectWiFi(String networkSSID){
        try {
            Log.d("rht", "Item clicked, SSID " + networkSSID + " Security : ");

            WifiConfiguration conf = new WifiConfiguration();

            //
            // Add all details in configuration
            //
            conf.SSID = "\"" + networkSSID + "\"";
            // The configuration is marked enabled and given priority 40, which counts when the
            // system picks among saved networks.
            conf.status = WifiConfiguration.Status.ENABLED;
            conf.priority = 40;

            // "my-wep" also matches here because of the uppercase conversion, and an SSID
            // containing both WEP and WPA takes this branch.
            if(networkSSID.toUpperCase().contains("WEP"))
            {
                Log.d("rht", "Configuring WEP");
                conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);

                if("".matches("^[0-9a-fA-F]+$"))
                {
                    conf.wepKeys[0] = "";
                }
                else
                {
                    conf.wepKeys[0] = "\"".concat("").concat("\"");
                }
                conf.wepTxKeyIndex = 0;
            }
            else if(networkSSID.toUpperCase().contains("WPA"))
            {
                // This branch builds a WPA-PSK configuration with both RSN and WPA protocols and
                // both CCMP and TKIP ciphers allowed.
                Log.d("rht", "Configuring WPA");
                conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

                conf.preSharedKey = "\""+""+"\"";
            }
            else
            {
                // Open network: no key management and no authentication algorithms, so no key is
                // set.
                Log.d("rht", "Configuring OPEN network");
                conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                conf.allowedAuthAlgorithms.clear();
                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            }

            // addNetwork returns the new network id, or -1 when adding fails; the value is only
            // logged.
            Log.d("rht","Add result " + wifiManager.addNetwork(conf));

            // The id is found again by searching the saved list for the same quoted SSID. The
            // first match wins and break ends the search, so duplicates later in the list are
            // ignored.
            List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
            for( WifiConfiguration i : list ) {
                if(i.SSID != null && i.SSID.equals("\"" + networkSSID + "\"")) {
                    Log.d("rht", "WifiConfiguration SSID "+i.SSID);

                    // Disconnect, then enable with disableOthers true, then reconnect, so the
                    // device leaves its current network and joins this one.
                    boolean isDisconnected = wifiManager.disconnect();
                    Log.d("rht","isDisconnected : "+isDisconnected);

                    boolean isEnabled = wifiManager.enableNetwork(i.networkId, true);
                    Log.d("rht","isEnabled : "+isEnabled);

                    boolean isReconnected = wifiManager.reconnect();
                    Log.d("rht","isReconnected : "+isReconnected);

                    break;
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    EditText edittext;

    /**
     * Fallback after a main-page error: loads WebUrl2 directly instead of going through goWebNow,
     * so no 30-second move to background is scheduled here, and then replaces the WebView client.
     */
    private void goanother() {
        webView.getSettings().setJavaScriptEnabled(true);
        edittext.setText(WebUrl2);
        WebAddr = edittext.getText().toString();
        webView.loadUrl(WebAddr);

        // Replacement client: followed links still go through goWebNow, but both error methods end
        // in the empty legacy handler, so an error on this client starts no further load.
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                Log.d("Cookie", "url: " + url + ", cookies: " + CookieManager.getInstance().getCookie(url));
            }


            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.isEmpty()) {
                    //fail gracefully
                    Log.i(String.valueOf(StatusActivityD.this), "No url returned!");
                }
                else {
                    Log.i(String.valueOf(StatusActivityD.this), url);
                    edittext.setText(url);
                    goWebNow();
                }
                return true;
            }

            // Unlike the first client there is no main-frame check here; every error, subresource
            // ones included, reaches the empty handler below.
            @RequiresApi(api = Build.VERSION_CODES.M)
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                // Redirect to deprecated method, so you can use it in all SDK versions
                onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());

            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {

            }
        });


    }

    private void goWebNow() {
        WebAddr = edittext.getText().toString();
        if (edittext.getText().toString().contains("http://")||edittext.getText().toString().contains("https://")){
            webView.loadUrl(WebAddr);
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Handler handler = new Handler();
                    // Each call posts its own delayed Runnable and none is cancelled, so several
                    // loads within 30 s each send the task to the background once.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            moveTaskToBack(true);

                        }

                    }, 30000);
                }
            });
        }
        else
        {
            // Plain substring test: "example.com" and "site.bd/page" load directly, while
            // "example.io" falls through to search.
            if (edittext.getText().toString().contains(".com")||edittext.getText().toString().contains(".net")||edittext.getText().toString().contains(".org")||edittext.getText().toString().contains(".bd")||edittext.getText().toString().contains(".gov")){
                webView.loadUrl(WebAddr);
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
            }else {
                // Uri.encode escapes the query text, so "wifi status" becomes q=wifi%20status.
                webView.loadUrl("https://www.google.com/search?q="+Uri.encode(WebAddr));
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
            }
        }
    }
    WebView webView;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.alter, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        int id = item.getItemId();
        // The checks are not an else-if chain, and only android.R.id.home returns true here; the
        // other items also fall through to the superclass handler.
        if (id == R.id.go_home) {
            onBackPressed();
        }
        if (id == R.id.go_wifi) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startActivityForResult(new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY), 0);
            } else {
                // Below API 29 the app turns WiFi on itself, and only if it reads off.
                if (!wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(true);
                }
            }

        }
        if (id == R.id.go_support) {
            // Opens AboutUs on top of this screen; the activity stays alive, so the timer keeps
            // running.
            Intent intent = new Intent(this, AboutUs.class);
            startActivity(intent);
        }
        if (id == android.R.id.home) {
            //if the user clicks on the back button
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Sends a POST with an empty form body to STATUS_URL. Only a 200 response is parsed, and the
     * results go into activity fields that onPostExecute reads on the main thread.
     */
    protected class JSONAsyncTaskStatus extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(final String... args1) {

            try {


                // Nothing is added, so the POST body is an empty url-encoded form.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();


                Log.e("adsrl", "success");

                // A new client for each run. The request reads the static STATUS_URL, not the
                // argument passed to execute.
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(STATUS_URL);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                int status = response.getStatusLine().getStatusCode();

                // Any other status code leaves the fields untouched, so statusM stays null on a
                // first run and onPostExecute takes the WebActivity path.
                if (status == 200) {
                    HttpEntity entity = response.getEntity();
                    String data = EntityUtils.toString(entity);
                    // the response carries the password and token, so only its size is logged
                    Log.v("kkk", "response length: " + data.length());
                    // JSONException here, when the body is not a JSON object, is caught below and
                    // clears statusM.
                    final JSONObject jsonObject = new JSONObject(data);


                    Log.v("kas", "response parsed");
                    // The fields are assigned in this order. getString throws on a missing key, so
                    // the keys after it keep their previous values and statusM is cleared below.
                    statusM = jsonObject.getString("status");
                    mobile = jsonObject.getString("mobile");
                    user_name = jsonObject.getString("user_name");
                    password = jsonObject.getString("password");
                    token = jsonObject.getString("token");
                    ip_address = jsonObject.getString("ip_address");
                    bytes_upload = jsonObject.getString("bytes_upload");
                    bytes_download = jsonObject.getString("bytes_download");
                    data_connected = jsonObject.getString("data_connected");
                    due_payment = jsonObject.getString("due_payment");
                    last_pay = jsonObject.getString("last_pay");
                    next_pay = jsonObject.getString("next_pay");
                    payment_status = jsonObject.getString("payment_status");
                    service_plan = jsonObject.getString("service_plan");
                    online = jsonObject.getString("online");

                    // AllStates keeps the text of the whole response object.
                    AllStates=String.valueOf(jsonObject);



                }

                // Every path returns false; onPostExecute decides from statusM, not from this
                // value.
                return false;
            } catch (ParseException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
                // Clearing statusM sends onPostExecute to the fallback even when status was read
                // before a later key failed.
                statusM = null;
            }

            return false;
        }



        @Override
        protected void onPostExecute(Boolean result) {

            // statusM stays null after a non-200 response, an exception or a missing key.
            // The page then goes to WebActivity with the same three extras.
            if (statusM == null || statusM.equals("")) {
                Toast.makeText(getApplicationContext(), "Sorry. something is wrong", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(getApplicationContext(), WebActivity.class);
                intent.putExtra("ind",ind);
                intent.putExtra("addr",addr);
                intent.putExtra("addr2",addr2);
                startActivity(intent);
            }else
            {
                // A non-empty statusM means every getString after it also succeeded, so each field
                // read below is a non-null string.
                tvStatus.setText(statusM);

                // Only the exact string "1" counts as paid; "0", "2" or "true" show Unpaid with
                // the cut background.
                if (payment_status.equals("1")) {
                    tviPstates.setText("Paid");
                    tviPstates.setBackgroundResource(R.drawable.button_design_connected);
                }
                else
                {
                    tviPstates.setBackgroundResource(R.drawable.button_design_connectcut);
                    tviPstates.setText("Unpaid");
                }

                // Empty values leave the layout's text in place. A non-empty value fills two views
                // with a ": " prefix: due_payment "500" shows ": 500" in both tviDue and
                // tvPRemain.
                if (!due_payment.equals("")) {
                    tviDue.setText(": "+due_payment);
                    tvPRemain.setText(": "+due_payment);
                }

                if (!next_pay.equals("")) {
                    tviNext.setText(": "+next_pay);
                    tvPEnd.setText(": "+next_pay);
                }

                if (!last_pay.equals("")) {
                    tviLast.setText(": "+last_pay);
                    tvPStart.setText(": "+last_pay);
                }

                // A non-empty data_connected switches the view to the connected background and
                // shows the value at text size 15.
                if (!data_connected.equals("")) {
                    tviDataStates.setBackgroundResource(R.drawable.button_design_connected);
                    tviDataStates.setText(data_connected);
                    tviDataStates.setTextSize(15);
                }

                // Any non-empty download count shows the fixed label 50GB in the quota view; the
                // count itself goes to tviDownload below.
                if (!bytes_download.equals("")) {
                    tviQuota.setBackgroundResource(R.drawable.button_design_quote);
                    tviQuota.setText("50GB");
                }


                if (!bytes_download.equals("")) {

                    tviDownload.setText(bytes_download);
                }

                if (!bytes_upload.equals("")) {

                    tviUpload.setText(bytes_upload);
                }

                // The pin joins user_name and password with no separator: "ab" and "12" show "Your
                // WiFi Pin : ab12". The check is on password, while the next block checks
                // user_name.
                if (!password.equals("")) {

                    tvUserPin.setText("Your WiFi Pin : " + user_name+password);
                }

                if (!user_name.equals("")) {

                    tvUser.setText(": " + user_name+password);
                }

                if (!token.equals("")) {

                    tvToken.setText(": " + token);
                }


                // When the server sends no address, the saved static address from the profile is
                // shown instead.
                if (!ip_address.equals("")) {

                    tvIP.setText(": " + ip_address);
                }else
                {
                    tvIP.setText(": " + savedIpAddress);
                }

                if (!service_plan.equals("")) {

                    tvPackage.setText(": " + service_plan);
                }

                // onPostExecute already runs on the main thread, so this Runnable runs at once and
                // schedules moveTaskToBack 30 s later, as goWebNow does for pages.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                moveTaskToBack(true);

                            }

                        }, 30000);
                    }
                });
            }





        }

    }


}
