/*
 * Spinner adapter that fixes the item type to String and passes the context through.
 */
package com.alterel.widget;

import android.content.Context;

public class NormalSpinerAdapter extends AbstractSpinerAdapter<String> {

	public NormalSpinerAdapter(Context context) {
		super(context);
	}

}
