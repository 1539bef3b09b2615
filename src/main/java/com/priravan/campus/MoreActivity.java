/*
 * Settings screen that listens for the logged-out broadcast while it exists and then returns to
 * LoginActivity. redirectToLogin starts the login screen with no-history, exclude-from-recents and
 * clear-top flags, finishes this screen and calls SNSApplication.finish. A back press without key
 * repeat simply closes the screen.
 */
package com.priravan.campus;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;

public class MoreActivity extends Activity {

	private BroadcastReceiver mLoggedOutReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			redirectToLogin();
			// redirectToLogin has already called finish, so this second call changes nothing.
			finish();
		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sys_settings);
		registerReceiver(mLoggedOutReceiver, new IntentFilter("com.priravan.campus.intent.action.LOGGED_OUT"));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mLoggedOutReceiver);
	}
	
	private void redirectToLogin() {
		Intent intent = new Intent(MoreActivity.this, LoginActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		// CLEAR_TOP removes activities above an existing LoginActivity in the task. NO_HISTORY
		// drops the login screen from the stack once the user leaves it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
			  .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
			  .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		SNSApplication.finish();
	}
	
	
	@Override
		public boolean onKeyDown(int keyCode,KeyEvent event){
			//退出原Activity
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
				finish();
				return true;
			}
			return super.onKeyDown(keyCode,event);
		}
}
