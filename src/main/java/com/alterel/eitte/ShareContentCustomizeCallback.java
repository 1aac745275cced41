/*
 * Callback given a platform with its share parameters to adjust.
 */
package com.alterel.eitte;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

	public void onShare(Platform platform, Platform.ShareParams paramsToShare);

}
