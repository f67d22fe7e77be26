/*
 * Robolectric tests of StatusActivity, opened with the intent MainActivity builds after a login.
 * setUp calls TestHost.startStubs, and tearDown calls TestHost.stopTimers so one test's timers do
 * not act during the next. The helper open sets the Wi-Fi state, saves the login, starts the
 * screen and drains any activities it launched. The tests cover the account fields and the error
 * layer, the watchdog's probe label and reconnect, keep-alive posts, the logout, back and menu
 * paths that schedule a restart, web view link handling, and connectivity toasts.
 */
package com.ralnemex.atelwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StatusActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestHost.startStubs();
    }

    @After
    public void tearDown() throws Exception {
        TestHost.stopTimers();
    }

    /**
     * Drains the started-activity queue so later getNextStartedActivity calls see only what the
     * test itself triggers.
     */
    private StatusActivity open(String user, String pin, boolean wifi) throws Exception {
        TestHost.device(wifi);
        TestHost.loggedIn(user, pin);
        StatusActivity a = Robolectric.buildActivity(StatusActivity.class, TestHost.statusIntent(StatusActivity.class, user, pin)).setup().get();
        TestHost.settle();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the write-settings prompt of onCreate
        }
        return a;
    }

    private static String text(StatusActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static WebView web(StatusActivity a) {
        return a.findViewById(R.id.webTest);
    }

    /**
     * A restart here is an alarm whose PendingIntent targets MainActivity, plus the kill of this
     * process.
     */
    private void assertRestartScheduled() {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertEquals(MainActivity.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * The panel keys the voucher by user and pin joined together, so "ab" and "12" become "ab12".
     * The record receives the plan, the device model (which is "robolectric" under Robolectric)
     * and the saved operator code.
     */
    @Test
    public void paidAccountFillsTheStatusAndReportsItsRecord() throws Exception {
        StatusActivity a = open("ab", "12", true);
        assertEquals("success", text(a, R.id.tvStatus));
        assertEquals("Paid", text(a, R.id.tviPstates));
        assertEquals(": 0", text(a, R.id.tviDue));
        assertEquals(": 2027-01-01", text(a, R.id.tviNext));
        assertEquals(": 2026-12-01", text(a, R.id.tviLast));
        assertEquals(": Connected", text(a, R.id.tviDataStates));
        assertEquals("50GB", text(a, R.id.tviQuota));
        assertEquals(":2.4 GB", text(a, R.id.tviDownload));
        assertEquals(":120 MB", text(a, R.id.tviUpload));
        assertEquals("Your WiFi Pin : ab12", text(a, R.id.tvUserPin));
        assertEquals(": 192.0.2.21", text(a, R.id.tvIP));
        assertEquals(": Home 10 Mbps", text(a, R.id.tvPackage));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layerSuc).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.layerError).getVisibility());
        assertTrue(!ShadowToast.showedToast("Wait... something is wrong"));
        assertEquals("Home 10 Mbps", TestHost.panel.record("ab12").get("service_plan"));
        assertEquals("robolectric", TestHost.panel.record("ab12").get("Model"));
        assertEquals("OP100", TestHost.panel.record("ab12").get("agentI"));
    }

    @Test
    public void unknownVoucherOrNoAnswerShowsTheError() throws Exception {
        // An unknown voucher gets a "fail" status, which shows the error layer in place of the
        // success layer.
        StatusActivity a = open("zz", "99", true);
        assertEquals("fail", text(a, R.id.tvStatus));
        assertEquals(View.GONE, a.findViewById(R.id.layerSuc).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layerError).getVisibility());

        // Pointing testisp at a name that gives no answer gives the error layer and a toast.
        app.getSharedPreferences("MY_PREFS_NAME", 0).edit().putString("testisp", "nowhere").commit();
        a = Robolectric.buildActivity(StatusActivity.class, TestHost.statusIntent(StatusActivity.class, "ab", "12")).setup().get();
        TestHost.settle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layerError).getVisibility());
        assertTrue(ShadowToast.showedToast("Wait... something is wrong"));

        // a success that lacks some of the account's keys
        ShadowToast.reset();
        a = open("ef", "56", true);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layerError).getVisibility());
        assertTrue(ShadowToast.showedToast("Wait... something is wrong"));
    }

    @Test
    public void watchdogLabelsWifiWhenTheProbeAnswers() throws Exception {
        // The probe server counts its hits and answers 200 with no body (length -1).
        AtomicInteger probes = new AtomicInteger();
        HttpServer probe = HttpServer.create(new InetSocketAddress("127.0.0.4", 80), 0);
        probe.createContext("/", ex -> {
            probes.incrementAndGet();
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        probe.start();
        try {
            StatusActivity a = open("ab", "12", true);
            // At least two probes are awaited, so the label is read after a full probe round.
            assertTrue(TestHost.waitFor(() -> probes.get() >= 2));
            TextView label = a.findViewById(R.id.btnNetwork);
            assertEquals("WiFi is Connected", label.getText().toString());
            assertEquals(Color.GREEN, label.getCurrentTextColor());
        } finally {
            probe.stop(0);
        }
    }

    @Test
    public void watchdogReconnectsWhenTheProbeFails() throws Exception {
        // Wi-Fi is switched off and the web view is moved away from the login page. The watchdog
        // is expected to turn Wi-Fi back on, reload the login page, colour the label magenta and
        // write the wifi_on system setting.
        StatusActivity a = open("ab", "12", true);
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(false);
        web(a).loadUrl("http://127.0.0.3/elsewhere");
        assertTrue(TestHost.waitFor(wm::isWifiEnabled));
        assertEquals("http://127.0.0.3/login?username=ab&password=12", shadowOf(web(a)).getLastLoadedUrl());
        assertEquals(Color.MAGENTA, ((TextView) a.findViewById(R.id.btnNetwork)).getCurrentTextColor());
        assertEquals("wifi_on", Settings.System.getString(app.getContentResolver(), "wifi_on"));

        // with the screen off onCreate reconnects at once, and a refused write doesn't stop it
        TestHost.refuseSetting("wifi_on");
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        a = open("ab", "12", true);
        assertEquals(Color.MAGENTA, ((TextView) a.findViewById(R.id.btnNetwork)).getCurrentTextColor());
        assertEquals("http://127.0.0.3/login?username=ab&password=12", shadowOf(web(a)).getLastLoadedUrl());
    }

    @Test
    public void keepAliveIsPostedWhileWifiIsConnected() throws Exception {
        // Counts are taken relative to the starting size, because earlier tests may already have
        // posted keep-alives.
        int before = TestHost.panel.keepAlives().size();
        open("ab", "12", true);
        int sent = TestHost.panel.keepAlives().size();
        assertTrue(sent > before);
        assertEquals("ab12", TestHost.panel.keepAlives().get(sent - 1));
        // Three seconds of main-looper time must give exactly one more post, carrying the same
        // voucher key.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestHost.settle();
        assertEquals(sent + 1, TestHost.panel.keepAlives().size());
    }

    @Test
    public void logoutPostsTheOfflineRecordAndRestartsTheApp() throws Exception {
        // Logout stores the hotspot's logout URL under log_ip. The process is not killed at the
        // click; the kill surfaces as the SecurityException thrown while settle runs the pending
        // work. The offline record has online set to "2".
        StatusActivity a = open("ab", "12", true);
        a.findViewById(R.id.btnLogout).performClick();
        assertEquals("http://127.0.0.3/logout", app.getSharedPreferences("LogIP", 0).getString("log_ip", ""));
        // the process ends once the offline record is posted: its task ends in onBackPressed
        assertTrue(!ShadowProcess.wasKilled(Process.myPid()));
        assertThrows(SecurityException.class, TestHost::settle);
        assertEquals("2", TestHost.panel.record("ab12").get("online"));
        assertRestartScheduled();
    }

    /**
     * Back throws during the call itself, and by then Wi-Fi is off, the configuration is saved and
     * the restart is scheduled.
     */
    @Test
    public void backTearsDownWifiAndRestartsTheApp() throws Exception {
        StatusActivity a = open("ab", "12", true);
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        assertThrows(SecurityException.class, a::onBackPressed);
        assertTrue(!wm.isWifiEnabled());
        assertTrue(shadowOf(wm).wasConfigurationSaved());
        assertRestartScheduled();

        // a screen given no login page goes back the same way once it is set up
        ShadowProcess.reset();
        // Empty ind and addr2 make setup itself throw, and the activity is already finishing.
        Intent noPage = TestHost.statusIntent(StatusActivity.class, "ab", "12").putExtra("ind", "").putExtra("addr2", "");
        ActivityController<StatusActivity> b = Robolectric.buildActivity(StatusActivity.class, noPage);
        assertThrows(SecurityException.class, b::setup);
        assertTrue(b.get().isFinishing());
        assertRestartScheduled();
    }

    /**
     * The Wi-Fi item opens the system internet panel, Support opens AboutUs with its string
     * resource, and Home takes the same logout-and-restart path as the logout button.
     */
    @Test
    public void menuGoesHomeOpensTheWifiPanelAndSupport() throws Exception {
        StatusActivity a = open("ab", "12", true);
        shadowOf(a).clickMenuItem(R.id.go_wifi);
        assertEquals(Settings.Panel.ACTION_INTERNET_CONNECTIVITY, shadowOf(app).getNextStartedActivity().getAction());

        shadowOf(a).clickMenuItem(R.id.go_support);
        Intent support = shadowOf(app).getNextStartedActivity();
        AboutUs about = Robolectric.buildActivity(AboutUs.class, support).setup().get();
        assertEquals(about.getString(R.string.about_text), ((TextView) about.findViewById(R.id.tvAbout)).getText().toString());

        shadowOf(a).clickMenuItem(R.id.go_home);
        assertEquals("http://127.0.0.3/logout", app.getSharedPreferences("LogIP", 0).getString("log_ip", ""));
        assertThrows(SecurityException.class, TestHost::settle);
        assertEquals("2", TestHost.panel.record("ab12").get("online"));
        assertRestartScheduled();
    }

    /**
     * A followed link is loaded and also written into the tool_header field; an empty link leaves
     * the last loaded URL unchanged.
     */
    @Test
    public void followedLinkIsLoadedAndAnEmptyOneIsNot() throws Exception {
        StatusActivity a = open("ab", "12", true);
        WebView web = web(a);
        assertEquals("http://127.0.0.3/login?username=ab&password=12", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.3/status");
        assertEquals("http://127.0.0.3/status", shadowOf(web).getLastLoadedUrl());
        assertEquals("http://127.0.0.3/status", ((EditText) a.findViewById(R.id.tool_header)).getText().toString());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "");
        assertEquals("http://127.0.0.3/status", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * A Wi-Fi broadcast reported as connected gives a toast naming the SSID; reported as
     * disconnected, it gives the fixed "Broadcast Not Connected" text.
     */
    @Test
    public void connectivityChangeIsToasted() throws Exception {
        open("ab", "12", true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, TestHost.network(ConnectivityManager.TYPE_WIFI, true)));
        TestHost.settle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Broadcast Connected:"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains(TestHost.SSID));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, TestHost.network(ConnectivityManager.TYPE_WIFI, false)));
        TestHost.settle();
        assertEquals("Broadcast Not Connected", ShadowToast.getTextOfLatestToast());
    }
}
