package com.ralnemex.atelwifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.security.Permission;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWifiInfo;

import stubs.PanelServer;
import stubs.RouterServer;

/**
 * The host's part for the tests and the start command: the device's Wi-Fi as Android reports it,
 * the stand-ins on this machine's 127.x addresses (src/test/hosts maps the names), background
 * tasks run when asked, and System.exit from the app refused so the JVM lives on.
 */
final class TestHost {
    static final String GATEWAY = "127.0.0.3";
    static final String SSID = "ATEL_WPA";
    static PanelServer panel;
    static RouterServer router;
    static PausedExecutorService background;
    static ServerSocket dns;
    static int closedPort;

    static {
        setExitGuard();
    }

    @SuppressWarnings("removal")
    private static void setExitGuard() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
                    if (e.getClassName().startsWith("com.ralnemex.atelwifi.StatusActivity")) {
                        throw new SecurityException("System.exit(" + status + ")");
                    }
                }
            }
        });
    }

    private TestHost() {
    }

    static void startStubs() throws Exception {
        if (panel == null) {
            Properties data = PanelServer.load(Path.of("stubs/panel-data.properties"));
            panel = PanelServer.start("127.0.0.2", 80, data);
            router = RouterServer.start(GATEWAY, 80, data);
        }
    }

    /** The phone before a screen starts: on the hotspot's Wi-Fi or not, with its DHCP lease. */
    static void device(boolean wifiConnected) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo d = new DhcpInfo();
        d.gateway = ip(3);
        d.serverAddress = ip(3);
        d.dns1 = ip(3);
        d.ipAddress = ip(1);
        d.netmask = 0x00ffffff;
        d.leaseDuration = 3600;
        shadowOf(wm).setDhcpInfo(d);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(SSID);
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(wm).setConnectionInfo(info);
        wm.setWifiEnabled(wifiConnected);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, wifiConnected);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, false));
        shadowOf(cm).setActiveNetworkInfo(wifiConnected ? wifi : null);

        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        dns(wifiConnected);
    }

    /** StatusActivityC's probe (isOnline) answered on this machine, or refused there. */
    static void dns(boolean up) throws IOException {
        if (dns == null) {
            dns = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                closedPort = closed.getLocalPort();
            }
        }
        StatusActivityC.DNS_HOST = "127.0.0.1";
        StatusActivityC.DNS_PORT = up ? dns.getLocalPort() : closedPort;
    }

    /** Android refusing the app's writes of a system setting, as it does for a key that isn't public. */
    static void refuseSetting(String name) {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.System.putString(cr, name, null);
        cr.registerContentObserver(Settings.System.getUriFor(name), false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                if (Settings.System.getString(cr, name) != null) {
                    Settings.System.putString(cr, name, null);
                }
                throw new IllegalArgumentException("You cannot change private secure settings.");
            }
        });
    }

    static NetworkInfo network(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    /** 127.0.0.n as DhcpInfo holds it. */
    static int ip(int n) {
        return 127 | n << 24;
    }

    /** What MainActivity saves after a good login, for the screens that start from it. */
    static void loggedIn(String user, String pin) {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("MY_PREFS_NAME", 0).edit().putString("useri", user).putString("passw", pin)
                .putString("ssid", SSID).putString("testisp", "status").putString("domain", "panel.example")
                .putString("opcode", "OP100").commit();
        app.getSharedPreferences("MicroTekIP", 0).edit().putString("ip", GATEWAY).putString("ssid", SSID)
                .putString("s_dns1", GATEWAY).putString("s_dns2", "0.0.0.0").putString("s_gateway", GATEWAY)
                .putString("s_ipAddress", "127.0.0.1").putString("s_leaseDuration", "16.14.0.0")
                .putString("s_netmask", "255.255.255.0").putString("s_serverAddress", GATEWAY).commit();
    }

    /** The Intent that starts a status screen, as MainActivity builds it. */
    static Intent statusIntent(Class<?> screen, String user, String pin) {
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("ind", "http://" + GATEWAY).putExtra("user", user).putExtra("pass", pin)
                .putExtra("addr", "/status").putExtra("addr2", "/login?username=" + user + "&password=" + pin);
    }

    /** The first screen of that class started since the last look, or null. */
    static Intent started(Class<?> screen) {
        ShadowApplication shadow = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent i = shadow.getNextStartedActivity(); i != null; i = shadow.getNextStartedActivity()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                return i;
            }
        }
        return null;
    }

    /** Runs the main looper and the background tasks until neither has work left. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        while (background.hasQueuedTasks()) {
            background.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Settles until the condition holds: for what a screen's 2 s watchdog timer does. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            settle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Cancels the watchdog timers of the screens a test left open (a screen cancels its own when destroyed), so none reaches the next test. */
    static void stopTimers() throws Exception {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().equals("java.util.TimerThread")) {
                Field queueField = t.getClass().getDeclaredField("queue");
                queueField.setAccessible(true);
                Object queue = queueField.get(t);
                Field flag = t.getClass().getDeclaredField("newTasksMayBeScheduled");
                flag.setAccessible(true);
                Method clear = queue.getClass().getDeclaredMethod("clear");
                clear.setAccessible(true);
                synchronized (queue) {
                    flag.setBoolean(t, false);
                    clear.invoke(queue);
                    queue.notify();
                }
            }
        }
    }
}
