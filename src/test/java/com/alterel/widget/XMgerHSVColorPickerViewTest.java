/*
 * Lays the disc out at 600x600, draws it into a bitmap with native graphics and checks one drawn
 * pixel. It then sends two touch-downs and compares the colours the listener receives with white
 * at the centre and with the drawn pixel near the rim.
 */
package com.alterel.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The light screen's colour disc, drawn for real (its own class: the drawing needs a sandbox of its own). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class XMgerHSVColorPickerViewTest {

    @Test
    public void picksTheColourShownUnderTheFinger() {
        // A colour set before the first layout is marked once the disc is drawn.
        XMgerHSVColorPickerView picker = new XMgerHSVColorPickerView(RuntimeEnvironment.getApplication());
        // The colour is set before measure and layout, so it must still be marked once the disc is
        // first drawn.
        picker.setColor(Color.GREEN);
        // EXACTLY 600 in both directions puts the centre at (300, 300).
        int size = View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY);
        picker.measure(size, size);
        picker.layout(0, 0, 600, 600);
        Bitmap shown = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        // Native graphics mode makes this draw real pixels that getPixel can read.
        picker.draw(new Canvas(shown));
        // The pixel lies at (141, -244) from the centre, about 282 px out, and must match that
        // exact colour.
        assertEquals(Color.rgb(0xef, 0x4a, 0x53), shown.getPixel(441, 56));
        // The centre picks white, a touch near the rim the colour shown there.
        List<Integer> picked = new ArrayList<>();
        // The listener appends each picked colour in touch order.
        picker.setListener(picked::add);
        for (int x : new int[] { 300, 22 }) {
            // Both touches are at y 300: x 300 is the centre, and x 22 is 278 px to its left.
            picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 300, 0));
        }
        assertEquals(Color.WHITE, (int) picked.get(0));
        // Only the green channel is compared, within a tolerance of 3.
        assertEquals(Color.green(shown.getPixel(22, 300)), Color.green(picked.get(1)), 3);
    }
}
