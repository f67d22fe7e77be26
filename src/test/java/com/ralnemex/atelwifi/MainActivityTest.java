/*
 * Robolectric tests of the login screen reached through the manifest's launcher intent. setUp
 * calls TestHost.startStubs and TestHost.device(true) before each test. The login helper fills the
 * three fields, clicks Login and calls TestHost.settle. One test checks both preference files and
 * the extras passed to StatusActivity after an accepted code. The other checks the two toast paths
 * and that nothing is saved or started.
 */
package com.ralnemex.atelwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestHost.startStubs();
        TestHost.device(true);
    }

    /**
     * Asserts that the launcher resolves to MainActivity, so the tests go through the same entry
     * point as a device launch.
     */
    private MainActivity login(String user, String pin, String opcode) {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        MainActivity a = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        ((EditText) a.findViewById(R.id.etUser)).setText(user);
        ((EditText) a.findViewById(R.id.etPin)).setText(pin);
        ((EditText) a.findViewById(R.id.etOpcode)).setText(opcode);
        a.findViewById(R.id.btnLogin).performClick();
        // The assertions that follow rely on the click's panel request having finished by this
        // point.
        TestHost.settle();
        return a;
    }

    @Test
    public void knownAgentSavesTheLoginAndOpensTheStatus() {
        MainActivity a = login("ab", "12", "OP100");
        // The permission is requested in onCreate, before any click.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);

        SharedPreferences login = app.getSharedPreferences("MY_PREFS_NAME", 0);
        assertEquals("ab", login.getString("useri", ""));
        assertEquals("12", login.getString("passw", ""));
        assertEquals(TestHost.SSID, login.getString("ssid", ""));
        // testisp and domain are the values the panel returns for the code OP100, copied into
        // preferences by saveLogin.
        assertEquals("status", login.getString("testisp", ""));
        assertEquals("panel.example", login.getString("domain", ""));
        assertEquals("OP100", login.getString("opcode", ""));
        SharedPreferences net = app.getSharedPreferences("MicroTekIP", 0);
        // The DHCP gateway is stored under both "ip" and "s_gateway".
        assertEquals(TestHost.GATEWAY, net.getString("ip", ""));
        assertEquals(TestHost.GATEWAY, net.getString("s_gateway", ""));
        assertEquals("127.0.0.1", net.getString("s_ipAddress", ""));
        assertEquals("255.255.255.0", net.getString("s_netmask", ""));

        Intent status = TestHost.started(StatusActivity.class);
        assertEquals("http://" + TestHost.GATEWAY, status.getStringExtra("ind"));
        assertEquals("ab", status.getStringExtra("user"));
        assertEquals("12", status.getStringExtra("pass"));
        assertEquals("/status", status.getStringExtra("addr"));
        // addr2 embeds the typed user and pin exactly as they were entered.
        assertEquals("/login?username=ab&password=12", status.getStringExtra("addr2"));
    }

    @Test
    public void emptyPinOrUnknownAgentOnlyToasts() {
        // An empty pin is refused before any request is made.
        MainActivity a = login("ab", "", "OP100");
        assertEquals(a.getString(R.string.login_empty), ShadowToast.getTextOfLatestToast());
        assertNull(TestHost.started(StatusActivity.class));

        // An unknown code gets past the form check, but the panel reply is not "success".
        a = login("ab", "12", "NOBODY");
        assertEquals(a.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        assertNull(TestHost.started(StatusActivity.class));
        // An empty preference file shows that saveLogin never ran in either case.
        assertTrue(app.getSharedPreferences("MY_PREFS_NAME", 0).getAll().isEmpty());
    }
}
