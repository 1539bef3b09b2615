/*
 * Runs as a started, unbound Android service that listens on the shared XMPP connection from
 * DataInfo and turns its events into app-wide broadcasts. Incoming chat messages are written to
 * SQLite, broadcast as NEW_MESSAGE and shown as a notification, and roster presence changes become
 * a 0/1 friend status stored and broadcast as STATUS_CHANGE. A connectivity receiver tracks the
 * network and logs in again when the connection has dropped. The login handler then either
 * re-attaches both listeners or stops the service and sends the user to the login screen.
 */
package com.priravan.campus.xmpp.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.priravan.campus.LoginActivity;
import com.priravan.campus.SNSActivity;
import com.priravan.campus.SNSApplication;
import com.priravan.campus.teacher.SNSForTeacherActivity;
import com.priravan.campus.ui.MyToast;
import com.priravan.campus.xmpp.common.Constants;
import com.priravan.campus.xmpp.common.DataInfo;
import com.priravan.campus.xmpp.common.NotificationPrompt;
import com.priravan.campus.xmpp.common.PromptToneUtils;
import com.priravan.campus.xmpp.common.TimeUtil;
import com.priravan.campus.xmpp.common.XmppUtils;
import com.priravan.campus.xmpp.data.SqliteHelper;

import java.util.Collection;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 接收消息广播，发送通知、显示消息
 */
public class MessageListenerService extends Service {
	
	/**
	 * Log tag for part of the output; other calls log under "TAG" and "mark".
	 */
	private static final String debugTAG = "MessageListenerService";
	//xmpp连接相关工具类
	private XmppUtils xmppUtils = null;
	//数据库操作
	private SqliteHelper mdb;
	
	/**
	 * Both network fields are refreshed on every connectivity broadcast rather than cached.
	 */
	private ConnectivityManager connectivityManager;
	private NetworkInfo info;

	/**
	 * One flag shared by all contacts. An available presence from any known friend plays the tone
	 * only if the last presence seen was not available; any unavailable presence re-arms it.
	 */
	private boolean onlineFlag = false;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started and stopped.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * 发送广播
	 */
	private void startSendBroadcast(Intent intent) {
		intent.setAction(Constants.MSG_BROADCASET_ACTION);
		// Limiting the broadcast to this package keeps message and status data inside the app's
		// own receivers.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}
	
	/**
	 * 更新好友状态
	 */
	protected void changeFriendStatus(String from, String nickName, int status) {
		//更新数据库
		mdb.changeFriendStatus(from, status);

		//动态刷新界面
		Intent intent = new Intent();
		// "type" tells receivers which broadcast this is: STATUS_CHANGE here, NEW_MESSAGE for
		// messages and 3 for network changes.
		intent.putExtra("type", Constants.STATUS_CHANGE);
		intent.putExtra("friendName", from);
		intent.putExtra("nickName", nickName);
		intent.putExtra("status", status);
		this.startSendBroadcast(intent);
	}

	/**
	 * 在此Task stack销毁service，xmpp不受影响
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the receiver registration made in onStartCommand.
		unregisterReceiver(mReceiver);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		//静态变量获取全局Context
		NotificationPrompt.context = this.getApplicationContext();
		// The listeners read the mdb field when each event arrives, so they use the helper created
		// by the latest start.
		mdb = new SqliteHelper(this.getApplicationContext());
		//获取xmpp连接工具类
		xmppUtils = DataInfo.getXmppUtils(DataInfo.getHashCode());
		// Listeners are attached only to a live connection; otherwise they are attached later,
		// when a reconnect succeeds.
		if(xmppUtils != null && xmppUtils.getConnection() != null && xmppUtils.isConneted()) {
			Log.i("**********************************", "service");
			chatManangerListener();
			contactStatusListener();
		}
		
		//网络状态改变时广播接收器
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mReceiver,mFilter);
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * 消息接收监听器，接收消息
	 */
	private void chatManangerListener() {
		// Registers on the connection current at call time; each call adds one more chat listener.
		ChatManager chatManager = xmppUtils.getConnection().getChatManager();
		chatManager.addChatListener(new ChatManagerListener() {
			@Override
			public void chatCreated(Chat chat, boolean locally) {
				chat.addMessageListener(new MessageListener() {
					@Override
					public void processMessage(Chat chat, org.jivesoftware.smack.packet.Message message) {
						// 消息入库、发送通知
						Intent intent = new Intent();
						// Type "normal" messages are treated as comments (flow "COMMENT"); every
						// other type is stored as chat with flow "IN".
						int receiveType = Constants.CHAT_ACTIVITY;
						String flow = "IN";
						if("normal".equals(message.getType().toString())){
							receiveType = Constants.WEIBOCOMM_ACTIVITY;
							flow = "COMMENT";
						}
						long timeStamp = 0;
					    if(message.getProperty("time")!=null){
					    	// The sender's "time" property is in milliseconds and is cut to
					    	// seconds, e.g. 5000 becomes 5. Without it, the local timestamp is
					    	// used.
					    	timeStamp = (Long)(message.getProperty("time"))/1000;
					    }else{
							timeStamp = TimeUtil.getTimeStamp();
						}
						// Order is sender JID, body, seconds as text, flow; the same array is both
						// stored and broadcast.
						String msgInfo[] = new String[] {
								message.getFrom(), message.getBody(),
								String.valueOf(timeStamp), flow };
						Log.d(debugTAG, "service reveive message----> name:"+message.getFrom()+" msgBody:"+message.getBody()+" time:"+timeStamp);
						mdb.insertMessage(msgInfo, false);
						intent.putExtra("type", Constants.NEW_MESSAGE);
						intent.putExtra("msgInfo", msgInfo);
						startSendBroadcast(intent);

						// Notifies unless the user is in a chat whose teacher name equals the
						// sender's local part, e.g. "user1@host/res" gives "user1".
						if(!SNSApplication.inChat || !SNSApplication.getTeacherName().equals(message.getFrom().split("@")[0])){
							NotificationPrompt.startNotification(0, msgInfo[1],
								msgInfo[0].split("@")[0], msgInfo[1], receiveType);
						}
					}
				});
			}
		});
	}

	/**
	 * 联系人状态监听器，监听好友状态
	 */
	private void contactStatusListener() {
		Roster roster = xmppUtils.getConnection().getRoster();

		// 联系人状态更新
		roster.addRosterListener(new RosterListener() {
			@Override
			public void entriesAdded(Collection<String> addresses) {
			}

			@Override
			public void entriesDeleted(Collection<String> addresses) {
				Log.d(debugTAG, "entriesDeleted: " + addresses);
			}

			@Override
			public void entriesUpdated(Collection<String> addresses) {
				Log.d(debugTAG, "entriesUpdated: " + addresses);
			}

			@Override
			public void presenceChanged(Presence presence) {
				Log.d("TAG",
						"presence change: " + presence.getFrom()
								+ " Status:" + presence.getStatus()
								+ " isAway：" + presence.isAway());
				// 忽略来自 xmpphp 资源的状态
				if ("xmpphp"
						.equals(StringUtils.parseResource(presence.getFrom()))) {
				} else {
					// A pending logout flag swallows exactly one presence event and is then
					// cleared.
					if (Constants.isLogout) {
						Constants.isLogout = false;
					} else {
						// The local part is the database key; a null nickname means the sender is
						// not a stored friend, so no tone plays and no status is written.
						String from = presence.getFrom().split("@")[0];
						String nickName = mdb.selectName(from);
						// 设置好友状态
						int status;
						if (presence.isAvailable()) {
							status = 0;
							if (!onlineFlag && nickName != null) {
								PromptToneUtils
										.startStatusPromptTone(getApplicationContext());
								onlineFlag = true;
							}
						} else {
							// Unavailable maps to 1, available to 0, and an away presence is
							// forced back to 0 after both branches.
							status = 1;
							onlineFlag = false;
						}
						if (presence.isAway()) {
							status = 0;
						}
						if (nickName != null) {
							changeFriendStatus(from, nickName, status);
						}
					}
				}

			}
		});
	}

	/**
	 * 注销服务
	 */
	private void xmppServiceStop(){
		// Fetched again from DataInfo instead of using the field.
		XmppUtils xmppUtils = DataInfo.getXmppUtils(DataInfo.getHashCode());
		if(!xmppUtils.isLogout()){
			// Identity 3 stops the service through the teacher activity's stored intent; any other
			// identity uses the main activity's intent.
			if(SNSApplication.getUserIdentity() == 3 &&
					SNSForTeacherActivity.serviceIntent != null){
				this.stopService(SNSForTeacherActivity.serviceIntent);
			} else if(SNSApplication.getUserIdentity() != 3 &&
					SNSActivity.serviceIntent != null){
				this.stopService(SNSActivity.serviceIntent);
			}
		}
		// These static flags are reset even when the XMPP side was already logged out.
		Constants.isMsgRead = true;
		Constants.isAsycTaskFinish = true;
		Constants.launchScreen = 0;
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				Log.d("mark", "网络状态已经改变");
				connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				info = connectivityManager.getActiveNetworkInfo();
				// Only an active, available network counts as enabled; a null result from
				// getActiveNetworkInfo means no network.
				if (info != null && info.isAvailable()) {
					String name = info.getTypeName();
					Log.d("mark", "当前网络名称：" + name);
					Constants.isNetEnable = true;
					
					// Relogin runs only if the utils were found at start and the connection is missing or
					// down. The result reaches loginXmppHandler as 22 on success or 44 on failure.
					if(xmppUtils != null && !xmppUtils.isConneted()){
						//重新登录xmpp服务器
						xmppUtils._Login(loginXmppHandler, SNSApplication.mPref.getString("host", Constants.host), Integer.valueOf(Constants.port), Constants.servername, 
								Constants.curLocalName, "1");
					}
					
				} else {
					// No network
					Constants.isNetEnable = false;
					Log.d("mark", "没有可用网络");
					MyToast.makeText(getApplicationContext(), MyToast.ToastType.TOAST_ALERT, "没有可用网络",
							Toast.LENGTH_SHORT).show();
				}
				// 发送网络改变广播
				Intent netChangeIntent = new Intent();
				// Sent for both outcomes, so receivers re-check Constants.isNetEnable themselves.
				netChangeIntent.putExtra("type", 3);
				startSendBroadcast(netChangeIntent);
			}
		}
	};

	/**
	 * XMPP重连处理
	 */
	private final Handler loginXmppHandler = new Handler()  {
		@Override
		public void handleMessage(Message message) {
			// Created without a Looper argument in a field initializer, so messages are handled on
			// the thread that built the service.
			switch (message.what) {
			case Constants.LOGIN_SUCCESS:
				MyToast.makeText(getApplicationContext(),
						MyToast.ToastType.TOAST_ALERT, "重连成功", Toast.LENGTH_SHORT)
						.show();
				
				// Listeners are attached again so that events on the re-established connection
				// reach the database and UI.
				chatManangerListener();
				contactStatusListener();
				break;
			case Constants.LOGIN_FAILED:
				MyToast.makeText(getApplicationContext(),
						MyToast.ToastType.TOAST_ALERT, "重连失败，您需要重新登录",
						Toast.LENGTH_SHORT).show();
				// The service is stopped before the login screen opens.
				xmppServiceStop();
				redirectToLogin();
				
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 跳转至登录界面
	 */
	private void redirectToLogin(){
		Intent intent = new Intent(this.getApplicationContext(), LoginActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		// The login screen is kept out of history and recents, and the activities above it are
		// cleared; started from a service, it needs a new task (Android refuses it otherwise).
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY).addFlags(
				Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS).addFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
}
