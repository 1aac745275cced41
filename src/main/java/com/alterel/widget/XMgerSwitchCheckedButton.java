/*
 * Shows a two-option switch made of two RadioButtons in a RadioGroup, with each side's text and
 * the starting side read from styled attributes. The group's change callback is the one path that
 * refreshes both backgrounds and tells the listener, true for left and false for right. The public
 * setters also reach that callback, because setChecked fires it. isLeftChecked tracks the current
 * side for reverseChecked, and notifyListener lets reverseChecked change sides silently.
 */
package com.alterel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.renlerix.app.R;

/**
 * 开关形式的开关
 */
public class XMgerSwitchCheckedButton extends LinearLayout {

	private RadioButton rb_left;
	private RadioButton rb_right;
	/**
	 * True while the left side is selected; it starts from attribute 0 and initChecked,
	 * setLeftChecked and setRightChecked all set it.
	 */
	private boolean isLeftChecked;
	private XMgerOnCheckedChangeListener listener;
	/**
	 * Only reverseChecked turns this off, and only while it runs.
	 */
	private boolean notifyListener = true;
	
	public XMgerSwitchCheckedButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);

	}

	private void init(Context context,AttributeSet attrs) {

        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.XMgerSwitchCheckedButton);
        // 属性顺序：0 是否选中左边，1 左边文字，2 右边文字
        isLeftChecked = a.getBoolean(0, false);
        String leftText = a.getString(1);
        String rightText = a.getString(2);

        // The values are copied into locals first, since a TypedArray must not be read after
        // recycle().
        a.recycle();

		// With attachToRoot true the layout's children join this LinearLayout, so the lookups
		// below search this view.
		View view = LayoutInflater.from(context).inflate(R.layout.xmger_switch_checked_button, this, true);
		
		RadioGroup rg_container = (RadioGroup)view.findViewById(R.id.rg_container);
		rb_left = (RadioButton)view.findViewById(R.id.rb_left);
        rb_left.setText(leftText);
		rb_right = (RadioButton)view.findViewById(R.id.rb_right);
        rb_right.setText(rightText);
		// This runs before the group callback is registered, so the starting left selection
		// notifies nobody.
		if(isLeftChecked) {
			setLeftChecked();
		}
		rg_container.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A tap on the left button arrives here with rb_left already checked, so
				// setLeftChecked's setChecked(true) changes nothing more; only the backgrounds and
				// flag update before the listener gets true.
				switch (checkedId) {
				case R.id.rb_left:
					setLeftChecked();
					if(listener != null && notifyListener) {
						listener.onCheckedChanged(XMgerSwitchCheckedButton.this, true);
					}
					break;
				case R.id.rb_right:
					setRightChecked();
					if(listener != null && notifyListener) {
						listener.onCheckedChanged(XMgerSwitchCheckedButton.this, false);
					}
					break;

				default:
					break;
				}
			}
		});
	}


	/**
	 * 第一次使用的时候初始化使用
	 * @param isLeftSeleted true：选中左边的按钮；false：选中右边的按钮
	 */
	public void initChecked(boolean isLeftSeleted) {
		// Only the backgrounds and the flag change here; setChecked is never called, so neither
		// the group callback nor the listener runs.
		if(isLeftSeleted) {
			rb_left.setBackgroundResource(R.drawable.wifi_mode_switch_left_checked_bg);
			rb_right.setBackgroundResource(R.drawable.wifi_mode_switch_right_bg);
		}else {
			rb_left.setBackgroundResource(R.drawable.wifi_mode_switch_left_bg);
			rb_right.setBackgroundResource(R.drawable.wifi_mode_switch_right_checked_bg);
		}
		this.isLeftChecked = isLeftSeleted;
	}


	/**
	 * 设置左边按钮选中
	 */
	public void setLeftChecked() {
		rb_left.setBackgroundResource(R.drawable.wifi_mode_switch_left_checked_bg);
		rb_right.setBackgroundResource(R.drawable.wifi_mode_switch_right_bg);
		// If rb_left was not yet checked, this fires the group callback, which runs this method
		// again and then notifies the listener unless notifyListener is false.
		rb_left.setChecked(true);
		isLeftChecked = true;
	}
	
	/**
	 * 设置右边按钮选中
	 */
	public void setRightChecked() {
		rb_left.setBackgroundResource(R.drawable.wifi_mode_switch_left_bg);
		rb_right.setBackgroundResource(R.drawable.wifi_mode_switch_right_checked_bg);
		rb_right.setChecked(true);
		isLeftChecked = false;
	}
	
	
	/**
	 * 把当前选中的反置
	 */
	public void reverseChecked() {
		// Switching calls setChecked, which fires the group callback. With notifyListener false, that
		// callback updates state silently. Calling setLeftChecked or setRightChecked directly does
		// notify the listener when the selection changes.
		notifyListener = false;
		if(isLeftChecked) {
			setRightChecked();
		}else {
			setLeftChecked();
		}
		// Restored so that later taps and setter calls notify the listener again.
		notifyListener = true;	
	}
	
	public void setOnCheckedChangeListener(XMgerOnCheckedChangeListener listener) {
		this.listener = listener;
	}
	
	/**
	 * 开关被点击的接口
	 */
	public static interface XMgerOnCheckedChangeListener {
		public void onCheckedChanged(XMgerSwitchCheckedButton btn, boolean isSeleted);
	}
}
