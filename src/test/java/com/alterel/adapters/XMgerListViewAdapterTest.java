/*
 * Builds one row from a single-item array with no parent and checks that it is a TextView showing
 * the item in white, the colour used when none is passed to the constructor.
 */
package com.alterel.adapters;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A plain text list: rows built with the default colour are white. */
@RunWith(RobolectricTestRunner.class)
public class XMgerListViewAdapterTest {

    @Test
    public void rowsAreWhiteByDefault() {
        XMgerListViewAdapter adapter = new XMgerListViewAdapter(RuntimeEnvironment.getApplication(), new String[] { "客厅" });
        // A null convertView forces a fresh row, and the null parent is accepted.
        TextView row = (TextView) adapter.getView(0, null, null);
        assertEquals("客厅", row.getText().toString());
        assertEquals(Color.WHITE, row.getCurrentTextColor());
    }
}
