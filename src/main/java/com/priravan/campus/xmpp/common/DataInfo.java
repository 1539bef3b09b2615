/*
 * Static registry that maps an int hash code to an XmppUtils instance and to a login Handler, plus
 * one current hash code that NotificationPrompt puts into its notification intents.
 */
package com.priravan.campus.xmpp.common;

import android.os.Handler;

import java.util.HashMap;

public class DataInfo {
	static int hashCode;
	static HashMap<Integer, XmppUtils> xmppUtilsMap=new HashMap<Integer, XmppUtils>();
	static HashMap<Integer, Handler> loginHandlerMap=new HashMap<Integer, Handler>();
	
	public static int getHashCode() {
		return hashCode;
	}
	public static void setHashCode(int hashCode) {
		DataInfo.hashCode = hashCode;
	}
	public static void setXmppUtils(int hashCode,XmppUtils xmppUtils){
		// put replaces any earlier entry under the same key.
		xmppUtilsMap.put(hashCode, xmppUtils);
	}
	public static XmppUtils getXmppUtils(int hashCode){
		// Returns null when nothing was registered for this key.
		return xmppUtilsMap.get(hashCode);
	}
	public static void setLoginHandler(int hashCode,Handler loginHandler){
		loginHandlerMap.put(hashCode, loginHandler);
	}
	public static Handler getLoginHandler(int hashCode){
		return loginHandlerMap.get(hashCode);
	}
}
