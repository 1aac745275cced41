/*
 * Holds a custom entry's enabled and disabled bitmaps, click listener and label.
 */
package com.alterel.eitte;

import android.graphics.Bitmap;
import android.view.View;

public class CustomerLogo {

	public Bitmap enableLogo;
	public Bitmap disableLogo;
	public View.OnClickListener listener;
	public String label;
}
