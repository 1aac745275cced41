/*
 * Builds the city screen with no intent. It checks which control closes it and that its location
 * updates end when its life ends.
 */
package com.alterel.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;

import com.renlerix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The city screen, started on its own: its back control closes it, and it stops locating once gone. */
@RunWith(RobolectricTestRunner.class)
public class XMgerCityWeatherSelectedActivityTest {

    @Test
    public void backControlClosesTheScreen() throws Exception {
        StartApp.preparePhone();
        ActivityController<XMgerCityWeatherSelectedActivity> controller = Robolectric.buildActivity(XMgerCityWeatherSelectedActivity.class).setup();
        XMgerCityWeatherSelectedActivity screen = controller.get();
        screen.findViewById(R.id.delete_city_imageView).performClick();
        // Deleting does not close the screen; only the back control does.
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.back_Icontrol1).performClick();
        assertTrue(screen.isFinishing());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Finishing alone leaves the location listener registered. It is removed only after pause,
        // stop and destroy have run.
        assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        controller.pause().stop().destroy();
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }
}
