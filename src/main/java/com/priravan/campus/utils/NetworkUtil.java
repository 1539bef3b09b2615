/*
 * Reports whether the device has an active network in the CONNECTED state, asking the system
 * ConnectivityManager obtained from the given context.
 */
package com.priravan.campus.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	public static boolean isNetworkReachable(Context ctx) {

		ConnectivityManager connectionManager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
		// Having no active network (null) and being in a state such as CONNECTING both count as
		// unreachable.
		if (networkInfo == null
				|| networkInfo.getState() != NetworkInfo.State.CONNECTED) {
			return false;
		}

		return true;
	}
}
