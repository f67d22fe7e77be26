/*
 * Runs a hotspot account screen that keeps the device's Wi-Fi portal session alive and reports the
 * account to a web panel. onCreate reads the login extras and the saved network details from
 * shared preferences. It then loads the portal page stored under "LogIP" into a WebView and starts
 * two loops: a 2-second watchdog that checks connectivity, and a 3-second loop that posts the
 * voucher (userId + userPin) to the keep-alive endpoint. A status request fills the account
 * fields, which setData renders and sendInfo posts back. Logout paths store a logout URL, post an
 * offline record and end in onBackPressed, which drops Wi-Fi, schedules MainActivity through
 * AlarmManager and kills the process.
 */
package com.ralnemex.atelwifi;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener; onClick handles only btnLogout.
 */
public class StatusActivity extends AppCompatActivity implements View.OnClickListener{

    private Context context;
    public static boolean stopThread = false;
    WebView webView;
    Button btnLogout;

    String user="";
    String pass="";
    String ip="";
    /**
     * savedIp and savedGatewayIp both read the "ip" key of the "MicroTekIP" preferences, so they
     * always hold the same value.
     */
    String savedIp="";
    String savedGatewayIp="";
    String savedIpCopy="";
    /**
     * Account fields from here to spot are filled together by JSONAsyncTaskStatus on a "success"
     * response, then read by setData and sendInfo. They stay null until such a response arrives.
     */
    String ip_address;
    String WLANMAC;
    String bytes_upload;
    String bytes_download;
    String data_connected;
    String due_payment;
    String last_pay;
    String next_pay;
    String payment_status;
    String service_plan;
    String online;
    String user_name;
    String mobile;
    String password;
    String token;
    String spot;
    String agentI = "";
    String statusAg="";
    String domain="";
    String testisp="";
    String CheckAg = "http://panel.example/api/checkagent.php";
    /**
     * Keep-alive endpoint. JSONAsyncTaskSend posts to it on every keep-alive pass, and
     * sendOfflineKa posts to it as well.
     */
    String urlOffKa = "http://panel.example/api/post_record_offlineKa.php";
    /**
     * Read from the "opcode" key of "MY_PREFS_NAME" and sent to the panel under the form name
     * "agentI".
     */
    String opcode;
    String deviceDetails;
    /**
     * userId and userPin are read from "MY_PREFS_NAME". Every request to the portal and panel
     * sends them concatenated as the voucher.
     */
    String userId;
    String userPin;

    String savedSsid;
    String ssid;
    /**
     * Last URL read from the "log_ip" key of the "LogIP" preferences. goWebN and goWebLogout
     * reread it before each use.
     */
    public String LogIP;

    TextView tvDevice;
    TextView tvInfo;
    TextView tvUser;
    TextView tvUserPass;
    TextView tvUserPin;
    TextView tvToken;
    TextView tvIP;
    TextView tvStatus;
    TextView tvPStart;
    TextView tvPEnd;
    TextView tvPRemain;
    TextView tvPackage;
    TextView tvDstates;
    TextView tviDataStates;
    TextView tviPstates;
    TextView tviNext;
    TextView tviLast;
    TextView tviDue;
    TextView tviDownload;
    TextView tviUpload;
    TextView tviQuota;

    /**
     * setData shows exactly one of these two layers. btnNetwork's text and colour show the
     * connection state: green when online, magenta while ConnectNetWorkNew is retrying.
     */
    RelativeLayout layerError;
    LinearLayout layerSuc;
    TextView btnNetwork;

    /**
     * addr, addr2 and ind come from the extras. WebUrl is ind + addr and WebUrl2 is ind + addr2.
     */
    String addr;
    String addr2;
    String refer="";
    String WebAddr;
    String WebUrl;
    String WebUrl2;
    String ind;
    /**
     * Set from the "status" of the status response. setData renders the account on "success",
     * shows the error layer with the text on "fail", and shows the error layer alone for anything
     * else, including this starting "null".
     */
    String statusM="null";
    private boolean isEnabled = false;

    WifiManager wifii;

    DhcpInfo d;
    public String savedDns1;
    public String savedDns2;
    public String savedGateway;
    public String savedIpAddress;
    public String savedLeaseDuration;
    public String savedNetmask;
    public String savedServerAddress;

    /**
     * Read from the live DHCP info in onCreate. The saved* fields above come from preferences
     * instead.
     */
    public String s_dns1;
    public String s_dns2;
    public String s_gateway;
    public String s_ipAddress;
    public String s_leaseDuration;
    public String s_netmask;
    public String s_serverAddress;

    EditText edittext;
    /**
     * Runnable and handler of the 3-second keep-alive loop. removeHandler and onBackPressed stop
     * it by removing the pending post.
     */
    Runnable keepAliveRunnable;
    Handler keepAliveHandler;


    private Handler mHandler;
    private Runnable mRunnable;
    private TimerTask mTask;
    /**
     * Drives the 2-second connectivity watchdog started in onCreate; onDestroy cancels it.
     */
    private Timer timer;

    /**
     * Static, so the last value set in onCreate stays visible to any code in the process. Here it
     * is only used to look up the cookies stored for WebUrl.
     */
    public static String STATUS_URL = "";
    /**
     * onBackPressed takes its first branch while this is true. The second branch sets it back to
     * true, then does the same teardown.
     */
    private Boolean exit = true;
    private WifiManager wifiManager;

    /**
     * Full JSON text of the last "success" status response.
     */
    String AllStates;

    @Override
    public void onBackPressed() {
        // Teardown order: stop the keep-alive loop, load the logout page, finish, then disconnect
        // and forget the current network, turn Wi-Fi off, schedule a restart and kill the process.
        // finish() only marks the activity as finishing, so every later line in this call still
        // runs.
        if (exit) {
            keepAliveHandler.removeCallbacks(keepAliveRunnable);
            edittext.setText("http://"+ip+"/logout");
            webView.loadUrl("http://"+ip+"/logout");
            // goWebLogout loads the stored "LogIP" URL if it has an http or https scheme, and the
            // gateway logout URL otherwise. Its load can therefore replace the one started just
            // above.
            goWebLogout();
            removeHandler();
            this.finish();

            // Removing the network the device was on, and persisting that with saveConfiguration,
            // keeps the device from rejoining it on its own once the app restarts.
            wifiManager.disconnect();
            int netId = wifiManager.getConnectionInfo().getNetworkId();
            wifiManager.removeNetwork(netId);
            wifiManager.saveConfiguration();
            wifiManager.disconnect();
            wifiManager.setWifiEnabled(false);

            Intent mStartActivity = new Intent(getApplicationContext(), MainActivity.class);
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            int mPendingIntentId = 101;
            // Request code 101 and FLAG_CANCEL_CURRENT replace any pending restart with the same
            // code, including the one onClick sets. At most one restart is ever scheduled.
            PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager mgr = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            // The alarm fires 100 ms later on the wall clock. It is set before the process is
            // killed, because only a pending intent held by the system can restart the app after
            // the kill.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);

            // killProcess ends the process at once. System.exit is only reached if the kill has
            // not yet taken effect.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);

        }else {
            // Same sequence as the first branch, except finish() is not called, because the
            // process kill ends the activity anyway.
            this.exit = true;


            keepAliveHandler.removeCallbacks(keepAliveRunnable);
            edittext.setText("http://"+ip+"/logout");
            webView.loadUrl("http://"+ip+"/logout");
            goWebLogout();
            removeHandler();


            wifiManager.disconnect();
            int netId = wifiManager.getConnectionInfo().getNetworkId();
            wifiManager.removeNetwork(netId);
            wifiManager.saveConfiguration();
            wifiManager.disconnect();
            wifiManager.setWifiEnabled(false);

            Intent mStartActivity = new Intent(getApplicationContext(), MainActivity.class);
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            int mPendingIntentId = 101;
            PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager mgr = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);

            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }


    /**
     * The keep-alive runnable reposts itself only from its own run on this main-thread looper.
     * Removing the pending post from the main thread therefore ends the loop for good. The null
     * check covers calls made before onCreate has created the handler.
     */
    public void removeHandler(){
        Log.i("Stop Handler ", "Yes");
        if(keepAliveHandler != null) {
            keepAliveHandler.removeCallbacks(keepAliveRunnable);
        }
    }




    /**
     * Registered in onCreate for connectivity broadcasts and unregistered in onDestroy. It only
     * shows a toast with the SSID, or a "not connected" note; no other state depends on it.
     */
    private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo netInfo = intent.getParcelableExtra (ConnectivityManager.EXTRA_NETWORK_INFO);
            if (netInfo.isConnected()) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                Toast.makeText(getApplicationContext(), "Broadcast Connected:" + wifiInfo.getSSID(), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), "Broadcast Not Connected", Toast.LENGTH_LONG).show();
            }
        }
    };


    private BroadcastReceiver mNetworkReceiver;

    /**
     * Calling the constructor starts the task, so creating an instance is enough to run the check.
     * The result is delivered to the consumer on the main thread through onPostExecute.
     */
    static class InternetCheck extends AsyncTask<Void, Void, Boolean> {

        private Consumer mConsumer;
        public interface Consumer { void accept(Boolean internet); }
        public InternetCheck(Consumer consumer) {
            mConsumer = consumer;
            execute();
        }
        @Override protected Boolean doInBackground(Void... voids) {
            try {
                Socket sock = new Socket();
                // Reachability probe: a TCP connect to port 53 of a fixed address with a 1500 ms
                // timeout. Any IOException, including a timeout, counts as offline.
                sock.connect(new InetSocketAddress("8.8.8.8", 53), 1500);
                sock.close();
                return true;
            } catch (IOException e) { return false; }
        }

        @Override protected void onPostExecute(Boolean internet) { mConsumer.accept(internet); }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status);
        context = this;
        // Registered before any view setup; onDestroy unregisters it, which would throw if this
        // registration had not run.
        registerReceiver(mConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // On Android 6 and later, writing system settings needs a grant the user gives in a
        // settings screen. ConnectNetWorkNew's Settings.System write depends on it and logs the
        // refusal when it is missing.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(!Settings.System.canWrite(getApplicationContext())) {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:"+getPackageName())), 200);
            }
        }

        // The success layer stays visible until the first setData call decides which layer to
        // show.
        layerError = findViewById(R.id.layerError);
        layerError.setVisibility(View.GONE);

        layerSuc = findViewById(R.id.layerSuc);
        layerSuc.setVisibility(View.VISIBLE);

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
        btnLogout.setOnClickListener(this);

        // Network details saved under "MicroTekIP" are only read here. They feed deviceDetails and
        // the fields sendInfo posts.
        SharedPreferences spIP = getSharedPreferences("MicroTekIP", MODE_PRIVATE);
        savedIp = spIP.getString("ip", "");

        savedSsid = spIP.getString("ssid","");
        savedDns1 = spIP.getString("s_dns1","");
        savedDns2 = spIP.getString("s_dns2","");
        savedGateway = spIP.getString("s_gateway","");
        savedIpAddress = spIP.getString("s_ipAddress","");
        savedLeaseDuration = spIP.getString("s_leaseDuration","");
        savedNetmask = spIP.getString("s_netmask","");
        savedServerAddress = spIP.getString("s_serverAddress","");
        savedGatewayIp = spIP.getString("ip","");
        Log.d("wht","Item, SSID "+savedSsid+"savedIp: "+savedIp+"savedDns1: "+savedDns1+
                "savedDns2: "+savedDns2+"savedGateway: "+savedGateway+
                "savedIpAddress: "+savedIpAddress+"savedLeaseDuration: "+savedLeaseDuration+
                "savedNetmask: "+savedNetmask+"savedServerAddress: "+savedServerAddress );
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        Intent intent = getIntent();
        // The starting intent must carry extras. getExtras() returns null without them, and these
        // calls would then throw before the screen is set up.
        ind = intent.getExtras().getString("ind");
        user = intent.getExtras().getString("user");
        pass = intent.getExtras().getString("pass");
        addr = intent.getExtras().getString("addr");
        addr2 = intent.getExtras().getString("addr2");

        WebUrl = ind+addr;
        WebUrl2 = ind+addr2;

        STATUS_URL = WebUrl;

        String cookieStr = CookieManager.getInstance().getCookie(STATUS_URL);
        Log.d("APIK","urls: "+STATUS_URL+", cooks: "+cookieStr);

        // A non-empty WebUrl2 replaces the whole "LogIP" file with only log_ip. The page loaded
        // below and by goWebN then comes from this value.
        if(!WebUrl2.equals("")){

            SharedPreferences.Editor editor = getSharedPreferences("LogIP", MODE_PRIVATE).edit();
            editor.clear();
            editor.putString("log_ip", WebUrl2);
            editor.commit();
            Log.d("APLog","url: "+WebUrl2);
        }else {
            // onBackPressed uses the views and handler set up below, so it runs once onCreate is done
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    onBackPressed();
                }
            });
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_ATTACHED_IN_DECOR, WindowManager.LayoutParams.FLAG_LAYOUT_ATTACHED_IN_DECOR);
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        final ImageView img = findViewById(R.id.userImage);
        edittext = findViewById(R.id.tool_header);

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null){

            getSupportActionBar().setHomeButtonEnabled(true);
        }
        // finish() leads to onDestroy, which cancels the watchdog timer and the keep-alive loop.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        // The voucher parts, the target SSID and the status host parts (testisp and domain) all
        // come from these preferences. Each defaults to an empty string when it was never saved.
        SharedPreferences   prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        userId = prefs.getString("useri", "");
        userPin = prefs.getString("passw", "");
        ssid = prefs.getString("ssid", "");
        testisp = prefs.getString("testisp", "");
        domain = prefs.getString("domain","");
        opcode = prefs.getString("opcode", "");

        // Read the DHCP addresses
        DhcpInfo d = wifiManager.getDhcpInfo();
        ip = Formatter.formatIpAddress(d.gateway);
        s_gateway = Formatter.formatIpAddress(d.gateway);
        s_dns1 = Formatter.formatIpAddress(d.dns1);
        s_dns2 = Formatter.formatIpAddress(d.dns2);
        s_ipAddress = Formatter.formatIpAddress(d.ipAddress);
        s_leaseDuration = Formatter.formatIpAddress(d.leaseDuration);
        s_netmask = Formatter.formatIpAddress(d.netmask);
        s_serverAddress = Formatter.formatIpAddress(d.serverAddress);

        final Handler handler = new Handler();
        timer = new Timer();
        // The timer thread only posts to a main-thread handler, so views and AsyncTasks are
        // touched on the main thread. Tasks started here run one at a time on AsyncTask's default
        // serial executor, so a slow probe delays the keep-alive posts queued behind it.
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                            NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                            // Wi-Fi first, then mobile data; both lead to the two-stage internet
                            // check. With neither connected, ConnectNetWorkNew tries to bring
                            // Wi-Fi back, and it does so again on every 2-second tick until a
                            // network appears.
                            if (mWifi != null && mWifi.isConnected()) {
                                checkInternetAvailability();
                                Log.d("onStale","1");

                            } else if(mMobile != null && mMobile.isConnected()){

                                btnNetwork.setText("Mobile Data is Connected");
                                btnNetwork.setTextColor(Color.GREEN);
                                checkInternetAvailability();

                                Log.d("onStale","2");


                            } else {
                                ConnectNetWorkNew();
                                Log.d("onStale","3");
                            }
                        } catch (Exception e) {
                            Log.e("onStale", "watchdog pass failed", e);
                        }
                    }
                });
            }
        };
        // First pass runs immediately, then every 2000 ms until onDestroy cancels the timer.
        timer.schedule(doAsynchronousTask, 0, 2000);

        // isWifiEnabled reports the state at the moment of the call, so connectWiFi runs only if
        // the radio already reports enabled right after the request.
        if (!wifiManager.isWifiEnabled()) {
            Toast.makeText(getApplicationContext(), "wifi is disabled..making it enabled", Toast.LENGTH_LONG).show();
            wifiManager.setWifiEnabled(true);
            if(wifiManager.isWifiEnabled()){
                connectWiFi(ssid);
            }
        }
        // Created but never registered
        new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                wifiManager.getScanResults();
            }
        };

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        int version = Build.VERSION.SDK_INT;
        String versionRelease = Build.VERSION.RELEASE;
        Log.e("","manufacturer :" +manufacturer +" \n"
                +" model :" +model +" \n"
                +" version :" +version +" \n"
                +" android version Release :" +versionRelease);
        // Built from the saved preference values, not the live DHCP values read above.
        deviceDetails = "manufacturer :" +manufacturer +" \n"
                +" model :" +model +" \n"
                +" version :" +version +" \n"
                +" android version Release :" +versionRelease +" \n"
                +" SSID :" +savedSsid +" \n"
                +" ip :" +savedIp +" \n"
                +" dns1 :" +savedDns1 +" \n"
                +" dns2 :" +savedDns2 +" \n"
                +" gateway :" +savedGateway +" \n"
                +" leaseDuration :" +savedLeaseDuration +" \n"
                +" netmask :" +savedNetmask +" \n"
                +" server Address :" +savedServerAddress;
        tvDevice.setText(deviceDetails);

        webView = findViewById(R.id.webTest);
        webView.getSettings().setJavaScriptEnabled(true); // enable javascript
        LogIP = getSharedPreferences("LogIP", MODE_PRIVATE).getString("log_ip", "");
        edittext.setText(LogIP);
        WebAddr = edittext.getText().toString();
        // The same URL is loaded here directly and again by goWebNow through the address bar,
        // provided it has an http or https scheme.
        webView.loadUrl(LogIP);
        goWebNow();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            // Returning true for every navigation stops the WebView from following links by
            // itself. The URL goes into the address bar, and goWebNow loads it only if it contains
            // an http or https scheme, so links with other schemes are dropped.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.isEmpty()) {
                    Log.i(String.valueOf(StatusActivity.this), "No url returned!");
                } else {
                    Log.i(String.valueOf(StatusActivity.this), url);
                    edittext.setText(url);
                    goWebNow();
                }
                return true;
            }


            // On Android 6 and later, the request-based callback forwards to the older signature.
            // Its body is empty, so load errors produce no reaction.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    onReceivedError(view, error.getErrorCode(),
                            error.getDescription().toString(),
                            request.getUrl().toString());
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        });

        keepAliveHandler = new Handler();
        // Each run posts the voucher only while Wi-Fi is connected, but always reposts itself 3000
        // ms later. The loop therefore keeps ticking through outages until it is removed.
        keepAliveRunnable = new Runnable() {
            @Override
            public void run() {
                ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (mWifi != null && mWifi.isConnected()) {
                    // Wifi is connected
                    new JSONAsyncTaskSend().execute(urlOffKa);
                    Log.d("onStale", "10");
                }
                keepAliveHandler.postDelayed(keepAliveRunnable, 3000);
            }
        };

        keepAliveHandler.post(keepAliveRunnable);


        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = pm.isScreenOn();
        // Screen on: read the MAC and, if Wi-Fi is up, start the internet check, the status
        // request and one keep-alive post. The app is then sent to the background after 10
        // seconds. Screen off: only the reconnect attempt runs.
        if (isScreenOn) {
            WLANMAC = wifiManager.getConnectionInfo().getMacAddress();
            Log.e("mac",WLANMAC);
            ConnectivityManager connForTEST = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifiTest = connForTEST.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if(mWifiTest != null && mWifiTest.isConnected()){
                btnNetwork.setText("WiFi is Connected");
                btnNetwork.setTextColor(Color.GREEN);
                checkInternetAvailability();
                new JSONAsyncTaskStatus().execute("http://" + testisp + "." + domain + "/api/status.jsp");
                new JSONAsyncTaskSend().execute(urlOffKa);
            }
            // onCreate already runs on the main thread, so this runnable runs at once and only
            // arms the 10000 ms delay.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // send the app to the background after 10 seconds
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            moveTaskToBack(true);
                        }
                    }, 10000);
                }
            });
        }
        else{
            ConnectNetWorkNew();
        }

    }

    @Override
    protected void onDestroy() {
        // Stops both loops before unregistering the receiver, so no watchdog pass or keep-alive
        // post starts during teardown.
        timer.cancel();
        removeHandler();
        unregisterReceiver(mConnReceiver);
        super.onDestroy();
    }

    /**
     * Reconnect attempt: mark the label magenta, try to set the "wifi_on" system value, and
     * request Wi-Fi on. With a non-empty userId, it also reloads the stored portal page and
     * connects to the saved SSID if Wi-Fi still reports off.
     */
    private void ConnectNetWorkNew(){

        btnNetwork.setTextColor(Color.MAGENTA);
        // Without the write-settings grant, or if the system rejects the key, the exception is
        // logged and the method carries on.
        try {
            Settings.System.putString(getContentResolver(), "wifi_on", "wifi_on");
        } catch (IllegalArgumentException | SecurityException e) {
            Log.e("wifi_on", "setting refused", e);
        }
        wifiManager.setWifiEnabled(true);
        if(!userId.equals("")){
            goWebN();

            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
                if(wifiManager.isWifiEnabled()){
                    connectWiFi(ssid);
                }
            }
            // Created but never registered
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    wifiManager.getScanResults();
                }
            };
        }
    }


    /**
     * Two stages: a quick local check that some network is active, then IsInternetActive, which
     * fetches over the network. A failure at either stage calls ConnectNetWorkNew.
     */
    public void checkInternetAvailability(){
        boolean internet = isInternetAvailable();
        if(internet){
            new IsInternetActive().execute();
        }else{
            ConnectNetWorkNew();
        }
    }

    /**
     * True when an active network exists and reports connected; any exception counts as false.
     * This only shows a link is up, not that the internet answers, so checkInternetAvailability
     * adds a real fetch.
     */
    public boolean isInternetAvailable() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) return false;
            else return true;  // connected to the internet
        } catch (Exception e) {
            Log.e("isInternetAvailable:", e.toString());
            return false;
        }
    }

    /**
     * Online means the connection to a public image URL opened without throwing. getInputStream
     * makes the request and the stream is closed unread.
     */
    class IsInternetActive extends AsyncTask<Void, Void, String> {

        InputStream is = null;
        String json = "Fail";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... aVoid) {
            try {
                URL url = new URL("http://upload.wikimedia.org/wikipedia/commons/thumb/a/ab/Gmail_Icon.svg/1280px-Gmail_Icon.svg.png");
                URLConnection urlConnection = url.openConnection();
                urlConnection.setDoOutput(true);
                is= urlConnection.getInputStream();
                is.close();

                json = "Success";
                Log.e("dcons", json);

            } catch (Exception e) {
                e.printStackTrace();
                json = "Fail";

            }
            return json;
        }

        @Override
        protected void onPostExecute(String result) {
            // doInBackground always returns "Success" or "Fail", so this task never reaches the
            // null branch. "Fail" retries through ConnectNetWorkNew; "Success" turns the label
            // green and posts one keep-alive.
            if(result!=null){
                if(result.equals("Fail")){
                    Log.e("dstate", "fail");
                    ConnectNetWorkNew();
                }else{
                    Log.e("dstate", "connected");
                    btnNetwork.setText("WiFi is Connected");
                    btnNetwork.setTextColor(Color.GREEN);
                    new JSONAsyncTaskSend().execute(urlOffKa);
                }
            }else{
                Log.e("dstate", "notconnected");
                ConnectNetWorkNew();
            }
        }
    }

    private void setData(){
        // In the "success" branch, every field read below is non-null. JSONAsyncTaskStatus sets
        // statusM to "success" before reading the fields, and a missing key throws JSONException,
        // whose handler resets statusM to "null".
        if(statusM.equals("success")){

            // The account values are posted to the panel first, then rendered. The post runs in
            // the background, so rendering does not wait for it.
            sendInfo();
            tvToken.setVisibility(View.GONE);
            tvStatus.setText(statusM);
            // Only the exact string "1" counts as paid; any other value, including an empty one,
            // shows "Unpaid".
            if(payment_status.equals("1")){
                tviPstates.setText("Paid");
                tviPstates.setBackgroundResource(R.drawable.button_design_connected);
            }else{

                tviPstates.setBackgroundResource(R.drawable.button_design_connectcut);
                tviPstates.setText("Unpaid");
            }

            if(!due_payment.equals("")){
                tviDue.setText(": "+due_payment);
                tvPRemain.setText(": "+due_payment);
            }else {
                tviDue.setText(": ");
                tvPRemain.setText(": ");
            }

            if(!next_pay.equals("")){
                tviNext.setText(": "+next_pay);
                tvPEnd.setText(": "+next_pay);
            }else {
                tviNext.setText(": ");
                tvPEnd.setText(": ");
            }

            if(!last_pay.equals("")){
                tviLast.setText(": "+last_pay);
                tvPStart.setText(": "+last_pay);
            }else {
                tviLast.setText(": ");
                tvPStart.setText(": ");
            }

            if(!data_connected.equals("")){
                tviDataStates.setBackgroundResource(R.drawable.button_design_connected);
                tviDataStates.setText(": "+data_connected);
                tviDataStates.setTextSize(15);
            }else {
                tviDataStates.setBackgroundResource(R.drawable.button_design_connectcut);
                tviDataStates.setText(": ");
                tviDataStates.setTextSize(15);
            }


            // The quota label shows the fixed text "50GB" whenever a download figure is present;
            // no response field sets it.
            if(!bytes_download.equals("")){
                tviQuota.setBackgroundResource(R.drawable.button_design_quote);
                tviQuota.setText("50GB");
            }else {
                tviQuota.setText("");
            }

            if(!bytes_download.equals("")){
                tviDownload.setText(":"+bytes_download);
            }else {
                tviDownload.setText(":");
            }

            if(!bytes_upload.equals("")){
                tviUpload.setText(":"+bytes_upload);
            }else {
                tviUpload.setText("");
            }

            // Both the pin line and the user line show user_name and password joined without a
            // separator. For example, "ab" and "12" show "ab12".
            if(!password.equals("")){
                tvUserPin.setText("Your WiFi Pin : "+user_name+password);
            }else {
                tvUserPin.setText("Your WiFi Pin : ");
            }

            if(!user_name.equals("")){
                tvUser.setText(": "+user_name+password);
            }else {
                tvUser.setText(": ");
            }

            if(!ip_address.equals("")){
                tvIP.setText(": "+ip_address);
            }else {
                tvIP.setText(": ");
            }


            if(!service_plan.equals("")){
                tvPackage.setText(": "+service_plan);
            }else {
                tvPackage.setText(": ");
            }

            layerSuc.setVisibility(View.VISIBLE);
            layerError.setVisibility(View.GONE);

        }else if(statusM.equals("fail")){
            tvStatus.setText(statusM);
            layerSuc.setVisibility(View.GONE);
            layerError.setVisibility(View.VISIBLE);
        }
        else {

            layerSuc.setVisibility(View.GONE);
            layerError.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts device, network and account values as a UTF-8 form to the panel's record endpoint. The
     * task ignores its execute arguments and reads the captured locals and the fields at the time
     * it runs on the worker thread.
     */
    private void sendInfo() {
        String Manufacture = Build.MANUFACTURER;
        String Model = Build.MODEL;
        int version = Build.VERSION.SDK_INT;
        String androidV = Build.VERSION.RELEASE;
        String Version = String.valueOf(version);
        // The form field "ip" carries the saved DHCP server address; the device address goes
        // separately as "ip_address".
        String dip = savedServerAddress;
        String dgateway = savedGateway;
        String lease = savedLeaseDuration;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d HH:mm:ss", Locale.ENGLISH);
        // Same moment without separators. M and d are unpadded, so refer is 12 to 14 characters
        // long (4 year digits, 1 or 2 for month, 1 or 2 for day, 6 for time).
        SimpleDateFormat referFormat = new SimpleDateFormat("yyyyMdHHmmss", Locale.ENGLISH);
        String CurrentDate = sdf.format(Calendar.getInstance().getTime());
        String refer = referFormat.format(Calendar.getInstance().getTime());
        String modifyTime = sdf.format(Calendar.getInstance().getTime());
        String appsK = getString(R.string.app_key);
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {

            @Override
            protected String doInBackground(String... params) {


                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("User", userId));
                nameValuePairs.add(new BasicNameValuePair("Pin", userPin));
                nameValuePairs.add(new BasicNameValuePair("Manufacture", Manufacture));
                nameValuePairs.add(new BasicNameValuePair("Model", Model));
                nameValuePairs.add(new BasicNameValuePair("Version", Version));
                nameValuePairs.add(new BasicNameValuePair("androidV", androidV));
                nameValuePairs.add(new BasicNameValuePair("ip", dip));
                nameValuePairs.add(new BasicNameValuePair("CurrentDate", CurrentDate));
                nameValuePairs.add(new BasicNameValuePair("lease", lease));
                nameValuePairs.add(new BasicNameValuePair("refer", refer));
                nameValuePairs.add(new BasicNameValuePair("modifyTime", modifyTime));
                nameValuePairs.add(new BasicNameValuePair("appsK", appsK));
                nameValuePairs.add(new BasicNameValuePair("dgateway", dgateway));
                nameValuePairs.add(new BasicNameValuePair("token", token));
                nameValuePairs.add(new BasicNameValuePair("ip_address",ip_address));
                nameValuePairs.add(new BasicNameValuePair("bytes_upload",bytes_upload));
                nameValuePairs.add(new BasicNameValuePair("bytes_download",bytes_download));
                nameValuePairs.add(new BasicNameValuePair("data_connected",data_connected));
                nameValuePairs.add(new BasicNameValuePair("due_payment",due_payment));
                nameValuePairs.add(new BasicNameValuePair("last_pay",last_pay));
                nameValuePairs.add(new BasicNameValuePair("next_pay",next_pay));
                nameValuePairs.add(new BasicNameValuePair("payment_status",payment_status));
                nameValuePairs.add(new BasicNameValuePair("service_plan",service_plan));
                nameValuePairs.add(new BasicNameValuePair("online",online));
                nameValuePairs.add(new BasicNameValuePair("agentI", opcode));


                try {

                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost("http://panel.example/api/post_record.php");
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    // The response body is not read. Success only means the request completed
                    // without ClientProtocolException or IOException, and either failure is just
                    // logged.
                    httpClient.execute(httpPost).getEntity();
                    Log.e("Dataga","Success");
                } catch (ClientProtocolException e) {
                    Log.e("Dataga", "Failed", e);
                } catch (IOException e) {
                    Log.e("Dataga", "Failed", e);
                }
                return "";
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Log.e("Datage", "Success");
            }
        }

        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute(userId,userPin,Manufacture,Model,Version,androidV,dip,lease,refer,
                modifyTime,CurrentDate,appsK,dgateway,token,ip_address,bytes_upload,bytes_download,
                data_connected,due_payment,last_pay,next_pay,payment_status,service_plan,online,opcode);
    }

    /**
     * Posts only the voucher (userId + userPin) under "User" to the keep-alive endpoint. It is the
     * fire-and-forget form of JSONAsyncTaskSend, without parsing the response.
     */
    private void sendOfflineKa() {

        String voucher = userId+userPin;
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {

            @Override
            protected String doInBackground(String... params) {

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("User", voucher));
                try {

                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(urlOffKa);
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    httpClient.execute(httpPost).getEntity();
                    Log.e("Dataka","Success");
                } catch (ClientProtocolException e) {
                    Log.e("Dataka", "Failed", e);
                } catch (IOException e) {
                    Log.e("Dataka", "Failed", e);
                }
                return "";
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Log.e("Datak", "Success");
            }
        }

        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute(voucher);
    }


    /**
     * Marks the user offline on the panel with online "2". onPostExecute then calls onBackPressed,
     * so every path through here ends in Wi-Fi teardown and a process kill, whether the post
     * succeeded or was only logged as failed.
     */
    private void sendOffline() {
        String appsK = getString(R.string.app_key);
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {

            @Override
            protected String doInBackground(String... params) {

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("User", userId));
                nameValuePairs.add(new BasicNameValuePair("Pin", userPin));
                nameValuePairs.add(new BasicNameValuePair("online", "2"));
                nameValuePairs.add(new BasicNameValuePair("agentI",opcode));
                nameValuePairs.add(new BasicNameValuePair("appsK", appsK));

                try {

                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost("http://panel.example/api/post_record_offline.php");
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    httpClient.execute(httpPost).getEntity();
                    Log.e("Data","Success");
                } catch (ClientProtocolException e) {
                    Log.e("Data", "Failed", e);
                } catch (IOException e) {
                    Log.e("Data", "Failed", e);
                }
                return "";
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Log.e("Datas", "Success");
                onBackPressed();
            }
        }

        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute(userId,userPin,"2",opcode,appsK);
    }

    /**
     * Fetches the account status for the voucher. It returns true only for an HTTP 200 response
     * whose body parses as JSON. Any other status, or an IOException, returns false and leaves
     * statusM and the fields as they were. onPostExecute always calls setData, so the previous
     * state is rendered again in that case.
     */
    protected class JSONAsyncTaskStatus extends AsyncTask<String, Void, Boolean> {


        @Override
        protected Boolean doInBackground(String... params) {
            try {

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("voucher", userId + userPin));

                Log.e("adsrl","success");

                HttpClient client = new DefaultHttpClient();

                HttpPost post = new HttpPost("http://" + testisp + "." + domain + "/api/status.jsp");

                Log.e("adur","http://" + testisp + "." + domain + "/api/status.jsp");

                post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = client.execute(post);
                if (response.getStatusLine().getStatusCode() == 200) {
                    String server_response = EntityUtils.toString(response.getEntity());

                    Log.v("kkk",server_response);

                    JSONObject JSON_response = new JSONObject(server_response);
                    Log.v("kas",String.valueOf(JSON_response));

                    statusM = JSON_response.getString("status");

                    // Every field is read with getString, which throws on a missing key. The
                    // JSONException handler then sets statusM to "null", so setData never renders
                    // a half-filled success.
                    if(statusM.equals("success")) {
                        mobile = JSON_response.getString("mobile");
                        user_name = JSON_response.getString("user_name");
                        password = JSON_response.getString("password");
                        token = JSON_response.getString("token");
                        ip_address = JSON_response.getString("ip_address");
                        bytes_upload = JSON_response.getString("bytes_upload");
                        bytes_download = JSON_response.getString("bytes_download");
                        data_connected = JSON_response.getString("data_connected");
                        due_payment = JSON_response.getString("due_payment");
                        last_pay = JSON_response.getString("last_pay");
                        next_pay = JSON_response.getString("next_pay");
                        payment_status= JSON_response.getString("payment_status");
                        service_plan = JSON_response.getString("service_plan");
                        online = JSON_response.getString("online");
                        AllStates = String.valueOf(JSON_response);

                    }else if(statusM.equals("fail")){
                        // Only user_name is cleared on "fail"; the other account fields keep any
                        // earlier values.
                        user_name="";
                    }

                    Log.e("adus", statusM);
                    return true;
                }

            } catch (ParseException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
                statusM = "null";
            }
            return false;
        }


        @Override
        protected void onPostExecute(Boolean success) {
            setData();
            if (!success) {
                Toast.makeText(getApplicationContext(), "Wait... something is wrong", Toast.LENGTH_LONG).show();
            }
        }
    }



    /**
     * Keep-alive post of the voucher to urlOffKa, which is read from the field, not from params.
     * The response's "status" and "refer" are only logged. A missing key is caught as a
     * JSONException, and the task returns false in every case, so callers get no outcome.
     */
    protected class JSONAsyncTaskSend extends AsyncTask<String, Void, Boolean> {


        @Override
        protected Boolean doInBackground(String... params) {
            try {

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                Log.e("adsrla","success");

                nameValuePairs.add(new BasicNameValuePair("User", userId+userPin));

                final HttpClient client = new DefaultHttpClient();

                HttpPost post = new HttpPost(urlOffKa);
                Log.e("adura",urlOffKa);
                post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = client.execute(post);
                if (response.getStatusLine().getStatusCode() == 200) {
                    String server_response = EntityUtils.toString(response.getEntity());

                    Log.v("kka",server_response);

                    JSONObject JSON_response = new JSONObject(server_response);
                    Log.v("kasa",String.valueOf(JSON_response));

                    String status = JSON_response.getString("status");

                    String refer = JSON_response.getString("refer");


                    if(status.equals("success")) {
                        Log.e("adus", refer);
                    }else if(status.equals("fail")){
                        Log.e("adus", refer);
                    }
                    else{
                        Log.e("adus", refer);
                    }
                }

            } catch (ParseException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }


        @Override
        protected void onPostExecute(Boolean success) {
        }
    }

    @Override
    public void onClick(View v) {

        switch(v.getId()) {

            // Stores the gateway logout URL as "LogIP" so later page loads go to logout.
            // sendOffline then ends in onBackPressed. The restart set here uses request code 101
            // and is replaced by the one onBackPressed schedules.
            case R.id.btnLogout:
                SharedPreferences.Editor editor = getSharedPreferences("LogIP", MODE_PRIVATE).edit();
                editor.clear();
                editor.putString("log_ip", "http://"+ip+"/logout");
                editor.commit();
                sendOffline();
                Intent mStartActivity = new Intent(getApplicationContext(), MainActivity.class);
                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                int mPendingIntentId = 101;
                PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager mgr = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                break;
        }
    }

    /**
     * True only on Android 6 and later when the write-settings grant is present. Below Android 6
     * it returns false; without the grant it opens the settings screen and returns false without
     * waiting for the user.
     */
    private boolean checkSystemWritePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean retVal = Settings.System.canWrite(context);
            if (retVal) {
                return true;
            } else {
                openAndroidPermissionsMenu();
            }
        }
        return false;
    }

    private void openAndroidPermissionsMenu() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            context.startActivity(intent);
        }
    }

    /**
     * The security type is chosen from the SSID text, not from a scan. The "WEP" check comes
     * first, so "NET_WEP_WPA" is set up as WEP, "Cafe_WPA2" as WPA-PSK, and any other name as
     * open. The SSID is wrapped in quotes because WifiConfiguration expects ASCII SSIDs quoted.
     */
    public void connectWiFi(String networkSSID){

        try{
            Log.v("rht", "Item clicked, SSID " + networkSSID + " Security : " + networkSSID);

            WifiConfiguration conf = new WifiConfiguration();
            conf.SSID = "\"" + networkSSID + "\"";
            conf.status = WifiConfiguration.Status.ENABLED;
            conf.priority = 40;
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

                String wepKey = "";

                // A key made only of hex digits is stored raw; anything else is wrapped in quotes
                // as an ASCII key.
                if(wepKey.matches("^[0-9a-fA-F]+$")){
                    conf.wepKeys[0] = wepKey;
                }
                else {
                    wepKey = "\"".concat(wepKey).concat("\"");
                    conf.wepKeys[0] = wepKey;
                }

                conf.wepTxKeyIndex = 0;

            } else if (networkSSID.toUpperCase().contains("WPA")) {
                Log.v("rht", "Configuring WPA");
                conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

                conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);

                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);

                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);

                conf.preSharedKey = "\""+""+"\"";
            } else {
                Log.v("rht", "Configuring OPEN network");
                conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                conf.allowedAuthAlgorithms.clear();
                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            }

            // addNetwork returns the new network id, or -1 on failure. The result is only logged,
            // and the lookup below finds the configuration by SSID instead.
            int addId = wifiManager.addNetwork(conf);
            Log.v("rht", "Add result " + addId);
            // Without the fine-location grant, the method stops after adding the configuration and
            // never switches to it.
            if (ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // The first saved configuration whose quoted SSID matches is enabled with
            // disableOthers set to true, then reconnect is requested. Any exception, such as a
            // null configuration list, is caught and printed.
            for( WifiConfiguration i : wifiManager.getConfiguredNetworks() ) {
                if(i.SSID != null && i.SSID.equals("\"" + networkSSID + "\"")) {
                    Log.e("rht","WifiConfiguration SSID "+i.SSID);
                    boolean isDisconnected = wifiManager.disconnect();
                    Log.e("rht","isDisconnected : "+isDisconnected);
                    boolean isEnabled = wifiManager.enableNetwork(i.networkId, true);
                    Log.e("rht","isEnabled : "+isEnabled);
                    boolean isReconnected = wifiManager.reconnect();
                    Log.e("rht","isReconnected : "+isReconnected);
                    break;
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Loads the stored "LogIP" URL only when it contains an http or https scheme.
     * ConnectNetWorkNew calls this, so while there is no network the page reloads on every
     * watchdog pass.
     */
    private void goWebN() {
        LogIP = getSharedPreferences("LogIP", MODE_PRIVATE).getString("log_ip", "");
        edittext.setText(LogIP);
        if(LogIP.contains("http://") || LogIP.contains("https://")){
            Log.e("dsturla", LogIP);
            webView.loadUrl(LogIP);
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
        }
    }


    /**
     * The scheme test is the reverse of goWebN: a stored value without an http or https scheme
     * falls back to the gateway logout URL, and one with a scheme is loaded as stored.
     */
    private void goWebLogout() {
        WebAddr = edittext.getText().toString();
        LogIP = getSharedPreferences("LogIP", MODE_PRIVATE).getString("log_ip", "");

        if(!LogIP.contains("http://") && !LogIP.contains("https://")){

            webView.loadUrl("http://"+ip+"/logout");
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
            Log.e("dsturld", "http://"+ip+"/login?username="+userId);
        }else{
            Log.e("dsturlc", LogIP);
            webView.loadUrl(LogIP);
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
        }
    }

    private void goWebNow() {
        WebAddr = edittext.getText().toString();
        if(WebAddr.contains("http://") || WebAddr.contains("https://")){
            Log.e("dsturlc", WebAddr);
            webView.loadUrl(WebAddr);
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.alterstatus, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The checks are separate ifs, so after one id matches the rest are still tested, and
        // every item except home also reaches super.onOptionsItemSelected.
        if (id == R.id.go_home){
            SharedPreferences.Editor editor = getSharedPreferences("LogIP", MODE_PRIVATE).edit();
            editor.clear();
            editor.putString("log_ip", "http://"+ip+"/logout");
            editor.commit();
            sendOffline();
        }
        if (id == R.id.go_wifi){
            // Android 10 and later open the system connectivity panel; older versions simply turn
            // Wi-Fi on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Intent panelIntent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
                startActivityForResult(panelIntent, 0 /* No result requested */);
            } else {
                if (!wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(true);
                }
            }
        }
        if (id == R.id.go_support){
            startActivity(new Intent(this, AboutUs.class));
        }
        switch (item.getItemId()) {
            case android.R.id.home:
                // sendOffline runs first, but its onPostExecute, which calls onBackPressed, cannot
                // run until this handler returns on the main thread. The "LogIP" commit below is
                // therefore done before teardown.
                sendOffline();
                SharedPreferences.Editor editor = getSharedPreferences("LogIP", MODE_PRIVATE).edit();
                editor.clear();
                editor.putString("log_ip", "http://"+ip+"/logout");
                editor.commit();
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
