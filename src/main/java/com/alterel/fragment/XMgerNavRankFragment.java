/*
 * Shows a ranking list from the server in a pull-to-refresh list. loadData_rang checks the
 * network, adds the user id when someone is logged in and starts MyTask. MyTask POSTs to the URL,
 * parses the "tops" array into maps, and on the UI thread puts in a new adapter when rows came
 * back. initComponents sets the title, nav buttons, refresh listener and last-updated label.
 * initCompListener builds the popup menu that the right nav button opens, and its items rerun the
 * fetch.
 */
package com.alterel.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.renlerix.app.R;
import com.alterel.adapters.XMgerRankListViewAdapter;
import com.alterel.utils.NetworkUitls;
import com.alterel.widget.menu.XMgerListviewPopupMenu;
import com.alterel.widget.pulltorefresh.PullToRefreshBase;
import com.alterel.widget.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class XMgerNavRankFragment extends XMgerFragment {
	private PullToRefreshListView mPullToRefreshListView;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private XMgerListviewPopupMenu popMenu;
	private ListView mListView;
	private XMgerRankListViewAdapter adapter;
	/**
	 * The query string already fixes the kind and the top type, so extra parameters are appended
	 * with "&".
	 */
	private static final String PATH = "http://api.host.example:8080/sport/get_air_top?kind=country&top_type=all";

	private ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.xmger_nav_rank_fragment, container,false);
		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_listView);
		mListView = mPullToRefreshListView.getRefreshableView();
		// The first fetch starts here, before the superclass's onCreateView runs.
		loadData_rang();
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	private void loadData_rang() {
		// Without a network nothing is requested, and the list keeps its current rows.
		if (NetworkUitls.isNetworkAvailable(xContext)) {
			if(!xContext.isLogined()){
				new MyTask().execute(PATH);
			}else{
				// Logged-in users get their user_id appended to the query.
				new MyTask().execute(PATH + "&user_id=" + xContext.getUserInfo().getUserId());
			}
		}
	}

	@Override
	protected void initComponents() {
		super.initComponents();
		setPageTitle("排行榜");
		showNavRightButton(R.string.more, R.drawable.abc_ic_menu_moreoverflow_normal_holo_light_selector);
		showBackButton(getNavContainer(), R.drawable.slidingmenu_fragment, null, getActivity().getApplication());

		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							final PullToRefreshBase<ListView> refreshView) {
						// The fetch starts 2000 ms later, and onRefreshComplete runs right after
						// the task is started, so the indicator closes before the data arrives.
						refreshView.postDelayed(new Runnable() {
							@Override
							public void run() {
								loadData_rang();
								refreshView.onRefreshComplete();
							}
						}, 2000);
					}
				});

		// The label is set to the time initComponents runs.
		setLastUpdateTime();

	}

	@Override
	protected void initCompListener() {
		super.initCompListener();
		popMenu = new XMgerListviewPopupMenu(getActivity(), R.array.rang);
		popMenu.setOnMenuItemClickListener(new XMgerListviewPopupMenu.XMgerOnMenuItemClickListener(){
			
			@Override
			public void onMenuItemClick(View view, int position) {
				// Positions 0 to 2 each fetch the base URL without a user_id. Position 3 goes
				// through loadData_rang, which adds it for a logged-in user.
				switch (position) {
					case 0:
						if(NetworkUitls.isNetworkAvailable(xContext)){
							new MyTask().execute(PATH);
						}
						break;
					case 1:
						if(NetworkUitls.isNetworkAvailable(xContext)){
							new MyTask().execute(PATH);
						}
						break;
					case 2:
						if(NetworkUitls.isNetworkAvailable(xContext)){
							new MyTask().execute(PATH);
						}
						break;
					case 3:
						loadData_rang();
						break;
					default:
						break;
					}
			}
		});
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullToRefreshListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A zero time gives an empty label instead of a formatted one.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	@Override
	protected void onRightButtonClick(View v) {
		// The popup is anchored to the clicked nav button.
		popMenu.show(v);
		super.onRightButtonClick(v);
	}

	/**
	 * Fetches and parses the ranking off the UI thread. Every run fills its own new list, so the
	 * rows the adapter shows are not touched off the UI thread.
	 */
	class MyTask extends AsyncTask<String, Void, List<Map<String, Object>>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<Map<String, Object>> doInBackground(
				String... params) {
			ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			HttpUtils httpUtils = new HttpUtils();
			// Connection timeout of 5000 ms for the synchronous request.
			httpUtils.configTimeout(5000);
			try {
				// params[0] is the full URL. sendSync blocks, which is allowed here because
				// doInBackground runs off the UI thread.
				ResponseStream rs = httpUtils.sendSync(HttpRequest.HttpMethod.POST, params[0]);
				String str = rs.readString();
				if (str != null) {
					JSONObject jsonObject = new JSONObject(str);
					if (jsonObject.getInt("code") == 0) {
						// Rows are added only for code 0. Other codes, or an exception before this
						// point, return no rows, so the current list stays. An exception inside the
						// loop returns the rows added so far.
							if (jsonObject.getJSONArray("tops").length() > 0) {
								for (int i = 0; i < jsonObject.getJSONArray("tops").length(); i++) {
									Map<String, Object> map = new HashMap<String, Object>();
									// Each array element is re-parsed from its string form.
									// air_num goes through toString, so numeric and string values
									// are both stored as text, and address joins province and city
									// with no separator.
									JSONObject result = new JSONObject(jsonObject.getJSONArray("tops").get(i).toString());
									map.put("user_id", result.getString("user_id"));
									map.put("nick", result.getString("nick"));
									map.put("air_num", result.get("air_num").toString());
									map.put("address", result.getString("province") + result.getString("city"));
									map.put("rank", result.getString("rank"));
									list.add(map);
								}
						}
					} 
				} 
			} catch (Exception e) {
				// Failures are only logged at debug level, so the caller gets whatever rows were
				// collected.
				Log.d("XMgerNavRanFragment" , "Exception: " + e.toString());
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			super.onPostExecute(result);
			// An empty result keeps the current adapter. Otherwise a new adapter is created over
			// the run's own list each time.
			if (result.size() > 0) {
				adapter = new XMgerRankListViewAdapter(getActivity(), result);
				mListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}
	}

}
