/*
 * Opens the location chooser with a province and a city, confirms with btn_ilight_scan and reads
 * the result, which must carry code 8. The province comes back under the extra city and the city
 * under area. Before each test, the phone's databases directory is created so the city database
 * can be copied there. One test deletes that directory and clears XMgerCityDBHelper's static
 * dbHelper, to check that the screen sets both up itself.
 */
package com.alterel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.alterel.db.XMgerCityDBHelper;
import com.alterel.widget.wheel.WheelView;
import com.renlerix.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

/** The two wheels fed from my_city: the province and city shown are the ones the screen returns with result 8. */
@RunWith(RobolectricTestRunner.class)
public class XMgerLocationChooseActivityTest {

    @Before
    public void phoneDataDir() {
        // XMgerCityDBHelper copies my_city to the phone's path /data/data/<package>/databases/my_city.db.
        new File("/data/data/" + RuntimeEnvironment.getApplication().getPackageName() + "/databases").mkdirs();
    }

    private static XMgerLocationChooseActivity start(String province, String city) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XMgerLocationChooseActivity.class)
                .putExtra("province", province).putExtra("city", city);
        return Robolectric.buildActivity(XMgerLocationChooseActivity.class, intent).setup().get();
    }

    private static Intent finish(XMgerLocationChooseActivity activity) {
        activity.findViewById(R.id.btn_ilight_scan).performClick();
        // Any result code other than 8 fails here, before an extra is read.
        assertEquals(8, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void givenProvinceAndCityAreReturned() {
        Intent result = finish(start("河北省", "保定市"));
        assertEquals("河北省", result.getStringExtra("city"));
        assertEquals("保定市", result.getStringExtra("area"));
    }

    @Test
    public void freshInstallMakesTheDatabasesDir() throws Exception {
        // A fresh install: no databases dir yet, and no city database opened in this process.
        File dir = new File("/data/data/" + RuntimeEnvironment.getApplication().getPackageName() + "/databases");
        // phoneDataDir has just made the directory, so listFiles returns an array rather than
        // null. The files must be deleted first because File.delete refuses a non-empty directory.
        for (File f : dir.listFiles()) {
            f.delete();
        }
        assertTrue(dir.delete());
        Field opened = XMgerCityDBHelper.class.getDeclaredField("dbHelper");
        opened.setAccessible(true);
        // Clearing the static field through reflection makes the next screen open the database
        // again rather than reuse one from an earlier test.
        opened.set(null, null);
        givenProvinceAndCityAreReturned();
    }

    @Test
    public void draggingProvinceWheelReloadsCities() {
        XMgerLocationChooseActivity activity = start("河北省", "保定市");
        WheelView province = (WheelView) activity.findViewById(R.id.person_city);
        // The wheel is taken to show five rows, so h is one row's height in pixels.
        int h = province.getHeight() / 5;
        float x = province.getWidth() / 2f, y = province.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Up by two rows and a quarter, slowly (no fling): the wheel moves on two provinces.
        province.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Nine moves of a quarter row each, 50 ms apart, add up to 9h/4. The release comes at 2000
        // ms at the same spot, slowly enough that the wheel settles rather than flings.
        for (int i = 1; i <= 9; i++) {
            province.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y - i * h / 4f, 0));
        }
        province.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y - 9 * h / 4f, 0));

        Intent result = finish(activity);
        assertEquals("内蒙古自治区", result.getStringExtra("city"));
        assertEquals("呼和浩特市", result.getStringExtra("area"));
    }
}
