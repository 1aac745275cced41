package com.alterel.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alterel.activity.StartApp;
import com.alterel.constans.XMgerConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The login task caches the user's avatar and then tells the app the login is done. */
@RunWith(RobolectricTestRunner.class)
public class XMgerLoginTaskTest {

    @Test
    public void avatarIsCachedThenLoginBroadcast() throws Exception {
        StartApp.preparePhone();
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> got = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) { got.add(intent); }
        }, new IntentFilter("com.renlerix.app"));
        new XMgerLoginTask(app).execute("10002");
        for (int i = 0; i < 50 && got.isEmpty(); i++) {
            Thread.sleep(100);
            StartApp.idle(100);
        }
        assertEquals(3, got.get(0).getIntExtra("resultCode", 0));
        assertTrue(new File(XMgerConstants.APP_CACHE_PATH, "10002.jpg").length() > 0);
    }
}
