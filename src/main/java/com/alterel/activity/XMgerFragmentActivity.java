/*
 * Base fragment activity that runs a fixed creation sequence and builds a shared navigation bar.
 * onCreate registers the activity with the application object and binds annotated views. It then
 * calls four hooks in order: loadData, initComponent, initComponentData and initComponentListener,
 * which subclasses override. Back and right buttons are created lazily as TextViews inside a
 * RelativeLayout, and their clicks route to overridable handlers. Swipe-to-finish layouts and the
 * back key both finish the activity; the back paths add a slide-right exit animation, and
 * onDestroy cancels any toast through the application object.
 */
package com.alterel.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renlerix.app.R;
import com.alterel.utils.XMgerColorsUtils;
import com.alterel.widget.XMgerSildingFinishLayout_LinearLayout;
import com.lidroid.xutils.ViewUtils;
import com.normetor.juheapi.demo.MyApplication;

public class XMgerFragmentActivity extends FragmentActivity {
    /**
     * Each button stays null until its show method first runs; the null check there keeps a second
     * call from adding a duplicate view.
     */
    protected TextView btnBack;
    protected TextView btnRight;

    /**
     * Set in onCreate by casting getApplication(), so the application class must be MyApplication
     * or creation fails with a ClassCastException; onDestroy also reads it.
     */
    protected MyApplication xContext;

    @SuppressLint("InlinedApi")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void setImersiveExpersive(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        xContext = (MyApplication) getApplication();
        xContext.putActivity(this);
        // ViewUtils.inject binds @ViewInject fields and @OnClick methods to views in the current
        // content view, so a subclass must call setContentView before this onCreate runs.
        ViewUtils.inject(this);
        // loadData and initComponentData both receive the launching intent; with this order,
        // component setup sees loaded data, and listeners attach only after views and data are
        // ready.
        loadData(getIntent());
        initComponent();
        initComponentData(getIntent());
        initComponentListener();
    }

    /**
     * 从UI组件上读取数据
     */
    protected void loadData(Intent intent) {

    }

    /**
     * 初始化组件
     */
    protected void initComponent() {

    }

    /**
     * 初始化组装数据
     */
    protected void initComponentData(Intent intent) {

    }

    /**
     * 初始化组件事件
     */
    protected void initComponentListener() {

    }

    /**
     * Caches the nav_layout lookup and is filled on the first getNavContainer call.
     */
    private RelativeLayout nav_layout;

    protected ViewGroup getNavContainer() {
        // Looked up only while still null; if the layout has no nav_layout, findViewById yields
        // null and each later call looks again.
        if (nav_layout == null) {
            nav_layout = (RelativeLayout) findViewById(R.id.nav_layout);
        }
        return nav_layout;
    }

    protected void setPageTitle(int resId) {
        // Assumes the layout holds tv_page_title; without it, title is null and setText throws.
        TextView title = (TextView) findViewById(R.id.tv_page_title);
        title.setText(resId);
    }

    /**
     * 显示返回按钮
     * 
     * @param iconResId
     *            图标资源id
     * @param textResId
     *            文字资源id
     */
    protected void showBackButton(ViewGroup navContainer, int iconResId,
            int textResId) {
        // Only the first call builds the button; later calls ignore their arguments, even a
        // different container or icon.
        if (btnBack == null) {
            btnBack = new TextView(this);
            btnBack.setId(R.id.btn_back);
            btnBack.setBackgroundResource(R.drawable.nav_btn_selector);
            btnBack.setTextColor(getResources().getColor(R.color.common_white));
            LayoutParams lParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT);
            // A resource id of 0 or less means no icon here and no text below, since valid
            // resource ids are positive.
            if (iconResId > 0) {
                Drawable drawable = getResources()
                        .getDrawable(iconResId);
                // setCompoundDrawables draws nothing without bounds, so the drawable first gets
                // its intrinsic size.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight());
                btnBack.setCompoundDrawables(drawable, null, null, null);
            }
            if (textResId > 0) {
                // The gap from dip2px with 10 separates icon and text, and it is only set when
                // there is text.
                btnBack.setText(textResId);
                btnBack.setCompoundDrawablePadding(XMgerColorsUtils.dip2px(this,
                        10));
            }
            btnBack.setGravity(Gravity.CENTER_VERTICAL);
            btnBack.setPadding(
                    getResources().getDimensionPixelSize(
                            R.dimen.navigation_btn_padding),
                    0,
                    getResources().getDimensionPixelSize(
                            R.dimen.navigation_btn_padding), 0);
            // Pins the button to the left edge, vertically centred; these rules only take effect
            // when navContainer is a RelativeLayout.
            lParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lParams.addRule(RelativeLayout.CENTER_VERTICAL,
                    RelativeLayout.TRUE);
            btnBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onBackButtonClick();
                }
            });
            // Unlike the right button, the back button goes into the container passed in rather
            // than the cached nav layout.
            navContainer.addView(btnBack, lParams);
        }
    }

    /**
     * 返回按钮事件处理
     */
    protected void onBackButtonClick() {
        // An enter animation of 0 means none for the activity revealed underneath, while this one
        // slides out to the right, matching onBackPressed.
        finish();
        overridePendingTransition(0, R.anim.base_slide_right_out);
    }

    protected void showNavRightButton(Integer textResId, Integer iconResId) {
        // Follows the same create-once rule as the back button, but here null arguments, not
        // non-positive ids, leave out the text or icon.
        if (btnRight == null) {
            // Built with the application context rather than the activity, unlike btnBack.
            btnRight = new TextView(getApplicationContext());
            btnRight.setTextColor(getResources().getColor(R.color.common_white));
            btnRight.setId(R.id.btn_ilight_scan);
            btnRight.setBackgroundResource(R.drawable.nav_btn_selector);
            LayoutParams lParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT);
            btnRight.setGravity(Gravity.CENTER_VERTICAL);
            if (textResId != null) {
                btnRight.setText(textResId);
            }
            if (iconResId != null) {
                Drawable drawable = getResources()
                        .getDrawable(iconResId);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight());
                btnRight.setCompoundDrawables(drawable, null, null, null);
            }
            btnRight.setPadding(
                    getResources().getDimensionPixelSize(
                            R.dimen.navigation_btn_padding),
                    0,
                    getResources().getDimensionPixelSize(
                            R.dimen.navigation_btn_padding), 0);
            lParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lParams.addRule(RelativeLayout.CENTER_VERTICAL,
                    RelativeLayout.TRUE);
            btnRight.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onRightButtonClick(v);
                }
            });
            // Added to the cached nav container, so the layout must hold nav_layout.
            getNavContainer().addView(btnRight, lParams);
        }

    }

    /**
     * Does nothing by default; subclasses override it to react to the right button and receive the
     * clicked view.
     */
    protected void onRightButtonClick(View v) {

    }

    /**
     * 向左滑动结束Activity
     * 
     * @param sildingFinishLayoutId
     *            需要滑动的视图viewge
     * @param scrollViewId
     *            排除滑动的ScrollView
     */
    protected void setsildingFinish(int sildingFinishLayoutId,
            int scrollViewId) {
        // Both ids must name views of the expected types in the current layout; the ScrollView
        // becomes the touch view whose gestures drive the swipe.
        ScrollView mScrollView = (ScrollView) findViewById(scrollViewId);
        XMgerSildingFinishLayout_LinearLayout mSildingFinishLayout = (XMgerSildingFinishLayout_LinearLayout) findViewById(sildingFinishLayoutId);
        mSildingFinishLayout
                .setOnSildingFinishListener(new XMgerSildingFinishLayout_LinearLayout.OnSildingFinishListener() {

                    @Override
                    public void onSildingFinish() {
                        // A completed swipe finishes without the slide-right transition that the
                        // back paths use.
                        XMgerFragmentActivity.this.finish();
                    }
                });
        // 设置支持向左滑动的视图
        mSildingFinishLayout.setTouchView(mScrollView);
    }

    /**
     * 向左滑动结束Activity
     * 
     * @param sildingFinishLayoutId
     *            需要滑动的视图viewge
     */
    protected void setsildingFinish(int sildingFinishLayoutId) {
        // Works like the two-argument form, except the sliding layout itself serves as the touch
        // view.
        XMgerSildingFinishLayout_LinearLayout mSildingFinishLayout = (XMgerSildingFinishLayout_LinearLayout) findViewById(sildingFinishLayoutId);
        mSildingFinishLayout
                .setOnSildingFinishListener(new XMgerSildingFinishLayout_LinearLayout.OnSildingFinishListener() {

                    @Override
                    public void onSildingFinish() {
                        XMgerFragmentActivity.this.finish();
                    }
                });
        // 设置支持向左滑动的视图
        mSildingFinishLayout.setTouchView(mSildingFinishLayout);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super.onBackPressed, which finishes the activity by default, so the exit
        // slides right.
        overridePendingTransition(0, R.anim.base_slide_right_out);
    }

    protected void onDestroy() {
        // Cancels any pending toast through the application object before the normal teardown.
        xContext.toastCancel();
        super.onDestroy();
    }
}
