/*
 * Robolectric tests of the three status-screen variants StatusActivityC, StatusActivityD and
 * StatusActivityb, with StatusActivity included where their behaviour is shared. Each screen is
 * opened with the same intent and login "ab" and "12". Before a screen opens, hotspot() requests a
 * gateway path to set the hotspot's session; loadFailed fakes a WebView load error; enabled looks
 * up a saved network. The tests check the device text, status filling, falling back to
 * WebActivity, Wi-Fi reconnects, connectWiFi's configurations, logout, typed-address handling and
 * the menu. tearDown stops every screen's timers so they do not carry into the next test.
 */
package com.ralnemex.atelwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** StatusActivityC, StatusActivityD and StatusActivityb, started as MainActivity starts a status screen. */
@RunWith(RobolectricTestRunner.class)
public class StatusScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set in setUp and used by enabled and by the tests to read and change the Wi-Fi state.
     */
    private WifiManager wm;

    @Before
    public void setUp() throws Exception {
        TestHost.startStubs();
        wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    }

    @After
    public void tearDown() throws Exception {
        TestHost.stopTimers();
    }

    private <T extends Activity> T open(Class<T> screen) {
        T a = Robolectric.buildActivity(screen, TestHost.statusIntent(screen, "ab", "12")).setup().get();
        TestHost.settle();
        return a;
    }

    /**
     * Saved configurations hold the SSID in double quotes, so "cafe" matches the stored
     * "\"cafe\"". The network must also be enabled in the shadow, not only present.
     */
    private boolean enabled(String ssid) {
        for (WifiConfiguration w : wm.getConfiguredNetworks()) {
            if (w.SSID.equals("\"" + ssid + "\"") && shadowOf(wm).isNetworkEnabled(w.networkId)) {
                return true;
            }
        }
        return false;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A failed load as WebView reports it from API 23 on: of the page itself or of one of its parts. */
    private static void loadFailed(WebView web, String url, boolean page) {
        // isForMainFrame separates a failure of the page itself (true) from a failure of one of
        // its resources (false).
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return page; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
        shadowOf(web).getWebViewClient().onReceivedError(web, request, new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "unreachable"; }
        });
    }

    /**
     * Used only for its effect on the hotspot's session; reading the response code makes the
     * request complete, and the body is ignored.
     */
    private static void hotspot(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + TestHost.GATEWAY + path).openConnection();
        c.getResponseCode();
        c.disconnect();
    }

    /**
     * The login is saved before the loop, so every screen finds the same saved network.
     * StatusActivityb shows the model and version but not the SSID, gateway or netmask, which is
     * why the expected value of the second assertion is screen != StatusActivityb.class.
     */
    @Test
    public void everyScreenShowsTheDeviceAndItsSavedNetwork() throws Exception {
        TestHost.device(true);
        TestHost.loggedIn("ab", "12");
        for (Class<? extends Activity> screen : new Class[]{StatusActivity.class, StatusActivityC.class, StatusActivityD.class, StatusActivityb.class}) {
            String device = text(open(screen), R.id.tvDevice);
            assertTrue(device, device.contains("model :robolectric") && device.contains("version :35"));
            assertEquals(screen.getName(), screen != StatusActivityb.class,
                    device.contains("SSID :" + TestHost.SSID) && device.contains("gateway :" + TestHost.GATEWAY)
                            && device.contains("netmask :255.255.255.0"));
        }
    }

    @Test
    public void hotspotSessionFillsTheStatus() throws Exception {
        TestHost.device(true);
        TestHost.loggedIn("ab", "12");
        // Logging in at the hotspot first gives C, D and b a session to read their status from.
        hotspot("/login?username=ab&password=12");
        for (Class<? extends Activity> screen : new Class[]{StatusActivityC.class, StatusActivityD.class, StatusActivityb.class}) {
            Activity a = open(screen);
            assertEquals(screen.getName(), "success", text(a, R.id.tvStatus));
            assertEquals("Paid", text(a, R.id.tviPstates));
            assertEquals(": 2027-01-01", text(a, R.id.tvPEnd));
            // Unlike the other fields, the download value is shown without the ": " prefix.
            assertEquals("2.4 GB", text(a, R.id.tviDownload));
            assertEquals(": ab12", text(a, R.id.tvUser));
            assertEquals(": tk-ab-1", text(a, R.id.tvToken));
            assertEquals(": 192.0.2.21", text(a, R.id.tvIP));
            assertEquals(": Home 10 Mbps", text(a, R.id.tvPackage));
        }
    }

    @Test
    public void noUsableHotspotStatusOpensTheLoginPage() throws Exception {
        TestHost.device(true);
        TestHost.loggedIn("ab", "12");
        // no session, then a session whose account lacks some of the status keys
        for (String session : new String[]{"/logout", "/login?username=ef&password=56"}) {
            for (Class<? extends Activity> screen : new Class[]{StatusActivityC.class, StatusActivityD.class, StatusActivityb.class}) {
                hotspot(session);
                ShadowToast.reset();
                open(screen);
                Intent web = TestHost.started(WebActivity.class);
                assertNotNull(screen.getName(), web);
                assertEquals("http://" + TestHost.GATEWAY, web.getStringExtra("ind"));
                assertEquals("/status", web.getStringExtra("addr"));
                // C and D toast before opening the login page; b does not.
                assertEquals(screen != StatusActivityb.class, ShadowToast.showedToast("Sorry. something is wrong"));

                WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
                // WebActivity loads ind plus addr2, which is the hotspot login URL with the saved
                // user and pin.
                assertEquals("http://127.0.0.3/login?username=ab&password=12", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
            }
        }
    }

    @Test
    public void cLabelsItsProbeAndRestoresTheSavedNetworkWhenOffline() throws Exception {
        TestHost.device(true);
        TestHost.loggedIn("ab", "12");
        StatusActivityC c = open(StatusActivityC.class);
        assertTrue(TestHost.waitFor(() -> text(c, R.id.btnNetwork).equals("WiFi is Connected")));

        // With DNS failing, Wi-Fi off and the wifi_on write refused, C must still switch Wi-Fi on,
        // enable the saved SSID and write the static address settings from the saved network
        // values.
        TestHost.dns(false);
        wm.setWifiEnabled(false);
        TestHost.refuseSetting("wifi_on");
        assertTrue(TestHost.waitFor(() -> text(c, R.id.btnNetwork).equals("Try to Connecting..")));
        assertTrue(wm.isWifiEnabled());
        assertTrue(TestHost.waitFor(() -> enabled(TestHost.SSID)));
        assertEquals("1", Settings.System.getString(app.getContentResolver(), "wifi_use_static_ip"));
        assertEquals("127.0.0.1", Settings.System.getString(app.getContentResolver(), "wifi_static_ip"));
        assertEquals(TestHost.GATEWAY, Settings.System.getString(app.getContentResolver(), "wifi_static_gateway"));
        assertEquals("255.255.255.0", Settings.System.getString(app.getContentResolver(), "wifi_static_netmask"));
    }

    @Test
    public void dAndBReconnectTheSavedNetworkWhenWifiIsDown() throws Exception {
        for (Class<? extends Activity> screen : new Class[]{StatusActivityD.class, StatusActivityb.class}) {
            TestHost.device(false);
            TestHost.loggedIn("ab", "12");
            // The static IP is cleared first, so the later assertion shows the screen wrote it.
            Settings.System.putString(app.getContentResolver(), "wifi_static_ip", "");
            TestHost.refuseSetting("wifi_on");
            open(screen);
            assertTrue(screen.getName(), TestHost.waitFor(() -> enabled(TestHost.SSID)));
            assertTrue(wm.isWifiEnabled());
            assertEquals("1", Settings.System.getString(app.getContentResolver(), "wifi_use_static_ip"));
            assertEquals("127.0.0.1", Settings.System.getString(app.getContentResolver(), "wifi_static_ip"));
            TestHost.stopTimers();
            // Saved networks are removed so the next screen in the loop starts without one.
            for (WifiConfiguration w : wm.getConfiguredNetworks()) {
                wm.removeNetwork(w.networkId);
            }
        }
    }

    @Test
    public void dAndBWithoutASavedNetworkGoBackToTheLogin() throws Exception {
        for (Class<? extends Activity> screen : new Class[]{StatusActivityD.class, StatusActivityb.class}) {
            TestHost.device(false);
            // Only the SSID is left in MicroTekIP, so there is no saved network to reconnect to.
            // The screen is expected to clear the file, start MainActivity and finish.
            app.getSharedPreferences("MicroTekIP", 0).edit().clear().putString("ssid", TestHost.SSID).commit();
            Activity a = open(screen);
            assertTrue(screen.getName(), TestHost.waitFor(() -> TestHost.started(MainActivity.class) != null));
            assertTrue(app.getSharedPreferences("MicroTekIP", 0).getAll().isEmpty());
            assertTrue(a.isFinishing());
            TestHost.stopTimers();
        }
    }

    @Test
    public void dAndBLeaveAWifiJoinUnderWayAlone() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (Class<? extends Activity> screen : new Class[]{StatusActivityD.class, StatusActivityb.class}) {
            TestHost.device(false);
            TestHost.loggedIn("ab", "12");
            wm.setWifiEnabled(true);
            // Wi-Fi is on and the network is reported as CONNECTING; half a second later no
            // network may have been configured.
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
            open(screen);
            Thread.sleep(500);
            TestHost.settle();
            assertTrue(screen.getName(), wm.getConfiguredNetworks().isEmpty());
            TestHost.stopTimers();
        }
    }

    @Test
    public void aClosedScreenStopsItsWatchdog() throws Exception {
        TestHost.device(true);
        TestHost.loggedIn("ab", "12");
        for (Class<? extends Activity> screen : new Class[]{StatusActivity.class, StatusActivityC.class, StatusActivityD.class, StatusActivityb.class}) {
            // Each screen goes through the full pause, stop and destroy sequence.
            Robolectric.buildActivity(screen, TestHost.statusIntent(screen, "ab", "12")).setup().pause().stop().destroy();
        }
        Thread.sleep(100);
        TestHost.settle();
        // every screen's watchdog would switch Wi-Fi back on
        TestHost.device(false);
        // 2.5 seconds with Wi-Fi down is long enough for any watchdog still running to switch it
        // back on, so Wi-Fi staying off shows all four watchdogs stopped.
        Thread.sleep(2500);
        TestHost.settle();
        assertFalse(wm.isWifiEnabled());
    }

    @Test
    public void connectWiFiConfiguresBySsidAndEnablesThatNetwork() throws Exception {
        TestHost.device(true);
        TestHost.loggedIn("ab", "12");
        // connectWiFi reads the saved networks, which needs the location permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        StatusActivity s = open(StatusActivity.class);
        StatusActivityC c = open(StatusActivityC.class);
        StatusActivityD d = open(StatusActivityD.class);
        StatusActivityb b = open(StatusActivityb.class);
        // Each screen adds its own suffix, giving twelve distinct networks. Names containing WEP
        // get key management NONE and a first WEP key, WPA2 gets WPA_PSK, and other names get NONE
        // with no WEP key.
        String[] ssids = {"CAFE_WEP", "HOME_WPA2", "cafe"};
        int[] keys = {WifiConfiguration.KeyMgmt.NONE, WifiConfiguration.KeyMgmt.WPA_PSK, WifiConfiguration.KeyMgmt.NONE};
        for (String ssid : ssids) {
            s.connectWiFi(ssid + "_s");
            c.connectWiFi(ssid + "_c");
            d.connectWiFi(ssid + "_d");
            b.connectWiFi(ssid + "_b");
        }
        for (String screen : new String[]{"_s", "_c", "_d", "_b"}) {
            for (int i = 0; i < ssids.length; i++) {
                WifiConfiguration conf = null;
                for (WifiConfiguration w : wm.getConfiguredNetworks()) {
                    if (w.SSID.equals("\"" + ssids[i] + screen + "\"")) {
                        conf = w;
                    }
                }
                assertNotNull(ssids[i] + screen, conf);
                assertTrue(ssids[i] + screen, conf.allowedKeyManagement.get(keys[i]));
                assertEquals(ssids[i] + screen, i == 0, conf.wepKeys[0] != null);
                assertTrue(ssids[i] + screen, enabled(ssids[i] + screen));
            }
        }
    }

    @Test
    public void logoutLeavesTheScreenAndDTurnsWifiOff() throws Exception {
        TestHost.device(true);
        TestHost.loggedIn("ab", "12");
        StatusActivityC c = open(StatusActivityC.class);
        c.findViewById(R.id.btnLogout).performClick();
        assertTrue(c.isFinishing());

        StatusActivityb b = open(StatusActivityb.class);
        b.findViewById(R.id.btnLogout).performClick();
        assertTrue(b.isFinishing());

        // A saved hotspot network is made the current connection, so D's logout has a network to
        // remove before it switches Wi-Fi off and opens the internet panel.
        WifiConfiguration hotspot = new WifiConfiguration();
        hotspot.SSID = "\"" + TestHost.SSID + "\"";
        int id = wm.addNetwork(hotspot);
        StatusActivityD d = open(StatusActivityD.class);
        shadowOf(wm.getConnectionInfo()).setNetworkId(id);
        // Cleared so that the panel intent is the next started activity the test reads.
        shadowOf(app).clearNextStartedActivities();
        d.findViewById(R.id.btnLogout).performClick();
        assertTrue(d.isFinishing());
        assertFalse(wm.isWifiEnabled());
        assertNull(shadowOf(wm).getWifiConfiguration(id));
        assertEquals(Settings.Panel.ACTION_INTERNET_CONNECTIVITY, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void cAndDLoadTheHotspotPageAndWhatIsTyped() throws Exception {
        TestHost.device(true);
        TestHost.loggedIn("ab", "12");
        for (Class<? extends Activity> screen : new Class[]{StatusActivityC.class, StatusActivityD.class}) {
            WebView web = open(screen).findViewById(R.id.webTest);
            String login = "http://127.0.0.3/login?username=ab&password=12";
            assertEquals(screen.getName(), login, shadowOf(web).getLastLoadedUrl());
            // Text containing spaces is sent to a Google search with the spaces encoded as %20; a
            // bare host name is loaded exactly as typed.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "find hotspot help");
            assertEquals("https://www.google.com/search?q=find%20hotspot%20help", shadowOf(web).getLastLoadedUrl());
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "example.org");
            assertEquals("example.org", shadowOf(web).getLastLoadedUrl());
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.3/status");
            assertEquals("http://127.0.0.3/status", shadowOf(web).getLastLoadedUrl());
            // A failed resource load leaves the page alone, while a failed main-frame load sends
            // the view back to the login URL.
            loadFailed(web, "http://127.0.0.3/logo.png", false);
            assertEquals("http://127.0.0.3/status", shadowOf(web).getLastLoadedUrl());
            loadFailed(web, "http://127.0.0.3/status", true);
            assertEquals(login, shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void menuOfEachScreen() throws Exception {
        TestHost.device(true);
        TestHost.loggedIn("ab", "12");
        for (Class<? extends Activity> screen : new Class[]{StatusActivityC.class, StatusActivityD.class, StatusActivityb.class}) {
            Activity a = open(screen);
            // Cleared so that each menu assertion sees only the intent its own click started.
            shadowOf(app).clearNextStartedActivities();
            shadowOf(a).clickMenuItem(R.id.go_wifi);
            assertEquals(screen.getName(), Settings.Panel.ACTION_INTERNET_CONNECTIVITY, shadowOf(app).getNextStartedActivity().getAction());
            shadowOf(a).clickMenuItem(R.id.go_support);
            assertNotNull(TestHost.started(AboutUs.class));
            // Home finishes each of the three variants.
            shadowOf(a).clickMenuItem(R.id.go_home);
            assertTrue(a.isFinishing());
        }
    }
}
