/*
 * Taps the confirm button with the name field empty and checks the screen stays open, then types a
 * name and checks it finishes with result 4, returning that name under "roomName".
 */
package com.alterel.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.renlerix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The confirm button, wired by @OnClick, returns the typed room name with result 4; an empty name keeps the screen open. */
@RunWith(RobolectricTestRunner.class)
public class XMgerRoomCustomDefineActivityTest {

    @Test
    public void confirmReturnsTypedRoomName() {
        XMgerRoomCustomDefineActivity activity = Robolectric.buildActivity(XMgerRoomCustomDefineActivity.class).setup().get();

        activity.findViewById(R.id.btn_confirm).performClick();
        // An empty name keeps the screen open.
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.input_room_name)).setText("书房");
        activity.findViewById(R.id.btn_confirm).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(4, shadowOf(activity).getResultCode());
        // The typed name is returned unchanged under "roomName".
        assertEquals("书房", shadowOf(activity).getResultIntent().getStringExtra("roomName"));
    }
}
