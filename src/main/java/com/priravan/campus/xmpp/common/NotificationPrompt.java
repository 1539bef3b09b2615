/*
 * Posts and clears the app's single message notification. startNotification does nothing until the
 * static context is set. It builds an intent carrying the local name, the title as friendName and
 * the DataInfo hash code, chooses the target screen and texts from which, adds vibrate and sound
 * defaults from preferences, and posts under NOTIFY_NEW_MSG_ICON_ID, so each call replaces the
 * last. clearNotification removes it, and only has an effect once startNotification has created
 * the manager.
 */
package com.priravan.campus.xmpp.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.priravan.campus.R;
import com.priravan.campus.SNSApplication;
import com.priravan.campus.WeiboCommentActivity;
import com.priravan.campus.xmpp.ChatActivity;
import com.priravan.campus.xmpp.FriendsListActivity;

public class NotificationPrompt {
	private static NotificationManager notificationManager = null;
	private static Notification notification  = null;
	private static PendingIntent pendingIntent = null;
	public static Context context ;

	public static void startNotification(int iconId, 
			String tickText,String title,String content, int which) {
		if (context != null) {
			if (pendingIntent != null) {
				// PendingIntent.getActivity with request code 0 and no flags would hand back an
				// existing matching intent with its old extras; cancelling it first makes the new
				// extras take effect.
				pendingIntent.cancel();
			}
			Intent intent = new Intent();
			intent.putExtra("localName", Constants.curLocalName);
			// friendName is taken before the switch, so for WEIBOCOMM_ACTIVITY it keeps the
			// caller's title even though the shown title is changed below.
			intent.putExtra("friendName", title);
			Log.d("TAG", "title:---------------->"+intent.getExtras().getString("friendName"));
			intent.putExtra( "hashCode",DataInfo.getHashCode());

			// Any other value leaves the intent without a target class and keeps the caller's
			// tickText.
			switch (which) {
			case Constants.FRIENDS_LIST_ACTIVITY:
				intent.setClass(context, FriendsListActivity.class);
				tickText = content;
				break;
			case Constants.CHAT_ACTIVITY:
				intent.setClass(context, ChatActivity.class);
				tickText = "您有来自" + title + "新消息";
				break;
			case Constants.WEIBOCOMM_ACTIVITY:
				intent.setClass(context, WeiboCommentActivity.class);
				tickText = "您有新的微博评论信息";
				title = "微博评论";
				content = "点击查看";
				break;
			}

			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notification = new Notification(R.drawable.icon,tickText, System.currentTimeMillis());
			pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

			// iconId 0 shows the caller's title; any other value shows the current local name as
			// the title.
			if (iconId == 0) {
				notification.setLatestEventInfo(context,title,content,pendingIntent);
			} else {
				notification.setLatestEventInfo(context, Constants.curLocalName, content, pendingIntent);
			}


			// Both preferences default to true when unset; with both on DEFAULT_ALL is used,
			// otherwise vibration and sound are added one by one.
			if (SNSApplication.mPref.getBoolean("vibrate_on", true) && SNSApplication.mPref.getBoolean("sound_on", true)) {
				notification.defaults |= Notification.DEFAULT_ALL;
			} else {
				if (SNSApplication.mPref.getBoolean("vibrate_on", true)) {
					notification.defaults |= Notification.DEFAULT_VIBRATE;
				}
				if (SNSApplication.mPref.getBoolean("sound_on", true)) {
					notification.defaults |= Notification.DEFAULT_SOUND;
				}
			}
			notification.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
			
			notificationManager.notify(Constants.NOTIFY_NEW_MSG_ICON_ID, notification);
		}
	}	
	
	
	
	public static void clearNotification() {
		if (notificationManager != null) {
			notificationManager.cancel(Constants.NOTIFY_NEW_MSG_ICON_ID);
		}
	}
}
