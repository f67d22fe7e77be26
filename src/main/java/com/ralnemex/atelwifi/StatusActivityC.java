/*
 * Shows a subscriber's account status from a server and keeps the device on its stored wifi
 * network. onCreate reads saved network values from the "MicroTekIP" preferences, builds two URLs
 * from the intent extras "ind", "addr" and "addr2", and loads the second one in a WebView. It also
 * starts a timer that probes a TCP connection every 2 seconds, relabels btnNetwork, and when
 * offline switches wifi on and, if an address was stored, writes static-IP system settings and
 * calls connectWiFi. An InternetCheck probe on a background thread starts JSONAsyncTaskStatus,
 * which posts to STATUS_URL and parses the JSON reply into fields. Its onPostExecute either fills
 * the text views or opens WebActivity with the same extras; onDestroy must cancel the timer.
 */
package com.ralnemex.atelwifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.DhcpInfo;
import android.net.ParseException;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.NetworkOnMainThreadException;
import android.provider.Settings;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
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

public class StatusActivityC extends AppCompatActivity implements View.OnClickListener {
    WebView webView;
    EditText edittext;
    /**
     * WebUrl is ind+addr and becomes STATUS_URL; WebUrl2 is ind+addr2 and is the page shown in the
     * WebView. WebAddr holds whatever text was last read from edittext and loaded.
     */
    String WebAddr,ind,addr,addr2,WebUrl,WebUrl2;
    private Context context;
    private boolean isEnabled = false;
    /**
     * Empty until onCreate assigns it; being static, it is visible to JSONAsyncTaskStatus without
     * a reference to the activity.
     */
    public static String STATUS_URL="";
    /** Where isOnline and InternetCheck probe: Google's DNS unless set otherwise. */
    public static String DNS_HOST = "8.8.8.8";
    /**
     * Port 53 is the DNS port. Both values are static so the static InternetCheck class can read
     * them, and changing them redirects both probes at once.
     */
    public static int DNS_PORT = 53;
    String statusM,spot;
    /**
     * Filled by JSONAsyncTaskStatus.doInBackground from the JSON keys of the same names, then read
     * on the main thread in onPostExecute.
     */
    String mobile,user_name,password,token,ip_address,bytes_upload,bytes_download,data_connected,due_payment;
    String last_pay,next_pay,payment_status,service_plan,online;
    TextView tviPstates,tvStatus,tviDataStates,tviQuota, tvDstates,tviDownload,tviUpload;
    TextView tviDue,tviNext,tviLast,tvPackage,tvUser,tvUserPass,tvToken,tvIP,tvPStart,tvPEnd,tvPRemain,tvDevice;
    TextView btnNetwork,tvInfo,tvUserPin;
    String deviceDetails,AllStates;



    WifiManager wifii;
    String ssid;

    String savedSsid,ip="",savedIp="",savedGatewayIp="",savedIpCopy="";

    /**
     * The saved* fields are read in onCreate from preference keys of the same name without the
     * "saved" prefix; a key that is missing gives an empty string.
     */
    public String s_dns1,savedDns1;
    public String s_dns2,savedDns2;
    public String s_gateway,savedGateway;
    public String s_ipAddress,savedIpAddress;
    public String s_leaseDuration,savedLeaseDuration;
    public String s_netmask,savedNetmask;
    public String s_serverAddress,savedServerAddress;
    Button btnLogout;
    private BroadcastReceiver mNetworkReceiver;
    DhcpInfo dhcpInfo;
    private WifiManager wifiManager;
    /**
     * Created and scheduled in onCreate and cancelled in onDestroy, so its thread does not outlive
     * the activity.
     */
    private Timer timer;

    /**
     * When exit is set, the activity finishes; otherwise exit is set so that the next call
     * finishes it. Either way wifi is disconnected, so leaving this screen by back or by logout
     * also drops the connection.
     */
    @Override
    public void onBackPressed() {
        if (exit) {
            finish();
            // finish only schedules the close, so this call still runs afterwards.
            wifiManager.disconnect();

        } else {
            exit = true;
            wifiManager.disconnect();

        }
    }

    /**
     * Declared after onBackPressed, which Java allows for fields; initialised to true.
     */
    private Boolean exit = true;
    /**
     * A blocking probe: a TCP connect to port 53 with a 1500 ms limit. Any IOException, timeout
     * included, counts as offline, and so does a call on the main thread, where Android refuses
     * network access.
     */
    public boolean isOnline() {
        try {
            //Connect to Google DNS to check for connection
            Socket socket = new Socket();
            int timeoutMs = 1500; // 1.5sec
            socket.connect(new InetSocketAddress(DNS_HOST, DNS_PORT), timeoutMs);

            socket.close();
            return true;

        } catch (IOException | NetworkOnMainThreadException e) { return false; }
    }
    /**
     * Runs on the main thread, which is why the Handler below binds to it and why the status
     * request has to go through InternetCheck.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status);
        // From Android 6, writing Settings.System needs the user's grant. Without it, the system
        // screen for this package is opened; until the grant is given, the timer's putString calls
        // throw and are only logged.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(getApplicationContext())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 200);
            }
        }
        isOnline();
        tvStatus=findViewById(R.id.tvStatus);
        tvUserPin=findViewById(R.id.tvUserPin);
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
        btnLogout.setOnClickListener(this);

        // savedIp and savedGatewayIp both come from the same "ip" key. A missing key reads as an
        // empty string, and that emptiness later decides whether the timer restores the stored
        // network.
        SharedPreferences preferences = getSharedPreferences("MicroTekIP", Context.MODE_PRIVATE);
        savedIp = preferences.getString("ip", "");
        savedSsid = preferences.getString("ssid", "");
        savedDns1 = preferences.getString("s_dns1", "");
        savedDns2= preferences.getString("s_dns2", "");
        savedGateway= preferences.getString("s_gateway", "");
        savedIpAddress= preferences.getString("s_ipAddress", "");
        savedLeaseDuration= preferences.getString("s_leaseDuration", "");
        savedNetmask= preferences.getString("s_netmask", "");
        savedServerAddress= preferences.getString("s_serverAddress", "");
        savedGatewayIp= preferences.getString("ip", "");
        // Dumps every stored value under the tag "wht", so an empty value is visible as nothing
        // after its label.
        Log.d("wht","Item, SSID "+savedSsid+"savedIp: "+savedIp+"savedDns1: "+savedDns1
                +"savedDns2: "+ savedDns2
                +"savedGateway: "+savedGateway
                 +"savedIpAddress: "+savedIpAddress
                 +"savedLeaseDuration: "+savedLeaseDuration
                 +"savedNetmask: "+savedNetmask
                 +"savedServerAddress: "+savedServerAddress);



        // wifi connect: every 2 seconds check the connection and re-enable wifi when offline
        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        // A Handler built without a Looper uses the looper of the calling thread, here the main
        // one, so posted work runs where views may be touched.
        final Handler handler = new Handler();
        timer = new Timer();
        // Runs every 2000 ms, starting at once. The probe runs on the timer's thread; the handler
        // was created on the main thread, so the posted body, including the view updates, runs
        // there. The catch keeps one failed pass from ending the app.
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                // Captured as final so the posted Runnable can read the result after this method
                // returns.
                final boolean connected = isOnline();
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            if(connected) {
                                 btnNetwork.setText("WiFi is Connected");
                                 btnNetwork.setTextColor(Color.GREEN);

                            } else
                            {
                                 btnNetwork.setText("Try to Connecting..");
                                 btnNetwork.setTextColor(Color.MAGENTA);


                                // A refused settings write is logged, and the pass goes on.
                                try {
                                    // Written on every offline pass, every 2 seconds, as long as
                                    // the probe fails.
                                    Settings.System.putString(getContentResolver(), "wifi_on", "wifi_on");
                                } catch (IllegalArgumentException | SecurityException e) {
                                    Log.e("wht", "setting refused", e);
                                }

                                wifiManager.setWifiEnabled(true);
                                // A non-empty "ip" value means a network was stored earlier. On a
                                // first run the key is missing, savedIp is "", and the pass only
                                // switches wifi on without writing static settings or calling
                                // connectWiFi.
                                if (!savedIp.equals("")) {
                                    try {
                                        Settings.System.putString(getContentResolver(), "wifi_use_static_ip", "1");
                                        Settings.System.putString(getContentResolver(), "wifi_static_dns1", savedDns1);
                                        Settings.System.putString(getContentResolver(), "wifi_static_dns2", savedDns2);
                                        // The gateway written here is savedGatewayIp, read from
                                        // the "ip" key, while the address comes from
                                        // savedIpAddress.
                                        Settings.System.putString(getContentResolver(), "wifi_static_gateway", savedGatewayIp);
                                        Settings.System.putString(getContentResolver(), "wifi_static_netmask", savedNetmask);
                                        Settings.System.putString(getContentResolver(), "wifi_static_ip", savedIpAddress);
                                    } catch (IllegalArgumentException | SecurityException e) {
                                        Log.e("wht", "settings refused", e);
                                    }

                                    // Shown on each offline pass that has a stored address, so a
                                    // long outage repeats it every 2 seconds.
                                    Toast.makeText(getApplicationContext(), "wifi is disabled..making it enabled", Toast.LENGTH_LONG).show();


                                    if (!wifiManager.isWifiEnabled()) {
                                        wifiManager.setWifiEnabled(true);
                                    }
                                    // Switching on takes a while, so a later pass may be the
                                    // first to read it enabled and connect.
                                    if (wifiManager.isWifiEnabled()) {
                                        connectWiFi(savedSsid);
                                    }

                                     BroadcastReceiver receiver = new BroadcastReceiver() {
                                        @Override
                                        public void onReceive(Context context, Intent intent) {

                                            wifiManager.getScanResults();

                                        }
                                    };


                                }
                            }

                        } catch (Exception e) {
                            Log.e("wht", "watchdog pass failed", e);
                        }
                    }
                });
            }
        };
        // Delay 0 and period 2000 ms. Timer.schedule spaces runs from the start of the previous
        // run and uses a single thread, so a probe blocking for up to 1500 ms delays the next pass
        // rather than overlapping it.
        timer.schedule(doAsynchronousTask, 0, 2000);



        // Device facts are joined with the stored network values into the text shown in tvDevice.
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        int version = Build.VERSION.SDK_INT;
        String versionRelease = Build.VERSION.RELEASE;

        // Logged with an empty tag and at error level, so it shows up in a filter on errors only.
        Log.e("", "manufacturer :" + manufacturer
                + " \n model :" + model
                + " \n version :" + version
                + " \n android version Release :" + versionRelease
        );

        // The "ip" line shows savedIp from the "ip" key, while "gateway" shows savedGateway from
        // "s_gateway"; the timer uses the former as its gateway.
        deviceDetails =  "manufacturer :" + manufacturer
                + " \n model :" + model
                + " \n version :" + version
                + " \n android version Release :" + versionRelease
                + " \n SSID :" + savedSsid
                + " \n ip :" + savedIp
                + " \n dns1 :" + savedDns1
                + " \n dns2 :" + savedDns2
                + " \n gateway :" + savedGateway
                + " \n leaseDuration :" + savedLeaseDuration
                + " \n netmask :" + savedNetmask
                + " \n server Address :" + savedServerAddress;

        tvDevice.setText(deviceDetails);





        webView = findViewById(R.id.webTest);
        // Pages shown here may run scripts; the same setting is applied again before each later
        // load.
        webView.getSettings().setJavaScriptEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Passing the flag as both value and mask turns on just this one flag and leaves the
            // others as they are.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_ATTACHED_IN_DECOR, WindowManager.LayoutParams.FLAG_LAYOUT_ATTACHED_IN_DECOR);
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ImageView userImageView = findViewById(R.id.userImage);
        edittext = findViewById(R.id.tool_header);

        userImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        // The navigation icon only finishes the activity; unlike onBackPressed, it leaves wifi
        // connected.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                finish();
            }
        });



        // Cookies are accepted so that session cookies set while pages load in the WebView are
        // stored and can be read back per URL, as the log lines below do.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().setAcceptCookie(true);
        Intent intent = getIntent();
        // getExtras() returns null when the intent has no extras, which throws here. A missing key
        // gives null, and string concatenation turns that into text: ind null and addr "x" give
        // "nullx".
        ind = intent.getExtras().getString("ind");
        addr = intent.getExtras().getString("addr");
        addr2 = intent.getExtras().getString("addr2");

        WebUrl=ind+addr;
        WebUrl2=ind+addr2;
        // STATUS_URL is static and read directly by JSONAsyncTaskStatus, so it must be assigned
        // before the task is started at the end of onCreate.
        STATUS_URL=WebUrl;
        String cookie = CookieManager.getInstance().getCookie(STATUS_URL);
        Log.d("APIK", "urls: " + STATUS_URL
                + ", cooks: " + cookie);
        edittext.setText(WebUrl2);
        // goWebNow loads the edittext text by its own rules, and the loadUrl below loads the same
        // text again directly, whatever its form.
        goWebNow();

        webView.getSettings().setJavaScriptEnabled(true);
        WebAddr = edittext.getText().toString();
        webView.loadUrl(WebAddr);


        // Installed after the first loads have started. From then on, link taps go through
        // edittext and goWebNow, and a failing main page switches to goanother.
        webView.setWebViewClient(new WebViewClient() {

             // Only logs the cookies stored for the finished URL.
             public void onPageFinished(WebView view, String url) {
                String cookies = CookieManager.getInstance().getCookie(url);
                Log.d("Cookie", "url: " + url + ", cookies: " + cookies);


            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // goanother reloads WebUrl2 and replaces this client with one that only shows a
                // toast, so this fallback runs at most once for each client installed here.
                goanother();

            }

            // Returning true stops the WebView from loading the link itself; the link goes into
            // edittext, and goWebNow loads it or turns it into a search. An empty URL is only
            // logged.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url.isEmpty()) {
                    Log.i(String.valueOf(StatusActivityC.this), "No url returned!");
                } else {
                    Log.i(String.valueOf(StatusActivityC.this), url);
                    edittext.setText(url); //update toolbar text field
                    goWebNow(); //load new url
                }
                return true;

            }

            // This callback carries a request object, so it can tell the main page apart from the
            // resources loaded by that page.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

                int code = error.getErrorCode();
                String errorDescription = error.getDescription().toString();
                String failingUrl = request.getUrl().toString();
                // only the page itself failing calls for the fallback, not one of its images or scripts
                if (request.isForMainFrame()) {
                    onReceivedError(view, code, errorDescription, failingUrl);
                }
            }
        });

        // the probe may not run on the main thread
        new InternetCheck(new InternetCheck.Consumer() {
            @Override
            public void accept(Boolean internet) {
                // When the probe fails, no request is sent, so the views keep their layout
                // defaults and WebActivity is not opened.
                if (internet) {
                    new JSONAsyncTaskStatus().execute(STATUS_URL);
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        // cancel stops further passes, but a Runnable already posted to the handler may still run
        // after this.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
       // Logout goes through onBackPressed, so it finishes the activity and disconnects wifi.
       switch (v.getId()) {
            case R.id.btnLogout:
                onBackPressed();
                break;

        }
    }
    /**
     * Builds a network profile for the given SSID with an empty password, choosing WEP, WPA or
     * open security from the SSID text alone. It adds the profile, then searches the configured
     * list for the same quoted SSID, enables the first match while disabling the others, and asks
     * to reconnect. Any exception is printed and swallowed. A null SSID throws at toUpperCase and
     * ends in the catch.
     */
    public void connectWiFi(String networkSSID) {

        try {

            Log.d("rht", "Item clicked, SSID " + networkSSID + " Security : ");

            String networkPass = "";


            WifiConfiguration conf = new WifiConfiguration();
            conf.SSID = "\"" + networkSSID + "\""; // Please note the quotes. String should contain ssid in quotes

            conf.status = WifiConfiguration.Status.ENABLED;
            // Priority 40 is just a number compared against the priorities of other saved networks
            // when one is picked.
            conf.priority = 40;

            // Check for WEP
            if (networkSSID.toUpperCase().contains("WEP")) {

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


                // The pattern needs at least one hex digit, so the empty password fails it and is
                // stored quoted as two quote characters.
                if (networkPass.matches("^[0-9a-fA-F]+$")) {
                    conf.wepKeys[0] = networkPass;
                } else {
                    conf.wepKeys[0] = "\"".concat(networkPass).concat("\"");
                }

                conf.wepTxKeyIndex = 0;

            } else if (networkSSID.toUpperCase().contains("WPA")) {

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

                // Quoting marks the key as a passphrase rather than raw hex; with the empty
                // password the result is two quote characters.
                conf.preSharedKey = "\"" + networkPass + "\"";

            } else {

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

            // addNetwork returns -1 on failure; that is only logged, and the search below can
            // still find an older profile with the same SSID.
            int netid = wifiManager.addNetwork(conf);
            Log.d("rht", "Add result " + netid);

            // If the list is null, the loop throws a NullPointerException, which ends in the catch
            // without reconnecting.
            List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
            for (WifiConfiguration i : list) {
                if (i.SSID != null && i.SSID.equals("\"" + networkSSID + "\"")) {
                    Log.d("rht", "WifiConfiguration SSID " + i.SSID);

                    // The second argument disables the other configured networks, so the device
                    // tries only this one.
                    boolean isEnabled = wifiManager.enableNetwork(i.networkId, true);
                    Log.d("rht", "isEnabled : " + isEnabled);

                    boolean isReconnected = wifiManager.reconnect();
                    Log.d("rht", "isReconnected : " + isReconnected);

                    break;
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads WebUrl2 directly and installs a client that shows the error description as a toast
     * instead of falling back again. Its error handler has no main-frame check, so a failing image
     * or script also raises a toast.
     */
    private void goanother() {
        webView.getSettings().setJavaScriptEnabled(true);
        edittext.setText(WebUrl2);

        WebAddr = edittext.getText().toString();

        webView.loadUrl(WebAddr);


        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                String cookies = CookieManager.getInstance().getCookie(url);
                Log.d("Cookie", "url: " + url + ", cookies: " + cookies);


            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(StatusActivityC.this, description,

                        Toast.LENGTH_SHORT).show();

            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.isEmpty()) {
                    Log.i(String.valueOf(StatusActivityC.this), "No url returned!");
                } else {
                    Log.i(String.valueOf(StatusActivityC.this), url);

                    edittext.setText(url); //update toolbar text field
                    goWebNow(); //load new url
                }
                return true;

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

                int code = error.getErrorCode();
                String errorDescription = error.getDescription().toString();
                String failingUrl = request.getUrl().toString();
                onReceivedError(view, code, errorDescription, failingUrl);
            }
        });


    }
    private void goWebNow() { //load new url
        WebAddr = edittext.getText().toString();
        if (edittext.getText().toString().contains("http://") || edittext.getText().toString().contains("https://")) {
            webView.loadUrl(WebAddr);
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(edittext.getWindowToken(), 0);


        } else if (edittext.getText().toString().contains(".com")
                || edittext.getText().toString().contains(".net")
                || edittext.getText().toString().contains(".org")
                || edittext.getText().toString().contains(".bd")
                || edittext.getText().toString().contains(".gov")) {
            webView.loadUrl(WebAddr);


            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(edittext.getWindowToken(), 0);

        } else {
            webView.loadUrl("https://www.google.com/search?q=" + Uri.encode(WebAddr));

            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(edittext.getWindowToken(), 0);


        }
    }
    @Override
    //Inflate a menu with items in the action bar
    public boolean onCreateOptionsMenu(Menu menu) {
        // The items in R.menu.alter are the ids tested in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.alter, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The checks are separate ifs, so each matched id runs its action. Only android.R.id.home
        // returns true here; the others fall through to super.
        int id = item.getItemId();
        if (id == R.id.go_home) {
            onBackPressed();
        }
        if (id ==R.id.go_wifi) {
            // From Android 10, setWifiEnabled no longer switches wifi for ordinary apps, so the
            // system connectivity panel is shown instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                startActivityForResult(new Intent( Settings.Panel.ACTION_INTERNET_CONNECTIVITY), 0);
            }

            else {
                if (!wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(true);
                }
            }
        }

        if (id == R.id.go_support) {
            startActivity(new Intent(this, AboutUs.class));
       }

        if (id == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * The constructor runs execute(), so creating the object starts the probe, and the result
     * reaches the consumer on the main thread. Being static, the class reads DNS_HOST and DNS_PORT
     * with no reference to the activity.
     */
    static class InternetCheck extends AsyncTask<Void,Void,Boolean> {

        private Consumer mConsumer;
        public interface Consumer { void accept(Boolean internet); }

        public InternetCheck(Consumer consumer) {
            mConsumer = consumer;
            // AsyncTask must be started on the main thread, so this constructor must be called
            // from there, as onCreate does.
            execute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Uses the same connect-with-1500-ms-limit test as isOnline, but here it runs on a
            // background thread, where the main-thread rule does not apply.
            try {
                Socket sock = new Socket();
                SocketAddress socketAddress = new InetSocketAddress(DNS_HOST, DNS_PORT);

                sock.connect(socketAddress, 1500);
                sock.close();

                return true;
            } catch (IOException e) { return false; }
        }

        /**
         * Runs on the main thread, so the consumer may start the next task or touch views.
         */
        @Override protected void onPostExecute(Boolean internet) { mConsumer.accept(internet); }
    }


    /**
     * Posts an empty form to STATUS_URL rather than the execute argument, so STATUS_URL must be set
     * before the task starts. The fields filled here are read in onPostExecute.
     */
    protected class JSONAsyncTaskStatus extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // A new client is created on each run; the POST body is an empty form, so the
                // server gets no fields.
                HttpClient client = new DefaultHttpClient();
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                Log.e("adsrl", "success");
                HttpPost post = new HttpPost(STATUS_URL);

                post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = client.execute(post);
                int status = response.getStatusLine().getStatusCode();
                // Any other status code leaves every field as it was, null on a first run, so
                // onPostExecute takes the fallback branch. For example, a reply of 500 leaves
                // statusM null and opens WebActivity.
                if (status == 200) {
                    HttpEntity entity = response.getEntity();
                    String data = EntityUtils.toString(entity);
                    // the response carries the password and token, so only its size is logged
                    Log.v("kkk", "response length: " + data.length());
                    JSONObject jsonMainNode = new JSONObject(data);
                    Log.v("kas", "status parsed");
                    // getString throws JSONException on a missing key, which skips every later
                    // assignment and clears statusM below, so a reply that lacks any key leads to
                    // the fallback branch.
                    statusM=jsonMainNode.getString("status");
                    mobile=jsonMainNode.getString("mobile");
                    user_name=jsonMainNode.getString("user_name");
                    password=jsonMainNode.getString("password");
                    token=jsonMainNode.getString("token");
                    ip_address=jsonMainNode.getString("ip_address");

                    bytes_upload=jsonMainNode.getString("bytes_upload");
                    bytes_download=jsonMainNode.getString("bytes_download");
                    data_connected=jsonMainNode.getString("data_connected");

                    due_payment=jsonMainNode.getString("due_payment");
                    last_pay=jsonMainNode.getString("last_pay");
                    next_pay=jsonMainNode.getString("next_pay");
                    payment_status=jsonMainNode.getString("payment_status");
                    service_plan=jsonMainNode.getString("service_plan");
                    online=jsonMainNode.getString("online");
                    // Keeps the whole reply as JSON text.
                    AllStates = String.valueOf(jsonMainNode);


                }
            } catch (ParseException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
                statusM = null;
            }

            // Always false; onPostExecute decides by statusM alone.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // A missing or empty status shows a toast and opens WebActivity with the same three
            // extras, leaving this activity open below it.
            if(statusM == null || statusM.equals("")){ Toast.makeText(getApplicationContext(), "Sorry. something is wrong", Toast.LENGTH_LONG).show();
                Intent webIntent = new Intent(getApplicationContext(), WebActivity.class);
                webIntent.putExtra("ind", ind);
                webIntent.putExtra("addr", addr);
                webIntent.putExtra("addr2", addr2);
                startActivity(webIntent);

            }
            else{
                // statusM is set first and cleared when a later key is missing, and getString
                // never returns null, so every field read below has a value here.
                tvStatus.setText(statusM);
                // Only "1" counts as paid; any other value, "0" included, shows "Unpaid" with the
                // other background.
                if (payment_status.equals("1")) { tviPstates.setText("Paid");
                    tviPstates.setBackgroundResource(R.drawable.button_design_connected); } else { tviPstates.setBackgroundResource(R.drawable.button_design_connectcut);
                    tviPstates.setText("Unpaid"); }
                // An empty value skips its views, so they keep the text from the layout.
                if(!due_payment.equals("")) {tviDue.setText(": "+due_payment); tvPRemain.setText(": "+due_payment); }
                if(!next_pay.equals("")) {tviNext.setText(": "+next_pay);tvPEnd.setText(": "+next_pay); }
                if(!last_pay.equals("")) { tviLast.setText(": "+last_pay);tvPStart.setText(": "+last_pay); }
                if(!data_connected.equals(""))
                {tviDataStates.setBackgroundResource(R.drawable.button_design_connected); tviDataStates.setText(data_connected); tviDataStates.setTextSize(15);}
                if(!bytes_download.equals("")) {
                    tviQuota.setBackgroundResource(R.drawable.button_design_quote);
                    // The quota label is the fixed text "50GB" whenever bytes_download is
                    // non-empty; it does not come from the reply.
                    tviQuota.setText("50GB");
                }
                if(!bytes_download.equals("")) {tviDownload.setText(bytes_download); }
                if(!bytes_upload.equals("")) {tviUpload.setText(bytes_upload); }
                // The pin joins user_name and password with no separator: "ab" and "12" show "Your
                // WiFi Pin : ab12".
                if(!password.equals("")) {tvUserPin.setText("Your WiFi Pin : "+user_name+password);}

                if(!user_name.equals("")) {tvUser.setText(": "+user_name+password);}
                if(!token.equals("")) {tvToken.setText(": "+token); }
                if(!ip_address.equals("")) { tvIP.setText(": "+ip_address); }
                else{ tvIP.setText(": "+savedIpAddress); }
                if(!service_plan.equals("")) { tvPackage.setText(": "+service_plan); }
            }

        }

    }


}
