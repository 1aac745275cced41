// Stand-in for the Testin agent's NetworkUtils: network state and the report server's URLs.
package com.testin.agent.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    private static final String SERVER = "http://api.example:8080/testin";

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String buildUrl(String path) {
        return SERVER + path;
    }
}
