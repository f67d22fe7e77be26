package com.ralnemex.atelwifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (README): the app in its host. Starts both stand-ins, launches the launcher
 * activity as Android would, types -Dlogin.user, -Dlogin.pin and -Dlogin.opcode into its form,
 * presses Login, loads the page the status screen's web view is given (the WebView's part) and
 * prints what the status screen shows. Not part of the test run (its name ends in Run).
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() throws Exception {
        TestHost.startStubs();
        TestHost.device(true);
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> start = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(start, launcher).setup().get();
        ((EditText) main.findViewById(R.id.etUser)).setText(System.getProperty("login.user", ""));
        ((EditText) main.findViewById(R.id.etPin)).setText(System.getProperty("login.pin", ""));
        ((EditText) main.findViewById(R.id.etOpcode)).setText(System.getProperty("login.opcode", ""));
        main.findViewById(R.id.btnLogin).performClick();
        TestHost.settle();

        Intent next = TestHost.started(StatusActivity.class);
        if (next == null) {
            System.out.println("Login screen: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        Activity status = Robolectric.buildActivity(StatusActivity.class, next).setup().get();
        String page = shadowOf((WebView) status.findViewById(R.id.webTest)).getLastLoadedUrl();
        HttpURLConnection c = (HttpURLConnection) new URL(page).openConnection();
        System.out.println("Web view: " + page + " -> HTTP " + c.getResponseCode());
        c.disconnect();
        TestHost.settle();

        int[] views = {R.id.btnNetwork, R.id.tvStatus, R.id.tvUserPin, R.id.tviPstates, R.id.tviDue, R.id.tviNext,
                R.id.tviLast, R.id.tviDataStates, R.id.tviQuota, R.id.tviDownload, R.id.tviUpload, R.id.tvUser,
                R.id.tvIP, R.id.tvPackage};
        System.out.println("Status screen:");
        for (int id : views) {
            TextView v = status.findViewById(id);
            if (v.isShown()) {
                System.out.println("  " + status.getResources().getResourceEntryName(id) + ": " + v.getText());
            }
        }
        System.out.println(((TextView) status.findViewById(R.id.tvDevice)).getText());
        TestHost.stopTimers();
    }
}
