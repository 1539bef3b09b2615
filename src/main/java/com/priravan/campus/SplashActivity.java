/*
 * Fades the logo in over two seconds behind a loading dialog, then routes the user once the fade
 * ends. If no network is reachable, it shows a dialog whose buttons open wireless settings or
 * quit. Otherwise it copies the stored server address into HttpApi.url and then either opens the
 * login screen or signs in again through LoginTask with the saved credentials. Auto sign-in needs
 * "autologin" set to true and both "token" and "ParentsUid" stored.
 */
package com.priravan.campus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.priravan.campus.task.LoginTask;
import com.priravan.campus.types.LoginResponse;
import com.priravan.campus.types.RedirectUrl;
import com.priravan.campus.ui.MyDialog;
import com.priravan.campus.ui.MyDialogOnClickListener;
import com.priravan.campus.utils.HttpApi;
import com.priravan.campus.utils.NetworkUtil;
import com.priravan.campus.utils.ParamsUtil;

public class SplashActivity extends Activity {
	private static final String TAG = "SplashActivity";

	MyDialog badNetworkDialog;

	private String requestUrl = ParamsUtil.urlBack;
	private LoginResponse loginResponse;
	private RedirectUrl redirectUrl;
	private Dialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		ImageView imageView = (ImageView) findViewById(R.id.iv_logo);
		// Built here so onAnimationEnd can show it; both buttons finish the splash, so the app
		// closes after opening settings or on cancel.
		badNetworkDialog = new MyDialog(this, MyDialog.DIALOG_ERROR, "设置网络",
				"网络错误,请检查网络设置", "设置网络", "取消");
		badNetworkDialog.setOnClickListener(new MyDialogOnClickListener() {
			@Override
			public void onButton2Clicked() {
				badNetworkDialog.dismiss();
				finish();
			}

			@Override
			public void onButton1Clicked() {
				Intent it = new Intent(
						android.provider.Settings.ACTION_WIRELESS_SETTINGS);
				startActivity(it);
				badNetworkDialog.dismiss();
				finish();
			}
		});
		AlphaAnimation alpha = new AlphaAnimation(0.1f, 1.0f);
		alpha.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (!NetworkUtil.isNetworkReachable(SplashActivity.this)) {
					badNetworkDialog.show();
				} else {
					// Set before either branch is chosen; the value is empty when "urlBack" was
					// never saved.
					HttpApi.url = SNSApplication.mPref.getString("urlBack", "");
					if (!SNSApplication.mPref.contains("autologin")) {
						redirectToLogin();
					} else {
						boolean isAuto = SNSApplication.mPref.getBoolean(
								"autologin", false);
						if (!isAuto
								|| !SNSApplication.mPref.contains("token")
								|| !SNSApplication.mPref
										.contains("ParentsUid")) {
							redirectToLogin();
						} else {
							// A missing username or password falls back to an empty string.
							LoginTask task = new LoginTask(SplashActivity.this);
							task.execute(SNSApplication.mPref.getString(
									"username", ""), SNSApplication.mPref
									.getString("password", ""), "true");
						}
					}
				}
			}
		});

		// Nothing is decided until onAnimationEnd, so routing always waits the full 2000 ms fade
		// from 10% to full opacity.
		alpha.setDuration(2000);
		imageView.startAnimation(alpha);
		showProgressDialog();
	}

	private Dialog showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new LoadingDialog(SplashActivity.this);
		}
		mProgressDialog.show();
		return mProgressDialog;
	}

	private void dismissProgressDialog() {
		// Dismissing a dialog whose window is already gone throws IllegalArgumentException; it is
		// ignored so that teardown can finish.
		try {
			mProgressDialog.dismiss();
		} catch (IllegalArgumentException e) {

		}
	}

	private void redirectToLogin() {
		Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
		// Clear the activities above the login screen
		intent.setAction(Intent.ACTION_MAIN);
		// NO_HISTORY and EXCLUDE_FROM_RECENTS keep the login screen out of the back stack and the
		// recent-apps list; finish() below removes the splash as well.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		Log.e(TAG, "ondestroy");
		super.onDestroy();
		// Nothing in this class dismisses the loading dialog before this point, so it stays up
		// until the activity is destroyed.
		dismissProgressDialog();
	}
}
