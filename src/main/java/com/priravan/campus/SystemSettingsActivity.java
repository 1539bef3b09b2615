/*
 * Settings screen whose checkboxes write each change straight into SNSApplication.mPref, plus
 * buttons for a version check, a port dialog, the system-message chat and logout. Logout stops the
 * chat service, clears all stored preferences and broadcasts the LOGGED_OUT action. This
 * activity's own receiver, registered in onCreate and unregistered in onDestroy, answers that
 * broadcast by opening the login screen, finishing and calling SNSApplication.finish(). Because
 * the clear removes "autologin", the splash screen sends the next launch to login.
 */
package com.priravan.campus;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.priravan.campus.dialog.SetPortDialog;
import com.priravan.campus.task.GetVersionTask;
import com.priravan.campus.task.TaskResult;
import com.priravan.campus.teacher.SNSForTeacherActivity;
import com.priravan.campus.types.Version;
import com.priravan.campus.xmpp.ChatActivity;
import com.priravan.campus.xmpp.common.Constants;
import com.priravan.campus.xmpp.common.DataInfo;
import com.priravan.campus.xmpp.common.XmppUtils;

public class SystemSettingsActivity extends Activity {
	protected static final String TAG = "SystemSettingsActivity";
	public Button btnCheckNewVersion;
	public Button btnSysMsg;
	Button btnLogout;
	Button btnSetPort;
	CheckBox checkAutoLogin, cbVibrate, cbSound, cbRefreshAfterExit;
	private Version versionInfo;
	/**
	 * getVersionTask is kept so onDestroy can cancel it; each click replaces it, so only the
	 * latest task is cancelled.
	 */
	private AsyncTask<String, Void, TaskResult> downAppTask, getVersionTask;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sys_settings);
		// Any sender of this action, including the logout button below, closes this screen through
		// mLoggedOutReceiver.
		registerReceiver(mLoggedOutReceiver, new IntentFilter(
				"com.priravan.campus.intent.action.LOGGED_OUT"));
		btnCheckNewVersion = (Button) findViewById(R.id.btn_check_new_version);
		btnLogout = (Button) findViewById(R.id.btn_logout);
		checkAutoLogin = (CheckBox) findViewById(R.id.autologin_check_box);
		cbVibrate = (CheckBox) findViewById(R.id.cb_vibrate);
		cbSound = (CheckBox) findViewById(R.id.cb_sound);
		cbRefreshAfterExit = (CheckBox) findViewById(R.id.cb_refresh_after_exit);
		btnSysMsg = (Button) findViewById(R.id.btn_sys_msg);
		btnSetPort = (Button) findViewById(R.id.btn_port_set);

		// 检查新版本
		if (SNSApplication.versionChange) {
			btnCheckNewVersion.setText("检测到新版本");
			btnCheckNewVersion.setTextColor(Color.RED);
		} else {
			btnCheckNewVersion.setText("已是最新版本");
			btnCheckNewVersion.setTextColor(Color.GRAY);
			// Disabled, not only unclickable: setOnClickListener below makes it clickable again.
			btnCheckNewVersion.setEnabled(false);
		}
		// 设置端口号
		btnSetPort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new dialog is built on every click.
				SetPortDialog setDialog = new SetPortDialog(
						SystemSettingsActivity.this, R.style.MyDialog, false);
				setDialog.show();
			}
		});
		// 系统消息
		btnSysMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SystemSettingsActivity.this,
						ChatActivity.class);
				// Fixed extras select the system-administrator conversation in ChatActivity.
				intent.putExtra("id", 1);
				intent.putExtra("localName", Constants.curLocalName);
				intent.putExtra("friendName", "系统管理员");
				intent.putExtra("refresh_type", 2);
				startActivity(intent);
			}
		});
		// 注销
		btnLogout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// stop xmpp service
				xmppServiceStop();

				// The service is stopped first, then every key is cleared, including credentials,
				// the token and the autologin flag the splash screen checks; commit() is
				// synchronous, so the keys are gone before the broadcast goes out.
				SharedPreferences.Editor editor = SNSApplication.mPref.edit();
				editor.clear();
				editor.commit();

				Intent intent = new Intent(
						"com.priravan.campus.intent.action.LOGGED_OUT");
				// This activity's own receiver performs the redirect, so the button never starts
				// the login screen itself.
				sendBroadcast(intent);
			}
		});

		// 自动登陆
		checkAutoLogin
				.setChecked(SNSApplication.mPref.getBoolean("autologin", false));
		// The saved state is applied before the listener is attached, so restoring it does not
		// write back to preferences. An absent key reads false here, but true for vibrate, sound
		// and refresh-after-exit.
		checkAutoLogin
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						SharedPreferences.Editor editor = SNSApplication.mPref
								.edit();
						editor.putBoolean("autologin", isChecked);
						editor.commit();
					}
				});

		// 消息是否震动
		cbVibrate.setChecked(SNSApplication.mPref.getBoolean("vibrate_on", true));
		// Same pattern as auto login: each toggle commits at once, so the value persists even if
		// the screen is killed right afterwards.
		cbVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedPreferences.Editor editor = SNSApplication.mPref.edit();
				editor.putBoolean("vibrate_on", isChecked);
				editor.commit();
			}
		});
		// 消息是否响铃
		cbSound.setChecked(SNSApplication.mPref.getBoolean("sound_on", true));
		cbSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedPreferences.Editor editor = SNSApplication.mPref.edit();
				editor.putBoolean("sound_on", isChecked);
				editor.commit();
			}
		});

		// 退出后刷新
		cbRefreshAfterExit.setChecked(SNSApplication.mPref.getBoolean(
				"refresh_after_exit", true));
		cbRefreshAfterExit
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						SharedPreferences.Editor editor = SNSApplication.mPref
								.edit();
						editor.putBoolean("refresh_after_exit", isChecked);
						editor.commit();
					}
				});

		// 检查新版本响应
		btnCheckNewVersion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new task is created per click because an AsyncTask instance can run only once.
				getVersionTask = new GetVersionTask(
						SystemSettingsActivity.this, 2);
				getVersionTask.execute();
			}
		});
	}

	private void xmppServiceStop() {
		// Looks up the XmppUtils for the current hash code. When it is not logged out, the service
		// intent matching the user identity is stopped; if that intent is null, nothing is
		// stopped.
		final XmppUtils xu = DataInfo.getXmppUtils(DataInfo.getHashCode());
		boolean isLogout = xu.isLogout();
		if (!isLogout) {
			// identity 3 is a teacher
			if(SNSApplication.getUserIdentity()==3 && SNSForTeacherActivity.serviceIntent!=null){
				stopService(SNSForTeacherActivity.serviceIntent);
			}else if(SNSApplication.getUserIdentity()!=3&& SNSActivity.serviceIntent != null ){
				stopService(SNSActivity.serviceIntent);
			}
		}
		// These Constants flags are reset whether or not a service was stopped.
		Constants.isMsgRead = true;
		Constants.isAsycTaskFinish = true;
		Constants.launchScreen = 0;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mLoggedOutReceiver);
		// cancel(true) also interrupts the background thread if the task is running.
		if (getVersionTask != null && !getVersionTask.isCancelled()) {
			getVersionTask.cancel(true);
		}
	}

	private BroadcastReceiver mLoggedOutReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			redirectToLogin();
			finish();
		}
	};

	private void redirectToLogin() {
		Intent intent = new Intent(SystemSettingsActivity.this,
				LoginActivity.class);
		// Clear the activities above the login screen
		intent.setAction(Intent.ACTION_MAIN);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		SNSApplication.finish();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event (repeat count 0) finishes the screen and is consumed; repeats
		// from a held key and all other keys go to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK&&event.getRepeatCount() ==0){
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
