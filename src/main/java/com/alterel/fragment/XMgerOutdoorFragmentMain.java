/*
 * Builds the outdoor page: one outer pager page inside a pull-to-refresh view hosts a vertical
 * pager of three pages. Page 0 shows air quality with a cartoon figure. Page 1 holds a qimen board
 * with a direction pointer between two places. Page 2 shows pollutant readings and a recent-AQI
 * bar chart. Live weather from AMap arrives first and sets city_weather; the handler then starts
 * the almanac and qimen scraping tasks and the two JuheData air requests. The weather and JuheData
 * callbacks hand their results to updateToUIHandler as Messages, whose what code picks the views
 * to fill. The loading dialog is closed by delayed messages, not when requests finish.
 */
package com.alterel.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlerix.app.R;
import com.amap.api.location.AMapLocalWeatherForecast;
import com.amap.api.location.AMapLocalWeatherListener;
import com.amap.api.location.AMapLocalWeatherLive;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.LargeValueFormatter;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;
import com.alterel.activity.XMgerCityListActivity;
import com.alterel.activity.XMgerCitySeachActivity1;
import com.alterel.eitte.BitmapHelp;
import com.alterel.eitte.TestPinYin4j;
import com.alterel.eitte.TimeUtils;
import com.alterel.eitte.UmengShare;
import com.alterel.eitte.verticalViewPager.BasePagerAdapter;
import com.alterel.eitte.verticalViewPager.VerticalAdapter;
import com.alterel.eitte.verticalViewPager.VerticalViewPager;
import com.alterel.utils.CalculateDirection;
import com.alterel.utils.ChinaDate;
import com.alterel.utils.HttpUtils;
import com.alterel.utils.XMgerColorsUtils;
import com.alterel.utils.XMgerFontTypeManager;
import com.alterel.widget.AbstractSpinerAdapter;
import com.alterel.widget.MessageDialog;
import com.alterel.widget.MyMarkerView;
import com.alterel.widget.SpinerPopWindow;
import com.alterel.widget.XMgerLoadingDialog;
import com.alterel.widget.pulltorefresh.PullToRefreshBase;
import com.alterel.widget.pulltorefresh.extras.PullToRefreshViewPager;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.normetor.sdk.android.DataCallBack;
import com.normetor.sdk.android.JuheData;
import com.normetor.sdk.android.Parameters;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/*
 * 室外选项卡首页：天气、空气质量、奇门遁甲方向及近期AQI柱状图，采用垂直ViewPager布局
 */

@SuppressLint({ "SimpleDateFormat", "ValidFragment", "NewApi" })
public class XMgerOutdoorFragmentMain extends XMgerFragment implements Runnable {

	// REQUEST_CODE_0 holds 3 rather than 0, so all three request codes stay distinct in the switch
	// of onActivityResult.
	private static final int REQUEST_CODE_1 = 1;//输入城市名请求码
	private static final int REQUEST_CODE_2 = 2;//输入城市名请求码
	private static final int REQUEST_CODE_0 = 3;//城市列表请求码
	// what codes for updateToUIHandler. QIMENDUNJIAPAIPAN and SELECTCITYDATAS fall through into
	// the cases after them, so the order of the cases in the switch matters more than these
	// values.
	private static final int AIR_CITYAIR_DATA = 1;
	private static final int AIR_CURRENTPM_DATA = 0;
	private static final int AIR_RENEW = 2;
	private static final int WEAHTER_DETAIL = 3;
	private static final int WEATHER_SELECTED_CITY = 4;
	private static final int QIMENDUNJIAPAIPAN = 5;
	private static final int SELECTCITYDATAS = 6;
	private static final int DIALOGCANCEL = 7;
	private RelativeLayout downMore,downMore_1,location_cityName_icon;
	// These view fields are filled by the three initVerticalViewPager methods and by onCreateView;
	// they stay null until onCreateView has run init().
	private TextView qipao,weather_detail,location_cityName,nongli_date,textView_amapStart,textView_amapEnd
					,textView1_outdoor2,textView2_outdoor2,pm25_xianshizhi,pm10_xianshizhi,so2_xianshizhi,no2_xianshizhi,co_xianshizhi
					,o3_xianshizhi,textView2;
	private Button button1_outdoor,button_qimen,btn_shareWeather1;
	private TextView tv_1,tv_2,tv_3,tv_4,tv_5,tv_6,tv_7,tv_8,tv_oldAndChild,tv_tongfeng;
	private PullToRefreshViewPager mPullToRefreshViewPager;
	private TextView aqiIndiate_zhi, Spinner_nian, Spinner_yue,Spinner_ri, Spinner_shi,aqiIndiate_zhi1, aqiIndiate,aqiIndiate_1
								, publisherTime,textView5,textView6,textView_nongli_result;
	private ImageView weatherIcon,air_pic,xiaohuangren,iv5,iv6,iv7,iv8,iv9,iv10;
	private RelativeLayout weather_main_backgroud,relativeLayout_aqi;
	private BarChart days_chart_view_outdoor;
	private XMgerLoadingDialog dialog;
	// pagerViews feeds the outer horizontal pager and holds only the view that contains the
	// vertical pager. verticalViews1 holds the three vertical pages in the order they are built,
	// and setCurrentItem(1) and setCurrentItem(2) depend on that order.
	private List<View> pagerViews = new ArrayList<View>();
	private List<View> verticalViews1 = new ArrayList<View>();
	private LocationManagerProxy mLocationManagerProxy,mLocationManagerProxy2;
	// Stays null until a successful live-weather result reaches the handler; run() treats null
	// after 3 seconds as "no weather came".
	private AMapLocalWeatherLive aMapLocalWeatherLive;
	private BasePagerAdapter baseAdapter;
	// City name used by every air and weather request. It is set from live weather and from the
	// city list result, and the air requests are skipped while it is null.
	private String city_weather;
	private VerticalViewPager verticalPager1;
	// Shared by every sender: each one assigns a fresh Message here just before sending, so the
	// field only holds the most recent one.
	private Message msg;
	private VerticalAdapter vAdapter1;
	private BitmapUtils bitmapUtils;
	private BitmapDisplayConfig bitmapDisplayConfig;
	private MessageDialog messageDialog;
	// lat1/lng1 is the start point and lat2/lng2 the end point. All four are 0.0 until location or
	// a place search fills them, and every CalculateDirection call reads all four.
	private double lat1,lng1,lat2,lng2;
	private SpinerPopWindow mSpinerPopWindow;
	// Only cleared in onDestroy; QimenAsynTask builds its request from its own field of the same
	// name.
	private ArrayList<NameValuePair> pairsList = new ArrayList<NameValuePair>();//请求参数
	@SuppressLint("SimpleDateFormat") 
	private SimpleDateFormat sdf1 = new SimpleDateFormat("HH时mm分ss秒");
	private Calendar calendar = Calendar.getInstance();
	// year, month, day and hour are read once, when the fragment instance is created, and
	// refreshes reuse them. Calendar.MONTH counts from 0, so the +1 turns a raw 2 into 3.
	private int year = calendar.get(Calendar.YEAR);
	private int month = calendar.get(Calendar.MONTH) + 1;
	private int day = calendar.get(Calendar.DAY_OF_MONTH);
	private int hour = calendar.get(Calendar.HOUR_OF_DAY);
	//记录AQI值的集合
	private List<Integer> daysAQIValues = new ArrayList<Integer>();
	//记录空气质量的集合
	private List<String> daysQuilityValues = new ArrayList<String>();
	//记录日期的集合
	private List<String> daysDateValues = new ArrayList<String>();
	// Day-of-month labels for the chart's X axis, kept index-aligned with daysAQIValues,
	// daysDateValues and daysQuilityValues: the same index means the same day.
	private List<String> dayList = new ArrayList<String>();	
	// Option lists for the four time pickers on page 1, filled from string arrays in
	// initVerticalViewPager2.
	private List<String> YearList = new ArrayList<String>();
	private List<String> MonthList = new ArrayList<String>();
	private List<String> DayList = new ArrayList<String>();
	private List<String> HourList = new ArrayList<String>();
	// Only live weather is used; the forecast callback does nothing. A result with error code 0 is
	// passed to the handler as WEAHTER_DETAIL so that the views change on the handler's thread;
	// failures only show a toast.
	class AmapWeatherListener implements AMapLocalWeatherListener {

		@Override
		public void onWeatherForecaseSearched(
				AMapLocalWeatherForecast arg0) {
			}

		@Override
		public void onWeatherLiveSearched(AMapLocalWeatherLive aMapLocalWeatherLive) {
			// The null test comes first because the other branches call getAMapException on the
			// result.
			if (aMapLocalWeatherLive != null && aMapLocalWeatherLive.getAMapException().getErrorCode() == 0) {
				msg = null;
				msg = new Message();
				msg.what = WEAHTER_DETAIL;
				msg.obj = aMapLocalWeatherLive;
				updateToUIHandler.sendMessage(msg);
			} else if (aMapLocalWeatherLive == null) {
				toastShow("获取天气预报失败");
			} else {
				toastShow("获取天气预报失败:" + aMapLocalWeatherLive.getAMapException().getErrorMessage());
			}

		}
	}
	// Handler created when the fragment is constructed, so it is bound to that thread's Looper.
	// Weather, JuheData and timer callbacks route their view updates through here.
	@SuppressLint("HandlerLeak")
	private Handler updateToUIHandler = new Handler() {
		@Override
		@SuppressLint("ValidFragment")
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// msg.obj is the first element of the current-air result as JSON text. If a key is
				// missing the catch swallows the error, and the views already set before it keep
				// their new text.
				case AIR_CURRENTPM_DATA:
					try {
						JSONObject result = new JSONObject((String) msg.obj);
						pm25_xianshizhi.setText(" "+result.getString("PM2.5"));
						pm10_xianshizhi.setText(" "+result.getString("PM10"));
						so2_xianshizhi.setText(result.getString("SO2"));
						no2_xianshizhi.setText(result.getString("NO2"));
						co_xianshizhi.setText(result.getString("CO"));
						o3_xianshizhi.setText(result.getString("O3"));
						setAQIIcon(result.getString("quality"));
						showAQIAndQuality(result.getString("AQI"),result.getString("quality"));
						setAgeByAQI(result.getString("AQI"));
						initXiaohuangren(result.getString("quality"));
					} catch (Exception e) {
						
					}
					break;
				// The lastTwoWeeks object is appended to the four day lists, which are then turned
				// into bars. initBarChartView must have emptied those lists first, or the days
				// would be appended a second time.
				case AIR_CITYAIR_DATA: 
					JSONObject result;
					try {
						result = new JSONObject((String) msg.obj);
						JSONObject lastTwoWeeks = result.getJSONObject("lastTwoWeeks");
						analyseDaysData(lastTwoWeeks.toString());
						setBarChartDataByDays();		
					} catch (Exception e) {
						
					}					
					break;
				// Sent by setTimer; repeats the qimen task and the air and chart loading, but not
				// the almanac task.
				case AIR_RENEW:
					if (city_weather != null) {
						new QimenAsynTask().execute(String.valueOf(year),String.valueOf(month),String.valueOf(day),String.valueOf(hour));
						setJuheCurrentDatas(city_weather);
						setJuheRecentDatas(city_weather);
						initBarChartView();
					}
					break;
				// First-load path: fills the city, temperature, update time, icon and background,
				// then starts both scraping tasks and both air requests. initBarChartView runs
				// right after the requests are issued and clears the day lists before the async
				// recent-air reply appends to them.
				case WEAHTER_DETAIL:
					aMapLocalWeatherLive = (AMapLocalWeatherLive) msg.obj;
					city_weather = aMapLocalWeatherLive.getCity();
					location_cityName.setText(city_weather);
					weather_detail.setText(aMapLocalWeatherLive.getTemperature()+ "℃");
					setUpdateTime(aMapLocalWeatherLive.getReportTime());
					setWeatherIcon(aMapLocalWeatherLive.getWeather());
					setWeatherBackground(aMapLocalWeatherLive.getWeather());
					if (city_weather != null) {
						new yiJiAsyTask().execute();
						new QimenAsynTask().execute(String.valueOf(year),String.valueOf(month),String.valueOf(day),String.valueOf(hour));
						setJuheCurrentDatas(city_weather);
						setJuheRecentDatas(city_weather);
						initBarChartView();
					}
					break;
				// Sent 2.5 s after a qimen button tap. It falls through into SELECTCITYDATAS and
				// WEATHER_SELECTED_CITY, so the pointer is set again, the recent data reloaded and
				// the dialog cancelled again.
				case QIMENDUNJIAPAIPAN:
					setDirectionByJiaodu(CalculateDirection.GetDirection(lat1, lng1, lat2, lng2));
					dialog.cancel();
					// 无break，继续执行下一分支
				case SELECTCITYDATAS:
					// Reached both directly (after a refresh or a city change) and by
					// fall-through. It points the arrow, reloads the recent AQI and resets the
					// chart.
					setDirectionByJiaodu(CalculateDirection.GetDirection(lat1, lng1, lat2, lng2));
					setJuheRecentDatas(city_weather);
					initBarChartView();
					dialog.cancel();
					// 无break，继续执行下一分支
				case WEATHER_SELECTED_CITY:
						try {
							JSONObject result2 = new JSONObject((String) msg.obj);
							setUpdateTime(result2.getString("time"));
							JSONObject msg_weather = result2.getJSONObject("weather");
							weather_detail.setText(msg_weather.getString("temperature") + "℃");
							setWeatherIcon(msg_weather.getString("info"));
							setWeatherBackground(msg_weather.getString("info"));
						} catch (Exception e) {
						}
					break;
				// Sent 3 s after the first dialog show, and 2.5 s later by setTimer for names with
				// an administrative suffix.
				case DIALOGCANCEL:
					dialog.cancel();
					break;
				default:
					break;
			}
		}
	};
	//小黄人图片数组
	private int iconGreat[] = new int[] {R.drawable.great_1,
			R.drawable.great_2, R.drawable.great_3, R.drawable.great_4 };
	private int iconGood[] = new int[] { R.drawable.good_1, R.drawable.good_2,
			R.drawable.good_3, R.drawable.good_4 };
	private int iconNormal[] = new int[] { R.drawable.normal_1,
			R.drawable.normal_2, R.drawable.normal_3, R.drawable.normal_4 };
	private int iconBad[] = new int[] { R.drawable.bad_1, R.drawable.bad_2,
			R.drawable.bad_3, R.drawable.bad_4 };
	// Only the first initComponent call on this instance shows the dialog with its 3-second
	// auto-cancel; the flag is not reset when the view is rebuilt.
	boolean isFirst = true;
	private LinearLayout lin1_amapStart,lin2_amapEnd;
	int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
	private boolean isChanged = false;
	private LocationNetwork amapListener;
	private AMapLocation aMaplocation;
	private String startText, endText, swapText;
	private double lat_temp = 0.0, lng_temp = 0.0;
	// Order matters here. The dialog must exist before initComponent shows it, and init() must
	// create verticalPager1 before setRefresh attaches its listener. The city label is looked up
	// after its click listener is set, but the listener only reads it on click.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_main, container, false);
		dialog = new XMgerLoadingDialog(getActivity());
		ViewUtils.inject(getActivity());
		bitmapUtils = BitmapHelp.getBitmapUtils(getActivity().getApplicationContext());
		// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888. Together with the screen-size
		// cap, this keeps the background images small.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapDisplayConfig = new BitmapDisplayConfig();
		bitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		bitmapDisplayConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(getActivity()));
		super.onCreateView(inflater, container, savedInstanceState);
		initComponent();
		weather_main_backgroud = (RelativeLayout) view.findViewById(R.id.weather_main_backgroud);
		weatherIcon = (ImageView) view.findViewById(R.id.weatherIcon);
		weather_detail = (TextView) view.findViewById(R.id.weather_detail);
		location_cityName_icon = (RelativeLayout) view.findViewById(R.id.location_cityName_icon);
		// Opens the city list with the label's current text. The choice comes back to
		// onActivityResult under REQUEST_CODE_0.
		location_cityName_icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), XMgerCityListActivity.class);
				intent.putExtra("currentCity", location_cityName.getText().toString());
				startActivityForResult(intent, REQUEST_CODE_0);
				getActivity().overridePendingTransition(
						R.anim.base_slide_right_in, R.anim.base_slide_remain);
			}
		});
		location_cityName = (TextView) view.findViewById(R.id.location_cityName);
		btn_shareWeather1 = (Button) view.findViewById(R.id.btn_shareWeather);
		// Opens UmengShare with a fixed link and title; it does not depend on the weather shown.
		btn_shareWeather1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new UmengShare(getActivity(), "http://a.sm.cn/v2/details/info?q=ilight家居&ch=smweb&ua=android&vid=13&pkg=com.renlerix.app&bucket=",
						"鑫管家iLightAir");
			}
		});
		mPullToRefreshViewPager = (PullToRefreshViewPager) view.findViewById(R.id.pullToRefreshViewPager);
		init();
		setRefresh();
		return view;
	}

	// Pull-to-refresh only works while vertical page 0 is shown; selecting any other page sets the
	// mode to DISABLED. A refresh waits 2 s, then requests current air and the city's weather
	// again, restarts both scraping tasks, and queues SELECTCITYDATAS 0.5 s later for the pointer,
	// recent data and dialog.
	private void setRefresh() {
		// 设置下拉刷新
		mPullToRefreshViewPager.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// 添加PageChangeListener，并控制PullToRefreshViewPager是否可用
		VerticalViewPager.OnPageChangeListener pages = new VerticalViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						toastCancel();
						if (position == 0) {
							mPullToRefreshViewPager.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							// Each time page 0 is selected, a new OnRefreshListener replaces the
							// previous one.
							mPullToRefreshViewPager.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ViewPager>() {
										@Override
										public void onRefresh(		PullToRefreshBase<ViewPager> refreshView) {
											updateToUIHandler
													.postDelayed(
															new Runnable() {
																@Override
																public void run() {
																	setJuheCurrentDatas(city_weather);
																	setJuheSelectedCityCurrentedWeather(city_weather);
																		new yiJiAsyTask().execute();
																		new QimenAsynTask().execute(String.valueOf(year),String.valueOf(month),String.valueOf(day),String.valueOf(hour));
																		msg = null;
																		msg = Message.obtain();
																		msg.what = SELECTCITYDATAS;
																		updateToUIHandler.sendMessageDelayed(msg, 500);
																		// The refresh indicator is closed as soon as the
																		// requests are issued, not when their replies
																		// arrive.
																		refreshView.onRefreshComplete();
																}
															}, 2000);
										}
									});
						} else {
							mPullToRefreshViewPager.setMode(PullToRefreshBase.Mode.DISABLED);
						}
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				};
		verticalPager1.setOnPageChangeListener(pages);
		pages.onPageSelected(0);// 启动时停在第0页，同样挂上下拉刷新
	}

	/**
	 * @Description:根据空气质量显示不同的图标
	 * @Title: setAQIIcon
	 */
	private void setAQIIcon(String quality) {
		// Maps the six quality grades to the AQI icon, the window-ventilation advice and the
		// outdoor advice for the old and young on page 2. Any other string leaves all three views
		// unchanged.
		if (quality.equals("优")) {
			air_pic.setImageResource(R.drawable.aqi_icon_green);
			tv_tongfeng.setText("适宜开窗");
			tv_oldAndChild.setText("非常适宜");
		} else if (quality.equals("良")) {
			air_pic.setImageResource(R.drawable.aqi_icon_yellow);
			tv_tongfeng.setText("适宜开窗");
			tv_oldAndChild.setText("较为适宜");
		} else if (quality.equals("轻度污染")) {
			air_pic.setImageResource(R.drawable.aqi_icon_brown);
			tv_tongfeng.setText("不宜开窗");
			tv_oldAndChild.setText("较为适宜");
		} else if (quality.equals("中度污染")) {
			air_pic.setImageResource(R.drawable.aqi_icon_red);
			tv_tongfeng.setText("不宜开窗");
			tv_oldAndChild.setText("不太适宜");
		} else if (quality.equals("重度污染")) {
			air_pic.setImageResource(R.drawable.aqi_icon_purple);
			tv_tongfeng.setText("不宜开窗");
			tv_oldAndChild.setText("不适宜");
		} else if (quality.equals("严重污染")) {
			air_pic.setImageResource(R.drawable.aqi_icon_maroon);
			tv_tongfeng.setText("不宜开窗");
			tv_oldAndChild.setText("不适宜");
		}
	}

	private void initComponent() {
		// Sets up the live-weather request, a 3-second check that destroys the weather proxy if
		// nothing came (this fragment is the Runnable), and the setTimer check. LocationNetwork is
		// created here for stopLocation to remove.
		if (isFirst) {
			dialog.show();
			msg = Message.obtain();
			msg.what = DIALOGCANCEL;
			isFirst = false;
			updateToUIHandler.sendMessageDelayed(msg, 3000);
		}
		mLocationManagerProxy = LocationManagerProxy.getInstance(getActivity());
		mLocationManagerProxy.requestWeatherUpdates
								(1,new AmapWeatherListener());
		new Handler().postDelayed(this, 3000);//3秒后仍未获取到天气则销毁定位
		setTimer();
		messageDialog = new MessageDialog(getActivity());
		amapListener = new LocationNetwork();
	}

	// Runs once, 3 s after startup, and does nothing if no city name has arrived. A name with none
	// of the suffixes 市, 区, 州, 盟, 县 triggers AIR_RENEW, for example "上海". A name such as "杭州市"
	// only schedules the dialog cancel 2.5 s later.
	private void setTimer() {
		 updateToUIHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (city_weather != null) {
					if (!city_weather.contains("市") && !city_weather.contains("区") && !city_weather.contains("州") && !city_weather.contains("盟") && !city_weather.contains("县")) {
						msg = null;
						msg = new Message();
						msg.what = AIR_RENEW;
						updateToUIHandler.sendMessage(msg);
					} else {
						msg = null;
						msg = new Message();
						msg.what = DIALOGCANCEL;
						updateToUIHandler.sendMessageDelayed(msg, 2500);
					}
				}
			}
		}, 3000);
	}

	/**
	 * 空气质量数据加载
	 * @param city
	 */
	private void setJuheCurrentDatas(String city) {
		// Asks JuheData for current air in the city, converted to pinyin. The null check reads
		// city_weather, not the parameter. A reply counts as success only when reason equals
		// "SUCCESSED!"; then the first result element goes to the handler as AIR_CURRENTPM_DATA.
		// Failures are ignored and JSON errors are only logged.
		Parameters params = new Parameters();
		params.add("ip", "www.juhe.cn");
		params.add("dtype", "json");
		if (city_weather != null) {
			params.add("city", TestPinYin4j.getPinyinByCityName(city));
			JuheData.executeWithAPI(getActivity(), 33,"http://web.juhe.cn:8080/environment/air/pm", "get", params,new DataCallBack() {
								@Override
								public void onSuccess(int statusCode,String responseString) {
									try {
										JSONObject dataJson = new JSONObject(responseString);
										if (dataJson.getString("reason").equals("SUCCESSED!")) {
											JSONArray jsonArray = dataJson.getJSONArray("result");
											// An empty result array makes get(0) throw
											// JSONException, which the catch below logs; nothing
											// reaches the handler.
											JSONObject result = (JSONObject) jsonArray.get(0);
											msg = null;
											msg = new Message();
											msg.what = AIR_CURRENTPM_DATA;
											msg.obj = result.toString();
											updateToUIHandler.sendMessage(msg);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFinish() {
								}

								@Override
								public void onFailure(int statusCode,String responseString, Throwable throwable) {
								}
							});
		}
	}
	
	/**
	 * 近期空气质量数据加载
	 * @param city
	 */
	private void setJuheRecentDatas(String city) {
		// Same request pattern as the current-air call, but for the recent series. Success is
		// judged by error_code 0 instead of the reason text, and the first result element goes to
		// the handler as AIR_CITYAIR_DATA.
		Parameters params = new Parameters();
		params.add("ip", "www.juhe.cn");
		params.add("dtype", "json");
		if (city_weather != null) {
			params.add("city", TestPinYin4j.getPinyinByCityName(city));
			JuheData.executeWithAPI(getActivity(), 33,
					"http://web.juhe.cn:8080/environment/air/cityair", "get",
					params, new DataCallBack() {
						@Override
						public void onSuccess(int statusCode,
								String responseString) {
							try {
								JSONObject object = new JSONObject(
										responseString);
								if (object.getInt("error_code") == 0) {
									JSONArray jsonArray = object
											.getJSONArray("result");
									JSONObject result = (JSONObject) jsonArray.get(0);
									msg = null;
									msg = new Message();
									msg.what = AIR_CITYAIR_DATA;
									msg.obj = result.toString();
									updateToUIHandler.sendMessage(msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFinish() {
						}

						@Override
						public void onFailure(int statusCode,
								String responseString, Throwable throwable) {
						}
					});
		}
	}
	
	/**
	 * 所选城市实时天气加载
	 * @param city
	 */
	private void setJuheSelectedCityCurrentedWeather(String city) {
		// Asks for the realtime weather of a city, with the name passed as given (not as pinyin)
		// and without a null check. On error_code 0 it walks result.data.realtime and posts it as
		// WEATHER_SELECTED_CITY.
		Parameters params = new Parameters();
		params.add("ip", "www.juhe.cn");
		params.add("dtype", "json");
		params.add("cityname", city);
		JuheData.executeWithAPI(getActivity(), 73,
				"http://op.juhe.cn/onebox/weather/query", "get", params,
				new DataCallBack() {
					@Override
					public void onSuccess(int statusCode, String responseString) {
						try {
							JSONObject object = new JSONObject(responseString);
							if (object.getInt("error_code") == 0) {
								JSONObject result = object.getJSONObject("result");
								JSONObject data = result.getJSONObject("data");
								JSONObject realtime = data.getJSONObject("realtime");
								msg = null;
								msg = new Message();
								msg.what = WEATHER_SELECTED_CITY;
								msg.obj = realtime.toString();
								updateToUIHandler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onFailure(int statusCode, String responseString,
							Throwable throwable) {
					}
				});
	}
	
	// Builds the three vertical pages in order, so page 0 is the air summary, page 1 the qimen
	// board and page 2 the pollutant details. It then wraps the vertical pager in the one outer
	// page that the pull-to-refresh view's inner ViewPager shows.
	private void init() {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		initVerticalViewPager1(inflater);
		initVerticalViewPager2(inflater);
		initVerticalViewPager3(inflater);
		View view1 = inflater.inflate(R.layout.vertical_pager1, null);
		// pager1为一个垂直的ViewPager,第1个子View
		pagerViews.add(view1);
		verticalPager1 = (VerticalViewPager) view1.findViewById(R.id.pager1);
		ViewPager basePager = mPullToRefreshViewPager.getRefreshableView();//获得自定义下拉刷新控件内部的ViewPager
		vAdapter1 = new VerticalAdapter(verticalViews1);// 初始化数据
		verticalPager1.setAdapter(vAdapter1);
		baseAdapter = new BasePagerAdapter(pagerViews);
		basePager.setAdapter(baseAdapter);
	}
	// Air summary page. The "more" strip jumps to page 1 and the AQI block jumps to page 2.
	private void initVerticalViewPager1(LayoutInflater inflater) {
		View view1 = inflater.inflate(R.layout.xmger_nav_outdoor_1, null);
		air_pic = (ImageView) view1.findViewById(R.id.air_pic);
		aqiIndiate_zhi = (TextView) view1.findViewById(R.id.aqiIndiate_zhi);
		aqiIndiate = (TextView) view1.findViewById(R.id.aqiIndiate);
		aqiIndiate_1 = (TextView) view1.findViewById(R.id.aqiIndiate_1);
		aqiIndiate_zhi1 = (TextView) view1.findViewById(R.id.aqiIndiate_zhi1);
		publisherTime = (TextView) view1.findViewById(R.id.publisherTime);
		xiaohuangren = (ImageView) view1.findViewById(R.id.xiaohuangren);
		qipao = (TextView) view1.findViewById(R.id.qipao1);
		textView2 = (TextView) view1.findViewById(R.id.textView2);
		downMore = (RelativeLayout)view1.findViewById(R.id.downMore);
		downMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				verticalPager1.setCurrentItem(1);
			}
		});
		textView5 = (TextView) view1.findViewById(R.id.textView5);
		textView6 = (TextView) view1.findViewById(R.id.textView6);
		textView_nongli_result = (TextView) view1.findViewById(R.id.nongliResult);
		relativeLayout_aqi = (RelativeLayout) view1.findViewById(R.id.relativeLayout_aqi);
		relativeLayout_aqi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				verticalPager1.setCurrentItem(2);
			}
		});
		verticalViews1.add(view1);
	}

	// Each tap picks a random picture from the set for the quality captured when the listener was
	// attached. Calling this again replaces the listener with the new quality; a null quality
	// keeps the old listener.
	protected void initXiaohuangren(final String airQuality) {
		if (airQuality != null) {
			xiaohuangren.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if (airQuality.equals("优")) {
						xiaohuangren.setBackgroundResource(iconGreat[(int) (Math
										.random() * 4)]);
					} else if (airQuality.equals("良")) {
						xiaohuangren.setBackgroundResource(iconGood[(int) (Math
										.random() * 4)]);
					} else if (airQuality.equals("轻度污染")
							|| airQuality.equals("中度污染")) {
						xiaohuangren.setBackgroundResource(iconNormal[(int) (Math
										.random() * 4)]);
					} else if (airQuality.equals("重度污染")
							|| airQuality.equals("严重污染")) {
						xiaohuangren.setBackgroundResource(iconBad[(int) (Math
										.random() * 4)]);
					}
				}
			});
		}
	}

	// Starts a network location request and, if no location has arrived after 6 seconds, calls
	// stopLocation. It then fills the four time pickers with the creation-time date and hour and
	// copies the four string arrays into the picker lists in array order. That way a popup
	// position maps to the same array entry.
	private void initVerticalViewPager2(LayoutInflater inflater) {
		mLocationManagerProxy2 = null;
		mLocationManagerProxy2 = LocationManagerProxy.getInstance(getActivity());
		mLocationManagerProxy2.requestLocationData(LocationProviderProxy.AMapNetwork, -1, 10, new LocationNetwork());
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (aMaplocation == null) {
					stopLocation();
				}
			}
		}, 6000);
		View view2 = inflater.inflate(R.layout.xmger_nav_outdoor_2, null);
		nongli_date = (TextView) view2.findViewById(R.id.textView_nongli);
		Spinner_nian = (TextView) view2.findViewById(R.id.spinner1_window);
		Spinner_nian.setText(year + "");
		Spinner_yue = (TextView) view2.findViewById(R.id.spinner2_window);
		Spinner_yue.setText(month + "");
		Spinner_ri = (TextView) view2.findViewById(R.id.spinner3_window);
		Spinner_ri.setText(day + "");
		Spinner_shi = (TextView) view2.findViewById(R.id.spinner4_window);
		Spinner_shi.setText(hour + "");
		String[] nian = getResources().getStringArray(R.array.nian);
		for (int i = 0; i < nian.length; i++) {
			YearList.add(nian[i]);
		}
		String[] yue = getResources().getStringArray(R.array.yue);
		for (int i = 0; i < yue.length; i++) {
			MonthList.add(yue[i]);
		}
		String[] ri = getResources().getStringArray(R.array.ri);
		for (int i = 0; i < ri.length; i++) {
			DayList.add(ri[i]);
		}
		String[] shi = getResources().getStringArray(R.array.shi);
		for (int i = 0; i < shi.length; i++) {
			HourList.add(shi[i]);
		}
		// One popup serves all four pickers. Each click reloads the popup's list and item listener
		// before showing it, so a choice is written back to the picker that opened it.
		mSpinerPopWindow = new SpinerPopWindow(getActivity());
		
		Spinner_nian.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mSpinerPopWindow.refreshData(YearList, 0);
						mSpinerPopWindow
								.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
									public void onItemClick(int pos) {
										setYearData(pos);
									}
								});
						mSpinerPopWindow
								.setWidth(Spinner_nian.getWidth());
						mSpinerPopWindow.showAsDropDown(Spinner_nian);
					}
				});
		Spinner_yue.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mSpinerPopWindow.refreshData(MonthList, 0);
						mSpinerPopWindow
								.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
									public void onItemClick(int pos) {
										setMonthData(pos);
									}
								});
						mSpinerPopWindow
								.setWidth(Spinner_yue.getWidth());
						mSpinerPopWindow.showAsDropDown(Spinner_yue);
					}
				});
		Spinner_ri.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mSpinerPopWindow.refreshData(DayList, 0);
						mSpinerPopWindow
								.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
									public void onItemClick(int pos) {
										setDayData(pos);
									}
								});
						mSpinerPopWindow
								.setWidth(Spinner_ri.getWidth());
						mSpinerPopWindow.showAsDropDown(Spinner_ri);
					}
				});
		Spinner_shi.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mSpinerPopWindow.refreshData(HourList, 0);
						mSpinerPopWindow
								.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
									public void onItemClick(int pos) {
										setHourData(pos);
									}
								});
						mSpinerPopWindow
								.setWidth(Spinner_shi.getWidth());
						mSpinerPopWindow.showAsDropDown(Spinner_shi);
					}
				});
		tv_1 = (TextView) view2.findViewById(R.id.tv_11);
		tv_2 = (TextView) view2.findViewById(R.id.tv_22);
		tv_3 = (TextView) view2.findViewById(R.id.tv_33);
		tv_4 = (TextView) view2.findViewById(R.id.tv_44);
		tv_5 = (TextView) view2.findViewById(R.id.tv_55);
		tv_6 = (TextView) view2.findViewById(R.id.tv_66);
		tv_7 = (TextView) view2.findViewById(R.id.tv_77);
		tv_8 = (TextView) view2.findViewById(R.id.tv_88);
		button1_outdoor = (Button) view2.findViewById(R.id.button1_outdoor);
		// Swaps start and end places along with their coordinates; see swapListener.
		button1_outdoor.setOnClickListener(swapListener);
		downMore_1 = (RelativeLayout) view2.findViewById(R.id.downMore_11);
		downMore_1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				verticalPager1.setCurrentItem(2);
			}
		});
		nongli_date.setText("农历:" + ChinaDate.today_nongli());
		button_qimen = (Button) view2.findViewById(R.id.button_qimen);
		textView1_outdoor2 = (TextView) view2.findViewById(R.id.textView1_outdoor22);
		textView2_outdoor2 = (TextView) view2.findViewById(R.id.textView2_outdoor22);
		// Writes the start-to-end direction text, shows the dialog and runs QimenAsynTask with the
		// four picker values. QIMENDUNJIAPAIPAN, 2.5 s later, points the arrow and cancels the
		// dialog; the task's board may be filled before or after that.
		button_qimen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				textView2_outdoor2.setText ("从"
						+ textView_amapStart.getText() +"到"+ textView_amapEnd.getText()+ "为" +
						CalculateDirection.GetDirection(lat1, lng1, lat2, lng2) + "方向");
				dialog.show();
				new QimenAsynTask().execute(new String[]{Spinner_nian.getText().toString()
						,Spinner_yue.getText().toString(),Spinner_ri.getText().toString(),Spinner_shi.getText().toString()});
				msg = null;
				msg = new Message();
				msg.what = QIMENDUNJIAPAIPAN;
				updateToUIHandler.sendMessageDelayed(msg, 2500);
			}
		});
		// Both place listeners below capture this single Intent object.
		Intent intent = new Intent();
		lin1_amapStart = (LinearLayout) view2.findViewById(R.id.lin1);
		// Start place search. The result returns under REQUEST_CODE_1, and its "amapStart" bundle
		// sets the start text and lat1/lng1.
		lin1_amapStart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				intent.putExtra("currentCity_amapStart", textView_amapStart.getText().toString());
				bundle.putInt("isAmapStart", 1);
				intent.putExtra("AmapStart", bundle);
				intent.putExtra("isAmapStart", true);
				intent.setClass(getActivity(), XMgerCitySeachActivity1.class);
				startActivityForResult(intent,REQUEST_CODE_1);
				getActivity().overridePendingTransition(
						R.anim.base_slide_right_in, R.anim.base_slide_remain);
			}
		});
		lin2_amapEnd = (LinearLayout) view2.findViewById(R.id.lin2);
		// End place search. The result returns under REQUEST_CODE_2 and sets the end text and
		// lat2/lng2.
		lin2_amapEnd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("currentCity_amapEnd", textView_amapEnd.getText().toString());
				bundle.putInt("isAmapEnd", 2);
				intent.putExtra("AmapEnd", bundle);
				intent.putExtra("currentCity_amapEnd", textView_amapEnd.getText().toString());
				intent.putExtra("isAmapStart", false);
				intent.setClass(getActivity(),XMgerCitySeachActivity1.class);
				startActivityForResult(intent,REQUEST_CODE_2);
				getActivity().overridePendingTransition(
						R.anim.base_slide_right_in, R.anim.base_slide_remain);
			}
		});
		textView_amapStart = (TextView) view2.findViewById(R.id.textView_amapStart);
		textView_amapEnd = (TextView) view2.findViewById(R.id.textView_amapEnd);
		// Tapping any of the eight board cells shows the cell's current gate name in the message
		// dialog.
		tv_8.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				messageDialog.showMessageDialog(tv_8.getText().toString());
			}
		});
		
		tv_1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				messageDialog.showMessageDialog(tv_1.getText().toString());
			}
		});
		
		tv_2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				messageDialog.showMessageDialog(tv_2.getText().toString());
			}
		});
		
		tv_7.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				messageDialog.showMessageDialog(tv_7.getText().toString());
			}
		});
		
		tv_3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				messageDialog.showMessageDialog(tv_3.getText().toString());
			}
		});
		
		tv_6.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				messageDialog.showMessageDialog(tv_6.getText().toString());
			}
		});
		
		tv_5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				messageDialog.showMessageDialog(tv_5.getText().toString());
			}
		});
		
		tv_4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				messageDialog.showMessageDialog(tv_4.getText().toString());
			}
		});
		verticalViews1.add(view2);
	}
	// Turns the qimen button into a pointer: it clears the text, sets the pointer image and
	// resizes to wrap_content. It then picks the rotation for one of eight directions and
	// highlights the matching cell. The direction-to-cell map is east 4, west 5, south 2, north 7,
	// northeast 6, northwest 8, southwest 3, southeast 1, the same one setQimenResultByJiaodu
	// reads.
	protected void setDirectionByJiaodu(String direction) {
		button_qimen.setText("");
		button_qimen.setBackgroundResource(R.drawable.zhixiangbiao);
		ViewGroup.LayoutParams laParams = button_qimen.getLayoutParams();
		laParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		laParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		button_qimen.setLayoutParams(laParams);
		int animResId = 0;
		if (direction.equals("东")) {
			animResId = R.anim.east_rorate;
			setQimenBackgroundColor(4);
		} else if (direction.equals("西")) {
			animResId = R.anim.west_rorate;
			setQimenBackgroundColor(5);
		} else if (direction.equals("南")) {
			animResId = R.anim.south_rorate;
			setQimenBackgroundColor(2);
		} else if (direction.equals("北")) {
			animResId = R.anim.north_rorate;
			setQimenBackgroundColor(7);
		} else if (direction.equals("东北")) {
			animResId = R.anim.east_north_rorate;
			setQimenBackgroundColor(6);
		} else if (direction.equals("西北")) {
			animResId = R.anim.west_north_rorate;
			setQimenBackgroundColor(8);
		} else if (direction.equals("西南")) {
			animResId = R.anim.west_south_rorate;
			setQimenBackgroundColor(3);
		} else if (direction.equals("东南")) {
			animResId = R.anim.east_south_rorate;
			setQimenBackgroundColor(1);
		}
		Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(),	animResId);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		// setFillAfter keeps the pointer at its final angle after the animation ends instead of
		// snapping back.
		operatingAnim.setFillAfter(true);
		button_qimen.setAnimation(operatingAnim);
	}
	
	// Reads the gate name shown in the cell for the given direction and shows its explanation. For
	// example, 东南 reads tv_1, the cell that setDirectionByJiaodu highlights for that direction.
	private void setQimenResultByJiaodu(String direction) {
		if (direction.equals("东")) {
			setTextView1ByDirection(tv_4.getText().toString());
		} else if (direction.equals("西")) {
			setTextView1ByDirection(tv_5.getText().toString());
		} else if (direction.equals("南")) {
			setTextView1ByDirection(tv_2.getText().toString());
		} else if (direction.equals("北")) {
			setTextView1ByDirection(tv_7.getText().toString());
		} else if (direction.equals("东北")) {
			setTextView1ByDirection(tv_6.getText().toString());
		} else if (direction.equals("西北")) {
			setTextView1ByDirection(tv_8.getText().toString());
		} else if (direction.equals("西南")) {
			setTextView1ByDirection(tv_3.getText().toString());
		} else if (direction.equals("东南")) {
			setTextView1ByDirection(tv_1.getText().toString());
		}
	}

	// Sets the chart's appearance, then empties the four day lists and the chart data. The next
	// AIR_CITYAIR_DATA reply therefore rebuilds the bars from empty lists, and every caller runs
	// this right after issuing the recent-air request.
	private void initBarChartView() {
		days_chart_view_outdoor.setDrawYValues(false);
		days_chart_view_outdoor.setDescription("");
		days_chart_view_outdoor.set3DEnabled(false);
		// 绘制value的最大个数
		days_chart_view_outdoor.setMaxVisibleValueCount(100);
		// 禁止双指缩放
		days_chart_view_outdoor.setPinchZoom(false);
		// 不绘制柱状阴影
		days_chart_view_outdoor.setDrawBarShadow(false);
		// 绘制垂直的Grid线条
		days_chart_view_outdoor.setDrawVerticalGrid(false);
		//绘制水平的Grid线条
		days_chart_view_outdoor.setDrawHorizontalGrid(false);
		days_chart_view_outdoor.setDrawGridBackground(false);
		// 双击不会触发图表的缩放
		days_chart_view_outdoor.setDoubleTapToZoomEnabled(false);
		// 是否绘制X轴上的对应值
		days_chart_view_outdoor.setDrawXLabels(true);
		days_chart_view_outdoor.setDrawYLabels(false);
		days_chart_view_outdoor.setNoDataText("亲，网络数据未获取成功，请检查网络……");
		days_chart_view_outdoor.setBorderColor(getResources().getColor(
				R.color.black90));
		XLabels xLabels = days_chart_view_outdoor.getXLabels();
		// X轴的显示位置
		xLabels.setPosition(XLabels.XLabelPosition.BOTTOM);
		xLabels.setCenterXLabelText(true);
		// 设置labels之间的空间
		xLabels.setSpaceBetweenLabels(4);
		// 设置labels的大小为10
		xLabels.setTextSize(10);
		// 设置labels的字体
		xLabels.setTypeface(XMgerFontTypeManager.getInstance(getActivity())
				.getLightType());
		YLabels yl = days_chart_view_outdoor.getYLabels();
		yl.setFormatter(new LargeValueFormatter());
		yl.setPosition(YLabels.YLabelPosition.LEFT);
		yl.setShowOnlyMinMax(true);
		
		yl.setTypeface(XMgerFontTypeManager.getInstance(getActivity())
				.getLightType());
		// 不显示图例
		days_chart_view_outdoor.setDrawLegend(false);
		days_chart_view_outdoor.animateXY(1500, 1500);
		days_chart_view_outdoor.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
			
			@Override
			public void onValueSelected(Entry e, int dataSetIndex) {
				// The value is cut from Entry.toString() by taking the three characters that end
				// two before the end; a string ending in "123.0" yields "123". The date comes from
				// daysDateValues at the entry's X index.
				String str = e.toString();
				toastShow(daysDateValues.get(e.getXIndex()) + "的空气质量: " + str.substring(str.length() - 5, str.length() - 2));
			}
			
			@Override
			public void onNothingSelected() {
			}
		});
		//自定义markerview
		MyMarkerView mv = new MyMarkerView(getActivity(), R.layout.custom_marker_view);
		// define an offset to change the original position of the marker
        mv.setOffsets(-mv.getMeasuredWidth()/2, -mv.getMeasuredHeight());

		days_chart_view_outdoor.setMarkerView(mv);
		daysAQIValues.clear();
		daysDateValues.clear();
		daysQuilityValues.clear();
		dayList.clear();
		days_chart_view_outdoor.clear();
	}

	// Pollutant details page: value fields, the bar chart, the advice texts, and six info icons.
	// Each icon opens an explanation dialog with a title and a string resource.
	private void initVerticalViewPager3(LayoutInflater inflater) {
		View view3 = inflater.inflate(R.layout.xmger_nav_outdoor_3, null);
		iv5 = (ImageView) view3.findViewById(R.id.iv5);
		iv6 = (ImageView) view3.findViewById(R.id.iv6);
		iv7 = (ImageView) view3.findViewById(R.id.iv7);
		iv8 = (ImageView) view3.findViewById(R.id.iv8);
		iv9 = (ImageView) view3.findViewById(R.id.iv9);
		iv10 = (ImageView) view3.findViewById(R.id.iv10);
		tv_oldAndChild = (TextView) view3.findViewById(R.id.tv_oldAndChild);
		tv_tongfeng = (TextView) view3.findViewById(R.id.tv_tongfeng);
		days_chart_view_outdoor = (BarChart) view3.findViewById(R.id.days_chart_view_outdoor);
		pm25_xianshizhi = (TextView) view3.findViewById(R.id.pm25_xianshizhi);
		pm10_xianshizhi = (TextView) view3.findViewById(R.id.pm10_xianshizhi);
		so2_xianshizhi = (TextView) view3.findViewById(R.id.so2_xianshizhi);
		no2_xianshizhi = (TextView) view3.findViewById(R.id.no2_xianshizhi);
		co_xianshizhi = (TextView) view3.findViewById(R.id.co_xianshizhi);
		o3_xianshizhi = (TextView) view3.findViewById(R.id.o3_xianshizhi);
		iv5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				messageDialog.showMessageDialog("什么是PM2.5", R.string.what_pm25);
			}
		});
		iv6.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				messageDialog.showMessageDialog("什么是PM10", R.string.what_pm10);
			}
		});
		iv7.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				messageDialog.showMessageDialog("什么是SO₂", R.string.what_so2);
			}
		});
		iv8.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				messageDialog.showMessageDialog("什么是NO₂", R.string.what_no2);
			}
		});
		iv9.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				messageDialog.showMessageDialog("什么是CO", R.string.what_co1);
			}
		});
		iv10.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				messageDialog.showMessageDialog("什么是O³", R.string.what_o3);
			}
		});
		verticalViews1.add(view3);
	}
	// Reads keys "1" to n, where n is the object's key count, and appends AQI, the day label, the
	// month-day text and the quality to the four lists. With date parts "03" and "08", parseInt
	// gives "3月8日" and "8". A date with fewer than three parts appends empty strings so the lists
	// stay aligned. An exception ends the loop, and entries already appended stay.
	private void analyseDaysData(String datas) {
		try {
			JSONObject jsonObject = new JSONObject(datas);
			for (int i = 1; i <= jsonObject.length(); i++) {
				JSONObject value = (JSONObject) jsonObject.get(String.valueOf(i));
				daysAQIValues.add(value.getInt("AQI"));
				String[] dayElement = value.getString("date").split("-");
				String day = "";
				String date = "";
				if (dayElement != null && dayElement.length > 2) {
					 date = Integer.parseInt(dayElement[1]) + "月" + Integer.parseInt(dayElement[2]) + "日";
					 day = Integer.parseInt(dayElement[2]) + "";
				}
				dayList.add(day);
				daysDateValues.add(date);
				daysQuilityValues.add(value.getString("quality"));
			}
		} catch (Exception e) {
		}
	}

	// Bar i gets the AQI at X index i and a color from XMgerColorsUtils for that AQI. The X labels
	// are the day numbers in the same order, so bar and label share an index.
	private void setBarChartDataByDays() {
		ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
		int[] colors = new int[30];
		for (int i = 0; i < daysAQIValues.size(); i++) {
			int val1 = daysAQIValues.get(i);
			yVals1.add(new BarEntry(val1, i));
			colors[i] = XMgerColorsUtils.getColorOutdoorAirAQI(val1);
		}
		ArrayList<String> xVals = new ArrayList<String>();
		for (int i = 0; i < dayList.size(); i++) {
			String str = dayList.get(i);
			xVals.add(str);
		}
		BarDataSet set1 = new BarDataSet(yVals1, "DataSet");
		set1.setColors(colors);  
		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		dataSets.add(set1);
		BarData data = new BarData(xVals, dataSets);
		days_chart_view_outdoor.setData(data);
		days_chart_view_outdoor.invalidate();
		
	}

	// A time longer than 13 characters is treated as a full timestamp, and characters 11 to 19
	// (the HH:mm:ss part) are used. A shorter one is passed to TimeUtils.transform as it is. Only
	// clock times are compared, so the day is ignored; the difference goes to TimeUtils.cal for
	// the published-ago text.
	private void setUpdateTime(String time) {
		String currentTime = new SimpleDateFormat("HH:mm:ss").format(new Date());
		float elapsedSeconds;
		if (time.length() > 13) {
			String AmapWeatherPublishTime = time.substring(11, 19);
			elapsedSeconds = TimeUtils.transform(currentTime) - TimeUtils.transform(AmapWeatherPublishTime);
		} else {
			elapsedSeconds = TimeUtils.transform(currentTime) - TimeUtils.transform(time);
			publisherTime.setText(TimeUtils.cal((int) elapsedSeconds));
		}
		publisherTime.setText(TimeUtils.cal((int) elapsedSeconds));
	}
	// Maps fourteen condition names to icons, and 雷阵雨 and 暴雨 share one. Any other name keeps the
	// previous icon.
	@SuppressLint("SimpleDateFormat")
	private void setWeatherIcon(String weather) {
		if (weather.equals("晴")) {
			weatherIcon.setImageResource(R.drawable.org3_ww0);
		} else if (weather.equals("多云")) {
			weatherIcon.setImageResource(R.drawable.org3_ww1);
		} else if (weather.equals("阴")) {
			weatherIcon.setImageResource(R.drawable.org3_ww2);
		} else if (weather.equals("阵雨")) {
			weatherIcon.setImageResource(R.drawable.org3_ww3);
		} else if (weather.equals("雷阵雨")) {
			weatherIcon.setImageResource(R.drawable.org3_ww10);
		} else if (weather.equals("小雨")) {
			weatherIcon.setImageResource(R.drawable.org3_ww7);
		} else if (weather.equals("中雨")) {
			weatherIcon.setImageResource(R.drawable.org3_ww8);
		} else if (weather.equals("大雨")) {
			weatherIcon.setImageResource(R.drawable.org3_ww9);
		} else if (weather.equals("暴雨")) {
			weatherIcon.setImageResource(R.drawable.org3_ww10);
		} else if (weather.equals("阵雪")) {
			weatherIcon.setImageResource(R.drawable.org3_ww34);
		} else if (weather.equals("小雪")) {
			weatherIcon.setImageResource(R.drawable.org3_ww14);
		} else if (weather.equals("中雪")) {
			weatherIcon.setImageResource(R.drawable.org3_ww15);
		} else if (weather.equals("大雪")) {
			weatherIcon.setImageResource(R.drawable.org3_ww16);
		} else if (weather.equals("暴雪")) {
			weatherIcon.setImageResource(R.drawable.org3_ww17);
		}
	}
	
	// Only three condition names change the page background, which is loaded by bitmapUtils from
	// an assets path; other names keep the current background.
	private void setWeatherBackground(String weather) {
		if (weather.equals("晴")) {
			bitmapUtils.display(weather_main_backgroud, "assets/images/bg_qing.jpg");
		} else if (weather.equals("多云")) {
			bitmapUtils.display(weather_main_backgroud, "assets/images/bg_duoyun.jpg");
		} else if (weather.equals("雪")) {
			bitmapUtils.display(weather_main_backgroud, "assets/images/bg_xue.jpg");
		}
	}
	// Posted 3 s after the weather request. If no live weather has arrived by then, the weather
	// proxy is destroyed and set to null so that onDestroy skips it.
	@Override
	public void run() {
		if (aMapLocalWeatherLive == null) {
			if (mLocationManagerProxy != null) {
				mLocationManagerProxy.destroy();
			}
			mLocationManagerProxy = null;
		}
	}
	// Maps the eight gate names to their explanation strings; any other text leaves the
	// explanation unchanged.
	private void setTextView1ByDirection(String gate) {
		if (gate.equals("开门")) {
			textView1_outdoor2.setText(R.string.qimenjieshi_8);
		} else if (gate.equals("休门")) {
			textView1_outdoor2.setText(R.string.qimenjieshi_1);
		} else if (gate.equals("生门")) {
			textView1_outdoor2.setText(R.string.qimenjieshi_2);
		} else if (gate.equals("惊门")) {
			textView1_outdoor2.setText(R.string.qimenjieshi_7);
		} else if (gate.equals("伤门")) {
			textView1_outdoor2.setText(R.string.qimenjieshi_3);
		} else if (gate.equals("死门")) {
			textView1_outdoor2.setText(R.string.qimenjieshi_6);
		} else if (gate.equals("景门")) {
			textView1_outdoor2.setText(R.string.qimenjieshi_5);
		} else if (gate.equals("杜门")) {
			textView1_outdoor2.setText(R.string.qimenjieshi_4);
		}
	}
	// Colors cell i green and gives the other seven the dashed background. The values 1 to 8
	// select tv_1 to tv_8, 9 behaves like 5, and any other value changes nothing.
	private void setQimenBackgroundColor(int i) {
		if (i == 1) {
			tv_1.setBackgroundColor(Color.GREEN);
			tv_2.setBackgroundResource(R.drawable.dash_shap);
			tv_3.setBackgroundResource(R.drawable.dash_shap);
			tv_4.setBackgroundResource(R.drawable.dash_shap);
			tv_5.setBackgroundResource(R.drawable.dash_shap);
			tv_6.setBackgroundResource(R.drawable.dash_shap);
			tv_7.setBackgroundResource(R.drawable.dash_shap);
			tv_8.setBackgroundResource(R.drawable.dash_shap);
		} else if (i == 2) {
			tv_2.setBackgroundColor(Color.GREEN);
			tv_1.setBackgroundResource(R.drawable.dash_shap);
			tv_3.setBackgroundResource(R.drawable.dash_shap);
			tv_4.setBackgroundResource(R.drawable.dash_shap);
			tv_5.setBackgroundResource(R.drawable.dash_shap);
			tv_6.setBackgroundResource(R.drawable.dash_shap);
			tv_7.setBackgroundResource(R.drawable.dash_shap);
			tv_8.setBackgroundResource(R.drawable.dash_shap);
		} else if (i == 3) {
			tv_3.setBackgroundColor(Color.GREEN);
			tv_2.setBackgroundResource(R.drawable.dash_shap);
			tv_1.setBackgroundResource(R.drawable.dash_shap);
			tv_4.setBackgroundResource(R.drawable.dash_shap);
			tv_5.setBackgroundResource(R.drawable.dash_shap);
			tv_6.setBackgroundResource(R.drawable.dash_shap);
			tv_7.setBackgroundResource(R.drawable.dash_shap);
			tv_8.setBackgroundResource(R.drawable.dash_shap);
		} else if (i == 4) {
			tv_4.setBackgroundColor(Color.GREEN);
			tv_2.setBackgroundResource(R.drawable.dash_shap);
			tv_3.setBackgroundResource(R.drawable.dash_shap);
			tv_1.setBackgroundResource(R.drawable.dash_shap);
			tv_5.setBackgroundResource(R.drawable.dash_shap);
			tv_6.setBackgroundResource(R.drawable.dash_shap);
			tv_7.setBackgroundResource(R.drawable.dash_shap);
			tv_8.setBackgroundResource(R.drawable.dash_shap);
		} else if (i == 5) {
			tv_5.setBackgroundColor(Color.GREEN);
			tv_2.setBackgroundResource(R.drawable.dash_shap);
			tv_3.setBackgroundResource(R.drawable.dash_shap);
			tv_4.setBackgroundResource(R.drawable.dash_shap);
			tv_8.setBackgroundResource(R.drawable.dash_shap);
			tv_6.setBackgroundResource(R.drawable.dash_shap);
			tv_7.setBackgroundResource(R.drawable.dash_shap);
			tv_1.setBackgroundResource(R.drawable.dash_shap);
		} else if (i == 6) {
			tv_6.setBackgroundColor(Color.GREEN);
			tv_2.setBackgroundResource(R.drawable.dash_shap);
			tv_3.setBackgroundResource(R.drawable.dash_shap);
			tv_4.setBackgroundResource(R.drawable.dash_shap);
			tv_1.setBackgroundResource(R.drawable.dash_shap);
			tv_5.setBackgroundResource(R.drawable.dash_shap);
			tv_7.setBackgroundResource(R.drawable.dash_shap);
			tv_8.setBackgroundResource(R.drawable.dash_shap);
		} else if (i == 7) {
			tv_7.setBackgroundColor(Color.GREEN);
			tv_2.setBackgroundResource(R.drawable.dash_shap);
			tv_3.setBackgroundResource(R.drawable.dash_shap);
			tv_4.setBackgroundResource(R.drawable.dash_shap);
			tv_5.setBackgroundResource(R.drawable.dash_shap);
			tv_1.setBackgroundResource(R.drawable.dash_shap);
			tv_6.setBackgroundResource(R.drawable.dash_shap);
			tv_8.setBackgroundResource(R.drawable.dash_shap);
		} else if (i == 8) {
			tv_8.setBackgroundColor(Color.GREEN);
			tv_2.setBackgroundResource(R.drawable.dash_shap);
			tv_3.setBackgroundResource(R.drawable.dash_shap);
			tv_4.setBackgroundResource(R.drawable.dash_shap);
			tv_7.setBackgroundResource(R.drawable.dash_shap);
			tv_6.setBackgroundResource(R.drawable.dash_shap);
			tv_1.setBackgroundResource(R.drawable.dash_shap);
			tv_5.setBackgroundResource(R.drawable.dash_shap);
		} else if (i == 9) {
			tv_5.setBackgroundColor(Color.GREEN);
			tv_2.setBackgroundResource(R.drawable.dash_shap);
			tv_3.setBackgroundResource(R.drawable.dash_shap);
			tv_4.setBackgroundResource(R.drawable.dash_shap);
			tv_8.setBackgroundResource(R.drawable.dash_shap);
			tv_6.setBackgroundResource(R.drawable.dash_shap);
			tv_7.setBackgroundResource(R.drawable.dash_shap);
			tv_1.setBackgroundResource(R.drawable.dash_shap);
		}

	}
	// Tears down in order: queued handler work first, then location, the weather proxy and pending
	// JuheData requests, then the lists and the chart.
	@Override
	public void onDestroy() {
		super.onDestroy();
		updateToUIHandler.removeCallbacksAndMessages(null);// 排队中的刷新不再用到下面释放的图表和集合
		stopLocation();// 迟到的定位不再转动已销毁页面的指针
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.destroy();
			mLocationManagerProxy = null;
		}
		// The requests were issued with getActivity() as their context, so they are cancelled by
		// that same context.
		JuheData.cancelRequests(getActivity());
		if (pairsList != null) {
			pairsList.clear();
			pairsList = null;
		}
		if (daysAQIValues != null) {
			daysAQIValues.clear();
		}
		daysAQIValues = null;
		if (daysQuilityValues != null) {
			daysQuilityValues.clear();
			daysQuilityValues = null;
		}
		if (dayList != null) {
			dayList.clear();
			dayList = null;
		}
		if (days_chart_view_outdoor != null) {
			days_chart_view_outdoor.clear();
			days_chart_view_outdoor = null;
		}
		
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	/* 停止定位 */
	private void stopLocation() {
		// Called by the 6-second location check and by onDestroy. Setting the field to null makes
		// a second call do nothing.
		if (mLocationManagerProxy2 != null) {
			mLocationManagerProxy2.removeUpdates(amapListener);
			mLocationManagerProxy2.destroy();
		}
		mLocationManagerProxy2 = null;
	}
	/**
	 * 城市选择加载
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode 1 means the opened screen returned a choice. For the city list, the label and
		// city_weather change before the suffix check, and picking the current name returns early.
		// The suffix is stripped by length: "杭州市" loses 市, a 族自治州/区/县 name loses those 5
		// characters, 地区 loses 2, 特别行政区 loses 5, and 县 loses 1. Other names show a toast and stop.
		switch (requestCode) {
		case REQUEST_CODE_1:
			if (resultCode == 1) {
				Bundle bundle_amapStart = data.getExtras().getBundle(
						"amapStart");
				textView_amapStart.setText(bundle_amapStart.getString("searchedCity"));
				lat1 = bundle_amapStart.getDouble("geoLat");
				lng1 = bundle_amapStart.getDouble("geoLng");
				
			}
			break;
		case REQUEST_CODE_2:
			if (resultCode == 1) {
				Bundle bundle_amapEnd = data.getExtras().getBundle("amapEnd");
				textView_amapEnd.setText(bundle_amapEnd.getString("searchedCity"));
				lat2 = bundle_amapEnd.getDouble("geoLat");
				lng2 = bundle_amapEnd.getDouble("geoLng");
			}
			break;
		case REQUEST_CODE_0:
			if (resultCode == 1) {
				String result = data.getStringExtra("selectedCity");
				if (!result.equals(location_cityName.getText().toString())) {
					location_cityName.setText(result);
					city_weather = result;
				} else {
					return;
				}
				if (result.contains("市")) {
					result = result.substring(0, result.length() - 1);
				} else if (result.contains("族自治州") || result.contains("族自治区") || result.contains("族自治县")) {
					result = result.substring(0, result.length() - 5);
				} else if (result.contains("地区")) {
					result = result.substring(0, result.length() - 2);
				} else if (result.contains("特别行政区")) {
					result = result.substring(0, result.length() - 5);
				} else if (result.contains("县")) {
					result = result.substring(0, result.length() - 1);
				} else {
					toastShow("系统正在升级,暂不支持该城市的信息获取");
					return;
				}
				final String seletedCityName = result;
				// Deferred to a later message on the main Looper. Air requests use the full name
				// in city_weather, while the weather request uses the stripped name;
				// SELECTCITYDATAS follows 2.5 s later to point the arrow and close the dialog.
				new Handler().post(new Runnable() {
					
					@Override
					public void run() {
						dialog.show();
						setJuheCurrentDatas(city_weather);
						setJuheSelectedCityCurrentedWeather(seletedCityName);
						new yiJiAsyTask().execute();
						new QimenAsynTask().execute(String.valueOf(year),String.valueOf(month),String.valueOf(day),String.valueOf(hour));
						msg = null;
						msg = Message.obtain();
						msg.what = SELECTCITYDATAS;
						updateToUIHandler.sendMessageDelayed(msg, 2500);
					}
				});
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private void setYearData(int index) {
		// Copies the chosen popup entry into the year picker; negative positions are ignored. The
		// month, day and hour setters below work the same way.
		if (index >= 0 && index <= YearList.size()) {
			String value = YearList.get(index);
			Spinner_nian.setText(value);
		}
	}

	private void setMonthData(int index) {
		if (index >= 0 && index <= MonthList.size()) {
			String value = MonthList.get(index);
			Spinner_yue.setText(value);
		}
	}

	private void setDayData(int index) {
		if (index >= 0 && index <= DayList.size()) {
			String value = DayList.get(index);
			Spinner_ri.setText(value);
		}
	}

	private void setHourData(int index) {
		if (index >= 0 && index <= HourList.size()) {
			String value = HourList.get(index);
			Spinner_shi.setText(value);
		}
	}
	// 交换起点和终点
	private View.OnClickListener swapListener = new View.OnClickListener() {

		// Both branches swap the place texts and the coordinates the same way, and isChanged only
		// flips, so every tap swaps. After one tap, start shows the old end place with lat2/lng2
		// as lat1/lng1. The pointer is not redrawn until the next qimen tap or refresh.
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button1_outdoor:
				if (isChanged) {
					startText = textView_amapStart.getText().toString();
					endText = textView_amapEnd.getText().toString();
					swapText = startText;
					startText = endText;
					endText = swapText;
					textView_amapStart.setText(startText);
					textView_amapEnd.setText(endText);
					lat_temp = lat1;
					lng_temp = lng1;
					lat1 = lat2;
					lng1 = lng2;
					lat2 = lat_temp;
					lng2 = lng_temp;
					isChanged = false;
				} else {
					startText = textView_amapStart.getText().toString();
					endText = textView_amapEnd.getText().toString();
					swapText = startText;
					startText = endText;
					endText = swapText;
					textView_amapStart.setText(startText);
					textView_amapEnd.setText(endText);
					lat_temp = lat1;
					lng_temp = lng1;
					lat1 = lat2;
					lng1 = lng2;
					lat2 = lat_temp;
					lng2 = lng_temp;
					isChanged = true;
				}
				break;
			default:
				break;
			}
		}
	};
	// Only the AMapLocation callback acts. It makes the current road the start place, stores its
	// coordinates as lat1/lng1, and redraws the pointer and the direction text; lat2/lng2 stay 0.0
	// until an end place is chosen.
	class LocationNetwork implements AMapLocationListener {

		@Override
		public void onLocationChanged(Location arg0) {
			
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}

		@Override
		public void onProviderEnabled(String provider) {
			
		}

		@Override
		public void onProviderDisabled(String provider) {
			
		}

		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			if (amapLocation != null) {
                aMaplocation = amapLocation;
                lat1 = amapLocation.getLatitude();
        		lng1 = amapLocation.getLongitude();
        		textView_amapStart.setText(amapLocation.getRoad());
				setDirectionByJiaodu(CalculateDirection.GetDirection(lat1, lng1, lat2, lng2));
				textView2_outdoor2.setText (amapLocation.getRoad() + "为奇门遁甲的" +
						CalculateDirection.GetDirection(lat1, lng1, lat2, lng2) + "方向");
            }
		}
	}
	class QimenAsynTask extends AsyncTask<String, Void, String> {
		private ArrayList<NameValuePair> pairsList = new ArrayList<NameValuePair>();//每个任务自己的请求参数

		/**
		 * Expects year, month, day and hour strings in that order. It posts the form through
		 * HttpUtils.postUrl and keeps the first element with cellpadding 30 as HTML; any failure,
		 * including no such element, returns null.
		 */
		@Override
		protected String doInBackground(String... arg) {
			String qi = null;
			// 提交排盘参数并截取结果表格
			try {
				// Each QimenAsynTask fills its own pairsList, so tasks started close together do
				// not mix their parameters.
				pairsList.add(new BasicNameValuePair("y", arg[0]));
				pairsList.add(new BasicNameValuePair("m", arg[1]));
				pairsList.add(new BasicNameValuePair("d", arg[2]));
				pairsList.add(new BasicNameValuePair("h", arg[3]));
				pairsList.add(new BasicNameValuePair("min", "33"));
				pairsList.add(new BasicNameValuePair("mod", "1"));
				pairsList.add(new BasicNameValuePair("PPfangshi", "1"));
				pairsList.add(new BasicNameValuePair("PPfanghua", "0"));
				pairsList.add(new BasicNameValuePair("Submit", "奇门遁甲起局"));
				String html = HttpUtils.postUrl(pairsList, "http://www.china95.net/paipan/qimen/qimen.asp");
				Element infoTable = Jsoup.parse(html).getElementsByAttributeValue("cellpadding", "30").first();
				qi = infoTable.toString();
			} catch (Exception e) {
			}
			return qi;
		}

		/**
		 * Takes the text of the first paragraph and cuts out the board between its top and bottom
		 * box borders. It joins the rows, strips whitespace and finds each of the eight gate
		 * names. The TreeMap orders the names by position, so they are concatenated in board
		 * order: eight two-character names give 16 characters, which fill tv_1 to tv_8. The last
		 * step shows the explanation for the current direction.
		 */
		@Override
		protected void onPostExecute(String result) {
			TreeMap<Integer, String> qiMenResults = new TreeMap<Integer, String>();
			StringBuilder qiMenResultBuilder = new StringBuilder();
			if (result != null) {
				String resultString = Jsoup.parse(result).getElementsByTag("p").eq(0).text();
				String[] boardParts = resultString.split("br")[0]
						.split("┌──────┬──────┬──────┐");
				String[] boardRows = boardParts[1]
						.split("├──────┼──────┼──────┤");
				StringBuilder sAllRes = new StringBuilder();
				for (int i = 0; i < boardRows.length; i++) {
					sAllRes.append(boardRows[i]);
				}
				String joinedRows = sAllRes.toString();
				String[] results = joinedRows
						.split("└──────┴──────┴──────┘");
				String content = results[0].replaceAll("\\s", "");
				// 按各门在盘中出现的位置排序
				qiMenResults.put(content.indexOf("休门"), "休门");
				qiMenResults.put(content.indexOf("生门"), "生门");
				qiMenResults.put(content.indexOf("伤门"), "伤门");
				qiMenResults.put(content.indexOf("杜门"), "杜门");
				qiMenResults.put(content.indexOf("景门"), "景门");
				qiMenResults.put(content.indexOf("死门"), "死门");
				qiMenResults.put(content.indexOf("惊门"), "惊门");
				qiMenResults.put(content.indexOf("开门"), "开门");
				// TreeMap keys iterate in ascending order, so the gate closest to the start of the
				// board text comes first. A missing gate has key -1, which sorts before all others
				// and is caught by the check below.
				Set<Integer> aSet = qiMenResults.keySet();
				Iterator<Integer> itor = aSet.iterator();
				while (itor.hasNext()) {
					Object offset = itor.next();
					qiMenResultBuilder.append(qiMenResults.get(offset));
				}
				StringBuilder sb = qiMenResultBuilder;
				if (!qiMenResults.containsKey(-1)) {// 缺门的盘(indexOf 为 -1)不填
					tv_1.setText(sb.substring(0, 2));
					tv_2.setText(sb.substring(2, 4));
					tv_3.setText(sb.substring(4, 6));
					tv_4.setText(sb.substring(6, 8));
					tv_5.setText(sb.substring(8, 10));
					tv_6.setText(sb.substring(10, 12));
					tv_7.setText(sb.substring(12, 14));
					tv_8.setText(sb.substring(14, 16));
					setQimenResultByJiaodu(CalculateDirection.GetDirection(lat1, lng1, lat2, lng2));
				}
			}
			// Clearing the task's own list after use keeps a reused task object from sending the
			// previous parameters again.
			qiMenResults.clear();
			pairsList.clear();
			super.onPostExecute(result);
		}
	}
	

	// Fetches the almanac page for the creation-time date and keeps the first element of class
	// table002. The last cell of each row is collected: row 0 goes to the lunar result, and rows 2
	// and 3 go to textView5 and textView6.
	class yiJiAsyTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg) {
			String yiJi = null;
			try {
				Connection con = Jsoup.connect("http://www.nongli.com/item4/index.asp?dt="+year+"-"+month+"-"+day);
				Element infoTable = con.get()
						.getElementsByAttributeValue("class", "table002")
						.first();
				yiJi = infoTable.toString();
			} catch (Exception e) {
			}
			return yiJi;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				List<String> data = new ArrayList<String>();
				Elements tableLinesInfos = Jsoup.parse(result)
						.select("tr");
				for (Element element : tableLinesInfos) {
					String lineInfoContent = element.select("td").last().text()
							.trim();
					data.add(lineInfoContent);
				}
				textView5.setText(data.get(2));
				textView6.setText(data.get(3));
				textView_nongli_result.setText(data.get(0));
			}
		}
	}

	/**
	 * 根据AQI计算寿命增减天数
	 */
	private void setAgeByAQI(String aqi) {
		// The formula is (AQI * 0.024 - 2.4) * 365, truncated to int. AQI 50 gives (1.2 - 2.4) *
		// 365 = -438, shown as "＋438天"; AQI 150 gives 438, shown as "－438天"; AQI 100 gives 0. A
		// non-numeric AQI throws, and the handler's catch then skips initXiaohuangren.
		int day = (int) ((Integer.parseInt(aqi) * 0.024 - 2.4) * 365);
		if (day < 0) {
			textView2.setText("寿命值:＋" + -day + "天");
		} else {
			textView2.setText("寿命值:－" + day + "天");
		}
	}

	private void showAQIAndQuality(String aqi,String quality) {
		// 优 and 良 use the first pair of AQI views, and the pollution grades use the second pair;
		// showAqiViews switches between them.
		if (quality.equals("优")) {
			showAqiViews(0);
			aqiIndiate.setText(aqi);
			aqiIndiate_zhi.setText(quality);
			qipao.setText("空气棒棒哒，好开心~~~");
			xiaohuangren.setBackgroundResource(iconGreat[(int) (Math.random() * 4)]);
		} else if (quality.equals("良")) {
			showAqiViews(0);
			aqiIndiate.setText(aqi);
			aqiIndiate_zhi.setText(quality);
			qipao.setText("今天空气还不错~~~");
			xiaohuangren.setBackgroundResource(iconGood[(int) (Math.random() * 4)]);
		} else if (quality.equals("轻度污染")) {
			showAqiViews(1);
			aqiIndiate_1.setText(aqi);
			aqiIndiate_zhi1.setText(quality);
			qipao.setText("呜，空气不是很好，还是呆家里吧...");
			xiaohuangren.setBackgroundResource(iconNormal[(int) (Math.random() * 4)]);
		} else if (quality.equals("中度污染")) {
			showAqiViews(1);
			aqiIndiate_1.setText(aqi);
			aqiIndiate_zhi1.setText(quality);
			qipao.setText("呜，空气不是很好，还是呆家里吧...");
			xiaohuangren.setBackgroundResource(iconNormal[(int) (Math.random() * 4)]);
		} else if (quality.equals("重度污染")) {
			showAqiViews(1);
			aqiIndiate_1.setText(aqi);
			aqiIndiate_zhi1.setText(quality);
			qipao.setText("空气真差！赶紧装上iLightAir监测哦!");
			xiaohuangren.setBackgroundResource(iconBad[(int) (Math.random() * 4)]);
		} else if (quality.equals("严重污染")) {
			showAqiViews(1);
			aqiIndiate_1.setText(aqi);
			aqiIndiate_zhi1.setText(quality);
			qipao.setText("空气真差！赶紧装上iLightAir监测哦!");
			xiaohuangren.setBackgroundResource(iconBad[(int) (Math.random() * 4)]);
		}

	}
	/**
	 * 0显示优良样式的AQI控件，其他显示污染样式的AQI控件
	 */
	private void showAqiViews(int i) {
		if (i == 0) {
			aqiIndiate_zhi.setVisibility(View.VISIBLE);
			aqiIndiate.setVisibility(View.VISIBLE);
			aqiIndiate_1.setVisibility(View.GONE);
			aqiIndiate_zhi1.setVisibility(View.GONE);
		} else {
			aqiIndiate_zhi.setVisibility(View.GONE);
			aqiIndiate.setVisibility(View.GONE);
			aqiIndiate_1.setVisibility(View.VISIBLE);
			aqiIndiate_zhi1.setVisibility(View.VISIBLE);
		}
	}
}
