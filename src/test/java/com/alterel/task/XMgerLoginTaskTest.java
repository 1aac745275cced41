package com.alterel.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.alterel.activity.StartApp;
import com.alterel.constans.XMgerConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/** The login task caches the user's avatar and then tells the app the login is done. */
@RunWith(RobolectricTestRunner.class)
public class XMgerLoginTaskTest {

    @Test
    public void avatarIsCachedThenLoginBroadcast() throws Exception {
        StartApp.preparePhone();
        Application app = RuntimeEnvironment.getApplication();
        new XMgerLoginTask(app).execute("10002");
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = 0; i < 30 && !sent.get(sent.size() - 1).getAction().equals("com.renlerix.app"); i++) {
            StartApp.idle(100);
        }
        assertEquals(3, sent.get(sent.size() - 1).getIntExtra("resultCode", 0));
        assertTrue(new File(XMgerConstants.APP_CACHE_PATH, "10002.jpg").length() > 0);
    }
}
