/*
 * Robolectric tests drive the outdoor tab from the launched main screen and compare what it shows
 * against answers the test fetches itself over HTTP, so they need network access and hold only
 * while those services answer the same way as the app's own requests. start launches the screen
 * and polls with until until four fields are filled. pickCity and chosen hand a city back through
 * the activity-result path, fix injects a network location, and touch sends raw touch events.
 * Several checks compute the expected value the way the screen should, for example gate order
 * sorted by position in a fetched board, or the life value derived from the AQI.
 */
package com.alterel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alterel.activity.StartApp;
import com.alterel.activity.XMgerCityListActivity;
import com.alterel.activity.XMgerCitySeachActivity1;
import com.alterel.eitte.TimeUtils;
import com.alterel.utils.CalculateDirection;
import com.github.mikephil.charting.charts.BarChart;
import com.renlerix.app.R;
import com.renlerix.app.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/** The outdoor tab's jobs from the launcher: weather, air quality, almanac, city, Qimen, share. */
@RunWith(RobolectricTestRunner.class)
public class XMgerOutdoorFragmentMainTest {
    /**
     * Tests clone this array before sorting it, so every test starts from the same order; a name
     * absent from a fetched board has indexOf -1 and sorts first.
     */
    private static final String[] GATES = { "休门", "生门", "伤门", "杜门", "景门", "死门", "惊门", "开门" };
    /**
     * Set by start or by StartApp.launch; text and every findViewById call read it.
     */
    private Activity main;

    @Before
    public void launch() throws Exception {
        StartApp.preparePhone();
    }

    /** Launches and waits for the weather, the air, the almanac and the Qimen board to arrive. */
    private void start() {
        main = StartApp.launch();
        // All four fields must be non-empty; if one never fills, until gives up silently and the
        // later assertions report the failure.
        until(() -> !text(R.id.weather_detail).isEmpty() && !text(R.id.textView5).isEmpty() && !text(R.id.pm25_xianshizhi).isEmpty()
                && !text(R.id.tv_11).isEmpty());
    }

    static void until(BooleanSupplier done) {
        // Runs at most 100 rounds of 100 ms idle, about 10 s of looper time, and returns without
        // error on timeout.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            StartApp.idle(100);
        }
    }

    static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // The delimiter \A matches only at the start of input, so next() returns the whole
            // stream as one token; an empty stream makes next() throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    static JSONObject air(String path, String pinyin) throws Exception {
        // Only the first element of the result array is used.
        return new JSONObject(fetch("http://web.juhe.cn:8080/environment/air/" + path + "?city=" + pinyin))
                .getJSONArray("result").getJSONObject(0);
    }

    static JSONObject weather(String city) throws Exception {
        // The city name is URL-encoded because it is Chinese; the pinyin passed to air is sent as
        // it is.
        return new JSONObject(fetch("http://op.juhe.cn/onebox/weather/query?cityname=" + URLEncoder.encode(city, "UTF-8")))
                .getJSONObject("result").getJSONObject("data").getJSONObject("realtime");
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Goes through dispatchTouchEvent, so touch listeners and child views see the event; down
        // time and event time are equal.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** The city list opened from the city name, its row picked, its answer handed back to the tab. */
    private void pickCity(String city) {
        main.findViewById(R.id.location_cityName_icon).performClick();
        // The click must have started an activity for result; the same intent is passed back to
        // receiveResult so the result matches that request.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(XMgerCityListActivity.class.getName(), open.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(XMgerCityListActivity.class, open).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.listView_city);
        int row = 0;
        // Linear search by item equality with no stop other than a match, so the city must be in
        // the list.
        while (!city.equals(rows.getAdapter().getItem(row))) {
            row++;
        }
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        // The list screen finishes itself as soon as a row is clicked.
        assertTrue(list.isFinishing());
        // The result code and intent are copied from the finished list activity, exactly as the
        // system would deliver them.
        shadowOf(main).receiveResult(open, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        StartApp.idle(3000);
    }

    /** A chosen city handed back to the tab as the city list hands it. */
    private void chosen(String city) {
        main.findViewById(R.id.location_cityName_icon).performClick();
        // Skips the list screen: result code 1 plus a "selectedCity" extra stand for what the list
        // returns.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, 1,
                new Intent().putExtra("selectedCity", city));
        StartApp.idle(3000);
    }

    /** The phone's next network fix. */
    public static void fix(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // A network-provider fix stamped with the current time; simulateLocation delivers it to
        // registered listeners, and the 500 ms idle lets them run.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);
        StartApp.idle(500);
    }

    @Test
    public void launchShowsWeatherAirAndAlmanac() throws Exception {
        start();
        JSONObject now = air("pm", "beijing");
        assertEquals("北京市", text(R.id.location_cityName));
        assertEquals(weather("北京").getJSONObject("weather").getString("temperature") + "℃", text(R.id.weather_detail));
        assertTrue(text(R.id.publisherTime), text(R.id.publisherTime).matches("\\d+分钟前发布"));
        // TimeUtils.cal takes seconds: 7200 gives "120分钟前发布" and 3660 gives "61分钟前发布", so minutes
        // are never folded into hours.
        assertEquals("120分钟前发布 61分钟前发布", TimeUtils.cal(2 * 60 * 60) + " " + TimeUtils.cal(61 * 60));
        int aqi = now.getInt("AQI");
        // AQI up to 100 counts as good and is shown in aqiIndiate; above 100 it goes to
        // aqiIndiate_1, which is then visible.
        boolean good = aqi <= 100;
        assertEquals(now.getString("AQI"), text(good ? R.id.aqiIndiate : R.id.aqiIndiate_1));
        assertEquals(now.getString("quality"), text(good ? R.id.aqiIndiate_zhi : R.id.aqiIndiate_zhi1));
        assertEquals(good ? View.GONE : View.VISIBLE, main.findViewById(R.id.aqiIndiate_1).getVisibility());
        assertEquals(good ? "适宜开窗" : "不宜开窗", text(R.id.tv_tongfeng));
        // The PM2.5 text carries one leading space.
        assertEquals(" " + now.getString("PM2.5"), text(R.id.pm25_xianshizhi));
        assertEquals(now.getString("O3"), text(R.id.o3_xianshizhi));
        assertTrue(text(R.id.textView2).startsWith("寿命值:"));
        assertFalse(text(R.id.qipao1).isEmpty());
        // replaceAll("-0", "-") strips the leading zero from month and day, so the query uses
        // unpadded numbers.
        String almanac = fetch("http://www.nongli.com/item4/index.asp?dt=" + LocalDate.now().toString().replaceAll("-0", "-"));
        assertTrue(almanac.contains("<td>" + text(R.id.textView5) + "</td>") && almanac.contains("<td>" + text(R.id.nongliResult) + "</td>"));
        assertTrue(text(R.id.textView_nongli).matches("农历:\\S+月\\S+"));
        View mascot = main.findViewById(R.id.xiaohuangren);
        mascot.performClick();
        assertTrue(mascot.getBackground() != null);

        // The 14-day chart: a tap on a bar names its day and value.
        JSONObject weeks = air("cityair", "beijing").getJSONObject("lastTwoWeeks");
        BarChart chart = (BarChart) main.findViewById(R.id.days_chart_view_outdoor);
        // 4.5/14 of the width is the middle of the fifth of 14 equal bars (index 4), and the test
        // reads key "5" of lastTwoWeeks for that bar.
        float x = chart.getWidth() * 4.5f / 14;
        ShadowToast.reset();
        // Taps are repeated until a toast appears, since on the first tries the chart may not yet
        // be laid out or filled.
        until(() -> {
            touch(chart, MotionEvent.ACTION_DOWN, x, 10);
            touch(chart, MotionEvent.ACTION_UP, x, 10);
            return ShadowToast.getTextOfLatestToast() != null;
        });
        LocalDate day = LocalDate.parse(weeks.getJSONObject("5").getString("date"));
        assertEquals(day.getMonthValue() + "月" + day.getDayOfMonth() + "日的空气质量: "
                + String.format("%3d", weeks.getJSONObject("5").getInt("AQI")), ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.iv5).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("什么是PM2.5", ((TextView) info.findViewById(R.id.airTitle)).getText().toString());
        assertEquals(main.getString(R.string.what_pm25), ((TextView) info.findViewById(R.id.Airmessage)).getText().toString());

        // The city name and the share button sit below the tinted status bar.
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        // The height of the decor view's last child is taken as the status bar height, and it must
        // be positive.
        int bar = decor.getChildAt(decor.getChildCount() - 1).getHeight();
        assertTrue(bar > 0);
        StartApp.statusBar(main);
        int[] at = new int[2];
        for (int id : new int[] { R.id.location_cityName, R.id.btn_shareWeather }) {
            main.findViewById(id).getLocationOnScreen(at);
            // Compares the screen y of each view's top edge against the bar height.
            assertTrue("top " + at[1] + " under the bar of " + bar, at[1] >= bar);
        }
    }

    @Test
    public void weatherFailureIsToasted() {
        // The fix is set before launch, so the first weather request already uses it.
        fix(0, 0); // somewhere no weather is known
        main = StartApp.launch();
        StartApp.idle(1000);
        assertEquals("获取天气预报失败:无法获取该位置的天气", ShadowToast.getTextOfLatestToast());
        // After the failure the temperature field stays empty.
        assertEquals("", text(R.id.weather_detail));
    }

    @Test
    public void pullToRefreshReloadsAtLaunch() throws Exception {
        start();
        ((TextView) main.findViewById(R.id.weather_detail)).setText("");
        ((TextView) main.findViewById(R.id.pm25_xianshizhi)).setText("");
        // Both fields were cleared above, so the assertions after the pull pass only if the
        // refresh really reloaded them.
        View pull = main.findViewById(R.id.pullToRefreshViewPager);
        touch(pull, MotionEvent.ACTION_DOWN, 100, 50);
        // Moves in 40 px steps from y 60 to 900, 22 events in all, instead of one jump; the up
        // event then comes at the same y.
        for (int y = 60; y <= 900; y += 40) {
            touch(pull, MotionEvent.ACTION_MOVE, 100, y);
        }
        touch(pull, MotionEvent.ACTION_UP, 100, 900);
        StartApp.idle(3500);
        assertEquals(weather("北京市").getJSONObject("weather").getString("temperature") + "℃", text(R.id.weather_detail));
        assertEquals(" " + air("pm", "beijing").getString("PM2.5"), text(R.id.pm25_xianshizhi));
        // A scrollY of 0 means the refresh header has been hidden again.
        assertEquals(0, pull.getScrollY());
    }

    @Test
    public void changeCityReloadsItsWeatherAndAir() throws Exception {
        start();
        // The weather query below uses "上海" while the screen shows "上海市".
        pickCity("上海市");
        assertEquals("上海市", text(R.id.location_cityName));
        assertEquals(weather("上海").getJSONObject("weather").getString("temperature") + "℃", text(R.id.weather_detail));
        assertEquals(" " + air("pm", "shanghai").getString("PM2.5"), text(R.id.pm25_xianshizhi));
        // The loading dialog must be dismissed once both answers are in.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ShadowToast.reset();
        main.findViewById(R.id.location_cityName_icon).performClick();
        // The city list is opened with the city currently shown as its "currentCity" extra.
        assertEquals("上海市", shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("currentCity"));
        pickCity("朝阳区");
        // A district such as 朝阳区 gets a toast instead of data.
        assertEquals("系统正在升级,暂不支持该城市的信息获取", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cityNamesAreShortenedForTheWeather() throws Exception {
        start();
        // Each case pairs a chosen name with its shortened query form; the suffixes stripped are
        // 市, 白族自治州, 地区, 特别行政区 and 县.
        String[][] cases = { { "杭州市", "杭州" }, { "大理白族自治州", "大理" }, { "阿里地区", "阿里" },
                { "香港特别行政区", "香港" }, { "崇明县", "崇明" } };
        for (String[] c : cases) {
            ((TextView) main.findViewById(R.id.weather_detail)).setText("");
            chosen(c[0]);
            assertEquals(c[0], weather(c[1]).getJSONObject("weather").getString("temperature") + "℃", text(R.id.weather_detail));
        }
        // The city already shown asks nothing again.
        ((TextView) main.findViewById(R.id.weather_detail)).setText("");
        // 崇明县 is already shown from the last case, so choosing it again makes no request and the
        // cleared field stays empty.
        chosen("崇明县");
        assertEquals("", text(R.id.weather_detail));
    }

    @Test
    public void lifeValueFollowsTheAqi() throws Exception {
        start();
        // AQI → (AQI × 0.024 − 2.4) × 365 days, shown as a gain below 100 and a loss above.
        int aqi = air("pm", "beijing").getInt("AQI");
        // The int cast truncates toward zero; a negative product is shown as a gain with ＋ and its
        // sign flipped, while zero or more takes the － branch.
        int days = (int) ((aqi * 0.024 - 2.4) * 365);
        assertEquals(days < 0 ? "寿命值:＋" + -days + "天" : "寿命值:－" + days + "天", text(R.id.textView2));
        chosen("广州市");
        aqi = air("pm", "guangzhou").getInt("AQI");
        days = (int) ((aqi * 0.024 - 2.4) * 365);
        assertEquals(days < 0 ? "寿命值:＋" + -days + "天" : "寿命值:－" + days + "天", text(R.id.textView2));
    }

    @Test
    public void qimenReadingFromStartToEnd() throws Exception {
        start();
        // The fix comes after start, so the start place is taken from it when the panel opens.
        fix(39.90865, 116.39751);
        main.findViewById(R.id.downMore).performClick();
        StartApp.idle(500);
        // 东长安街 is the street name resolved from the injected fix.
        assertEquals("东长安街", text(R.id.textView_amapStart));
        assertTrue(text(R.id.textView2_outdoor22).startsWith("东长安街为奇门遁甲的"));

        // Hour chip: pick 9 from its list.
        main.findViewById(R.id.spinner4_window).performClick();
        ListView hours = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The click at position 9 passes a null view; the chip then reads "9".
        hours.performItemClick(null, 9, 9);
        assertEquals("9", text(R.id.spinner4_window));

        // End place: the map screen, preset 上海 (geocoded, then returned).
        main.findViewById(R.id.lin2).performClick();
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(XMgerCitySeachActivity1.class.getName(), open.getComponent().getClassName());
        Activity map = Robolectric.buildActivity(XMgerCitySeachActivity1.class, open).setup().get();
        ListView history = (ListView) map.findViewById(R.id.lv_history);
        // History row 1 is the preset entry that the comment above names.
        history.performItemClick(null, 1, 1);
        StartApp.idle(500);
        assertTrue(map.isFinishing());
        shadowOf(main).receiveResult(open, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertEquals("上海", text(R.id.textView_amapEnd));

        // Swap twice: back where it was.
        main.findViewById(R.id.button1_outdoor).performClick();
        assertEquals("上海", text(R.id.textView_amapStart));
        assertEquals("东长安街", text(R.id.textView_amapEnd));
        // The second swap restores 东长安街 as the start and 上海 as the end before the board is asked
        // for.
        main.findViewById(R.id.button1_outdoor).performClick();

        main.findViewById(R.id.button_qimen).performClick();
        assertEquals("从东长安街到上海为东南方向", text(R.id.textView2_outdoor22));
        LocalDate today = LocalDate.now();
        // Asks for the board for today at hour 9, the hour picked on the chip.
        String board = fetch("http://www.china95.net/paipan/qimen/qimen.asp?y=" + today.getYear() + "&m=" + today.getMonthValue()
                + "&d=" + today.getDayOfMonth() + "&h=9");
        String[] order = GATES.clone();
        // Gates are sorted by where their names first appear in the fetched board text, so order
        // follows the board's reading order, which the cells tv_11 to tv_88 must match.
        Arrays.sort(order, Comparator.comparingInt(board::indexOf));
        int[] cells = { R.id.tv_11, R.id.tv_22, R.id.tv_33, R.id.tv_44, R.id.tv_55, R.id.tv_66, R.id.tv_77, R.id.tv_88 };
        StartApp.idle(3000);
        // The board arrives asynchronously, so the test polls until all eight cells match.
        until(() -> Arrays.stream(cells).mapToObj(this::text).toList().equals(Arrays.asList(order)));
        for (int i = 0; i < 8; i++) {
            assertEquals(order[i], text(cells[i]));
        }
        // 东南 is the first cell: it turns green and its gate is explained.
        assertEquals(Color.GREEN, ((ColorDrawable) main.findViewById(R.id.tv_11).getBackground()).getColor());
        // The ask button must have an animation attached.
        assertNotEquals(null, main.findViewById(R.id.button_qimen).getAnimation());
        // The first gate's index in this fixed list selects qimenjieshi_(index + 1); for example
        // 生门 first gives index 1 and qimenjieshi_2.
        int gate = Arrays.asList("休门", "生门", "伤门", "杜门", "景门", "死门", "惊门", "开门").indexOf(order[0]);
        int[] explain = { R.string.qimenjieshi_1, R.string.qimenjieshi_2, R.string.qimenjieshi_3, R.string.qimenjieshi_4,
                R.string.qimenjieshi_5, R.string.qimenjieshi_6, R.string.qimenjieshi_7, R.string.qimenjieshi_8 };
        assertEquals(main.getString(explain[gate]), text(R.id.textView1_outdoor22));
        // Tapping the seventh cell opens a dialog titled with the seventh gate, order[6].
        main.findViewById(R.id.tv_77).performClick();
        assertEquals(order[6], ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.airTitle)).getText().toString());
    }

    /** The outdoor tab, as the main screen's pager holds it. */
    private XMgerOutdoorFragmentMain outdoor() {
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // fragments; position 0 is the outdoor tab.
        return (XMgerOutdoorFragmentMain) ((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":0");
    }

    @Test
    public void qimenAskedTwiceInARowShowsTheLastBoard() throws Exception {
        start();
        main.findViewById(R.id.downMore).performClick();
        StartApp.idle(500);
        // Hour 1 is asked first and hour 9 second, each followed straight away by a click on the
        // ask button.
        for (int h : new int[] { 1, 9 }) {
            main.findViewById(R.id.spinner4_window).performClick();
            ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, h, h);
            main.findViewById(R.id.button_qimen).performClick();
        }
        Thread.sleep(2000); // the second board is asked before the first one is shown
        StartApp.idle(3000);
        LocalDate today = LocalDate.now();
        String board = fetch("http://www.china95.net/paipan/qimen/qimen.asp?y=" + today.getYear() + "&m=" + today.getMonthValue()
                + "&d=" + today.getDayOfMonth() + "&h=9");
        String[] order = GATES.clone();
        Arrays.sort(order, Comparator.comparingInt(board::indexOf));
        // The cells must match the hour 9 board, so the answer asked for last wins even if the
        // first one arrives later.
        assertEquals(Arrays.asList(order), Arrays.stream(new int[] { R.id.tv_11, R.id.tv_22, R.id.tv_33, R.id.tv_44, R.id.tv_55,
                R.id.tv_66, R.id.tv_77, R.id.tv_88 }).mapToObj(this::text).toList());
    }

    @Test
    public void answersWithoutWeatherOrGatesAreSkipped() throws Exception {
        start();
        ShadowToast.reset();
        // A null live-weather answer gives the plain failure toast.
        outdoor().new AmapWeatherListener().onWeatherLiveSearched(null);
        assertEquals("获取天气预报失败", ShadowToast.getTextOfLatestToast());
        // A board with two gates missing leaves the shown board as it was.
        String first = text(R.id.tv_11);
        // The board lists only six gates; 惊门 and 开门 are absent, which counts as missing gates.
        outdoor().new QimenAsynTask().onPostExecute("<p>┌──────┬──────┬──────┐│ 休门 │ 生门 │ 伤门 │├──────┼──────┼──────┤"
                + "│ 杜门 │ 中五 │ 景门 │├──────┼──────┼──────┤│ 死门 │ 天禽 │ 天芮 │└──────┴──────┴──────┘</p>");
        assertEquals(first, text(R.id.tv_11));
    }

    @Test
    public void leavingWhileQimenIsPendingIsQuiet() {
        start();
        main.findViewById(R.id.downMore).performClick();
        main.findViewById(R.id.button_qimen).performClick();
        FragmentManager fm = ((FragmentActivity) main).getSupportFragmentManager();
        // Removing the fragment while the board request is still pending is what sets up the late
        // answers.
        fm.beginTransaction().remove(outdoor()).commit();
        fm.executePendingTransactions();
        // The board's answer and the queued refresh arrive after the tab released its lists and chart.
        StartApp.idle(3000);
    }

    @Test
    public void directionBuckets() {
        // Bearing from the start to the end in 8 buckets: 东/西 within 10° of the axis, 北/南 within 10°, the rest diagonal.
        String[][] cases = { { "0", "1", "东" }, { "1", "1", "东北" }, { "1", "0", "北" }, { "1", "-1", "西北" },
                { "0", "-1", "西" }, { "-1", "-1", "西南" }, { "-1", "0", "南" }, { "-1", "1", "东南" },
                { "0.1", "1", "东" }, { "1", "0.1", "北" }, { "0", "0", "东" } };
        for (String[] c : cases) {
            assertEquals(c[0] + "," + c[1], c[2], CalculateDirection.GetDirection(39.9, 116.4,
                    39.9 + Double.parseDouble(c[0]), 116.4 + Double.parseDouble(c[1])));
        }
    }

    @Test
    public void shareTheWeatherPage() throws Exception {
        start();
        main.findViewById(R.id.btn_shareWeather).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text must start with the fixed app name and link prefix.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("鑫管家iLightAir http://a.sm.cn/v2/details/info?q=ilight家居"));
        // WeChat comes back into the app's callback screen.
        Intent back = new Intent().setClassName(main, WXEntryActivity.class.getName());
        // The callback activity must be exported so that another app can start it.
        assertTrue(main.getPackageManager().resolveActivity(back, 0).activityInfo.exported);
        // Creating it from that intent must not make it finish at once.
        assertFalse(Robolectric.buildActivity(WXEntryActivity.class, back).setup().get().isFinishing());
    }
}
