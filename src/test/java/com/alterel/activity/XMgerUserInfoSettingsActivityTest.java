/*
 * Logs in through the login screen, opens the profile from the My tab, and checks that each edit
 * round-trips. The values go out through the edit/finish button, are read back from get_user_info,
 * and appear again on the My tab and on a reopened profile. The place comes back as a result from
 * the location chooser. The avatar goes through the upload screen's gallery pick, crop request and
 * upload. The @Before step fills main and myTab, and open() replaces profile and screen each time
 * a profile screen is started, so helpers always act on the latest one.
 */
package com.alterel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alterel.constans.Configs;
import com.alterel.fragment.XMgerFragment;
import com.alterel.utils.XMgerImageUtil;
import com.alterel.widget.wheel.WheelView;
import com.renlerix.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/** The profile opened from the My tab after logging in as 小雨 (10004): edit, place and avatar, saved on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class XMgerUserInfoSettingsActivityTest {
    /**
     * The launched main screen, whose shadow records the intents that open() reads.
     */
    private XMgerMainActivity main;
    private View myTab;
    private XMgerUserInfoSettingsActivity profile;
    /**
     * Kept so a test can destroy the profile screen before reopening it.
     */
    private ActivityController<XMgerUserInfoSettingsActivity> screen;

    @Before
    public void logInAndOpenProfile() throws Exception {
        // The place wheels read my_city, which the app copies to /data/data/<package>/databases.
        new File("/data/data/" + RuntimeEnvironment.getApplication().getPackageName() + "/databases").mkdirs();
        // Called here and again in resetServer, so every test starts and ends with the same call.
        standin.StandIns.stop();
        StartApp.preparePhone();
        main = (XMgerMainActivity) StartApp.launch();
        // The login screen takes the account and password as extras. It is then idled in 100 ms
        // steps, up to about 10 s, until it finishes.
        Intent account = new Intent(main, XMgerLoginActivity.class).putExtra("account", "13600136000").putExtra("password", "abc123");
        Activity login = Robolectric.buildActivity(XMgerLoginActivity.class, account).setup().get();
        for (int i = 0; i < 100 && !login.isFinishing(); i++) {
            StartApp.idle(100);
        }
        assertTrue(Configs.getInstance().isLogin());
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        // Page 4 of the adapter is the My tab; its fragment view holds both entries into the
        // profile, private_settings and user_head_icon.
        myTab = ((XMgerFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(4)).getView();
        profile = open(myTab.findViewById(R.id.private_settings));
    }

    @After
    public void resetServer() {
        standin.StandIns.stop();
    }

    /**
     * Clicks an entry and takes the intent main started, checking that it targets the profile
     * screen. It then builds the screen from that same intent so its extras reach the new
     * activity. If nothing was started, next is null and the check throws.
     */
    private XMgerUserInfoSettingsActivity open(View entry) {
        entry.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(XMgerUserInfoSettingsActivity.class.getName(), next.getComponent().getClassName());
        screen = Robolectric.buildActivity(XMgerUserInfoSettingsActivity.class, next).setup();
        return screen.get();
    }

    private String text(int id) {
        // Reads from whichever profile screen open() returned last.
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((TextView) profile.findViewById(id)).setText(text);
    }

    /**
     * One button toggles edit and finish, as its label checks show. The 1000 ms idle gives a save
     * request time to answer before the next assertion.
     */
    private void tapEdit() {
        profile.findViewById(R.id.btn_ilight_scan).performClick();
        StartApp.idle(1000);
    }

    /**
     * The "\\A" delimiter makes Scanner return the whole response as one token; an empty response
     * would throw NoSuchElementException.
     */
    private static String userOnServer() throws Exception {
        try (InputStream in = new URL("http://api.example:8080/sport/get_user_info?user_ids=10004").openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void editNickSexAndAgeSavesOnServerAndShowsAfter() throws Exception {
        assertEquals("10004", text(R.id.user_id));
        assertEquals("小雨", text(R.id.user_nickname));
        assertEquals(profile.getString(R.string.uis_female), text(R.id.user_sex));
        assertEquals("22", text(R.id.user_age));
        assertEquals("广东省 深圳市", text(R.id.user_location));

        // Enters edit mode, so the button now reads finish.
        tapEdit();
        assertEquals(profile.getString(R.string.finish), text(R.id.btn_ilight_scan));
        type(R.id.user_nickname, "雨儿");
        type(R.id.user_age, "23");
        // The sex chooser's item 0 is later read back as "sex":"0" on the server and as the male
        // label on screen.
        profile.findViewById(R.id.user_sex).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        tapEdit();
        assertEquals(profile.getString(R.string.alert_success_update), ShadowToast.getTextOfLatestToast());
        assertEquals(profile.getString(R.string.edit), text(R.id.btn_ilight_scan));
        String saved = userOnServer();
        // Province and city were not touched but must still be sent with the save.
        for (String field : new String[] {"\"nick\":\"雨儿\"", "\"age\":\"23\"", "\"sex\":\"0\"", "\"province\":\"广东省\"", "\"city\":\"深圳市\""}) {
            assertTrue(saved, saved.contains(field));
        }

        // Back finishes the screen; destroying it and idling gives the My tab time to show the new
        // nick.
        profile.findViewById(R.id.btn_back).performClick();
        assertTrue(profile.isFinishing());
        screen.destroy();
        StartApp.idle(500);
        assertEquals("雨儿", ((TextView) myTab.findViewById(R.id.tv_nick_name)).getText().toString());
        // The avatar is a second entry into the same profile screen, and it shows the saved values
        // too.
        profile = open(myTab.findViewById(R.id.user_head_icon));
        assertEquals("雨儿", text(R.id.user_nickname));
        assertEquals(profile.getString(R.string.uis_male), text(R.id.user_sex));
        assertEquals("23", text(R.id.user_age));
    }

    @Test
    public void emptyNicknameOrAgeIsRefused() throws Exception {
        tapEdit();
        type(R.id.user_nickname, "");
        tapEdit();
        assertEquals("修改失败,昵称不能为空", ShadowToast.getTextOfLatestToast());
        tapEdit();
        type(R.id.user_nickname, "雨儿");
        type(R.id.user_age, "");
        tapEdit();
        assertEquals("修改失败,年龄不能为空", ShadowToast.getTextOfLatestToast());
        // The server still holds the old nick, so neither refused save reached it.
        assertTrue(userOnServer().contains("\"nick\":\"小雨\""));
    }

    @Test
    public void chosenProvinceAndCityShowAndAreSaved() throws Exception {
        // The place entry only starts the chooser in edit mode; it passes the current province and
        // city as extras.
        tapEdit();
        profile.findViewById(R.id.user_location).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals("广东省", choose.intent.getStringExtra("province"));
        assertEquals("深圳市", choose.intent.getStringExtra("city"));
        XMgerLocationChooseActivity chooser = Robolectric.buildActivity(XMgerLocationChooseActivity.class, choose.intent).setup().get();
        ((WheelView) chooser.findViewById(R.id.person_city)).setCurrentItem(2);
        ((WheelView) chooser.findViewById(R.id.person_area)).setCurrentItem(1);
        // The chooser's confirm button uses the same id as the profile's edit button.
        chooser.findViewById(R.id.btn_ilight_scan).performClick();
        Intent picked = shadowOf(chooser).getResultIntent();
        // The chooser's result puts the province under "city" and the city under "area", and they
        // are read that way here.
        String province = picked.getStringExtra("city"), city = picked.getStringExtra("area");
        // Makes sure the wheels really moved the province, so the later checks compare a changed
        // place.
        assertNotEquals("广东省", province);

        shadowOf(profile).receiveResult(choose.intent, shadowOf(chooser).getResultCode(), picked);
        assertEquals(province + " " + city, text(R.id.user_location));
        tapEdit();
        String saved = userOnServer();
        // Province and city are saved side by side in this order, and Configs keeps the same
        // "province city" text that the screen shows.
        assertTrue(saved, saved.contains("\"province\":\"" + province + "\",\"city\":\"" + city + "\""));
        assertEquals(province + " " + city, Configs.getInstance().getLocation());
        // The first place picked back, nothing else changed, is saved too.
        tapEdit();
        // A result with code 8, not the chooser's own code, carrying the first place again is
        // still taken and saved.
        shadowOf(profile).receiveResult(choose.intent, 8, new Intent().putExtra("city", "广东省").putExtra("area", "深圳市"));
        tapEdit();
        assertTrue(userOnServer().contains("\"province\":\"广东省\",\"city\":\"深圳市\""));
    }

    @Test
    public void newAvatarFromTheGalleryIsCroppedUploadedAndShown() throws Exception {
        // Outside edit mode, tapping the avatar starts nothing.
        profile.findViewById(R.id.user_head_icon).performClick();
        assertEquals(null, shadowOf(profile).getNextStartedActivity());
        tapEdit();
        profile.findViewById(R.id.user_head_icon).performClick();
        ShadowActivity.IntentForResult uploadIntent = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(1001, uploadIntent.requestCode);
        XMgerClientImageUploadActivity upload = Robolectric.buildActivity(XMgerClientImageUploadActivity.class, uploadIntent.intent).setup().get();

        // Uploading before any image is picked leaves the upload screen open.
        upload.findViewById(R.id.btn_upload).performClick();
        assertFalse(upload.isFinishing());
        upload.findViewById(R.id.iv_head_icon).performClick();
        // The gallery (the phone's media provider, played by Robolectric) hands back a photo's row.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult gallery = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // Inserts a gallery row, reads the file path the media provider gave it, and writes a real
        // 640x480 image there, so the screen finds a file behind the row.
        ContentValues photo = new ContentValues();
        photo.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_1.jpg");
        photo.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri row = upload.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
        Cursor file = upload.getContentResolver().query(row, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
        file.moveToFirst();
        new File(file.getString(0)).getParentFile().mkdirs();
        assertTrue(XMgerImageUtil.saveBitmap(Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888), file.getString(0), true));
        file.close();
        // The pick result carries only the row's Uri; the screen turns it into the crop request
        // checked next.
        shadowOf(upload).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(row));
        ShadowActivity.IntentForResult crop = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(300, crop.intent.getIntExtra("outputX", 0));
        // The crop is asked for a 300 px output from the picked 640-wide file itself.
        assertEquals(640, BitmapFactory.decodeFile(crop.intent.getData().getPath()).getWidth());
        Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(0xFF3366CC);
        // The crop returns its 300x300 bitmap in the "data" extra, which the upload then sends.
        shadowOf(upload).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

        upload.findViewById(R.id.btn_upload).performClick();
        for (int i = 0; i < 100 && !upload.isFinishing(); i++) {
            StartApp.idle(100);
        }
        assertEquals(profile.getString(R.string.alert_success_upload), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
        // The image server's size-80 head path for user 10004 holds the uploaded image at its full
        // 300 px width.
        try (InputStream in = new URL("http://img.example:8080/head/20/head_10004_80.jpg").openStream()) {
            assertEquals(300, BitmapFactory.decodeStream(in).getWidth());
        }
        // An OK result with no data is enough for the profile to show the new 300 px avatar.
        shadowOf(profile).receiveResult(uploadIntent.intent, Activity.RESULT_OK, null);
        assertEquals(300, ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.user_head_icon)).getDrawable()).getBitmap().getWidth());

        // The camera closed without a photo: nothing to crop.
        Robolectric.setupContentProvider(XMgerWebViewActivityTest.MediaScanner.class, MediaStore.AUTHORITY);
        upload = Robolectric.buildActivity(XMgerClientImageUploadActivity.class, uploadIntent.intent).setup().get();
        upload.findViewById(R.id.iv_head_icon).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(upload).getNextStartedActivityForResult();
        // Camera is item 0 and uses request code 12; a cancelled result must not lead to a crop
        // with request code 13.
        assertEquals(12, camera.requestCode);
        shadowOf(upload).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        // Next in the list is an earlier screen, not a crop (13).
        assertNotEquals(13, shadowOf(upload).getNextStartedActivityForResult().requestCode);
    }
}
