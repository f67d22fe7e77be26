/*
 * Checks an operator code against a web panel and, if the panel accepts it, stores the voucher
 * login and the current Wi-Fi network details, then opens the status screen. onClick reads and
 * validates the form and starts a JSONAsyncTaskAgent. The task's doInBackground posts the code off
 * the UI thread and writes the shared fields statusAg, testisp and domain. onPostExecute then
 * reads those fields on the main thread and either calls saveLogin or shows a toast. An empty user
 * or pin, a failed request, or any status other than "success" each end in a toast and save
 * nothing.
 */
package com.ralnemex.atelwifi;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.DhcpInfo;
import android.net.ParseException;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: the voucher's user and pin and the operator's code. The panel checks the code;
 * on success the login is saved where the status screens read it and StatusActivity is started.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Passed as the task's only parameter, so doInBackground reads it as params[0].
     */
    String CheckAg = "http://panel.example/api/checkagent.php";
    EditText etUser;
    EditText etPin;
    EditText etOpcode;
    Button btnLogin;

    /**
     * Shared by onClick, the background task and saveLogin; the task fills the last three, and
     * saveLogin writes all six into preferences.
     */
    String user = "";
    String pass = "";
    String agentI = "";
    String statusAg = "";
    String testisp = "";
    String domain = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        etUser = findViewById(R.id.etUser);
        etPin = findViewById(R.id.etPin);
        etOpcode = findViewById(R.id.etOpcode);
        btnLogin = findViewById(R.id.btnLogin);
        // The activity is the listener for the Login button only, so onClick does not check which
        // view was clicked.
        btnLogin.setOnClickListener(this);

        // connectWiFi needs it to look up the saved networks
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    /**
     * Only user and pin must be non-empty; the operator code is sent as typed, even when empty.
     * For example, user "ab" with pin "" shows login_empty and sends no request.
     */
    @Override
    public void onClick(View v) {
        user = etUser.getText().toString().trim();
        pass = etPin.getText().toString().trim();
        agentI = etOpcode.getText().toString().trim();
        if (user.equals("") || pass.equals("")) {
            Toast.makeText(getApplicationContext(), getString(R.string.login_empty), Toast.LENGTH_LONG).show();
            return;
        }
        // A new task is built on each click because an AsyncTask instance can be executed only
        // once.
        new JSONAsyncTaskAgent().execute(CheckAg);
    }

    /**
     * Runs on the main thread from onPostExecute, after the panel has answered "success".
     */
    private void saveLogin() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // getSSID returns the name wrapped in double quotes, and the replace strips them before
        // the name is stored.
        String ssid = wifiManager.getConnectionInfo().getSSID().replace("\"", "");
        DhcpInfo d = wifiManager.getDhcpInfo();

        // commit writes synchronously, so both preference files are on disk before StatusActivity
        // starts and reads them.
        SharedPreferences.Editor editor = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).edit();
        editor.putString("useri", user);
        editor.putString("passw", pass);
        editor.putString("ssid", ssid);
        editor.putString("testisp", testisp);
        editor.putString("domain", domain);
        editor.putString("opcode", agentI);
        editor.commit();

        // The gateway is stored twice, under "ip" and "s_gateway"; each DHCP int is turned into
        // dotted form by Formatter.formatIpAddress.
        SharedPreferences.Editor editorIP = getSharedPreferences("MicroTekIP", MODE_PRIVATE).edit();
        editorIP.putString("ip", Formatter.formatIpAddress(d.gateway));
        editorIP.putString("ssid", ssid);
        editorIP.putString("s_dns1", Formatter.formatIpAddress(d.dns1));
        editorIP.putString("s_dns2", Formatter.formatIpAddress(d.dns2));
        editorIP.putString("s_gateway", Formatter.formatIpAddress(d.gateway));
        editorIP.putString("s_ipAddress", Formatter.formatIpAddress(d.ipAddress));
        editorIP.putString("s_leaseDuration", Formatter.formatIpAddress(d.leaseDuration));
        editorIP.putString("s_netmask", Formatter.formatIpAddress(d.netmask));
        editorIP.putString("s_serverAddress", Formatter.formatIpAddress(d.serverAddress));
        editorIP.commit();

        Intent intent = new Intent(getApplicationContext(), StatusActivity.class);
        // ind is the base URL, and addr and addr2 are paths appended to it; with user "ab" and pin
        // "12", addr2 is "/login?username=ab&password=12".
        intent.putExtra("ind", "http://" + Formatter.formatIpAddress(d.gateway));
        intent.putExtra("user", user);
        intent.putExtra("pass", pass);
        intent.putExtra("addr", "/status");
        intent.putExtra("addr2", "/login?username=" + user + "&password=" + pass);
        startActivity(intent);
    }

    /**
     * Non-static inner class, so it reads agentI and writes statusAg, testisp and domain on the
     * enclosing activity.
     */
    protected class JSONAsyncTaskAgent extends AsyncTask<String, Void, Boolean> {

        /**
         * Returns true for any 200 reply whose JSON has a "status" key, even when that status is
         * not "success"; onPostExecute makes that second check. A non-200 reply returns false.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("agentI", agentI));

                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(params[0]);
                post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = client.execute(post);
                if (response.getStatusLine().getStatusCode() == 200) {
                    JSONObject JSON_response = new JSONObject(EntityUtils.toString(response.getEntity()));
                    // Set before the success check; a "success" reply that lacks testisp or domain
                    // makes getString throw JSONException, so the task returns false.
                    statusAg = JSON_response.getString("status");
                    if (statusAg.equals("success")) {
                        testisp = JSON_response.getString("testisp");
                        domain = JSON_response.getString("domain");
                    }
                    Log.e("agent", statusAg);
                    return true;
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
            // Both the transport result and the panel's status must pass; either failure shows
            // login_failed.
            if (success && statusAg.equals("success")) {
                saveLogin();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.login_failed), Toast.LENGTH_LONG).show();
            }
        }
    }
}
