/*
 * Builds plain Dialogs on demand from layouts and keeps nothing between calls. One variant shows a
 * title and a string-resource message with a single dismiss button. Another asks for confirmation
 * and, on confirm, removes one entry from a caller's list. A title-only variant maps eight fixed
 * titles to their message resources and shows nothing for any other title.
 */
package com.alterel.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.renlerix.app.R;

import java.util.List;

public class MessageDialog {

	private Context context;

	public MessageDialog(Context context) {
		this.context = context;
	}

	public void showMessageDialog(String title, int message) {

		final Dialog dialog = new Dialog(context);
		// Window features must be requested before setContentView, so this order is required.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.aqi_indiate_dialog);

		TextView tv_title = (TextView) dialog.findViewById(R.id.airTitle);
		TextView tv_message = (TextView) dialog.findViewById(R.id.Airmessage);
		Button bt = (Button) dialog.findViewById(R.id.air_confirm);

		tv_title.setText(title);
		// setText(int) treats message as a string resource id, not as a number to display.
		tv_message.setText(message);
		bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public void showMessageDialog(final List<String> list,
			final int index) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.delect_city_dialog);
		
		Button delete_cancel = (Button) dialog.findViewById(R.id.delete_cancel);
		Button delete_confirm = (Button) dialog.findViewById(R.id.delete_confirm);
		
		
		delete_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		delete_confirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The caller's list is changed in place, and no adapter is notified here. index
				// must still be valid when the button is pressed, or remove throws
				// IndexOutOfBoundsException.
				list.remove(index);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public void showMessageDialog(String title) {

		// title must be non-null; an unmatched title falls through every branch and no dialog
		// appears.
		if (title.equals("开门")) {
			showMessageDialog(title, R.string.qimenjieshi_8);
		}

		else if (title.equals("休门")) {
			showMessageDialog(title, R.string.qimenjieshi_1);
		}

		else if (title.equals("生门")) {
			showMessageDialog(title, R.string.qimenjieshi_2);
		}

		else if (title.equals("惊门")) {
			showMessageDialog(title, R.string.qimenjieshi_7);
		}

		else if (title.equals("伤门")) {
			showMessageDialog(title, R.string.qimenjieshi_3);
		}

		else if (title.equals("死门")) {
			showMessageDialog(title, R.string.qimenjieshi_6);
		}

		else if (title.equals("景门")) {
			showMessageDialog(title, R.string.qimenjieshi_5);
		}

		else if (title.equals("杜门")) {
			showMessageDialog(title, R.string.qimenjieshi_4);
		}
		
	}
}
