/*
 * Base fragment that ties the application object, toast helpers and a navigation bar to a fixed
 * startup order. onCreate stores the application once and calls loadDatas with the arguments.
 * onCreateView then runs initComponents, initComponentData, initCompListener and onShow, so
 * subclasses override these empty hooks rather than the lifecycle methods. Every helper reads the
 * shared view field: page titles and the nav container are looked up inside it. Nav buttons are
 * built lazily, once each. Their clicks go to onRightButtonClick or to the sliding menu of the
 * host activity.
 */
package com.alterel.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlerix.app.R;
import com.alterel.utils.XMgerColorsUtils;
import com.alterel.widget.menu.slidingmenu.SlidingMenu;
import com.alterel.widget.menu.slidingmenu.app.SlidingMenuFragmentActivity;
import com.lidroid.xutils.ViewUtils;
import com.normetor.juheapi.demo.MyApplication;

public class XMgerBaseFragment extends Fragment {

    /**
     * Root layout of the page. Nothing in this class inflates it, so a subclass must assign it
     * before super.onCreateView runs.
     */
    protected View view;

	protected TextView btnBack;// 返回按钮
	protected TextView btnRight;// 功能按钮
	
    protected MyApplication xContext;
	
	/**
	 * One toast is shared by every toastShow call; its duration is fixed when it is first made.
	 */
	protected Toast mToast =null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// loadDatas runs only while xContext is still unset, which means once per instance.
    	if(xContext == null){
    		xContext = (MyApplication)getActivity().getApplication();
    		loadDatas(getArguments());
    	}
	}
	
    @SuppressLint("InlinedApi")
    public void setImersiveExpersive(Activity activity) {
		// The translucent status and navigation flags need API 19 (KitKat); on older versions this
		// method does nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = activity.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
	}
	
	public void toastShow(int msgResId) {
		toastShow(msgResId, Toast.LENGTH_SHORT);
	}

	public void toastShow(String msg) {
		toastShow(msg, Toast.LENGTH_SHORT);
	}
	
	/**
	 * Toast统一显示
	 */
	public void toastShow(String msg, int duration) {
		// Reuses the existing toast and only swaps its text, so toastShow("a", LENGTH_LONG)
		// followed by toastShow("b") shows b with the long duration kept.
		if (mToast == null) {
			mToast = Toast.makeText(xContext, msg, duration);
		} else {
			mToast.setText(msg);
		}
		mToast.show();
	}

	/**
	 * Toast统一显示
	 */
	public void toastShow(int msgResId, int duration) {
		toastShow(getString(msgResId), duration);
	}

	/**
	 * Drops the cancelled toast so the next toastShow builds a fresh one with its own duration.
	 */
	public void toastCancel() {
		if (mToast != null) {
			mToast.cancel();
			mToast = null;
		}
	}
	
	/**
	 * 统一取消Toast
	 */
	public void ToastCancel() {
		// Cancels through the application object, not through the mToast field of this fragment.
		xContext.toastCancel();
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	// Injection targets whatever the view field holds, and that same field is returned. If no
    	// subclass has set it, the fragment has no UI.
    	ViewUtils.inject(this, view);
    	// Covers the case where onCreate did not set xContext; loadDatas is not called here.
    	if(xContext == null){
    		xContext = (MyApplication)getActivity().getApplication();
    	}
    	// Order matters: components are found first, then filled from the arguments, then given
    	// listeners, then onShow runs.
    	initComponents();
    	initComponentData(getArguments());
    	initCompListener();
    	onShow();
    	return view;
    }

	/**
	 * 设置fragment 中的页面标题
	 * @param titleResId
	 */
	protected void setPageTitle(int titleResId) {
		((TextView)view.findViewById(R.id.tv_page_title)).setText(titleResId);
	}
	
    protected void setPageTitle(String title){
    	((TextView)view.findViewById(R.id.tv_page_title)).setText(title);
    }

    /**
     * 获取导航栏容器
     * @return
     */
    private RelativeLayout nav_layout;
    /**
     * Looks up the nav bar once and caches it. view must contain a RelativeLayout with id
     * nav_layout.
     */
    protected ViewGroup getNavContainer(){
    	if(null == nav_layout){
    		nav_layout = (RelativeLayout)view.findViewById(R.id.nav_layout);
    	}
    	return nav_layout;
    }
    
    /**
     * 显示右侧按钮
     */
	protected void showNavRightButton(Integer textResId,
			Integer iconResId) {
		// Built only on the first call. Later calls do nothing, even with different text or icon
		// ids.
		if (btnRight == null) {
			btnRight = new TextView(getActivity());
			btnRight.setTextColor(getResources().getColor(R.color.common_white));
			btnRight.setId(R.id.btn_ilight_scan);
			btnRight.setBackgroundResource(R.drawable.nav_btn_selector);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			btnRight.setGravity(Gravity.CENTER_VERTICAL);
			if (textResId != null) {
				btnRight.setText(textResId);
			}
			if (iconResId != null) {
				Drawable img = getResources().getDrawable(iconResId);
				// setCompoundDrawables draws with the drawable's bounds, so they are first set to
				// its intrinsic size.
				img.setBounds(0, 0, img.getIntrinsicWidth(),
						img.getIntrinsicHeight());
				btnRight.setCompoundDrawables(img, null, null, null);
			}
			btnRight.setPadding(getResources().getDimensionPixelSize(R.dimen.navigation_btn_padding), 0, 
					getResources().getDimensionPixelSize(R.dimen.navigation_btn_padding), 0);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			
			btnRight.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onRightButtonClick(v);
				}
			});
			getNavContainer().addView(btnRight, params);
		}
	}
	
	/**
	 * 显示返回键（显示侧滑菜单）
	 */
	protected void showBackButton(ViewGroup container, Integer iconResId,Integer textresId,
			Context context) {
		// Same build-once rule as the right button, but the container is passed in instead of
		// coming from getNavContainer.
		if (btnBack == null) {
			btnBack = new TextView(context);
			btnBack.setId(R.id.btn_back);
			btnBack.setTextColor(getResources().getColor(R.color.common_white));
			btnBack.setBackgroundResource(R.drawable.nav_btn_selector);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			if (iconResId != null) {
				Drawable img = getResources().getDrawable(iconResId);
				img.setBounds(0, 0, img.getIntrinsicWidth(),
						img.getIntrinsicHeight());
				btnBack.setCompoundDrawables(img, null, null, null);
			}
			if(textresId != null){
				btnBack.setText(textresId);
				// The 10 dp gap between icon and text is added only when there is text.
				btnBack.setCompoundDrawablePadding(XMgerColorsUtils.dip2px(context, 10));
			}
			btnBack.setGravity(Gravity.CENTER_VERTICAL);
			btnBack.setPadding(getResources().getDimensionPixelSize(R.dimen.navigation_btn_padding), 0, 
					getResources().getDimensionPixelSize(R.dimen.navigation_btn_padding), 0);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switchToSlidingMenu();
				}
			});
			container.addView(btnBack, params);
		}
	}
	
	private SlidingMenu sm;
	
	/**
	 * fragment 与 侧滑切换
	 */
	protected void switchToSlidingMenu(){
		// The host activity must be a SlidingMenuFragmentActivity or this cast fails. The menu is
		// fetched again on every click.
		sm = ((SlidingMenuFragmentActivity) getActivity()).getSlidingMenu();
		// Passes true to toggle when the menu is showing and false when it is hidden.
		if(sm.isMenuShowing()){
			sm.toggle(true);
		}else{
			sm.toggle(false);
		}
	}
    
    /**
     * xMegr 自定义处理方法
     */
	public void onReceiver(int resultCode,Intent intent){
		
	}
    
    /**
     * 默认为每次切换时调用该方法
     */
    public void onShow(){}
    
    /**
     * 添加menu按钮
     * @param menu
     * @return
     */
    protected boolean onCreateOptionsMenu(Menu menu) {
    	return false;
    }
    
    /**
     * 从外部调用重新加载业务数据
     */
    public void reloadData(){}
    
    protected void onRightButtonClick(View v){}
    
    /**
	 * 初始化组件
	 */
	protected void initComponents(){}
	
	/**
	 * 加载业务数据
	 */
	protected void loadDatas(Bundle savedInstanceState) {}
	
	/**
	 * 页面组件赋值
	 */
	protected void initComponentData(Bundle savedInstanceState) {}
	
	/**
	 * 添加组件事件监听器，适配器
	 */
	protected void initCompListener(){}
}
