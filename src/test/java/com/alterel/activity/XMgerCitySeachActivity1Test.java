/*
 * Each test gets a fresh phone and main screen and opens the place screen from the outdoor tab's
 * start field (lin1) or end field (lin2). It then picks a place by one route and checks what comes
 * back. The result is checked twice: in the intent the place screen finished with, and on the
 * outdoor tab's label after main receives it. Some tests stop standin.StandIns to take the network
 * away; they restart it in a finally block, so later steps and tests find it running.
 */
package com.alterel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.alterel.fragment.XMgerOutdoorFragmentMainTest;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Poi;
import com.renlerix.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Picking a Qimen place on the map screen, opened from the outdoor tab's start or end. */
@RunWith(RobolectricTestRunner.class)
public class XMgerCitySeachActivity1Test {
    private Activity main;
    /**
     * The intent main started for a result. It is passed back in receiveResult so that main can
     * match the reply to its request.
     */
    private Intent open;
    private XMgerCitySeachActivity1 search;

    @Before
    public void launch() throws Exception {
        StartApp.preparePhone();
        main = StartApp.launch();
        StartApp.idle(500);
    }

    /**
     * downMore is clicked before the field. Robolectric only records the started activity, so the
     * place screen is built here from the recorded intent.
     */
    private void openFrom(int place) {
        main.findViewById(R.id.downMore).performClick();
        main.findViewById(place).performClick();
        open = shadowOf(main).getNextStartedActivityForResult().intent;
        search = Robolectric.buildActivity(XMgerCitySeachActivity1.class, open).setup().get();
    }

    /** The place the screen handed back, and the outdoor tab's label once it receives it. */
    private void returned(String key, String name, double lat, double lng, int label) {
        // The screen must be finishing with result code 1. The place is held in a Bundle under
        // amapStart or amapEnd, and its coordinates must match within 1e-6 degrees.
        assertTrue(search.isFinishing());
        assertEquals(1, shadowOf(search).getResultCode());
        Bundle place = shadowOf(search).getResultIntent().getBundleExtra(key);
        assertEquals(name, place.getString("searchedCity"));
        assertEquals(lat, place.getDouble("geoLat"), 1e-6);
        assertEquals(lng, place.getDouble("geoLng"), 1e-6);
        // Delivers the same result to main, so its result handling fills the label with the given
        // id.
        shadowOf(main).receiveResult(open, 1, shadowOf(search).getResultIntent());
        assertEquals(name, ((TextView) main.findViewById(label)).getText().toString());
    }

    @Test
    public void typedTipIsGeocodedAndReturnedAsEnd() {
        openFrom(R.id.lin2);
        AutoCompleteTextView input = (AutoCompleteTextView) search.findViewById(R.id.locationName_history);
        // Typing asks for tips, and the 500 ms idle lets the reply fill the suggestions.
        input.setText("天安门");
        StartApp.idle(500);
        assertEquals("天安门广场 110000", input.getAdapter().getItem(0));
        // Picking the first suggestion moves it to the top of the history. The name that is
        // returned drops the text after the space.
        input.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("天安门广场 110000", ((ListView) search.findViewById(R.id.lv_history)).getAdapter().getItem(0));
        // The place is resolved in the background, so the result is checked only after idling.
        StartApp.idle(500);
        returned("amapEnd", "天安门广场", 39.90387, 116.39773, R.id.textView_amapEnd);
    }

    @Test
    public void presetsCarryTheirOwnCoordinatesAsStart() {
        openFrom(R.id.lin1);
        ListView history = (ListView) search.findViewById(R.id.lv_history);
        // The history has five rows; the last one, row 4, is the preset checked below.
        assertEquals(5, history.getAdapter().getCount());
        // A place tapped on the map first, then a preset: the preset goes back with its own point.
        search.onPOIClick(new Poi("北京南站", new LatLng(39.86516, 116.37904)));
        history.performItemClick(null, 4, 4);
        // Not finished right after the click: the result is sent only after the looper has run.
        assertFalse(search.isFinishing());
        StartApp.idle(500);
        returned("amapStart", "杭州", 30.27415, 120.15515, R.id.textView_amapStart);
    }

    @Test
    public void historyDeleteLocationAndMapPoi() {
        openFrom(R.id.lin2);
        ListView history = (ListView) search.findViewById(R.id.lv_history);
        history.getOnItemLongClickListener().onItemLongClick(history, null, 1, 1);
        // Long-pressing row 1 and confirming in the dialog removes it, and the row below moves up
        // into position 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_confirm).performClick();
        StartApp.idle(200);
        assertEquals(4, history.getCount());
        assertEquals("广州", history.getAdapter().getItem(1));

        // The location button: one network fix, its street shown.
        search.findViewById(R.id.location_history).performClick();
        // The waiting text stays until a fix arrives.
        assertEquals("正在定位中,请稍后...", ((TextView) search.findViewById(R.id.text_location)).getText().toString());
        XMgerOutdoorFragmentMainTest.fix(31.23037, 121.47370);
        StartApp.idle(500);
        assertEquals("南京东路", ((TextView) search.findViewById(R.id.text_location)).getText().toString());

        // A POI tapped on the map becomes a marker; tapping the marker returns it.
        search.onPOIClick(new Poi("北京南站", new LatLng(39.86516, 116.37904)));
        // Builds a marker at the POI's position. Clicking it returns the POI's name and point at
        // once, with no idling.
        search.onMarkerClick(new Marker(new MarkerOptions().position(new LatLng(39.86516, 116.37904))));
        returned("amapEnd", "北京南站", 39.86516, 116.37904, R.id.textView_amapEnd);
    }

    @Test
    public void laterPicksReturnThemselvesNotAnEarlierPlace() throws Exception {
        openFrom(R.id.lin2);
        AutoCompleteTextView input = (AutoCompleteTextView) search.findViewById(R.id.locationName_history);
        input.setText("天安门");
        StartApp.idle(500);
        // The tip is picked while offline, so it stays in the history; then a POI is tapped.
        standin.StandIns.stop();
        try {
            input.getOnItemClickListener().onItemClick(null, null, 0, 0);
            // Waits up to 100 steps of 100 ms for the toast that shows the failed pick has been
            // handled. The finally block restarts standin.StandIns even if this wait fails.
            for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
                StartApp.idle(100);
            }
        } finally {
            standin.StandIns.start();
        }
        // A POI is tapped first, then history row 0, which is the tip kept while offline. The tip
        // is resolved now, and it is the tip that returns rather than the POI.
        search.onPOIClick(new Poi("北京南站", new LatLng(39.86516, 116.37904)));
        ((ListView) search.findViewById(R.id.lv_history)).performItemClick(null, 0, 0);
        StartApp.idle(500);
        returned("amapEnd", "天安门广场", 39.90387, 116.39773, R.id.textView_amapEnd);

        // The location button after a POI: the new fix goes back, not the POI.
        openFrom(R.id.lin2);
        search.onPOIClick(new Poi("北京南站", new LatLng(39.86516, 116.37904)));
        search.findViewById(R.id.location_history).performClick();
        // The click only starts locating; nothing returns before the fix arrives.
        assertFalse(search.isFinishing());
        XMgerOutdoorFragmentMainTest.fix(31.23037, 121.47370);
        StartApp.idle(500);
        returned("amapEnd", "南京东路", 31.23037, 121.47370, R.id.textView_amapEnd);
    }

    @Test
    public void geocodeWithoutNetworkSaysSo() throws Exception {
        openFrom(R.id.lin2);
        standin.StandIns.stop();
        try {
            ((ListView) search.findViewById(R.id.lv_history)).performItemClick(null, 0, 0);
            // Waits for the toast raised by the failed request while the network is gone.
            for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
                StartApp.idle(100);
            }
            assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
            // The failure leaves the screen open.
            assertFalse(search.isFinishing());
        } finally {
            standin.StandIns.start();
        }
    }
}
