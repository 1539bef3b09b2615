/*
 * Shows the about screen and fills its version view from CurrentVersion.getVerName. A receiver for
 * the LOGGED_OUT broadcast is registered in onCreate and unregistered in onDestroy, so a logout
 * sent anywhere in the app closes this screen while it is open.
 */
package com.priravan.campus;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.priravan.campus.utils.CurrentVersion;

/**
 * Shows the app name, its version and the about texts. Opened from the drawer's fourth cell.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		// This registration is paired with the unregisterReceiver call in onDestroy. Unregistering
		// a receiver that was never registered throws, so the two calls have to stay together.
		registerReceiver(mLoggedOutReceiver, new IntentFilter("com.priravan.campus.intent.action.LOGGED_OUT"));

		TextView version = (TextView) findViewById(R.id.version);
		try {
			// If the package lookup fails, the view keeps its layout text and the stack trace is
			// only printed.
			version.setText(CurrentVersion.getVerName(this));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mLoggedOutReceiver);
	}

	private BroadcastReceiver mLoggedOutReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			AboutActivity.this.finish();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
