package com.priravan.campus.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	public static boolean isNetworkReachable(Context ctx) {

		ConnectivityManager connectionManager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo mManager = connectionManager.getActiveNetworkInfo();
		if (mManager == null
				|| mManager.getState() != NetworkInfo.State.CONNECTED) {
			return false;
		}

		return true;
	}
}
