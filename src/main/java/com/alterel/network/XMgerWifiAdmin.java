/*
 * Thin wrapper over the WifiManager shared through XMgerNetworkManager: switch Wi-Fi on, start a
 * scan, then read the matching SSIDs back as one comma-joined string.
 */
package com.alterel.network;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.alterel.constans.XMgerConstants;

/**
 * Switches the phone's Wi-Fi on, scans, and lists the iLight hotspots ("XYY_...") found.
 */
public class XMgerWifiAdmin {
    private final WifiManager mWifiManager;

    public XMgerWifiAdmin(Context context) {
        mWifiManager = XMgerNetworkManager.getNetworkManager(context).getWifiManager();
    }

    public void openNetCard() {
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
    }

    public void scan() {
        // startScan returns at once, and getScanResults keeps showing the previous scan until the
        // new one finishes.
        mWifiManager.startScan();
    }

    /** The SSIDs of the last scan that start with "XYY_", each followed by ",". */
    public String getScanResultBySSID_XYY() {
        StringBuilder sb = new StringBuilder();
        for (ScanResult result : mWifiManager.getScanResults()) {
            if (result.SSID.startsWith(XMgerConstants.ILIGHT_WIFI_PREFFIX)) {
                sb.append(result.SSID).append(",");
            }
        }
        // Empty when no SSID matches.
        return sb.toString();
    }
}
