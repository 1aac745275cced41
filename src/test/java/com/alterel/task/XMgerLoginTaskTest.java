/*
 * Registers a receiver for the "com.renlerix.app" action, runs XMgerLoginTask for user "10003" and
 * polls until the broadcast arrives. It then checks the result code, the cached avatar file, and
 * the profile read inside the receiver.
 */
package com.alterel.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alterel.activity.StartApp;
import com.alterel.constans.Configs;
import com.alterel.constans.XMgerConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The login task stores the user's profile, caches the avatar and then tells the app the login is done. */
@RunWith(RobolectricTestRunner.class)
public class XMgerLoginTaskTest {

    @Test
    public void avatarIsCachedThenLoginBroadcast() throws Exception {
        StartApp.preparePhone();
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> got = new ArrayList<>();
        List<String> profile = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
                // The profile is read inside onReceive, so Configs must already hold the nickname
                // and location when the broadcast is sent.
                profile.add(Configs.getInstance().getUserNick() + " " + Configs.getInstance().getLocation());
            }
        }, new IntentFilter("com.renlerix.app"));
        new XMgerLoginTask(app).execute("10003");
        // Up to 50 rounds of a 100 ms sleep plus a 100 ms idle, about 10 s in all. Sleeping lets
        // the background work run, and idling runs the main looper that delivers the broadcast.
        for (int i = 0; i < 50 && got.isEmpty(); i++) {
            Thread.sleep(100);
            StartApp.idle(100);
        }
        // If nothing arrived, get(0) throws; the first broadcast must carry resultCode 3.
        assertEquals(3, got.get(0).getIntExtra("resultCode", 0));
        // The avatar is cached as the user id plus ".jpg" in APP_CACHE_PATH and must not be empty.
        assertTrue(new File(XMgerConstants.APP_CACHE_PATH, "10003.jpg").length() > 0);
        // Province first, as the profile screen reads it.
        assertEquals("老王 广东省 广州市", profile.get(0));
    }
}
