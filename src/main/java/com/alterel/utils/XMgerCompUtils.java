/*
 * Builds alert dialogs, list dialogs filled from string and string-array resources, and a
 * configured WebView taken from a pull-to-refresh container. It extends the colour helpers, so
 * those statics are reachable through this class too. The WebView setup turns on JavaScript and
 * DOM storage and picks the cache mode from connectivity. With canScroll it adds zoom and overview
 * layout. Every call installs a credential-carrying client and a JS bridge and uses a software
 * layer.
 */
package com.alterel.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.alterel.network.XMgerNetworkManager;
import com.alterel.web.XMgerWebInterceptor;
import com.alterel.web.XMgerWebJsInterface;
import com.alterel.widget.XMgerAlertDialog;
import com.alterel.widget.XMgerListDialog;
import com.alterel.widget.pulltorefresh.PullToRefreshWebView;

/**
 * 该Class功能如下：
 * 1> 生成对应的网络连接用WebView
 * 2> 生成通用排序List对话框 根据不同的需求，生成不同的对话框
 * 3> 生成通用警告对话框
 */
public class XMgerCompUtils extends XMgerColorsUtils {

    /**
     * Delegates to the dialog's message-only constructor.
     */
    public static XMgerAlertDialog createCommonAlertDialog(Context context, String message) {
        return new XMgerAlertDialog(context, message);
    }

    /**
     * Passes a null title with the given dialog type.
     */
    public static XMgerAlertDialog createCommonAlertDialog(Context context, String message, int type) {
        return new XMgerAlertDialog(context, null, message, type);
    }

    /**
     * Title and message with dialog type 0.
     */
    public static XMgerAlertDialog createCommonAlertDialog(Context context,
                                                           String title, String message) {
        return new XMgerAlertDialog(context, title, message, 0);
    }

    /**
     * Both resource ids must exist, since the title string and the entry array are looked up
     * before the dialog is built.
     */
    public static XMgerListDialog createCommonListDialog(Context context,
                                                         int titleResId, int entriesResId) {
        return new XMgerListDialog(context, context.getResources().getString(
                titleResId), context.getResources().getStringArray(
                entriesResId));
    }

    /**
     * Same resources, but the dialog hides its buttons and its list allows no selection.
     */
    public static XMgerListDialog createNoButtonListDialog(Context context,
                                                           int titleResId, int entriesResId) {
        return new XMgerListDialog(context, context.getResources().getString(
                titleResId), context.getResources().getStringArray(
                entriesResId), XMgerListDialog.DIALOG_HIDE_BUTTON, ListView.CHOICE_MODE_NONE);
    }

    /**
     * Uses the caller's adapter for the rows in place of a string array, with buttons hidden.
     */
    public static XMgerListDialog createNoButtonListDialog(Context context,
                                                           int titleResId, BaseAdapter adapter) {
        return new XMgerListDialog(context, context.getResources().getString(
                titleResId), adapter, XMgerListDialog.DIALOG_HIDE_BUTTON);
    }

    /**
     * List from resources in single-choice mode.
     */
    public static XMgerListDialog createSingleChoiceListDialog(Context context,
                                                               int titleResId, int entriesResId) {
        return new XMgerListDialog(context, context.getResources().getString(
                titleResId), context.getResources().getStringArray(
                entriesResId), ListView.CHOICE_MODE_SINGLE);
    }

    /**
     * Delegates with an empty username and password and canScroll false.
     */
    public static WebView createWebView(Activity context,
                                        PullToRefreshWebView pullRefreshWebView,
                                        boolean createNewActivity) {
        return createWebView(context, pullRefreshWebView, "", "", false);
    }

    /**
     * Configures and returns the WebView owned by pullRefreshWebView, so it changes that view
     * itself. The cache mode is LOAD_DEFAULT when the network manager reports a connection and
     * LOAD_CACHE_ELSE_NETWORK otherwise, so offline pages come from cache where possible.
     */
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    public static WebView createWebView(Activity context,
                                        PullToRefreshWebView pullRefreshWebView, String username,
                                        String password, boolean canScroll) {

        //获取到 WebVIew
        WebView webView = pullRefreshWebView.getRefreshableView();
        //获取到配置内容
        WebSettings webViewSettings = webView.getSettings();
        //可以执行JavaScript文件
        webViewSettings.setJavaScriptEnabled(true);

        //不使用宽视口
        webViewSettings.setUseWideViewPort(false);
        //设置WV支持多窗口显示
        webViewSettings.supportMultipleWindows();
        //开启DOM storage 功能
        webViewSettings.setDomStorageEnabled(true);

        //判断 如果网络未连接，就设置为LOAD_CACHE_ELSE_NETWORK
        if (XMgerNetworkManager.getNetworkManager(context)
                .isNetworkConnected()) {
            //LOAD_DEFAULT
            /** Default cache usage mode. 连接有网的情况，会
             * 根据 http 中 headers 的 cache-control 部分来决定缓存规则
             */
            webViewSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            //没有网络的情况下 LOAD_CACHE_ELSE_NETWORK
            /**
             * Use cache if available, load from network if not.
             * 使用缓存，如果没有缓存，则读取网络数据
             */
            webViewSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        // Lets page scripts open windows without a user gesture.
        webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        int currentSDKVersion = android.os.Build.VERSION.SDK_INT;

        // On KITKAT (API 19) and later images load with the page; below it, automatic image
        // loading is turned off.
        if (currentSDKVersion >= android.os.Build.VERSION_CODES.KITKAT) {
            //对于Android 4.4以上系统，将下面这个函数参数改成TRUE
            webViewSettings.setLoadsImagesAutomatically(true);
        } else {
            webViewSettings.setLoadsImagesAutomatically(false);
        }
        webViewSettings.setNeedInitialFocus(true);


        //可滚动时，设置可缩放
        if (canScroll) {
            // This block runs after setUseWideViewPort(false) above, so with canScroll the wide
            // viewport ends up on; moving it earlier would let the earlier call win.
            webView.setVerticalScrollbarOverlay(true);
            webViewSettings.setUseWideViewPort(true);
            webViewSettings.setLoadWithOverviewMode(true);
            //设置内置的缩放控制
            //BUILT_IN_ZOOM_CONTROLS(bool)-- 设置WebView是否使用内置的缩放机制，
            //如果设置为false，那么缩放机制将不起作用；
            //如果设置为true，则使用内置缩放机制。
            webViewSettings.setBuiltInZoomControls(true);
            //设置是否支持缩放。
            webViewSettings.setSupportZoom(true);
            //WebView收束单列布局
            webViewSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webViewSettings.setLoadWithOverviewMode(true);
        }

        //设置WebViewClient
        webView.setWebViewClient(new XMgerWebInterceptor(context, username, password));
        //JS接口名为YDJSInterface
        webView.addJavascriptInterface(new XMgerWebJsInterface(context), "YDJSInterface");

        //SDK 11以后使用软件渲染层
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // From HONEYCOMB (API 11) on, this view is drawn in software rather than with hardware
            // acceleration.
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // The caller receives the same instance it could get from
        // pullRefreshWebView.getRefreshableView(), now configured.
        return webView;
    }
}
