/*
 * Starts the welcome activity through Robolectric's full lifecycle and reads the app's SQLite file
 * directly to confirm the tables exist. It then checks the shared preference that marks a first
 * install. Finally it advances the main looper one second so the delayed hand-over runs, and
 * expects the main screen to be started and the welcome screen to be finishing.
 */
package com.alterel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** The first launch: tables created, the install flag cleared, then the splash hands over to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class XmgerWelcomeActivityTest {

    @Test
    public void firstLaunchCreatesTablesAndHandsOverToMain() {
        XmgerWelcomeActivity welcome = Robolectric.buildActivity(XmgerWelcomeActivity.class).setup().get();

        Set<String> tables = new HashSet<String>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(welcome.getDatabasePath("ilight.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        // sqlite_master lists every table in the file; try-with-resources closes the cursor before
        // the database itself is closed below.
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null)) {
            while (c.moveToNext()) {
                tables.add(c.getString(0));
            }
        }
        db.close();
        assertTrue(tables.toString(), tables.containsAll(Set.of("XMgerRoom", "XMgerControlDevice", "XMgerCityHostory")));
        // The default of true means this passes only if the activity actually wrote false, not
        // merely when the key is absent.
        assertFalse(welcome.getSharedPreferences("ilight", 0).getBoolean("isNewInstall", true));

        // Still alive before the looper advances, which shows the hand-over is posted with a delay
        // rather than done during setup.
        assertFalse(welcome.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(XMgerMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }
}
