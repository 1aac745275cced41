/*
 * Shows the user's own tab: the signed-in user's avatar, nickname and follow and fan counts, or a
 * sign-in prompt with a default avatar when nobody is logged in. Taps on its rows go to navigation
 * helpers, a firmware dialog or an app update check. onCreateView inflates the layout into the
 * inherited view field before calling the superclass, then applies fonts and wires
 * pull-to-refresh. A pull-down and onReceiver both run setRefreshComponents, which reapplies
 * fonts, reloads the profile and refetches the counts. The update callbacks share the response and
 * file fields, so an update must be found before its download can start.
 */
package com.alterel.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlerix.app.R;
import com.alterel.constans.XMgerConstants;
import com.alterel.db.XMgerBusManager;
import com.alterel.http.AsyncHttpClient;
import com.alterel.http.JsonHttpResponseHandler;
import com.alterel.http.RequestParams;
import com.alterel.widget.pulltorefresh.PullToRefreshBase;
import com.alterel.widget.pulltorefresh.PullToRefreshScrollView;
import com.lidroid.xutils.view.ResType;
import com.lidroid.xutils.view.annotation.ResInject;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class XMgerNavMyFragment extends XMgerFragment {

	/**
	 * Injected from a string resource and passed as the title of the sign-up screen.
	 */
	@ResInject(id = R.string.frag_nav_my, type = ResType.String)
	private String pageTitle;

	private RelativeLayout head_nav_my;

	private PullToRefreshScrollView mPullToRefreshScrollView;

	@ViewInject(R.id.tv_sign_in)
	private TextView tv_sign_in;

	@ViewInject(R.id.user_head_icon)
	private ImageView user_head_icon;

	@ViewInject(R.id.tv_nick_name)
	private TextView tv_nick_name;

	@ViewInject(R.id.tv_notification)
	private TextView tv_notification;

	@ViewInject(R.id.tv_fans)
	private TextView tv_fans;

	@ViewInject(R.id.tv_interest)
	private TextView tv_interest;

	@ViewInject(R.id.partake_talk)
	private RelativeLayout partake_talk;

	@ViewInject(R.id.my_topic_praise)
	private RelativeLayout my_topic_praise;

	@ViewInject(R.id.software_update)
	private RelativeLayout software_update;

	@ViewInject(R.id.version_update)
	private RelativeLayout version_update;

	@ViewInject(R.id.private_settings)
	private RelativeLayout private_settings;

	@ViewInject(R.id.focusMe)
	private RelativeLayout focusMe;

	@ViewInject(R.id.btn_partake_talk)
	private Button btn_partake_talk;

	@ViewInject(R.id.btn_my_topic_praise)
	private Button btn_my_topic_praise;

	@ViewInject(R.id.version_tv)
	private TextView version_tv;

	@ViewInject(R.id.wifi_update_btn)
	private Button wifi_update_btn;

	@ViewInject(R.id.hardware_update_btn)
	private Button hardware_update_btn;

	/**
	 * Created in onCreateView and reused for every update check, so showDialog only reconfigures
	 * and shows the same instance.
	 */
	private ProgressDialog progDialog;
	/**
	 * Set when a download starts and read when it ends, to install the downloaded package.
	 */
	private File file = null;
	/**
	 * Stored when the update check reports an update, and read by the download callbacks
	 * afterwards.
	 */
	private UpdateResponse response = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.xmger_nav_my, container, false);
		super.onCreateView(inflater, container, savedInstanceState);
		initCompFont();
		progDialog = new ProgressDialog(this.getActivity());
		head_nav_my = (RelativeLayout) view.findViewById(R.id.head_nav_my);
		mPullToRefreshScrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.pull_refresh_scrollView_my);
		// Only a pull down from the top starts a refresh.
		mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullToRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							final PullToRefreshBase<ScrollView> refreshView) {
						// The reload runs 2000 ms later on the view's handler. The profile part
						// finishes at once, but the count request is asynchronous, so the counts
						// can change after the indicator has closed.
						refreshView.postDelayed(new Runnable() {
							@Override
							public void run() {
								setRefreshComponents();
								refreshView.onRefreshComplete();

							}
						}, 2000);
					}
				});
		return view;
	}

	/**
	 * Reruns everything that depends on login state. It goes through onShow, so the superclass's
	 * onShow runs on each refresh as well.
	 */
	private void setRefreshComponents() {
		initCompFont();
		reloadDatas();
		onShow();
	}

	/**
	 * Applies the shared typeface to the five profile text views. It runs again on each refresh.
	 */
	private void initCompFont() {

		Typeface tf = XMgerConstants.getFontType(getActivity());
		tv_sign_in.setTypeface(tf);
		tv_nick_name.setTypeface(tf);
		tv_notification.setTypeface(tf);
		tv_fans.setTypeface(tf);
		tv_interest.setTypeface(tf);

	}

	@Override
	protected void initComponents() {
		reloadDatas();
		// Appends the version name in parentheses to the label's current text. A label "Update"
		// and version "1.2" give "Update  (当前版本号:1.2)".
		version_tv.setText(version_tv.getText().toString() + "  (当前版本号:"
				+ getVersionName() + ")");
		super.initComponents();
	}

	@Override
	public void onShow() {

		// The counts are requested before the superclass's onShow runs.
		initNotification();

		super.onShow();
	}

	/**
	 * 重新刷新数据
	 * 
	 */
	private void reloadDatas() {
		// Logged in: the avatar is replaced only when a bitmap is available, otherwise the current
		// image stays.
		if (xContext.isLogined()) {
			Bitmap icon = xContext.getUserHeadIcon();
			if (icon != null) {
				user_head_icon.setImageBitmap(icon);
			}
			tv_nick_name.setText(xContext.getUserInfo().getNickName());
			tv_sign_in.setVisibility(View.GONE);
		} else {
			tv_sign_in.setVisibility(View.VISIBLE);
			user_head_icon.setImageResource(R.drawable.mini_avatar);
			tv_nick_name.setText(getResources().getString(R.string.nobody));
		}
	}

	/**
	 * 初始化关注数、粉丝数
	 * 
	 */
	private void initNotification() {
		// When nobody is logged in no request is made, and the count labels keep their last text.
		if (xContext.isLogined()) {
			RequestParams params = new RequestParams();
			params.add("user_id", xContext.getUserInfo().getUserId());
			params.add("oper_type", "get_num");
			AsyncHttpClient client = new AsyncHttpClient();
			client.post("http://api.host.example:8080/sport/user_follow", params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					try {
						// Labels change only for code 0. Both counts are read before either label
						// is set, so a missing followed_num throws before any label changes. For
						// example, follow_num 3 and followed_num 5 give "关注 3 人" and "粉丝 5 人".
						if (response.getInt("code") == 0) {

							int followNum = response.getInt("follow_num");

							int followedNum = response.getInt("followed_num");

							tv_interest.setText("关注 " + followNum + " 人");
							tv_fans.setText("粉丝 " + followedNum + " 人");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseBody, Throwable e) {
					// Any transport or HTTP failure only shows the network-anomaly toast; the
					// labels stay as they were.
					xContext.toastShow(R.string.alert_network_anomaly);
				}

			});

		}
	}

	@OnClick({ R.id.tv_sign_in, R.id.user_head_icon, R.id.tv_fans,
			R.id.tv_interest, R.id.tv_notification, R.id.partake_talk,
			R.id.my_topic_praise, R.id.software_update, R.id.version_update,
			R.id.private_settings, R.id.focusMe })
	public void onCompClick(View view) {
		// Dispatches on the clicked view's id for the eleven ids in the annotation. The avatar and
		// the private-settings row both open the same user-info editor with the same title.
		switch (view.getId()) {
		case R.id.tv_sign_in:
			XMgerBusManager.onSignUp(getActivity(), xContext, pageTitle);
			break;
		case R.id.tv_notification:
			XMgerBusManager.onCheckNotification(getActivity(), xContext,
					getString(R.string.my_notification));
			break;
		case R.id.user_head_icon:
			XMgerBusManager.onEditUserInfo(getActivity(), xContext,
					getString(R.string.app_ilight));
			break;
		case R.id.tv_fans:
			XMgerBusManager.onCheckFans(getActivity(), xContext,
					getString(R.string.my_fans));
			break;
		case R.id.tv_interest:
			XMgerBusManager.onCheckInterest(getActivity(), xContext,
					getString(R.string.my_follows));
			break;
		case R.id.partake_talk:
			XMgerBusManager.onCheckPartakeTalk(getActivity(), xContext,
					getString(R.string.partake_talk));
			break;
		case R.id.my_topic_praise:
			XMgerBusManager.onCheckTopicPraise(getActivity(), xContext,
					getString(R.string.my_topic_praise));
			break;
		case R.id.software_update:
			setHarewareUpdate();
			break;
		case R.id.version_update:
			setVersionUpdate();
			break;
		case R.id.private_settings:
			setPrivarySettings();
			break;
		case R.id.focusMe:
			setFocusWe();
			break;
		default:
			break;
		}
	}

	@SuppressLint("ShowToast")
	private void setHarewareUpdate() {
		// Builds a titleless dialog. Its buttons are looked up inside the dialog, and these locals
		// hide the fields of the same names. Each button shows a toast and closes the dialog.
		final Dialog dialog = new Dialog(this.getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.ilight_hardware_update_dialog);

		final ProgressBar ilight_update_id_progressBar = (ProgressBar) dialog
				.findViewById(R.id.ilight_update_id_progressBar);
		Button wifi_update_btn = (Button) dialog
				.findViewById(R.id.wifi_update_btn);
		Button hardware_update_btn = (Button) dialog
				.findViewById(R.id.hardware_update_btn);

		wifi_update_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showToast(xContext, "wifi固件升级");
				dialog.dismiss();
			}
		});
		hardware_update_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showToast(xContext, "固件升级");
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	private void setFocusWe() {
	}

	private void setPrivarySettings() {
		XMgerBusManager.onEditUserInfo(getActivity(), xContext,
				getString(R.string.app_ilight));
	}

	private void setVersionUpdate() {
		// Configures the update agent. The update listener is registered before update() is
		// called, while the dialog-button and download listeners are registered after it.
		UmengUpdateAgent.setSlotId("54357");
		UmengUpdateAgent.forceUpdate(xContext);
		UmengUpdateAgent.setUpdateAutoPopup(true);
		UmengUpdateAgent.setRichNotification(true);
		UmengUpdateAgent.setUpdateUIStyle(0);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				// The spinner opens for every returned status. The Yes, No and Timeout branches
				// close it before they act.
				showDialog();
				switch (updateStatus) {
				case UpdateStatus.Yes: // has update
					dismissDialog();
					// Kept so that OnDownloadStart can pass it to startDownload and
					// downloadedFile.
					response = updateInfo;
					UmengUpdateAgent.showUpdateDialog(xContext, updateInfo);
					break;
				case UpdateStatus.No: // has no update
					dismissDialog();
					showToast(xContext, "已经是最新版本");
					break;
				case UpdateStatus.NoneWifi: // none wifi
					showToast(xContext, "请在wifi状态下更新");
					break;
				case UpdateStatus.Timeout: // time out
					dismissDialog();
					showToast(xContext, "网络连接超时");
					break;
				}
			}
		});

		UmengUpdateAgent.update(xContext);
		UmengUpdateAgent
				.setDialogListener(new UmengDialogButtonListener() {
					@Override
					public void onClick(int status) {
						// The dialog-button callback only reports the choice with a toast.
						switch (status) {
						case UpdateStatus.Update:
							showToast(xContext, "立即更新");
							break;
						case UpdateStatus.NotNow:
							showToast(xContext, "暂不更新");
							break;
						case UpdateStatus.Ignore:
							showToast(xContext, "忽略该版");
							break;
						}
					}
				});
		UmengUpdateAgent.setDownloadListener(new UmengDownloadListener() {

			@Override
			public void OnDownloadStart() {
				// Uses the response saved in the Yes branch. The target file is looked up right
				// after the download starts and kept in the field for OnDownloadEnd.
				UmengUpdateAgent.startDownload(getActivity(), response);
				showToast(xContext, "开始下载");
				file = UmengUpdateAgent.downloadedFile(getActivity(),
						response);

			}

			@Override
			public void OnDownloadUpdate(int progress) {
			}

			@Override
			public void OnDownloadEnd(int result, String fileName) {
				// 0 means failure and 1 means success, which installs the saved file. Any other
				// result does nothing.
				if (result == 0) {
					showToast(xContext, "下载失败");
				} else if (result == 1) {
					showToast(xContext, "下载成功");
					UmengUpdateAgent.startInstall(getActivity(), file);
				}
			}
		});
	}

	/**
	 * Sets the style, cancelability and message again on each call before showing the shared
	 * dialog.
	 */
	public void showDialog() {
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// 设置ProgressDialog 是否不确定
		progDialog.setIndeterminate(false);
		// 设置 对话框 是否可以被 cancel
		progDialog.setCancelable(true);
		// 设置对话框显示的消息；
		progDialog.setMessage("正在获取地址");
		// 显示对话框；
		progDialog.show();
	}

	/**
	 * 耗时操作完成后，关闭显示对话框；
	 */
	public void dismissDialog() {
		// Guards against a call before onCreateView has created the dialog.
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	/**
	 * Shows a short-duration toast for the given text.
	 */
	private void showToast(Context mContext, String content) {
		Toast toast = Toast.makeText(mContext, content, Toast.LENGTH_SHORT);
		toast.show();
	}

	@Override
	public void onReceiver(int resultCode, Intent data) {
		// Refreshes only when the shared context exists, then passes the result on to the
		// superclass.
		if (xContext != null)
			setRefreshComponents();
		super.onReceiver(resultCode, data);
	}

	private String getVersionName() {
		// Looks up this app's own package with flags 0. It returns versionName, or null if the
		// lookup throws NameNotFoundException.
		PackageManager packageManager = getActivity().getPackageManager();
		PackageInfo packInfo = null;
		String versionName = null;
		try {
			packInfo = packageManager.getPackageInfo(
					getActivity().getPackageName(), 0);
			// 获取package的versionName
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionName;
	}

}
