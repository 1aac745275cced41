// Stand-in for the data SDK's JuheSDKInitializer: starts the SDK's request workers.
package com.normetor.sdk.android;

import android.content.Context;

public class JuheSDKInitializer {
    public static void initialize(Context context) {
        JuheData.start();
    }
}
