/*
 * A base activity that the app's screens extend: onCreate registers the activity with the
 * application, runs the xUtils ViewUtils injection, and then calls four empty hooks in a fixed
 * order that subclasses override. Helpers make the status bar translucent and pad a view by its
 * height, wire a swipe-to-finish layout to finish the activity, and add back and right buttons to
 * the RelativeLayout with id nav_layout. The finish override cancels the application's toast and
 * removes this activity from the application before finishing. The back button and the system back
 * key both play the slide-right-out exit animation.
 */
package com.alterel.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renlerix.app.R;
import com.alterel.utils.XMgerColorsUtils;
import com.alterel.widget.XMgerSildingFinishLayout_LinearLayout;
import com.lidroid.xutils.ViewUtils;
import com.normetor.juheapi.demo.MyApplication;

@SuppressLint("InlinedApi")
public class XMgerBaseActivity extends Activity {
	/**
	 * Cache for the navigation container, filled on first use by getNavContainer.
	 */
	private RelativeLayout nav_layout;
	/**
	 * Set in onCreate and used again by finish.
	 */
	protected MyApplication xContext;
	/**
	 * 导航栏右侧按钮
	 */
	protected TextView btnRight;

	/**
	 * 导航栏左侧按钮（返回）
	 */
	protected TextView btnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the manifest's application class to be MyApplication, otherwise this
		// throws ClassCastException.
		xContext = (MyApplication) getApplication();
		xContext.putActivity(this);
		// Injection runs before the hooks, so the fields it fills are ready inside them.
		ViewUtils.inject(this);
		Intent intent = getIntent();
		/* 加载数据，必须首先执行以解决在loadData函数中对UI数据的改变，影响到initComponentData对UI显示的影响 */
		loadData(intent);
		/* 初始化页面控件 */
		initComponent();
		/* 初始化页面数据信息 */
		initComponentData(intent);
		/* 初始化页面监听器 */
		initComponentListener();

		/* 虚拟键盘 */
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	/**
	 * 设置沉浸效果
	 * 
	 * @param pActivity
	 * 
	 */
	public void setImersiveExpersive(Activity pActivity) {

		// KITKAT is API 19; on older devices the window is left unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = pActivity.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);// 设置透明状态栏
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);// 设置透明导航栏
		}
	}

	/**
	 * 设置沉浸式布局
	 * 
	 * @param pView
	 */
	@SuppressLint("InlinedApi")
	public void setImmerseLayout(View pView) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// The padding below replaces all existing padding: for a 72px status bar the view gets
			// top 72 and left, right and bottom 0.
			int statusBarHeight = getStatusBarHeight(this.getBaseContext());
			// 设置Padding，这里相当于重置状态栏的色块，高度变版为上状态栏位的高度
			pView.setPadding(0, statusBarHeight, 0, 0);
		}
	}

	/**
	 * 获取状态栏的高度
	 * 
	 * @param context
	 * @return
	 */
	public static int getStatusBarHeight(Context context) {
		// Stays 0 when the system dimension cannot be found, so callers then add no padding.
		int result = 0;
		// getIdentifier returns 0 for an unknown name, which is why only a positive id is read.
		int resourceId = context.getResources().getIdentifier(
				"status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
	
	/**
	 * SildingFinishLayout_LinearLayout滑动返回效果 带ScrollView的使用此方法
	 * 
	 * @param pRootLayoutId
	 * @param pScrollViewLayoutId
	 */
	protected void setsildingFinish(int pRootLayoutId, int pScrollViewLayoutId) {
		// Both ids must exist in the current content view, so call this after setContentView, for
		// example from initComponent.
		final ScrollView mScrollView = (ScrollView) findViewById(pScrollViewLayoutId);
		XMgerSildingFinishLayout_LinearLayout mSildingFinishLayout = (XMgerSildingFinishLayout_LinearLayout) findViewById(pRootLayoutId);
		mSildingFinishLayout.setOnSildingFinishListener(new XMgerSildingFinishLayout_LinearLayout.OnSildingFinishListener() {
			@Override
			public void onSildingFinish() {
				// 结束Activity
				finish();
			}
		});
		// 响应区域为mScrollView
		mSildingFinishLayout.setTouchView(mScrollView);
	}
		
	/**
	 * SildingFinishLayout滑动返回效果
	 * 
	 * @param pRootLayoutId
	 */
	protected void setsildingFinish(int pRootLayoutId) {
		XMgerSildingFinishLayout_LinearLayout mSildingFinishLayout = (XMgerSildingFinishLayout_LinearLayout) findViewById(pRootLayoutId);
		mSildingFinishLayout.setOnSildingFinishListener(new XMgerSildingFinishLayout_LinearLayout.OnSildingFinishListener() {
			@Override
			public void onSildingFinish() {
				// 结束Activity
				finish();
			}
		});
		// The root layout itself is the touch area, so a swipe anywhere on it can finish the
		// activity.
		mSildingFinishLayout.setTouchView(mSildingFinishLayout);
	}	

	/**
	 * 添加返回按钮
	 * 
	 * @param navContainer
	 * @param drawableId
	 * @param textId
	 */
	protected void showBackButton(ViewGroup navContainer, Integer drawableId,
			Integer textId) {
		// Later calls do nothing, so the drawable and text from the first call stay.
		if (btnBack == null) {

			btnBack = new TextView(this);
			btnBack.setId(R.id.btn_back);
			btnBack.setTextColor(getResources()
					.getColor(R.color.common_white));
			btnBack.setBackgroundResource(R.drawable.nav_btn_selector);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT
					);
			// setCompoundDrawables draws with the drawable's own bounds, and without setBounds the
			// icon would not show.
			if (drawableId != null) {
				Drawable drawable = getResources().getDrawable(drawableId);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
				btnBack.setCompoundDrawables(drawable, null, null, null);
			}
			if (textId != null) {
				btnBack.setText(textId);
				// The 10dp gap between icon and text is set only when text is given.
				btnBack.setCompoundDrawablePadding(XMgerColorsUtils.dip2px(this, 10.0F));
			}

			btnBack.setGravity(Gravity.CENTER_VERTICAL);
			btnBack.setPadding(getResources().getDimensionPixelSize(
					R.dimen.navigation_btn_padding), 0, getResources()
					.getDimensionPixelSize(R.dimen.navigation_btn_padding), 0);
			// These rules take effect when navContainer is a RelativeLayout: the button is pinned
			// left and centered vertically.
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			btnBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Goes through the overridable hook, so subclasses can replace the default
					// finish.
					onBackButtonClick();

				}
			});
			navContainer.addView(btnBack, lp);
		}
	}

	/**
	 * resId is the button text and drawable the left icon; either may be null. Unlike
	 * showBackButton, the button is always added to getNavContainer.
	 */
	protected void showNavRightButton(Integer resId, Integer drawable) {
		if (btnRight == null) {

			btnRight = new TextView(getApplicationContext());
			btnRight.setTextColor(getResources()
					.getColor(R.color.common_white));
			btnRight.setId(R.id.btn_ilight_scan);
			btnRight.setBackgroundResource(R.drawable.nav_btn_selector);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			btnRight.setGravity(Gravity.CENTER_VERTICAL);
			if(resId!= null){
				btnRight.setText(resId);
			}
			if(drawable!= null){
				Drawable drawable2 = getResources().getDrawable(drawable);
				drawable2.setBounds(0, 0, drawable2.getIntrinsicWidth(),
						drawable2.getIntrinsicHeight());
				btnRight.setCompoundDrawables(drawable2, null, null, null);
				
			}
			btnRight.setPadding(getResources().getDimensionPixelSize(
					R.dimen.navigation_btn_padding), 0, getResources()
					.getDimensionPixelSize(R.dimen.navigation_btn_padding), 0);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			btnRight.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					onRightButtonClick(arg0);

				}
			});
			// Requires a view with id nav_layout in the content view, otherwise getNavContainer
			// returns null.
			getNavContainer().addView(btnRight, lp);
		}
	}

	/**
	 * 点击右侧按钮时调用
	 */
	protected void onRightButtonClick(View view) {

	}

	/**
	 * 点击左侧按钮时调用
	 */
	protected void onBackButtonClick() {
		// Exit animation 0 for the incoming screen and a slide-right for this one, the same as
		// onBackPressed.
		finish();
		overridePendingTransition(0, R.anim.base_slide_right_out);
	}

	/**
	 * 获得导航栏容器
	 * 
	 * @return
	 */
	protected ViewGroup getNavContainer() {
		// A null result is not cached, so the lookup is retried on the next call.
		if (nav_layout == null) {
			nav_layout = (RelativeLayout) findViewById(R.id.nav_layout);
		}
		return nav_layout;
	}

	/**
	 * 设置页面标题
	 * 
	 * @param resId
	 */
	protected void setPageTitle(int resId) {
		((TextView) findViewById(R.id.tv_page_title)).setText(resId);
	}

	/**
	 * 设置页面标题
	 * 
	 * @param title
	 */
	protected void setPageTitle(String title) {
		((TextView) findViewById(R.id.tv_page_title)).setText(title);

	}

	/**
	 * First hook, called with the launch intent before any views are set up; it does nothing by
	 * default.
	 */
	protected void loadData(Intent pIntent) {

	}

	/**
	 * Second hook, for setting the content view and finding views; the swipe and button helpers
	 * need it to have run.
	 */
	protected void initComponent() {

	}

	/**
	 * Third hook, for filling views with data from the launch intent.
	 */
	protected void initComponentData(Intent pIntent) {

	}

	/**
	 * Last hook, for attaching listeners once views and data are in place.
	 */
	protected void initComponentListener() {

	}

	@SuppressWarnings("static-access")
	public void finish() {
		// Runs on every finish, including the back button and swipe paths, before the framework
		// finish.
		xContext.toastCancel();
		xContext.removeActiviy(this);
		super.finish();

	}

	public boolean onCreateOptionsMenu() {
		return false;

	}

	public void onBackPressed() {
		// The default back handling calls finish, so the override above also runs here.
		super.onBackPressed();

		this.overridePendingTransition(0, R.anim.base_slide_right_out);
	}
	



}
