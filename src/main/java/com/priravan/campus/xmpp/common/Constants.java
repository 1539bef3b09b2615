/*
 * Gathers app-wide message codes, activity identifiers, menu ids, notification ids and result
 * codes, alongside mutable static flags and strings that screens share, such as the current local,
 * server and chat names, per-screen pause flags and network availability. The mutable values last
 * only as long as the process.
 */
package com.priravan.campus.xmpp.common;

public class Constants {
	public static final int NEW_MESSAGE = 0;
	public static final int STATUS_CHANGE = 1;
	public static final String MSG_BROADCASET_ACTION = "com.example.xmppchatclient.message_receive_action";
	public static boolean isMsgRead = false;
	public static String curLocalName = "";
	public static String curServerName = "";
	public static String curChatName = "";
	public static boolean isAsycTaskFinish = true;
	public static boolean isLogout = false;
	public static int launchScreen = 0;
	/**
	 * These ids are passed as the which argument of NotificationPrompt.startNotification, whose
	 * switch handles 1, 2 and 5 to pick the screen a notification opens.
	 */
	public static final int FRIENDS_LIST_ACTIVITY=1;
	public static final int CHAT_ACTIVITY=2;
	public static final int MANAGE_FRIEND_ACTIVITY=3;
	public static final int REQUEST_DIALOG_ACTIVITY=4;
	public static final int WEIBOCOMM_ACTIVITY=5;
	public static final int MENU_ADD = 1;
	public static final int MENU_LOGOUT = 2;
	public static final int MENU_EXIT = 3;
	/**
	 * Used as the notification id, so a new message notification replaces the one before it.
	 */
	public static final int NOTIFY_NEW_MSG_ICON_ID = 0;
	public static final int NOTIFY_BG_RUN_ICON_ID = 1;
	public static boolean isFLAOnPause = true;
	public static boolean isCAOnPause = true;
	public static boolean isRDAOnPause=true;
	public static boolean isNetEnable = false;
	public static final int INTENT_REQUEST = 11;
	public static final int INTENT_RETURN_DELETE_USER = 12;
	public static final int LOGIN_SUCCESS = 22;
	public static final int LOGIN_FAILED = 44;
	public static int pageSize=10;
	public static String host="chat.example";
	public static String port="5222";
	public static String servername="";
}
