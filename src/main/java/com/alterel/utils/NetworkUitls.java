/*
 * Shortcut that asks the shared XMgerNetworkManager whether the device currently has a connected
 * network.
 */
package com.alterel.utils;

import android.content.Context;

import com.alterel.network.XMgerNetworkManager;

public class NetworkUitls {

    /** Whether any network (Wi-Fi or mobile) is connected. */
    public static boolean isNetworkAvailable(Context context) {
        return XMgerNetworkManager.getNetworkManager(context).isNetworkConnected();
    }
}
