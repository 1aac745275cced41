/*
 * Callback handed a map from platforms to their keyed share values.
 */
package com.alterel.eitte;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

public interface ThemeShareCallback {

	public void doShare(HashMap<Platform, HashMap<String, Object>> shareResult);
	
}
