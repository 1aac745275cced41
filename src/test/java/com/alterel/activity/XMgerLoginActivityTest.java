/*
 * Walks through logging in and signing up from the main activity's sliding menu, against the app
 * server run by StandIns. Each test stops StandIns, prepares the phone and launches
 * XMgerMainActivity, and StandIns is stopped again afterwards. openMenuRow clicks a menu row and
 * builds whatever activity the main screen starts. logIn fills the form and, when the form starts
 * the login screen, waits for that screen to finish. Results are checked through Configs, the main
 * screen's views and the toasts.
 */
package com.alterel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alterel.constans.Configs;
import com.alterel.fragment.XMgerFragment;
import com.renlerix.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Log in and sign up from the sliding menu, against the app-server stand-in (fresh for each test). */
@RunWith(RobolectricTestRunner.class)
public class XMgerLoginActivityTest {
    /**
     * The main screen built in phone, which openMenuRow and myTab read from.
     */
    private XMgerMainActivity main;

    @Before
    public void phone() throws Exception {
        standin.StandIns.stop();
        StartApp.preparePhone();
        main = (XMgerMainActivity) StartApp.launch();
        // Idling 300 ms lets the main screen finish its start-up work before a menu row is
        // clicked.
        StartApp.idle(300);
    }

    @After
    public void resetServer() {
        standin.StandIns.stop();
    }

    private Activity openMenuRow(int row) throws Exception {
        ListView list = ((ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView();
        // performItemClick gets a real row view, with the row as both position and id, as a list
        // click would supply.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        StartApp.idle(200);
        Intent next = shadowOf(main).getNextStartedActivity();
        // The class named by the started intent's component is loaded and built as an Activity.
        // This lets one helper serve both the login form and the sign-up screen.
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }

    /** Types account and password on the login form and taps 登录; returns the login screen it starts, or null. */
    private static XMgerLoginActivity logIn(Activity form, String account, String password) {
        ((EditText) form.findViewById(R.id.account)).setText(account);
        ((EditText) form.findViewById(R.id.password)).setText(password);
        form.findViewById(R.id.btn_login).performClick();
        Intent next = shadowOf(form).getNextStartedActivity();
        // No started activity means the form rejected its own input, as with an empty field, and
        // the caller gets null.
        if (next == null) {
            return null;
        }
        // The login screen must be started for a result with request code 0. It then gets up to
        // 100 idles of 100 ms to finish.
        assertEquals(0, shadowOf(form).getNextStartedActivityForResult().requestCode);
        XMgerLoginActivity login = Robolectric.buildActivity(XMgerLoginActivity.class, next).setup().get();
        for (int i = 0; i < 100 && !login.isFinishing(); i++) {
            StartApp.idle(100);
        }
        assertTrue(login.isFinishing());
        return login;
    }

    private TextView myTab(int id) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        // Page 4 of the pager's adapter is the fragment whose views show the user's nick, follow
        // count and version.
        return (TextView) ((XMgerFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(4)).getView().findViewById(id);
    }

    @Test
    public void logInFromTheMenuStoresTheUserAndRefreshesMenuAndMyTab() throws Exception {
        Activity form = openMenuRow(0);
        XMgerLoginActivity login = logIn(form, "13600136000", "abc123");
        // Result code 3 marks a successful login, and the stored profile must match the account's
        // data on the server.
        assertEquals(3, shadowOf(login).getResultCode());
        Configs prefs = Configs.getInstance();
        assertTrue(prefs.isLogin());
        assertEquals(10004, prefs.getUserId());
        assertEquals("小雨", prefs.getUserNick());
        assertEquals(22, prefs.getAge());
        assertEquals(1, prefs.getSex());
        assertEquals("广东省 深圳市", prefs.getLocation());
        // The avatar is read back from the stored head path, and decoding it must give an image 80
        // pixels wide.
        assertEquals(80, BitmapFactory.decodeFile(prefs.getHeadUrl()).getWidth());
        StartApp.idle(500);
        assertEquals("小雨", ((TextView) main.findViewById(R.id.tv_nick_name_slidingMenu)).getText().toString());
        assertEquals("小雨", myTab(R.id.tv_nick_name).getText().toString());
        assertEquals("关注 1 人", myTab(R.id.tv_interest).getText().toString());
        assertEquals("版本更新  (当前版本号:1.0)", myTab(R.id.version_tv).getText().toString());

        // Handing result 3 back to the form must make the form close.
        shadowOf(form).receiveResult(login.getIntent(), 3, null);
        assertTrue(form.isFinishing());
    }

    @Test
    public void loginRefusesEmptyFieldsAndReportsWrongPasswordNoSdCardAndNoServer() throws Exception {
        Activity form = openMenuRow(0);
        assertNull(logIn(form, "", "123456"));
        assertEquals(main.getString(R.string.please_input_phone_num), ShadowToast.getTextOfLatestToast());
        assertNull(logIn(form, "13800138000", ""));
        assertEquals(main.getString(R.string.alert_empty_password), ShadowToast.getTextOfLatestToast());

        XMgerLoginActivity login = logIn(form, "13800138000", "654321");
        assertEquals(main.getString(R.string.alert_failed_login), ShadowToast.getTextOfLatestToast());
        // A wrong password still finishes the login screen, but with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        // Without an SD card the avatar has nowhere to go: the login says so.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With external storage removed, even the right password ends in the no-SD-card toast.
        logIn(form, "13800138000", "123456");
        assertEquals(main.getString(R.string.alert_sdcard_not_exist), ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With the server stopped, the same login reports a network error. The user must stay
        // logged out and the form must stay open.
        standin.StandIns.stop();
        logIn(form, "13800138000", "123456");
        assertEquals(main.getString(R.string.alert_network_anomaly), ShadowToast.getTextOfLatestToast());
        assertFalse(Configs.getInstance().isLogin());
        assertFalse(form.isFinishing());
    }

    @Test
    public void signUpWithTheTextedCodeThenLogIn() throws Exception {
        XMgerSignUpActivity signUp = (XMgerSignUpActivity) openMenuRow(1);
        ((EditText) signUp.findViewById(R.id.phone)).setText("13500135000");
        PrintStream console = System.out;
        ByteArrayOutputStream sms = new ByteArrayOutputStream();
        // The texted code goes to standard output. Output is therefore captured into a buffer
        // while the code is sent, and restored in finally.
        System.setOut(new PrintStream(sms, true, "UTF-8"));
        try {
            signUp.findViewById(R.id.btn_send_code).performClick();
            StartApp.idle(1000);
        } finally {
            System.setOut(console);
        }
        assertEquals(main.getString(R.string.alert_verify_code_sent), ShadowToast.getTextOfLatestToast());
        // The code is taken from the capture as the six digits after the phone number.
        Matcher code = Pattern.compile("13500135000: 验证码 (\\d{6})").matcher(sms.toString("UTF-8"));
        assertTrue(sms.toString("UTF-8"), code.find());

        ((EditText) signUp.findViewById(R.id.verify_code)).setText("000000".equals(code.group(1)) ? "111111" : "000000");
        ((EditText) signUp.findViewById(R.id.password)).setText("pass88");
        // The code just typed is chosen to differ from the real one: 000000, or 111111 when 000000
        // is the real code. This sign-up must fail before the real code is tried.
        signUp.findViewById(R.id.btn_sign_up).performClick();
        StartApp.idle(1000);
        assertEquals(main.getString(R.string.alert_failed_sign_up), ShadowToast.getTextOfLatestToast());
        ((EditText) signUp.findViewById(R.id.verify_code)).setText(code.group(1));
        signUp.findViewById(R.id.btn_sign_up).performClick();
        StartApp.idle(1000);
        assertEquals(main.getString(R.string.alert_success_sign_up), ShadowToast.getTextOfLatestToast());
        assertTrue(signUp.isFinishing());

        // The new account must log in with the next user id, 10005, and its phone number as its
        // nick.
        logIn(openMenuRow(0), "13500135000", "pass88");
        assertEquals(10005, Configs.getInstance().getUserId());
        assertEquals("13500135000", Configs.getInstance().getUserNick());
    }
}
