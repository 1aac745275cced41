/*
 * Drives XMgerNetworkConfigSimpleActivity under Robolectric. A faked Wi-Fi scan fills the router
 * list dialog, the picked row lands in the router field, and after the form is filled the start
 * tap sends an XMgerRoom to XMgerHiLinkConfigActivity carrying that router's SSID and mapped
 * capability. A second test picks a hub while Wi-Fi reports a null SSID, then waits through the
 * Phone helpers for the join and for a toast. The third checks how formatCapability maps scan
 * capability strings, and calls openNetMobile with no mobile network info registered, passing if
 * nothing throws.
 */
package com.alterel.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.alterel.bean.XMgerRoom;
import com.alterel.bean.XMgerRoomParcel;
import com.alterel.widget.XMgerListDialog;
import com.renlerix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The router list dialog: the row the user picks becomes the router SSID and capability that the setup carries on. */
@RunWith(RobolectricTestRunner.class)
public class XMgerNetworkConfigSimpleActivityTest {

    /**
     * Only SSID and capabilities are set and every other field keeps its default, so the row list
     * and the capability mapping are driven by these two fields alone.
     */
    private static ScanResult network(String ssid, String capabilities) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.capabilities = capabilities;
        return r;
    }

    @Test
    public void pickedRouterGoesIntoTheSetup() {
        XMgerNetworkConfigSimpleActivity activity = Robolectric.buildActivity(XMgerNetworkConfigSimpleActivity.class).setup().get();
        // The scan results are set after setup(), yet the dialog below shows them, so the list is
        // read when the field is tapped, not when the activity is created. With three results and
        // the empty SSID dropped, two rows remain.
        shadowOf(XMgerNetworkManager.getNetworkManager(activity).getWifiManager()).setScanResults(Arrays.asList(
                network("Office", "[WPA-PSK-TKIP][ESS]"), network("", "[ESS]"), network("Home", "[WPA2-PSK-CCMP][ESS]")));

        activity.findViewById(R.id.et_route_ssid).performClick();
        XMgerListDialog dialog = (XMgerListDialog) ShadowDialog.getLatestDialog();
        ListView rows = (ListView) dialog.findViewById(R.id.dialog_list);
        assertEquals(2, rows.getCount()); // the hidden network is left out
        // After the empty SSID is removed the order holds: "Office" is row 0 and "Home" is row 1,
        // which the field check below confirms.
        shadowOf(rows).performItemClick(1);
        assertFalse(dialog.isShowing());
        assertEquals("Home", ((EditText) activity.findViewById(R.id.et_route_ssid)).getText().toString());

        ((EditText) activity.findViewById(R.id.et_route_pwd)).setText("routerpw");
        ((EditText) activity.findViewById(R.id.et_ilight_ssid)).setText("XYY_40F1");
        ((EditText) activity.findViewById(R.id.et_ilight_pwd)).setText("12345678");
        // The start tap only moves on with all four fields filled; the router's
        // "[WPA2-PSK-CCMP][ESS]" comes out as "wpa2_aes" in the room.
        activity.findViewById(R.id.btn_start_config).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(XMgerHiLinkConfigActivity.class.getName(), next.getComponent().getClassName());
        // The room travels as an XMgerRoomParcel under the "ROOM_PARCEL" extra and is read back
        // through its public room field.
        XMgerRoom room = ((XMgerRoomParcel) next.getParcelableExtra("ROOM_PARCEL")).room;
        assertEquals("Home", room.getRouteSSID());
        assertEquals("wpa2_aes", room.getRouteCapability());
    }

    @Test
    public void hubPickedWhileTheWifiIsOnButJoinsNoNetwork() throws Exception {
        // The phone is set up first; the WifiInfo override then replaces its connection info, so
        // the activity built afterwards sees the null SSID.
        Phone.atHome();
        shadowOf(Phone.wifi()).setConnectionInfo(new WifiInfo() {
            @Override
            public String getSSID() {
                return null; // how phones before Android 4.2 report Wi-Fi that is on but joined to nothing
            }
        });
        XMgerNetworkConfigSimpleActivity activity = Robolectric.buildActivity(XMgerNetworkConfigSimpleActivity.class).setup().get();
        activity.findViewById(R.id.et_ilight_ssid).performClick();
        ShadowToast.reset();
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list)).performItemClick(0);
        assertEquals("XYY_40F1", Phone.joinWhenEnabled("192.168.16.254", 15000));
        // Polls for up to 5000 ms for any toast; its text is not checked, only that one appears.
        assertTrue(Phone.until(() -> ShadowToast.getTextOfLatestToast() != null, 5000)); // the switch's outcome is told
        // A fresh receiver with nothing pending must return from cancel() without throwing.
        new XMgerWifiSwitchBroadcastReceiver(activity, XMgerNetworkManager.getNetworkManager(activity)).cancel(); // no switch pending
    }

    @Test
    public void routerSecurityAndAWifiOnlyTablet() {
        XMgerNetworkManager mgr = XMgerNetworkManager.getNetworkManager(RuntimeEnvironment.getApplication());
        // A mixed "TKIP+CCMP" WPA cipher maps to "wpa_aes"; with both a WPA and a WPA2 entry, the
        // WPA2 one decides, giving "wpa2_aes".
        assertEquals("wpa_aes", mgr.formatCapability("[WPA-PSK-TKIP+CCMP][ESS]"));
        assertEquals("wpa2_aes", mgr.formatCapability("[WPA-PSK-TKIP][WPA2-PSK-CCMP][ESS]"));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null entry for TYPE_MOBILE stands for a device with no mobile network; openNetMobile
        // must then return without throwing.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        XMgerNetMobileConfig.getNetMobileInstance(RuntimeEnvironment.getApplication()).openNetMobile();
    }
}
