/*
 * List fragment for the sliding menu. It shows the logged-in user's avatar and nickname above six
 * action rows and forwards row taps to the host activity. onCreate gets the application object and
 * registers a broadcast receiver on it. onCreateView inflates the header and fills it through
 * reloadDatas, and onActivityCreated sets the list adapter. The receiver calls reloadDatas again
 * on the login-finished code, and onDestroy unregisters it from the same application context. List
 * positions 0 to 5 follow the order of the label array.
 */
package com.alterel.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renlerix.app.R;
import com.alterel.constans.XMgerResultCode;
import com.alterel.activity.XMgerMainActivity;
import com.alterel.adapters.XMgerMenuActionAdapter;
import com.alterel.db.XMgerBusManager;
import com.alterel.widget.XMgerCircleImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.ResType;
import com.lidroid.xutils.view.annotation.ResInject;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.normetor.juheapi.demo.MyApplication;

public class XMgerMainActionMenuFragment extends ListFragment {

	private MyApplication xContext;
	
	@ResInject(id = R.string.menu_system_action, type = ResType.String)
	private String pageTitle;
	
	@ViewInject(R.id.user_head_icon_slidingMenu)
	private XMgerCircleImageView user_head_icon_slidingMenu;
	@ViewInject(R.id.tv_nick_name_slidingMenu)
	private TextView tv_nick_name_slidingMenu;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 // loadDatas runs only while xContext is unset. The receiver below needs xContext, so it
		 // is registered after this block.
		 if(xContext == null){
    		xContext = (MyApplication)getActivity().getApplication();
    		loadDatas(getArguments());
    	 }
		 // Registered on the application context for the action "com.renlerix.app". A broadcast with
		 // resultCode 3 refreshes the avatar and nickname.
		 IntentFilter iFilter = new IntentFilter();
		 iFilter.addAction("com.renlerix.app");
		 receiver = new XMgerBroadcasetReceiver();
		 xContext.registerReceiver(receiver, iFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so layout params on the root of xmger_slidingmenu_view are
		// not applied against a container.
		View view = inflater.inflate(R.layout.xmger_slidingmenu_view, null);
		// Fills the @ViewInject header fields; they are null until this line, so reloadDatas must
		// come after it.
		ViewUtils.inject(this, view);
		reloadDatas();
		user_head_icon_slidingMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				XMgerBusManager.onEditUserInfo(getActivity(), xContext, getString(R.string.app_ilight));
			}
		});
		return view;
	}

	private void reloadDatas() {
		// When not logged in, the header keeps what the layout shows. A null bitmap likewise
		// leaves the current avatar in place.
		if(xContext.isLogined()){
			Bitmap bitmap = xContext.getUserHeadIcon();
			if(bitmap != null){
				user_head_icon_slidingMenu.setImageBitmap(bitmap);
			}
			tv_nick_name_slidingMenu.setText(xContext.getUserInfo().getNickName());
		}
	}

	protected void loadDatas(Bundle savedInstanceState) {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		  // The three arrays are parallel and must keep the same length and order. Index i here is
		  // position i in onListItemClick.
		  int[] labels = new int[]{R.string.dl, R.string.yh, 
				  			   R.string.ew, R.string.ck, R.string.xt, R.string.tc};
		  int[] icons = new int[]{R.drawable.arrow_right, R.drawable.arrow_right, 
				  							R.drawable.arrow_right, R.drawable.arrow_right, R.drawable.arrow_right, R.drawable.arrow_right};
		  int [] actionBar_icons = new int[]{R.drawable.ic_menu_profile,
				  							R.drawable.ic_menu_message,
				  							R.drawable.abc_ic_menu_moreoverflow_normal_holo_light_1,
				  							R.drawable.ic_menu_home,
				  							R.drawable.ic_menu_settings,	
				  							R.drawable.ic_menu_logout};
		  
		  // Set here rather than in onCreateView, since ListFragment's list view exists only after
		  // the view is created.
		  XMgerMenuActionAdapter adapter = new XMgerMenuActionAdapter(getActivity(), labels, icons,actionBar_icons);
		  setListAdapter(adapter);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The cast requires the host to be XMgerMainActivity. Positions outside 0 to 5 do nothing.
		XMgerMainActivity xMgerMainActivity = ((XMgerMainActivity)getActivity());
		switch (position) {
		case 0:
			xMgerMainActivity.onLoginMenuClick();
			break;
		case 1:
			xMgerMainActivity.onSignUpMenuClick();
			break;
		case 2:
			xMgerMainActivity.onQRMenuClick();
			break;
		case 3:
			xMgerMainActivity.onLookupIlightsMenuClick();
			break;
		case 4:
			xMgerMainActivity.onSystemWifiSettingMenuClick();
			break;
		case 5:
			xMgerMainActivity.onLogoutMenuClick();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate on the same application context. Unregistering a
		// receiver that the context does not hold throws IllegalArgumentException.
		xContext.unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	/**
	 * Created in onCreate and kept so that onDestroy can unregister the same instance.
	 */
	private XMgerBroadcasetReceiver receiver;
	class XMgerBroadcasetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the login-finished code refreshes the header; a missing extra reads as 0.
			int resultCode = intent.getIntExtra("resultCode", 0);
			switch (resultCode) {
			case XMgerResultCode.FINISHED_LOGIN:
				reloadDatas();
				break;

			default:
				break;
			}
			// Runs for every code, so a sticky copy of this broadcast is not handed again to the
			// next receiver registered for it.
			context.removeStickyBroadcast(intent);
		}
	}
}
