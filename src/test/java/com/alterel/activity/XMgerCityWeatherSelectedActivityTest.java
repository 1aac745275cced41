package com.alterel.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renlerix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The city screen, started on its own: its back control closes it. */
@RunWith(RobolectricTestRunner.class)
public class XMgerCityWeatherSelectedActivityTest {

    @Test
    public void backControlClosesTheScreen() throws Exception {
        StartApp.preparePhone();
        XMgerCityWeatherSelectedActivity screen = Robolectric.buildActivity(XMgerCityWeatherSelectedActivity.class).setup().get();
        screen.findViewById(R.id.delete_city_imageView).performClick();
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.back_Icontrol1).performClick();
        assertTrue(screen.isFinishing());
    }
}
