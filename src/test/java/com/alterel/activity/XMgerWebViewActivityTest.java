/*
 * Exercises XMgerWebViewActivity and its helpers under Robolectric. Screens are built from intents
 * carrying loadUrl and the other extras. Link taps go straight to the WebViewClient, results are
 * delivered through shadows, and the JS interface is called directly. The helpers web, tap,
 * forResult, open and page are shared by all tests. Two nested classes replace phone parts:
 * PostingWebView records postUrl calls, and MediaScanner answers the provider call made before the
 * camera starts. Uploads are checked against the upload service by MD5 address, and downloads
 * against the saved file.
 */
package com.alterel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alterel.constans.Configs;
import com.alterel.constans.XMgerConstants;
import com.alterel.constans.XMgerWebConfig;
import com.alterel.fileupload.XMgerImageFileUploaderCallback;
import com.alterel.fileupload.XMgerUmengFileUploadHandler;
import com.alterel.utils.MD5Helper;
import com.alterel.web.XMgerWebJsInterface;
import com.alterel.web.XMgerWebView;
import com.alterel.widget.pulltorefresh.PullToRefreshWebView;
import com.qiniu.domain.UpImageParams;
import com.renlerix.app.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The in-app browser: the shop link, pages opened from the community tab, link handling, uploads and downloads. */
@RunWith(RobolectricTestRunner.class)
public class XMgerWebViewActivityTest {
    /**
     * Base page; most links and expected addresses are built from it.
     */
    private static final String CIRCLE = "http://community.example:8080/nav/circle";

    @Before
    public void prepare() throws Exception {
        StartApp.preparePhone();
    }

    /**
     * Sets the login flag and user id 10003 directly; that id then shows up as the user_id
     * appended to links.
     */
    private static void logIn() {
        Configs.getInstance().setLoginStatus(true);
        Configs.getInstance().saveUserId(10003);
    }

    /**
     * The WebView sits inside the pull-to-refresh wrapper.
     */
    private static WebView web(Activity a) {
        return ((PullToRefreshWebView) a.findViewById(R.id.pull_refresh_webview)).getRefreshableView();
    }

    /** The user taps a link of the page, which the WebView hands to its client. */
    private static void tap(WebView w, String url) {
        // The client's return value is ignored; its effects are read from the shadows afterwards.
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url);
    }

    /** The screen opened for a result (Robolectric also lists it among the started ones). */
    private static Intent forResult(Activity a) {
        // Draining the plain started list keeps a later getNextStartedActivity or assertNull from
        // meeting this same screen.
        shadowOf(a).getNextStartedActivity();
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    private static XMgerWebViewActivity open(Intent intent) {
        XMgerWebViewActivity screen = Robolectric.buildActivity(XMgerWebViewActivity.class, intent).setup().get();
        // Gives history a first entry, so back and getUrl have the start page to return to.
        shadowOf(web(screen)).pushEntryToHistory(intent.getStringExtra("loadUrl"));
        return screen;
    }

    private static XMgerWebViewActivity page(String url) {
        return open(new Intent().putExtra("loadUrl", url).putExtra("pageTitle", "圈子"));
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_page_title)).getText().toString();
    }

    @Test
    public void shopLinkOpensTheShopPage() {
        Activity main = StartApp.launch();
        // Switches to the tab holding the shop link and idles so the tab's views are ready before
        // the tap.
        main.findViewById(R.id.radio1).performClick();
        StartApp.idle(300);
        main.findViewById(R.id.textView4_taobao1).performClick();
        XMgerWebViewActivity shop = open(shadowOf(main).getNextStartedActivity());
        assertEquals("宝贝", title(shop));
        assertEquals("http://h5.m.taobao.com/awp/core/detail.htm?spm=0.0.0.0.dT4f9y&id=521870864251",
                shadowOf(web(shop)).getLastLoadedUrl());
    }

    @Test
    public void browseFromTheCommunityTab() {
        logIn();
        Activity main = StartApp.launch();
        main.findViewById(R.id.radio3).performClick();
        StartApp.idle(300);
        // A link in the main screen's page opens a new screen for a result, with user_id=10003
        // appended to the address.
        tap(web(main), "http://community.example:8080/nav/topic?id=2");
        Intent next = forResult(main);
        assertEquals("http://community.example:8080/nav/topic?id=2&user_id=10003", next.getStringExtra("loadUrl"));
        XMgerWebViewActivity screen = open(next);
        WebView w = web(screen);

        // Share button: the system's share sheet with the page's address.
        ViewGroup nav = (ViewGroup) screen.findViewById(R.id.nav_layout);
        // The share button has no id, so every child of the nav bar without one is clicked.
        for (int i = 0; i < nav.getChildCount(); i++) {
            if (nav.getChildAt(i).getId() == View.NO_ID) nav.getChildAt(i).performClick();
        }
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .contains("http://community.example:8080/nav/topic?id=2&user_id=10003"));

        // Pull to refresh reloads after 2 s.
        com.alterel.fragment.XMgerNavRankFragmentTest.pull((PullToRefreshWebView) screen.findViewById(R.id.pull_refresh_webview));
        // No reload at 1.5 s but one by 2.2 s, so the reload waits about 2 s after the pull.
        StartApp.idle(1500);
        assertEquals(0, shadowOf(w).getReloadInvocations());
        StartApp.idle(700);
        assertEquals(1, shadowOf(w).getReloadInvocations());

        // A link loads in the same screen with the user id; back walks history, then leaves with 18.
        tap(w, "http://web-host.example:8080/nav/getUserInfo?follow_user_id=10002");
        assertEquals("http://web-host.example:8080/nav/getUserInfo?follow_user_id=10002&user_id=10003", shadowOf(w).getLastLoadedUrl());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // The tap only loads the address, so it is pushed to history by hand for back to have a
        // step to undo.
        shadowOf(w).pushEntryToHistory(shadowOf(w).getLastLoadedUrl());
        screen.findViewById(R.id.btn_back).performClick();
        assertEquals("http://community.example:8080/nav/topic?id=2&user_id=10003", w.getUrl());
        assertFalse(screen.isFinishing());
        // With no history left, back finishes the screen with result code 18.
        screen.findViewById(R.id.btn_back).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(18, shadowOf(screen).getResultCode());
    }

    @Test
    public void pageViewBackTwiceWalksHistoryBack() {
        // Each back() steps one page: /c to /b to /a.
        XMgerWebView w = new XMgerWebView(page(CIRCLE), null);
        for (String p : new String[] {"/a", "/b", "/c"}) {
            shadowOf(w).pushEntryToHistory(CIRCLE + p);
        }
        w.back();
        w.back();
        assertEquals(CIRCLE + "/a", w.getUrl());
    }

    @Test
    public void linkHandling() {
        logIn();
        XMgerWebViewActivity screen = page(CIRCLE);
        WebView w = web(screen);
        // Reply and edit pages open in a new screen; its result 18 reloads this one.
        for (String url : new String[] {CIRCLE + "/replyDiscussion?id=1", CIRCLE + "/editDiscussion?id=1"}) {
            tap(w, url);
            Intent next = forResult(screen);
            assertEquals(url + "&user_id=10003", next.getStringExtra("loadUrl"));
            shadowOf(screen).receiveResult(next, 18, null);
        }
        assertEquals(2, shadowOf(w).getReloadInvocations());
        // A personinfo local call turns args0 into follow_user_id on the getUserInfo page, opened
        // for a result with the user id added.
        tap(w, "http://community.example:8080/local_call?local_action=personinfo&args0=10002");
        assertEquals("http://web-host.example:8080/nav/getUserInfo?follow_user_id=10002&user_id=10003",
                forResult(screen).getStringExtra("loadUrl"));
        // The login local call starts the preview login screen as a plain start, not for a result.
        tap(w, "http://community.example:8080/local_call?local_action=login");
        assertEquals(XMgerPreviewLoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // A share link shares the page it is on, like the share button.
        tap(w, "http://community.example:8080/local_call?local_action=share");
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains(CIRCLE));
        // Neither start_run nor a call with no local_action starts a screen.
        for (String action : new String[] {"start_run", "&args0=7"}) {
            tap(w, "http://community.example:8080/local_call?local_action=" + action);
            assertNull(action, shadowOf(screen).getNextStartedActivity());
        }
        // None of the local_call taps loaded anything into this page.
        assertEquals(CIRCLE, shadowOf(w).getLastLoadedUrl());

        // Pages behind HTTP auth get the screen's user name and password; other hosts asking get none.
        XMgerWebViewActivity hub = open(new Intent().putExtra("loadUrl", "http://127.0.0.3/home.asp")
                .putExtra("username", "admin").putExtra("password", "admin").putExtra("showShareButton", false));
        final List<String> given = new ArrayList<>();
        HttpAuthHandler login = new HttpAuthHandler() {
            @Override
            public void proceed(String username, String password) {
                given.add(username + ":" + password);
            }

            @Override
            public void cancel() {
                given.add("cancel");
            }
        };
        // Only a request from the host of loadUrl gets the credentials; the other host is
        // cancelled, which gives the order admin:admin then cancel.
        shadowOf(web(hub)).getWebViewClient().onReceivedHttpAuthRequest(web(hub), login, "127.0.0.3", "iLight");
        shadowOf(web(hub)).getWebViewClient().onReceivedHttpAuthRequest(web(hub), login, "web.example", "iLight");
        assertEquals(Arrays.asList("admin:admin", "cancel"), given);
    }

    /** The phone's WebView, noting the pages it is asked to post. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Static, so it outlives a single test; postRequestPostsThePage clears it before use.
         */
        static final List<String> posted = new ArrayList<>();

        /**
         * Records the address and body instead of posting them.
         */
        @Implementation
        protected void postUrl(String url, byte[] postData) {
            posted.add(url + " " + new String(postData));
        }
    }

    @Test
    @Config(shadows = PostingWebView.class)
    public void postRequestPostsThePage() {
        PostingWebView.posted.clear();
        // With postRequest set, the screen posts postData to loadUrl: the body "id=2" arrives with
        // CIRCLE.
        open(new Intent().putExtra("loadUrl", CIRCLE).putExtra("postRequest", true).putExtra("postData", "id=2".getBytes()));
        assertEquals(Arrays.asList(CIRCLE + " id=2"), PostingWebView.posted);
    }

    @Test
    public void localCallParameters() {
        // local_action and args0 keep their own names.
        Map<String, String> p = XMgerWebConfig.getQueryParams("http://a/local_call?local_action=personinfo&args0=10002");
        assertEquals("personinfo", p.get("local_action"));
        assertEquals("10002", p.get("args0"));
        // An empty local_action stays "". The other parameters become args0, args1 in order, so
        // id=7 becomes args0=7, and only the first '=' splits a pair, which keeps title=a=b as
        // args1 "a=b".
        p = XMgerWebConfig.getQueryParams("http://a/local_call?local_action=&id=7&title=a=b");
        assertEquals("", p.get("local_action"));
        assertEquals("7", p.get("args0"));
        assertEquals("a=b", p.get("args1"));
    }

    /** The phone's media scanner, which Android asks before handing a file to the camera. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void uploadImageFromPage() throws Exception {
        logIn();
        // Registered under MediaStore.AUTHORITY so the screen's query reaches this provider.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        XMgerWebViewActivity screen = page(CIRCLE);
        WebView w = web(screen);
        ((XMgerWebJsInterface) shadowOf(w).getJavascriptInterface("YDJSInterface")).uploadFile("activity_feed_photo");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = forResult(screen);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera stores its photo where it was asked to.
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        FileOutputStream photo = new FileOutputStream(out.getPath());
        Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        photo.close();
        File tmp = new File(System.getProperty("java.io.tmpdir"));
        // A listing taken before the result, so the files the upload creates can be told apart.
        List<String> before = Arrays.asList(tmp.list());
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);

        List<String> calls = new ArrayList<>();
        // Up to 300 rounds of 20 ms (about 6 s). Main-looper tasks run one at a time, so each
        // javascript: load can be read before the next one replaces it. Repeats in a row are
        // dropped, and the loop ends once the last call holds Success.
        for (int i = 0; i < 300 && (calls.isEmpty() || !calls.get(calls.size() - 1).contains("Success")); i++) {
            Thread.sleep(20);
            while (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
                String url = shadowOf(w).getLastLoadedUrl();
                if (url.startsWith("javascript:") && (calls.isEmpty() || !calls.get(calls.size() - 1).equals(url))) calls.add(url);
            }
        }
        // Progress up to 100 %, then the photo id the server gave with the upload token.
        assertEquals("javascript:onFileUploadProgress(100)", calls.get(calls.size() - 2));
        assertTrue(calls.toString(), calls.get(calls.size() - 1).matches("javascript:onFileUploadSuccess\\(\"\\d+\"\\)"));
        // The upload service keeps the scaled photo under its hash.
        boolean kept = false;
        // New "ilight" files in the temp folder are the scaled copies. Each is fetched from the
        // upload service by the MD5 of its content and counts only if the service answers 200 with
        // the same bytes.
        for (File f : tmp.listFiles()) {
            if (f.getName().startsWith("ilight") && !before.contains(f.getName())) {
                HttpURLConnection c = (HttpURLConnection) new URL("http://api.upload-service.example:8080/" + MD5Helper.md5File(f.getPath())).openConnection();
                kept |= c.getResponseCode() == 200 && Arrays.equals(Files.readAllBytes(f.toPath()), c.getInputStream().readAllBytes());
                c.disconnect();
            }
        }
        assertTrue(kept);
    }

    @Test
    public void runningUploadKeepsItsPhotoId() throws Exception {
        logIn();
        Context app = RuntimeEnvironment.getApplication();
        String path = XMgerConstants.createTempImageFile(".jpg");
        FileOutputStream photo = new FileOutputStream(path);
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        photo.close();
        UpImageParams params = new UpImageParams();
        params.setSource("activity_feed_photo");
        final List<String> ids = new ArrayList<>();
        XMgerImageFileUploaderCallback done = new XMgerImageFileUploaderCallback() {
            public void onSuccess(JSONObject resp, String photoId) { ids.add(photoId); }
            public void onFailure(Exception ex, String photoId) { ids.add("failed " + ex); }
            public void onProcess(long current, long total, String photoId) { }
        };
        XMgerUmengFileUploadHandler upload = XMgerUmengFileUploadHandler.getInstance(app);
        // The first photo is accepted and starts sending.
        assertTrue(upload.doUploadImageTask(app, params, path, done));
        // A second photo while the first is sending is refused, after taking the next photo id.
        assertFalse(upload.doUploadImageTask(app, params, path, done));
        for (int i = 0; i < 50 && ids.isEmpty(); i++) StartApp.idle(100);
        assertTrue(upload.doUploadImageTask(app, params, path, done));
        for (int i = 0; i < 50 && ids.size() < 2; i++) StartApp.idle(100);
        // If the first id is n, the refused call took n+1 and the third got n+2, so the ids differ
        // by 2. A failure entry would make parseInt throw here.
        assertEquals(Integer.parseInt(ids.get(1)) - 2, Integer.parseInt(ids.get(0)));
    }

    @Test
    public void downloadFileFromPage() throws Exception {
        XMgerWebViewActivity screen = page(CIRCLE);
        XMgerWebJsInterface js = (XMgerWebJsInterface) shadowOf(web(screen)).getJavascriptInterface("YDJSInterface");
        String url = "http://firmware.example/iLight_1.3.0.apk";
        js.downloadFile(url);
        File saved = new File(Environment.getExternalStorageDirectory(), "iLight_1.3.0.apk");
        // Waits in 100 ms steps, up to 5 s, until at least 8192 bytes are on disk, then compares
        // the file with a fresh fetch.
        for (int i = 0; i < 50 && saved.length() < 8192; i++) {
            StartApp.idle(100);
        }
        InputStream in = new URL(url).openStream();
        assertTrue(Arrays.equals(in.readAllBytes(), Files.readAllBytes(saved.toPath())));
        in.close();
        // openWindow starts a new screen with the given address as loadUrl.
        js.openWindow("http://web.example:8080/myTopic");
        assertEquals("http://web.example:8080/myTopic", shadowOf(screen).getNextStartedActivity().getStringExtra("loadUrl"));
        // The same file again is refused with a toast because it already exists.
        js.downloadFile(url);
        assertEquals("文件已存在", ShadowToast.getTextOfLatestToast());
        js.downloadFile("");
        assertEquals("图片不存在", ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // A new file name, so the existing-file check cannot answer first and the removed storage
        // gives its own toast.
        js.downloadFile("http://firmware.example/RENLERIX.bin");
        assertEquals("SD卡不存在", ShadowToast.getTextOfLatestToast());
    }
}
