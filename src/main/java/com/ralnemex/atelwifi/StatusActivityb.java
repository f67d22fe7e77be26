/*
 * Shows a user's hotspot account status and keeps the device's Wi-Fi joined to a saved network.
 * onCreate loads saved network values from shared preferences and builds the status URL from
 * intent extras. It fetches the status once with JSONAsyncTaskStatus, and starts a timer that
 * checks connectivity every two seconds. When the device has neither Wi-Fi nor mobile data, each
 * tick writes the saved static addresses to system settings, enables Wi-Fi and calls connectWiFi.
 * If nothing is saved, it clears the preferences and returns to MainActivity. A successful status
 * fills the screen and sends the task to the background after 30 seconds; any other outcome opens
 * WebActivity with the same extras.
 */
package com.ralnemex.atelwifi;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields are shared by onCreate, the timer's main-thread runnable and JSONAsyncTaskStatus. The
 * task writes the status strings on a background thread, and onPostExecute reads them afterwards
 * on the main thread.
 */
public class StatusActivityb extends AppCompatActivity {

    /**
     * All of these are bound in onCreate before the timer starts, because the first tick runs at
     * once and writes to btnNetwork.
     */
    TextView tvUserPin,tvStatus,btnNetwork,tviUpload,tviDownload,
            tviLast,tviNext,tviDue,tviPstates,tviDataStates,
            tviQuota,tvPackage,tvDstates,tvUser,tvUserPass,
            tvToken,tvIP,tvPStart,tvPEnd,tvPRemain,tvInfo,tvDevice;
    Button btnLogout;
    EditText edittext;
    WifiManager secondWifiManager;
    /**
     * Set in onCreate from the intent extras and read by doInBackground. Because it is static, the
     * last onCreate of any instance decides the URL every task posts to.
     */
    public static String STATUS_URL = "";
    /**
     * The status strings are filled by doInBackground from the JSON keys of the same names. ind,
     * addr and addr2 come from the starting intent.
     */
    String statusM,AllStates,spot,ssid,savedSsid,password,
            bytes_upload,bytes_download,data_connected,
            due_payment,last_pay,mobile,next_pay,payment_status,
            service_plan,token,user_name,ip_address,online,deviceDetails,ind,
            WebUrl,WebUrl2,addr,addr2;
    /**
     * Loaded from the "ip" preference. An empty value makes the timer clear all preferences and go
     * back to MainActivity instead of reconnecting.
     */
    String savedIp = "";
    /**
     * Read from the same "ip" key as savedIp, so the gateway written to system settings equals the
     * saved IP, not savedGateway.
     */
    String savedGatewayIp = "";
    String savedIpCopy = "";
    private Context context;
    WebView webView;
    private WifiManager wifiManager;
    /**
     * Holds the Wi-Fi state read in the timer's disabled branch just before it asks for the
     * opposite state.
     */
    private boolean isEnabled=false;
    /**
     * Loaded from preferences in onCreate, with empty text when a key is missing. The DNS, netmask
     * and IP values are written to system settings on reconnect.
     */
    public String savedDns1, savedDns2, savedGateway, savedIpAddress, savedLeaseDuration, savedNetmask , savedServerAddress;
    DhcpInfo dhcpInfo;
    /**
     * Created in onCreate and cancelled in onDestroy, so ticks stop once the activity is
     * destroyed.
     */
    private Timer timer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status);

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

        // Either NetworkInfo may be null, hence the null checks. Both are read once here and
        // reused at the end of onCreate to decide whether to fetch the status.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);


        if (wifiNetwork != null && wifiNetwork.isConnected()) {
//Connected to WiFi
            btnNetwork.setText("WiFi is Connected");
        } else if (mobileNetwork != null && mobileNetwork.isConnected()) {
//Connected to mobile data
            btnNetwork.setText("Mobile Data is Connected");
        } else {
//Neither Wifi nor Mobile data connected

            btnNetwork.setText("No Internet");
            // Red is only applied in this no-network branch and in the timer's disconnected
            // branch.
            btnNetwork.setTextColor(Color.RED);

        }

        //load saved network settings
        SharedPreferences preferences = getSharedPreferences("MicroTekIP", MODE_PRIVATE);
        // Every key defaults to an empty string, so a first run with no saved setup yields empty
        // values rather than null.
        savedIp = preferences.getString("ip", "");
        savedSsid = preferences.getString("ssid", "");
        savedDns1 = preferences.getString("s_dns1", "");
        savedDns2 = preferences.getString("s_dns2", "");
        savedGateway = preferences.getString("s_gateway", "");
        savedIpAddress = preferences.getString("s_ipAddress", "");
        savedLeaseDuration = preferences.getString("s_leaseDuration", "");
        savedNetmask = preferences.getString("s_netmask", "");
        savedServerAddress = preferences.getString("s_serverAddress","");

        savedGatewayIp = preferences.getString("ip", "");




        // Built on the main thread in onCreate, so runnables posted from the Timer's background
        // thread run where views may be touched.
        final Handler handler = new Handler();
        timer = new Timer();
        // Runs on the Timer's own thread and only posts the real work to the main-thread handler.
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @SuppressLint({"NewApi", "LongLogTag"})
                    public void run() {
                        // An exception escaping a posted Runnable would crash the main thread;
                        // catching and logging everything here keeps the next 2-second tick running.
                        try {
                            // Connectivity is queried again on every tick, rather than reusing the
                            // values from onCreate.
                            ConnectivityManager connManager = (ConnectivityManager)
                                    getSystemService(CONNECTIVITY_SERVICE);
                            NetworkInfo wifiNetC = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                            NetworkInfo mobileNetC = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                            // Wi-Fi is tested first, so with both networks up the label reads
                            // WiFi.
                            if (wifiNetC != null && wifiNetC.isConnected()) {
//Connected to WiFi
                                btnNetwork.setText("WiFi is Connected");
                            } else if (mobileNetC != null && mobileNetC.isConnected()) {
//Connected to mobile data
                                btnNetwork.setText("Mobile Data is Connected");

                            } else if (wifiNetC == null || !wifiNetC.isConnectedOrConnecting()) {
//Neither Wifi nor Mobile data connected, and no WiFi join under way
                                btnNetwork.setText("WiFi is Disconnected");
                                // The reconnect below is reached only when neither network is
                                // connected and Wi-Fi is not already connecting, so a join in
                                // progress is not disturbed on the next tick.
                                btnNetwork.setTextColor(Color.RED);
                                // Stored in the field because the receivers created below read it.
                                wifiManager = (WifiManager) getApplicationContext()
                                        .getSystemService(Context.WIFI_SERVICE);

                                // Enabled-but-disconnected goes straight to the reconnect.
                                // Disabled goes through the toggle branch first.
                                if (wifiManager.isWifiEnabled()) {
                                    // WiFi already enabled


                                    if (!savedIp.equals("")) {

                                        // The saved values are written to system settings before
                                        // WiFi is enabled and connectWiFi is called. A refused
                                        // write is logged and the reconnect goes on.
                                        try {
                                            // This write has its own try block, so a refusal here
                                            // does not stop the static values from being tried.
                                            // Inside the next block, the first refused write skips
                                            // the keys after it.
                                            Settings.System.putString(getContentResolver(), "wifi_on", "wifi_on");
                                        } catch (IllegalArgumentException | SecurityException e) {
                                            Log.e("wht", "setting refused", e);
                                        }
                                        try {
                                            Settings.System.putString(getContentResolver(), "wifi_use_static_ip", "1");
                                            Settings.System.putString(getContentResolver(),"wifi_static_dns1", savedDns1);
                                            Settings.System.putString(getContentResolver(),"wifi_static_dns2", savedDns2);
                                            // Uses savedGatewayIp, which holds the "ip"
                                            // preference.
                                            Settings.System.putString(getContentResolver(),"wifi_static_gateway", savedGatewayIp);
                                            Settings.System.putString(getContentResolver(),"wifi_static_netmask", savedNetmask);
                                            Settings.System.putString(getContentResolver(),"wifi_static_ip",savedIpAddress);
                                        } catch (IllegalArgumentException | SecurityException e) {
                                            Log.e("wht", "settings refused", e);
                                        }


                                        // Enabling and joining happen in the same tick.
                                        // connectWiFi adds the configuration and forces a
                                        // reconnect to savedSsid.
                                        wifiManager.setWifiEnabled(true);
                                        connectWiFi(savedSsid);

                                        BroadcastReceiver receiver = new BroadcastReceiver() {
                                            @Override
                                            public void onReceive(Context context, Intent intent) {
                                                wifiManager.getScanResults();
                                            }
                                        };

                                    } else {

                                        // commit() writes synchronously, so the preferences are
                                        // already empty when MainActivity starts.
                                        SharedPreferences.Editor editor = getSharedPreferences("MicroTekIP", MODE_PRIVATE).edit();
                                        editor.clear();
                                        editor.commit();

                                        Intent mainIntent = new Intent(getApplicationContext(),MainActivity.class);
                                        startActivity(mainIntent);
                                        finish();
                                    }


                                } else {


                                    // Wi-Fi was just reported disabled at the check above, so
                                    // isEnabled is normally false here and the next call requests
                                    // enabling.
                                    isEnabled = wifiManager.isWifiEnabled();
                                    wifiManager.setWifiEnabled(!isEnabled);




                                    // Taken when isEnabled was false, which is the normal case
                                    // traced above.
                                    if (!isEnabled) {

                                        if (!savedIp.equals("")) {



                                            try {
                                                Settings.System.putString(getContentResolver(), "wifi_on", "wifi_on");
                                            } catch (IllegalArgumentException | SecurityException e) {
                                                Log.e("wht", "setting refused", e);
                                            }
                                            try {
                                                Settings.System.putString(getContentResolver(), "wifi_use_static_ip", "1");
                                                Settings.System.putString(getContentResolver(),"wifi_static_dns1", savedDns1);
                                                Settings.System.putString(getContentResolver(),"wifi_static_dns2", savedDns2);
                                                Settings.System.putString(getContentResolver(),"wifi_static_gateway", savedGatewayIp);
                                                Settings.System.putString(getContentResolver(),"wifi_static_netmask", savedNetmask);
                                                Settings.System.putString(getContentResolver(),"wifi_static_ip",savedIpAddress);
                                            } catch (IllegalArgumentException | SecurityException e) {
                                                Log.e("wht", "settings refused", e);
                                            }


                                            // If Wi-Fi already reports enabled after the request,
                                            // connectWiFi is not called in this tick. The next
                                            // tick, still disconnected, goes through the enabled
                                            // branch and joins there.
                                            if(!wifiManager.isWifiEnabled()){

                                                Toast.makeText(getApplicationContext(), "wifi is disabled.."
                                                        + "making it enabled", Toast.LENGTH_LONG).show();
                                                wifiManager.setWifiEnabled(true);
                                                connectWiFi(savedSsid);
                                            }

                                            BroadcastReceiver receiver = new BroadcastReceiver() {
                                                @Override
                                                public void onReceive(Context context, Intent intent) {
                                                    wifiManager.getScanResults();
                                                }
                                            };



                                        } else {

                                            // Same path as the enabled branch: with no saved IP,
                                            // preferences are cleared and control returns to
                                            // MainActivity.
                                            SharedPreferences.Editor editor = getSharedPreferences("MicroTekIP", MODE_PRIVATE).edit();
                                            editor.clear();
                                            editor.commit();

                                            Intent mainIntent = new Intent(getApplicationContext(),MainActivity.class);
                                            startActivity(mainIntent);
                                            finish();
                                        }

                                    } else {
                                        // Reached only if Wi-Fi became enabled between the two
                                        // reads above.
                                        wifiManager.setWifiEnabled(true);
                                    }
                                }

                            }
                        } catch (Exception e) {
                            // Any failure in one pass is logged, and the timer keeps its schedule.
                            Log.e("wht", "watchdog pass failed", e);
                        }
                    }
                });
            }
        };
        // No initial delay, then a 2000 ms period. Timer.schedule with a period uses fixed-delay
        // timing, so a late tick shifts the ones after it.
        timer.schedule(doAsynchronousTask, 0, 2000L);


        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logout only backs out of the screen. The saved preferences are left in place.
                StatusActivityb.this.onBackPressed();
            }
        });

        final String manufacturer = Build.MANUFACTURER;
        final String model = Build.MODEL;
        final int version = Build.VERSION.SDK_INT;
        final String versionRelease = Build.VERSION.RELEASE;

        Log.e("", "manufacturer :" + manufacturer + " \n model :" + model +
                " \n version :" + version + " \n versionRelease :" + versionRelease);

        // The same text that was logged is shown in tvDevice.
        deviceDetails = "manufacturer :" + manufacturer + " \n model :" + model
                + " \n version :" + version + " \n versionRelease :" + versionRelease;

        tvDevice.setText(deviceDetails);

        Intent intent = getIntent();
        // The starting intent must carry extras, since getExtras() returns null when there are
        // none and onCreate would then fail here.
        ind = intent.getExtras().getString("ind");
        addr = intent.getExtras().getString("addr");
        addr2 = intent.getExtras().getString("addr2");

        // The URL is plain concatenation; for example, ind "a/" and addr "b" give "a/b". addr2 is
        // only forwarded to WebActivity on failure.
        WebUrl = ind+addr;
        WebUrl2 = ind+addr2;
        STATUS_URL = WebUrl;


        if (wifiNetwork != null && wifiNetwork.isConnected()||
                mobileNetwork != null && mobileNetwork.isConnected()) {
//Connected to WiFi or mobile data
            // The status is fetched only once, here, and only if a network was up when onCreate
            // ran; later reconnections made by the timer do not fetch again.
            new JSONAsyncTaskStatus().execute(STATUS_URL);
        }



        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Applied from KitKat (API 19) upward only.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_ATTACHED_IN_DECOR, WindowManager.LayoutParams.FLAG_LAYOUT_ATTACHED_IN_DECOR);
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The empty title keeps the toolbar from showing the activity label.
        toolbar.setTitle("");

        ImageView btnUser = findViewById(R.id.userImage);
        btnUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // The toolbar must be set as the action bar before getSupportActionBar() can return it.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation icon finishes this activity directly, unlike the menu's home
                // item, which goes through onBackPressed.
                StatusActivityb.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops further ticks. A runnable already posted to the handler can still run once.
        timer.cancel();
        super.onDestroy();
    }



    /**
     * Builds a WifiConfiguration for the given SSID and picks its security from the SSID text
     * itself. It adds the configuration, then finds the configured entry with the same quoted SSID
     * and switches to it. Every exception is caught and printed, so a failed join only shows in
     * the log.
     */
    public void connectWiFi(String networkSSID) {

        try {
            // The same fixed key serves whichever security branch is chosen below.
            String networkPass = "12345678";
            Log.v("rht", "Item clicked, SSID " + networkSSID + " Security : " + networkSSID);



            WifiConfiguration conf = new WifiConfiguration();
            // WifiConfiguration expects a plain-text SSID wrapped in double quotes. The lookup
            // below compares against the same quoted form.
            conf.SSID = "\"" + networkSSID + "\"";   // Please note the quotes. String should contain ssid in quotes
            conf.status = WifiConfiguration.Status.ENABLED;
            // The priority is set together with status ENABLED on the new entry.
            conf.priority = 40;

            // WEP
            if (networkSSID.toUpperCase().contains("WEP")) {
                Log.v("rht", "Configuring WEP");
                conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);

                // A key of hex digits only is stored raw as a hex key. Any other text is wrapped
                // in quotes as an ASCII key: "A1B2" stays as is, while "ab!" becomes "\"ab!\"".
                if (networkPass.matches("^[0-9a-fA-F]+$")) {
                    conf.wepKeys[0] = networkPass;
                } else {
                    conf.wepKeys[0] = "\"".concat(networkPass).concat("\"");
                }

                // Key slot 0 is the one filled above.
                conf.wepTxKeyIndex = 0;
            }
            //WPA
            else if (networkSSID.toUpperCase().contains("WPA")) {
                Log.v("rht", "Configuring WPA");
                conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

                conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);

                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);

                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                // Because networkPass is a String, the char quotes join as text rather than adding
                // numerically, giving the key wrapped in double quotes.
                conf.preSharedKey = ('"' + networkPass + '"');
            }
            //OPEN
            else {
                Log.v("rht", "Configuring OPEN network");
                conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                // The open branch sets key management NONE and leaves no authentication algorithm
                // set.
                conf.allowedAuthAlgorithms.clear();
                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            }

            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // addNetwork returns -1 on failure. That is only logged, and the loop below still
            // searches the already configured networks, so an earlier saved entry for this SSID
            // can still be joined.
            int res = wifiManager.addNetwork(conf);
            Log.v("rht", "Add result " + res);

            List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
            // Only the first entry whose quoted SSID matches is used; break stops the search.
            for (WifiConfiguration configured : list) {
                if (configured.SSID != null && configured.SSID.equals("\"" + networkSSID + "\"")) {
                    Log.v("rht", "WifiConfiguration SSID " + configured.SSID);

                    // The order is disconnect, then enableNetwork with attemptConnect true (which
                    // disables the other networks), then reconnect. This local isEnabled hides the
                    // field of the same name, which keeps its value.
                    boolean isDisconnected = wifiManager.disconnect();
                    Log.v("rht", "isDisconnected : " + isDisconnected);

                    boolean isEnabled = wifiManager.enableNetwork(configured.networkId, true);
                    Log.v("rht", "isEnabled : " + isEnabled);

                    boolean isReconnected = wifiManager.reconnect();
                    Log.v("rht", "isReconnected : " + isReconnected);


                    break;
                }
            }
        }catch(Exception ex){
            // Any failure, including one from the system Wi-Fi calls, ends here and the method
            // returns normally.
            ex.printStackTrace();
        }
    }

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
        // These are separate ifs, not else-ifs. go_home calls onBackPressed and then still falls
        // through to the superclass result.
        if (id == R.id.go_home) {
            onBackPressed();
        }
        if (id == R.id.go_wifi) {

            // From Android 10, apps can no longer toggle Wi-Fi themselves, so the system
            // connectivity panel is opened instead. Older versions enable Wi-Fi directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Intent panelIntent = new Intent(
                        Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
                startActivityForResult(panelIntent,0);
            }else{
                WifiManager wifiManager = (WifiManager) getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                if (!wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(true);
                }
            }
        }
        if (id == R.id.go_support) {
            // Opens AboutUs on top of this activity without finishing it.
            Intent aboutIntent = new Intent(this, AboutUs.class);
            startActivity(aboutIntent);
        }
        if (id == android.R.id.home) {

            onBackPressed();
            // Returning true marks the home button as handled.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * doInBackground posts to STATUS_URL and copies the JSON fields into the outer activity's
     * fields. onPostExecute then chooses between filling the screen and opening WebActivity, based
     * only on statusM.
     */
    protected class JSONAsyncTaskStatus extends AsyncTask<String,Void,Boolean>
    {

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Left empty, so the POST carries an empty form body.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();


                Log.e("adsrl", "success");

                DefaultHttpClient httpClient = new DefaultHttpClient();
                // Reads the static STATUS_URL rather than params[0]; execute passes the same
                // value.
                HttpPost httpPost = new HttpPost(STATUS_URL);
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                // Making HTTP Request
                HttpResponse response = httpClient.execute(httpPost);


                // Only a 200 response is parsed. Any other code leaves every field as it was, so
                // statusM is still null on the single fetch and onPostExecute opens WebActivity.
                if (response.getStatusLine().getStatusCode() == 200) {
                    String json = EntityUtils.toString(response.getEntity());
                    JSONObject jsonRootObject = new JSONObject(json);

                    // Keys are read in this order. A missing key throws JSONException, every
                    // field after it keeps its prior value, and statusM is cleared below.
                    statusM = jsonRootObject.getString("status");
                    mobile = jsonRootObject.getString("mobile");
                    user_name = jsonRootObject.getString("user_name");
                    password = jsonRootObject.getString("password");
                    token = jsonRootObject.getString("token");
                    ip_address = jsonRootObject.getString("ip_address");
                    bytes_upload = jsonRootObject.getString("bytes_upload");
                    bytes_download = jsonRootObject.getString("bytes_download");
                    data_connected = jsonRootObject.getString("data_connected");
                    due_payment = jsonRootObject.getString("due_payment");
                    last_pay = jsonRootObject.getString("last_pay");
                    next_pay = jsonRootObject.getString("next_pay");
                    payment_status = jsonRootObject.getString("payment_status");
                    service_plan = jsonRootObject.getString("service_plan");
                    online = jsonRootObject.getString("online");

                    // Keeps the whole response as JSON text.
                    AllStates = String.valueOf(jsonRootObject);
                }

            } catch (ParseException e1) {
                // Parse and IO failures leave statusM unchanged, so on the single fetch it stays
                // null and leads to WebActivity.
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
                // Cleared so that a partly read response cannot count as success.
                statusM = null;
            }
            // The result is always false, and onPostExecute ignores it.
            return false;
        }

        @SuppressLint({"SetTextI18n", "ObsoleteSdkInt"})
        protected void onPostExecute(Boolean result){

            // Comparing from the constant side tolerates a null statusM. Any text other than
            // "success", or null, takes the WebActivity path.
            if("success".equals(statusM)){

                // Only "1" counts as paid; "0", an empty string or any other value shows Unpaid.
                if (payment_status.equals("1")){
                    tviPstates.setText("Paid");
                    tviPstates.setBackgroundResource(R.drawable.button_design_connected);
                }else{
                    tviPstates.setBackgroundResource(R.drawable.button_design_connectcut);
                    tviPstates.setText("Unpaid");
                }

                // Each field below is shown only when non-empty. An empty value leaves whatever
                // text the layout already holds.
                if (!due_payment.equals("")){
                    tviDue.setText(": "+due_payment);
                    tvPRemain.setText(": "+due_payment);
                }
                if (!next_pay.equals("")){
                    tviNext.setText(": "+next_pay);
                    tvPEnd.setText(": "+next_pay);
                }
                if (!last_pay.equals("")){
                    tviLast.setText(": "+last_pay);
                    tvPStart.setText(": "+last_pay);
                }

                // A non-empty data_connected also switches the background to the connected style
                // and sets the text size to 15.
                if(!data_connected.equals("")){
                    tviDataStates.setBackgroundResource(R.drawable.button_design_connected);
                    tviDataStates.setText(data_connected);
                    tviDataStates.setTextSize(15);
                }

                if(!bytes_download.equals("")){
                    tviQuota.setBackgroundResource(R.drawable.button_design_quote);
                    // The quota label is fixed text, shown whenever a download figure is present.
                    tviQuota.setText("50GB");
                }

                if(!bytes_download.equals("")){

                    tviDownload.setText(bytes_download);
                }

                if(!bytes_upload.equals("")){
                    tviUpload.setText(bytes_upload);
                }
                if(!password.equals("")){
                    // The pin is user_name followed directly by password; for example "ab" and
                    // "12" show "Your WiFi Pin : ab12".
                    tvUserPin.setText("Your WiFi Pin : "+user_name+password);
                }
                if(!user_name.equals("")){
                    tvUser.setText(": "+user_name+password);
                }

                if(!token.equals("")){
                    tvToken.setText(": "+token);
                }
                if(!ip_address.equals("")){
                    tvIP.setText(": "+ip_address);
                }else{
                    // If the server sends no IP, the saved IP from preferences is shown instead.
                    tvIP.setText(": "+savedIpAddress);
                }

                if(!statusM.equals("")){
                    // On this path statusM equals "success", so that word is what tvStatus shows.
                    tvStatus.setText(statusM);
                }

                if(!service_plan.equals("")){
                    tvPackage.setText(": "+service_plan);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The Handler is created on the main thread, so after 30 000 ms
                        // moveTaskToBack sends the whole task to the background. The activity is
                        // not finished, and the timer keeps running.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                moveTaskToBack(true);
                            }
                        }, 30000);
                    }
                });

            }else{

                // The failure path passes the same three extras on. This activity stays open
                // underneath with its timer still running.
                Intent webIntent = new Intent(getApplicationContext(),WebActivity.class);

                webIntent.putExtra("ind",ind);
                webIntent.putExtra("addr",addr);
                webIntent.putExtra("addr2",addr2);

                startActivity(webIntent);
            }

        }
    }
}
