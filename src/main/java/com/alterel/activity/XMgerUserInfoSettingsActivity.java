/*
 * Shows the signed-in user's profile (id, nickname, sex, age, location, head icon) and toggles
 * between a read-only and an edit mode from a button added to the navigation bar. loadData copies
 * the profile from xContext into string fields, and initComponentData writes those fields into the
 * views. Leaving edit mode runs validInput, which copies the view text back into the fields, and
 * commit then posts them to the server; a response code of 0 updates the cached user. Location
 * comes back from XMgerLocationChooseActivity and head icons from an upload flow. onDestroy
 * broadcasts when anything was changed.
 */
package com.alterel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlerix.app.R;
import com.alterel.constans.XMgerResultCode;
import com.alterel.bean.XMgerUser;
import com.alterel.db.XMgerBusManager;
import com.alterel.http.AsyncHttpClient;
import com.alterel.http.JsonHttpResponseHandler;
import com.alterel.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnFocusChange;

import org.json.JSONException;
import org.json.JSONObject;

public class XMgerUserInfoSettingsActivity extends XMgerBaseActivity {
	@ViewInject(R.id.user_nickname)
	private TextView user_nickname;
	@ViewInject(R.id.user_sex)
	private TextView user_sex;
	@ViewInject(R.id.user_location)
	private EditText user_location;
	@ViewInject(R.id.user_age)
	private TextView user_age;
	@ViewInject(R.id.user_id)
	private TextView user_id;
	@ViewInject(R.id.user_head_icon)
	private ImageView user_head_icon;
	@ViewInject(R.id.tv_page_title)
	private TextView tv_page_title;
	@ViewInject(R.id.btn_back)
	private TextView btn_back;
    private TextView btn_edit;
    
    
	/**
	 * Labels from R.array.uis_sex; a label's index matches the sex code, with 0 shown as male.
	 */
	private String sexOption[];
    /**
     * Flipped by editMode; true means the fields are enabled and the head icon can start an
     * upload.
     */
    private boolean isEdit = false;
    /**
     * Set by commit once validation passes and the request is sent; read only in onDestroy to
     * decide on the broadcast.
     */
    private boolean isInfoUpdated = false;
    /**
     * Set when an image-upload result arrives; also read in onDestroy.
     */
    private boolean isHeadIconUpdated = false;
    
    /**
     * Working copy of the profile; the empty defaults stay when xContext has no user.
     */
    private String userId="";
    private String nickname="";
    private String sex="";
    private String age="";
    private String location="";
    private String city = "";
    private String province="";
	private RelativeLayout immersive_com;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.xmger_user_info_settings);
		immersive_com = (RelativeLayout)findViewById(R.id.immersive_user);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setImersiveExpersive(this);
			immersive_com.setVisibility(View.VISIBLE);
		}
		super.onCreate(savedInstanceState);
		setPageTitle(R.string.uis_personal_info_setting);
    	showBackButton(getNavContainer(), R.drawable.btn_menubar_back, R.string.app_ilight);
	}
	@Override
	protected void loadData(Intent intent) {
		XMgerUser user = xContext.getUserInfo();
		if(user!=null){
			userId = user.getUserId();
			nickname = user.getNickName();
			age = user.getAge();
			sex = user.getSex();
			location = user.getLocation();
			// Location is stored as "province city" separated by a single space. For example,
			// "Guangdong Shenzhen" gives province "Guangdong" and city "Shenzhen"; fewer than two
			// tokens leaves both empty, and tokens after the second are ignored.
			String strs[] = location.split(" ");
			if(strs.length >=2){
				province = strs[0];
				city = strs[1];
			}
			
			
		}
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		sexOption = getResources().getStringArray(R.array.uis_sex);
		// TYPE_NULL keeps the soft keyboard away, because sex and location are only set through
		// the dialog and the location chooser.
		user_sex.setInputType(InputType.TYPE_NULL);
		user_location.setInputType(InputType.TYPE_NULL);
		
		// The edit button is created in code and added right-aligned and vertically centered in
		// the navigation container; it reuses the id R.id.btn_ilight_scan.
		btn_edit = new TextView(this);
		btn_edit.setTextColor(getResources().getColor(R.color.common_white));
		btn_edit.setId(R.id.btn_ilight_scan);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		btn_edit.setGravity(Gravity.CENTER_VERTICAL);
		btn_edit.setText(R.string.edit);
		btn_edit.setPadding(
				getResources().getDimensionPixelSize(R.dimen.navigation_btn_padding),
				0,
				getResources().getDimensionPixelSize(R.dimen.navigation_btn_padding),
				0);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		btn_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editMode();
			}
		});
		getNavContainer().addView(btn_edit, params);
	}

	@Override
	protected void initComponentData(Intent intent) {
		user_location.setInputType(InputType.TYPE_NULL);
		user_id.setText(userId);
		user_nickname.setText(nickname);
		// Only the exact code "0" is shown as male; any other value, including an empty one, is
		// shown as female.
		if("0".equals(sex)){
			user_sex.setText(R.string.uis_male);
		}else{
			user_sex.setText(R.string.uis_female);
		}
		user_location.setText(location);
		user_age.setText(age);
	}
	
	/**
	 * Falls back to the bundled mini_avatar drawable when xContext holds no head icon bitmap.
	 */
	private void initHeadIcon(){
		Bitmap headIcon = xContext.getUserHeadIcon();
		if(headIcon == null){
			headIcon = BitmapFactory.decodeResource(getResources(), R.drawable.mini_avatar);
		}
		user_head_icon.setImageBitmap(headIcon);
	}

	/**
	 * Bound through the xUtils OnClick annotation; a head icon tap starts an upload only while in
	 * edit mode.
	 */
	@OnClick({R.id.btn_back,R.id.user_head_icon,R.id.user_sex,R.id.user_location})
	public void onCompClick(View v){
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.user_head_icon:
			if(isEdit){
				XMgerBusManager.onUploadHeadIcon(this, xContext);
			}
			break;
		case R.id.user_sex:
			sexChoose();
			break;
		case R.id.user_location:
			locationChoose();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Because sex and location take no typed input, gaining focus also opens the matching picker,
	 * so the first tap that focuses the field already shows it.
	 */
	@OnFocusChange({R.id.user_sex,R.id.user_location})
	public void onCompFocus(View v,boolean hasFocus){
		if(hasFocus){
			switch (v.getId()) {
			case R.id.user_sex:
				sexChoose();
				break;
			case R.id.user_location:
				locationChoose();
				break;
			default:
				break;
			}
		}
	}
	
	
	/**
	 * Pre-checks the item whose index is the current sex code. Picking an option only changes the
	 * displayed label; validInput later turns that label back into "0" or "1".
	 */
	public void sexChoose() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.uis_please_select_sex)
				.setSingleChoiceItems(sexOption, Integer.parseInt(sex), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						user_sex.setText(sexOption[which]);
						dialog.dismiss();
					}
				}).create().show();
	}

	/**
	 * Passes the current province and city so the chooser can start from them; the answer arrives
	 * in onActivityResult.
	 */
	public void locationChoose(){
		Intent intent = new Intent(this, XMgerLocationChooseActivity.class);
		intent.putExtra("province", province);
		intent.putExtra("city", city);
		startActivityForResult(intent, 0);
	}

	/**
	 * Leaving edit mode commits first and then disables the fields; entering it just relabels the
	 * button and enables them.
	 */
	public void editMode(){
        isEdit = !isEdit;
        if(!isEdit){
        	btn_edit.setText(getString(R.string.edit));
        	//提交用户信息更改
        	commit();
        }else{
        	btn_edit.setText(getString(R.string.finish));
        }
        initCompSettings(isEdit);
	}
	
	/**
	 * Enabled fields get the system editbox background as a visual cue; disabled ones have their
	 * background removed.
	 */
	public void initCompSettings(boolean enable){
		user_sex.setEnabled(enable);
		user_age.setEnabled(enable);
		user_nickname.setEnabled(enable);
		user_head_icon.setEnabled(enable);
		user_location.setEnabled(enable);
		if(enable){
			user_head_icon.setClickable(true);
			user_sex.setBackgroundResource(android.R.drawable.editbox_background);
			user_age.setBackgroundResource(android.R.drawable.editbox_background);
			user_nickname.setBackgroundResource(android.R.drawable.editbox_background);
			user_location.setBackgroundResource(android.R.drawable.editbox_background);
			
		}else{
			user_head_icon.setClickable(false);
			user_sex.setBackgroundDrawable(null);
			user_age.setBackgroundDrawable(null);
			user_nickname.setBackgroundDrawable(null);
			user_location.setBackgroundDrawable(null);
		}
	}
	/**
	 * validInput returns true even when nothing changed, so a request is sent on every exit from
	 * edit mode once the nickname and age are non-empty.
	 */
	protected void commit(){
		if(validInput()){
			RequestParams params = new RequestParams();
			params.add("user_id", userId);//用户ID
			// The phone number is read from the cached user object, not from a field of this
			// screen.
			params.add("phone", xContext.getUserInfo().getPhoneNum());
			params.add("nick", nickname);//昵称
			params.add("age", age);//年龄
			params.add("sex", sex);//性别
			params.add("province", province);//省信息
			params.add("city", city);//市信息
			new AsyncHttpClient().post("http://api.example:8080/sport/modify_user_info", params, new JsonHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					try {
						if(response.getInt("code")==0){
							xContext.getUserInfo().setNickName(nickname);
							xContext.getUserInfo().setSex(sex+"");
							xContext.getUserInfo().setAge(age);
							// The cached location is rebuilt in the same "province city" form that
							// loadData splits.
							xContext.getUserInfo().setLocation(province+" "+city);
							xContext.toastShow(R.string.alert_success_update);
						}else{
							xContext.toastShow(R.string.alert_failed_update);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable error) {
					xContext.toastShow(R.string.alert_network_anomaly);
				}});
			// The flag is set as soon as the request is sent, before any response arrives.
			isInfoUpdated  = true;
		}else{
			isInfoUpdated  = false;
		}
	}
	
	/**
	 * Returns false, with a toast, when the nickname or age text is empty. Otherwise it maps the
	 * sex label to a code (the female label gives "1", anything else "0") and copies changed
	 * values into the fields. For example, the location text "Zhejiang Hangzhou" sets province
	 * "Zhejiang" and city "Hangzhou".
	 */
	public boolean validInput(){
		boolean result = false;
		String tempNickname = user_nickname.getText().toString();
		if(TextUtils.isEmpty(tempNickname)){
			xContext.toastShow(getString(R.string.alert_failed_update_2)+","+getString(R.string.alert_empty_nickname));
		}else{
			String tempAge = user_age.getText().toString();
			if(TextUtils.isEmpty(tempAge)){
				xContext.toastShow(getString(R.string.alert_failed_update_2)+","+getString(R.string.alert_empty_age));
			}else{
				String tempSex = user_sex.getText().toString();
				if(tempSex.equals(getString(R.string.uis_female))){
					tempSex = "1";
				}else{
					tempSex = "0";
				}
				String tempLocation = user_location.getText().toString();
				if(nickname.equals(tempNickname)&&age.equals(tempAge)&&sex.equals(tempSex)&&location.equals(tempLocation)){
					result = true;
				}else{
					nickname = tempNickname;
					age = tempAge;
					sex = tempSex;
					this.location = tempLocation;
					// This local array hides the location field, which is why the line above
					// assigns the field through this.location.
					String[] location = tempLocation.split(" ");
					if(location.length >= 2){
						province = location[0];
						city = location[1];
					}
					result = true;
				}
			}
		}
		
		
		return result;
		
	}
    @Override
    protected void onStart() {
        // The head icon is reloaded on every start, so a change made in another screen shows up on
        // return.
        initHeadIcon();
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The chooser's city and area extras are joined with a space into the location view only;
        // province and city are taken from that text at the next validInput.
        if (resultCode == XMgerResultCode.FINISHED_LOCATION_CHOOSE) {
			String city = data.getStringExtra("city");
			String area = data.getStringExtra("area");
			user_location.setText(city+" "+ area);
        }else if(resultCode == XMgerResultCode.FINISHED_IMAGE_UPLOAD){
        	// Only marks that a head icon changed, for the broadcast in onDestroy, and reloads it
        	// from xContext.
        	if(!isHeadIconUpdated){
        		isHeadIconUpdated = true;
        	}
        	initHeadIcon();
        } else if(requestCode== XMgerClientImageUploadActivity.UPLOAD_HEAD_REQUESRT_CODE
                && resultCode == Activity.RESULT_OK) {
        	initHeadIcon();
        }
    }

    @Override
	protected void onDestroy() {
    	// The broadcast uses the action string "com.renlerix.app" and is sent only when commit or
    	// an image upload set a flag.
    	if(isHeadIconUpdated||isInfoUpdated){
    		Intent intent = new Intent("com.renlerix.app");
    		sendBroadcast(intent);
    	}
		super.onDestroy();
	}
}
