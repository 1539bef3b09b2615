/*
 * Stand-in for the listener of the Baidu map SDK (com.baidu.mapapi), which no registry here serves:
 * BMapManager reports its network and licence state through it.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
