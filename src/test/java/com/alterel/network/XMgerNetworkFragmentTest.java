/*
 * Hosts the indoor and outdoor setup fragments in the main activity with a "roomName" argument
 * naming the room saved before each test. It checks which fields each form prefills, the toast
 * each start tap gives for bad input, and the extras of the intent that starts
 * XMgerHiLinkConfigActivity. Other tests switch the phone from the hub's network to a saved router
 * through the indoor form's picker, check that the free-address probe runs off the main thread,
 * and check the finish screen's result code. host must run before field or start, since both read
 * the fragment's view.
 */
package com.alterel.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.alterel.activity.StartApp;
import com.alterel.activity.XMgerMainActivity;
import com.alterel.bean.XMgerRoom;
import com.alterel.db.XMgerDataManager;
import com.alterel.fragment.XMgerFragment;
import com.renlerix.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The setup screens that nothing in the app opens: the indoor and outdoor forms hosted with a room's name, and the finish screen. */
@RunWith(RobolectricTestRunner.class)
public class XMgerNetworkFragmentTest {
    /**
     * Set before each test by StartApp.launch; every hosted form is added to this activity.
     */
    private XMgerMainActivity main;

    @Before
    public void phone() throws Exception {
        Phone.atHome();
        XMgerRoom room = new XMgerRoom();
        // The name matches the "roomName" argument host passes, so the forms load this record.
        room.setRoomName("书房");
        // The saved router "Office" differs from the "Home" the indoor form shows. The router SSID
        // field therefore does not come from this record, while the router password and both hub
        // fields do.
        room.setRouteSSID("Office");
        room.setRoutePwd("officepw");
        room.setiLightSSID("XYY_7A02");
        room.setiLightPwd("ilightpw");
        room.setOperType(0);
        // The room is saved before launch so the database already holds it when the app starts.
        XMgerDataManager.saveOrUpdateRoom(RuntimeEnvironment.getApplication(), room);
        main = (XMgerMainActivity) StartApp.launch();
    }

    /**
     * Arguments are set before the transaction, because a fragment reads them once attached.
     * executePendingTransactions runs the commit now, so getView() is non-null when host returns.
     */
    private <F extends XMgerFragment> F host(F form) {
        Bundle args = new Bundle();
        args.putString("roomName", "书房");
        form.setArguments(args);
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, form).commit();
        main.getSupportFragmentManager().executePendingTransactions();
        return form;
    }

    private String field(XMgerFragment form, int id) {
        return ((EditText) form.getView().findViewById(id)).getText().toString();
    }

    /**
     * Toasts are reset first, so the returned text comes from this tap alone; it is null when the
     * tap shows no toast.
     */
    private String start(XMgerFragment form) {
        ShadowToast.reset();
        form.getView().findViewById(R.id.btn_start_config).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void indoorFormTakesTheRoomAndChecksItsFields() {
        XMgerNetworkIndoorFragment form = host(new XMgerNetworkIndoorFragment());
        assertEquals("Home", field(form, R.id.et_route_ssid));
        assertEquals("officepw", field(form, R.id.et_route_pwd));
        assertEquals("XYY_7A02", field(form, R.id.et_ilight_ssid));
        assertEquals("ilightpw", field(form, R.id.et_ilight_pwd));
        ((EditText) form.getView().findViewById(R.id.et_ilight_ssid)).setText("Home");
        // A hub SSID equal to the router SSID "Home" is refused with alert_ssid_error_setting.
        assertEquals(main.getString(R.string.alert_ssid_error_setting), start(form));
        ((EditText) form.getView().findViewById(R.id.et_ilight_ssid)).setText("XYY_7A02");
        ((EditText) form.getView().findViewById(R.id.et_ilight_pwd)).setText("");
        // An empty hub password is refused with alert_empty_password, checked after the SSID check
        // passes.
        assertEquals(main.getString(R.string.alert_empty_password), start(form));
        ((EditText) form.getView().findViewById(R.id.et_ilight_pwd)).setText("ilightpw");
        // With valid fields the return value is ignored; the started intent is what is checked.
        start(form);
        Intent config = shadowOf(main).getNextStartedActivity();
        assertEquals(XMgerHiLinkConfigActivity.class.getName(), config.getComponent().getClassName());
        assertEquals("Home", config.getStringExtra("routeSSID"));
        assertEquals("XYY_7A02", config.getStringExtra("ilightSSID"));
        // Indoor sends mode 0 and outdoor sends 3; the default of -1 makes a missing extra fail.
        assertEquals(0, config.getIntExtra("ilightMode", -1));
    }

    @Test
    public void indoorFormSwitchesFromTheLampToTheChosenRouter() throws Exception {
        // The phone starts joined to the hub network, and "Home" is added as a saved network. Its
        // SSID is quoted because WifiConfiguration stores SSIDs that way.
        Phone.on("XYY_7A02", "192.168.16.254");
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"Home\"";
        Phone.wifi().addNetwork(home);
        XMgerNetworkIndoorFragment form = host(new XMgerNetworkIndoorFragment());
        form.getView().findViewById(R.id.et_route_ssid).performClick();
        ShadowToast.reset();
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list)).performItemClick(0);
        assertEquals("Home", Phone.joinWhenEnabled("192.168.1.1", 15000));
        assertTrue(Phone.until(() -> ShadowToast.getTextOfLatestToast() != null, 8000));
        // The toast names the chosen network through the alert_network_chooice format.
        assertEquals(main.getString(R.string.alert_network_chooice, "Home"), ShadowToast.getTextOfLatestToast());
        assertEquals("Home", field(form, R.id.et_route_ssid));
    }

    @Test
    public void indoorFormLooksForAFreeAddressInTheBackground() throws Exception {
        // getIpAddress is called on a background thread while this thread reads the list, so a
        // concurrent list is used.
        List<Thread> asked = new CopyOnWriteArrayList<Thread>();
        shadowOf(Phone.wifi()).setConnectionInfo(new WifiInfo() {
            @Override
            public String getSSID() {
                return "\"Home\"";
            }

            @Override
            public int getIpAddress() {
                asked.add(Thread.currentThread());
                // WifiInfo reports IPv4 in little-endian order: the bytes 7F 00 00 FE read as
                // 127.0.0.254.
                return 0xFE00007F; // 127.0.0.254: every neighbour on the loopback net answers
            }
        });
        XMgerNetworkIndoorFragment form = host(new XMgerNetworkIndoorFragment());
        assertTrue(Phone.until(() -> !asked.isEmpty(), 5000));
        // The first call to getIpAddress came from a thread other than the main looper's.
        assertNotSame(Looper.getMainLooper().getThread(), asked.get(0));
        // requestUsableIp returns "" when every candidate address answers.
        assertEquals("", form.requestUsableIp()); // no address that answers is taken
    }

    @Test
    public void outdoorFormTakesTheRoomAndChecksItsFields() {
        XMgerNetworkOutdoorFragment form = host(new XMgerNetworkOutdoorFragment());
        // The outdoor form prefills the hub SSID from the saved room, as the indoor form does.
        assertEquals("XYY_7A02", field(form, R.id.et_ilight_ssid));
        ((EditText) form.getView().findViewById(R.id.et_ilight_pwd)).setText("");
        assertEquals(main.getString(R.string.alert_empty_password), start(form));
        ((EditText) form.getView().findViewById(R.id.et_ilight_pwd)).setText("ilightpw");
        start(form);
        Intent config = shadowOf(main).getNextStartedActivity();
        assertEquals("XYY_7A02", config.getStringExtra("ilightSSID"));
        // Mode 3 marks the outdoor setup, against 0 for indoor.
        assertEquals(3, config.getIntExtra("ilightMode", -1));
    }

    @Test
    public void finishScreenReturnsResultFive() {
        XMgerNetworkConfigFinishedActivity done = Robolectric.buildActivity(XMgerNetworkConfigFinishedActivity.class).setup().get();
        done.findViewById(R.id.btn_complete).performClick();
        assertTrue(done.isFinishing());
        // btn_complete finishes the screen with result code 5.
        assertEquals(5, shadowOf(done).getResultCode());
    }
}
