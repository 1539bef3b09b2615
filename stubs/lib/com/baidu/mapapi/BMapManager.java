/*
 * Stand-in for the engine manager of the Baidu map SDK (com.baidu.mapapi), which no registry here
 * serves. The SDK's licence service is not rebuilt and no key is made: the key check always refuses,
 * so init reports permission state 300 to the listener, whatever the key.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	/** The permission state the licence check reports: the key is refused. */
	static final int PERMISSION_DENIED = 300;

	private Context mContext;

	public BMapManager(Context context) {
		mContext = context;
	}

	/** Starts the engine; true once it runs. The key is refused and the listener told so. */
	public boolean init(String strKey, MKGeneralListener listener) {
		if (mContext == null) {
			return false;
		}
		if (listener != null) {
			listener.onGetPermissionState(PERMISSION_DENIED);
		}
		return true;
	}

	public void destroy() {
		mContext = null;
	}
}
