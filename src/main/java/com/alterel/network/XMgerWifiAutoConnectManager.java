/*
 * Joins a Wi-Fi network on a new background thread for each call, because the join must first wait
 * for Wi-Fi to finish switching on. The network id comes from XMgerNetworkManager.
 */
package com.alterel.network;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Joins a Wi-Fi network in the background: switches Wi-Fi on, adds the network's profile if the
 * phone has none and enables it.
 */
public class XMgerWifiAutoConnectManager {
    private final Context mContext;

    public enum WifiCipherType {
        /** WPA/WPA2 with a pre-shared key, the profile XMgerNetworkManager adds */
        WIFICIPHER_WPA
    }

    public XMgerWifiAutoConnectManager(Context context) {
        mContext = context;
    }

    public void connect(final String ssid, final String password, WifiCipherType type) {
        new Thread() {
            @Override
            public void run() {
                XMgerNetworkManager networkManager = XMgerNetworkManager.getNetworkManager(mContext);
                WifiManager wifiManager = networkManager.getWifiManager();
                wifiManager.setWifiEnabled(true);
                try {
                    // Polls every 100 ms while the adapter is still enabling. An interrupt
                    // abandons the attempt without touching any network.
                    while (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
                        Thread.sleep(100);
                    }
                } catch (InterruptedException e) {
                    return;
                }
                int networkId = networkManager.getWifiConfigurationId(ssid, password);
                // A result of -1 leaves the saved networks as they are. Otherwise the true
                // argument disables the other saved networks, so the phone joins only this one.
                if (networkId != -1) {
                    wifiManager.enableNetwork(networkId, true);
                }
            }
        }.start();
    }
}
