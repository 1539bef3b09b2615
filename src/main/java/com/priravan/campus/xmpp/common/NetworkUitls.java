/*
 * Reads two connectivity facts from Android system services: whether the Wi-Fi radio is switched
 * on and whether an active network is connected.
 */
package com.priravan.campus.xmpp.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class NetworkUitls {
	public static boolean isWifiEnabled(Context context) {
		WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		// This reports only that Wi-Fi is switched on, not that it is connected to a network.
		return wm.isWifiEnabled();
	}
	public static boolean isConnected(Context context){
		boolean isConnected = false;
		ConnectivityManager cm=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netinfo=cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network, and the result then
		// stays false.
		if(netinfo!=null){
			isConnected=netinfo.isConnected();
		}
		return isConnected;
	}

}
