/*
 * Drives the Robolectric shadows behind the app's WifiManager and ConnectivityManager so tests can
 * set which networks are visible, which one the phone is joined to and which DHCP gateway it has.
 * It can also answer the app's request to enable a network by faking the join broadcast. atHome
 * clears the app's network manager and the lastJoin marker before seeding the scan list and
 * connection, so each test starts from one known state. until and joinWhenEnabled poll in real
 * time and idle the main looper between checks through StartApp.idle. The remaining helpers reach
 * the hub over HTTP or its AT socket, or seed login and room data.
 */
package com.alterel.network;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Pair;

import com.alterel.activity.StartApp;
import com.alterel.bean.XMgerRoom;
import com.alterel.constans.Configs;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** The phone's Wi-Fi as Robolectric plays it: the networks in range, the one joined, and joining the one the app enables. */
public final class Phone {
    /** The hub stand-in's MAC (stubs/data/hub.properties). */
    public static final String MAC = "AC:A2:13:B5:41:F1,AC:A2:13:B5:40:F0";
    /**
     * The enable request answered last, compared by reference so a request is answered once; it is
     * null after atHome, so the first request found is always answered.
     */
    private static Pair<Integer, Boolean> lastJoin;

    /** The Wi-Fi the app reads (through its shared network manager, made anew for each test). */
    public static WifiManager wifi() {
        // Every shadow call below goes through this manager, so the scan list, connection info and
        // DHCP info set here are the ones the app reads.
        return XMgerNetworkManager.getNetworkManager(RuntimeEnvironment.getApplication()).getWifiManager();
    }

    /** The stand-ins up and the phone at home: on the router "Home", which is in range with the hub's network XYY_40F1. */
    public static void atHome() throws Exception {
        StartApp.preparePhone();
        // Released before the seeding calls below, which all reach the shadows through wifi().
        XMgerNetworkManager.getNetworkManager(RuntimeEnvironment.getApplication()).release();
        // Cleared so an enable request left over from an earlier test does not block the first
        // join of this one.
        lastJoin = null;
        on("Home", "192.168.1.1");
        inRange("Home", "[WPA2-PSK-CCMP][ESS]", "XYY_40F1", "[WPA2-PSK-CCMP][ESS]");
    }

    /** The hub stand-in's settings page. */
    public static String hubPage() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.3/home.asp").openConnection();
        // The credentials go with the first request rather than after a challenge.
        c.setRequestProperty("Authorization", "Basic YWRtaW46YWRtaW4=");
        InputStream in = c.getInputStream();
        // The \A delimiter matches only at the start of input, so next() returns the whole body as
        // one token; an empty body makes next() throw NoSuchElementException.
        String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return page;
    }

    /** A room that another hub already holds. */
    public static XMgerRoom otherHubsRoom(String name) {
        XMgerRoom room = new XMgerRoom();
        room.setRoomName(name);
        // This MAC differs from MAC, so the room counts as held by a hub other than the one under
        // test.
        room.setMac("AC:A2:13:B5:41:F9,AC:A2:13:B5:40:F8");
        room.setOperType(0);
        return room;
    }

    public static void logIn() {
        Configs.getInstance().setLoginStatus(true);
        Configs.getInstance().saveUserId(10003);
    }

    /** Sends AT settings straight to the hub stand-in, as its setup page would. */
    public static void hubAt(String body) {
        XMgerHiLinkManager hub = new XMgerHiLinkManager();
        hub.createConnection("127.0.0.3", 80);
        hub.sendAtOrder(body);
        // The reply is read and dropped so that the exchange completes before the connection is
        // closed.
        hub.getResponse(null, 1);
        hub.closeConnection();
    }

    /** Networks in range, as "ssid", "capabilities" pairs. */
    public static void inRange(String... ssidCaps) {
        List<ScanResult> results = new ArrayList<ScanResult>();
        // Arguments are read in pairs; an odd count throws ArrayIndexOutOfBoundsException on the
        // last SSID before any results are set.
        for (int i = 0; i < ssidCaps.length; i += 2) {
            ScanResult r = new ScanResult();
            r.SSID = ssidCaps[i];
            r.capabilities = ssidCaps[i + 1];
            results.add(r);
        }
        // Replaces the whole scan list, so networks from an earlier call are gone.
        shadowOf(wifi()).setScanResults(results);
    }

    /** The phone is on this network, with this DHCP gateway. */
    public static void on(String ssid, String gateway) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi()).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        String[] b = gateway.split("\\.");
        // Octets are read from last to first and each shift moves the earlier ones up, so w.x.y.z
        // becomes z<<24|y<<16|x<<8|w with the first octet in the lowest byte, which is the byte
        // order DhcpInfo uses; gateway starts at 0 in a new DhcpInfo.
        for (int i = 3; i >= 0; i--) dhcp.gateway = dhcp.gateway << 8 | Integer.parseInt(b[i]);
        shadowOf(wifi()).setDhcpInfo(dhcp);
    }

    /** Wi-Fi switched off: not connected, not enabled. */
    public static void wifiOff() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connectivity checks read this disconnected Wi-Fi NetworkInfo, while WifiManager checks
        // read the disabled radio set next; the app may consult either one.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        wifi().setWifiEnabled(false);
    }

    /** Runs the main looper until the condition holds or the real time is up; returns the condition. */
    public static boolean until(Callable<Boolean> condition, long millis) throws Exception {
        // The update step idles the looper for 100 ms so posted work can run; the condition is
        // checked before the first idle, and a zero or negative millis returns false without
        // checking.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; StartApp.idle(100)) {
            if (condition.call()) return true;
        }
        return false;
    }

    /** Cuts short the wait for the hub's restart: interrupts the thread sleeping in the given method, once it sleeps there. */
    public static boolean hubRestarted(Class<?> sleeper, String method, long millis) throws Exception {
        // Interrupts the first thread found with one or more sleep frames on top and the named
        // method of the given class directly under them; it returns false if no such thread turns
        // up within millis.
        return until(() -> {
            for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                StackTraceElement[] s = t.getValue();
                int i = 0;
                while (i < s.length && s[i].getClassName().equals("java.lang.Thread") && s[i].getMethodName().startsWith("sleep")) i++;
                if (i > 0 && i < s.length && s[i].getClassName().equals(sleeper.getName()) && s[i].getMethodName().equals(method)) {
                    // The interrupt ends the sleep early with InterruptedException in that thread.
                    t.getKey().interrupt();
                    return true;
                }
            }
            return false;
        }, millis);
    }

    /** Waits for the app to enable a network, then joins it (gateway given) and tells the app; returns its SSID or null. */
    public static String joinWhenEnabled(String gateway, long millis) throws Exception {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Pair<Integer, Boolean> enabled = shadowOf(wifi()).getLastEnabledNetwork();
            // A Pair that is the same object as the last one answered is skipped, so a single
            // enable request is joined only once.
            if (enabled != null && enabled != lastJoin) {
                lastJoin = enabled;
                Intent joined = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                // Waits up to 5 s for the app to register a receiver for the action, since a
                // broadcast with no receiver is lost; on timeout the join still goes ahead.
                until(() -> shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(joined), 5000);
                // WifiConfiguration keeps SSIDs in double quotes; they are stripped for on() and
                // put back in the extra info below, as the app's receiver expects.
                String ssid = shadowOf(wifi()).getWifiConfiguration(enabled.first).SSID.replace("\"", "");
                on(ssid, gateway);
                NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED);
                shadowOf(ni).setExtraInfo("\"" + ssid + "\"");
                // The connected NetworkInfo travels as EXTRA_NETWORK_INFO on the state-changed
                // broadcast.
                RuntimeEnvironment.getApplication().sendBroadcast(joined.putExtra(WifiManager.EXTRA_NETWORK_INFO, ni));
                return ssid;
            }
            // Idling lets the app's main-thread work that enables the network run; null is
            // returned when the time runs out.
            StartApp.idle(100);
        }
        return null;
    }
}
