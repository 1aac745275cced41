/*
 * Builds small gray-text buttons from the context given at construction, for a popup.
 */
package com.alterel.eitte;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

public class PopuAddMore {

	private Context context;

	public PopuAddMore(Context context) {
		this.context = context;
	}

	private Button InitTextView(String string) {
		Button tv = new Button(context);
		tv.setText(string);
		tv.setTextColor(Color.GRAY);
		tv.setTextSize(12);
		return tv;

	}

	/**
	 * Each call creates fresh buttons, three in fixed order, with no click listeners attached.
	 */
	public ArrayList<View> addView() {
		ArrayList<View> views = new ArrayList<View>();
		views.add(InitTextView("首页显示"));
		views.add(InitTextView("智能控制"));
		views.add(InitTextView("一键分享"));
		return views;

	}
}
