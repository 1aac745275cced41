/*
 * Application object that wires up startup and holds app-wide state. onCreate initializes the SDK,
 * installs the crash handler as the default uncaught handler, creates the activity registry and an
 * empty user, and hands its context to Configs. Other components then reuse its single toast,
 * build user-tagged URLs, and read or change login state through Configs. They also register
 * activities so that exitApp can finish them.
 */
package com.normetor.juheapi.demo;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.alterel.bean.XMgerUser;
import com.alterel.constans.Configs;
import com.alterel.utils.XMgerColorsUtils;
import com.normetor.sdk.android.JuheSDKInitializer;
import com.testin.agent.crash.CrashHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MyApplication extends Application {
    private Map<String, Activity> activitys;
    protected Toast mToast;
    private XMgerUser userInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        JuheSDKInitializer.initialize(this);
        // getInstance runs before the handler is replaced, so on first creation the crash handler
        // records the previously installed default handler to delegate to later.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance(this));

        activitys = new HashMap<String, Activity>();
        userInfo = new XMgerUser();

        Configs.getInstance().setContext(this);
        Configs.getInstance().getVersion();

    }

    public int getDeviceIconResource(int dt) {
        return 0;
    }

    public void toastShow(int msgId) {
        toastShow(msgId, Toast.LENGTH_SHORT);
    }

    public void toastShow(String msg) {
        toastShow(msg, Toast.LENGTH_SHORT);
    }

    /**
     * Reuses one Toast: a new message replaces the text of the pending one instead of stacking
     * another.
     */
    public void toastShow(String msg, int duration) {
        if (mToast == null) {
            mToast = Toast.makeText(this, msg, duration);
        } else {
            mToast.setText(msg);
        }
        mToast.show();
    }

    public void toastShow(int msgId, int duration) {
        toastShow(getString(msgId), duration);
    }

    /**
     * Nulling the field makes the next toastShow build a fresh Toast.
     */
    public void toastCancel() {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
    }

    public XMgerUser getUserInfo() {
        return userInfo;
    }

    /**
     * Picks ? when the URL has no query yet, else &; e.g. a/b becomes a/b?user_id=7 and a?x=1
     * becomes a?x=1&user_id=7.
     */
    public String appendUserId(String url) {
        String seperator = "&";
        if (url.indexOf("?") < 0) {
            seperator = "?";
        }
        url += seperator + "user_id=" + getUserInfo().getUserId();

        return url;
    }

    public boolean isLogined() {
        return Configs.getInstance().isLogin();
    }

    /**
     * Logging out also runs Configs.loginOut after storing the false status.
     */
    public void setLogined(boolean isLogined) {
        Configs.getInstance().setLoginStatus(isLogined);
        if (!isLogined) {
            Configs.getInstance().loginOut();
        }
    }

    public Bitmap getUserHeadIcon() {
        if (!XMgerColorsUtils.isEmptyString(userInfo.getHeadIconUri())) {

            return BitmapFactory.decodeFile(userInfo.getHeadIconUri());
        } else {
            return null;
        }
    }


    /**
     * Keyed by class name, so a second instance of the same activity class replaces the first.
     */
    public void putActivity(Activity activity) {
        activitys.put(activity.getClass().getName(), activity);
    }

    public Activity getActivity(Class<?> cls) {
        return activitys.get(cls.getName());
    }

    public Activity removeActiviy(Activity activity) {
        return activitys.remove(activity.getClass().getName());
    }

    public void exitApp() {

        if (!activitys.isEmpty()) {
            Iterator<Activity> iter = activitys.values().iterator();

            while (iter.hasNext()) {
                iter.next().finish();
            }
            activitys.clear();
        }
    }
}
