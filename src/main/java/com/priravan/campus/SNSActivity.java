/*
 * Runs the home screen after login: a grid of feature entries plus a header naming the currently
 * selected child. onCreate registers a logged-out receiver and a preference listener, starts a
 * version check and starts the message listener service unless this is a re-login. It also loads
 * the child list from the server, unless the activity was started with extras. Grid clicks are
 * dispatched by position to other screens, and three of them are gated on
 * SNSApplication.getHasPower(). Picking a child in the header dialog stores
 * "current_child_position", and the preference listener relabels the header. onDestroy undoes the
 * registrations, may stop XMPP, prunes preferences unless autologin is on, and clears the data
 * cached in SNSApplication.
 */
package com.priravan.campus;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.campus.BaiduMap.Mapview;
import com.priravan.campus.dialog.LoginRepteDialog;
import com.priravan.campus.parsers.ChildListParser;
import com.priravan.campus.task.GetVersionTask;
import com.priravan.campus.task.TaskResult;
import com.priravan.campus.types.Child;
import com.priravan.campus.types.ChildList;
import com.priravan.campus.ui.MyToast;
import com.priravan.campus.utils.HttpApi;
import com.priravan.campus.utils.NotificationsUtil;
import com.priravan.campus.utils.ParamsUtil;
import com.priravan.campus.xmpp.FriendsListActivity;
import com.priravan.campus.xmpp.common.Constants;
import com.priravan.campus.xmpp.common.DataInfo;
import com.priravan.campus.xmpp.common.XmppUtils;
import com.priravan.campus.xmpp.service.MessageListenerService;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Implements the preference listener so the header label follows "current_child_position" changes
 * on mPref, where it is registered in onCreate and unregistered in onDestroy.
 */
public class SNSActivity extends Activity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	private static final String TAG = "SNSActivity";

	/**
	 * Each constant is compared with the clicked grid position in HomeGridViewOnClickListener, so
	 * these values must match the order in which HomeGridAdapter lays out its cells.
	 */
	private static final int POS_CHILDINFO = 0;
	private static final int POS_NOTIFICATION = 1;
	private static final int POS_TEACHER_COMMUNICATE = 2;
	private static final int POS_CHECKIN = 3;
	private static final int POS_EXAM_INFO = 4;
	private static final int POS_TIMETABLE_SEARCH = 5;
	private static final int POS_SCORE_SEARCH = 6;
	private static final int POS_COURSEWARE = 7;
	private static final int POS_SYS_SETTINGS = 8;

	/**
	 * Both tasks are kept in fields so they can be cancelled later: the child list task from the
	 * exit dialog's Yes button, and the version task in onDestroy.
	 */
	private AsyncTask<Void, Void, TaskResult> childListTask;
	private AsyncTask<String, Void, TaskResult> getVersionTask;
	private XmppUtils xmppUtils;

	/**
	 * Static, so it outlives this instance; it is assigned only when the service is started on a
	 * non-re-login, and xmppServiceStop skips stopService while it is null.
	 */
	public static Intent serviceIntent;

	public final static boolean DEBUG = true;

	ChildList childList;
	ArrayList<Child> allChildren;
	RelativeLayout headLayout;
	TextView tvCurrentGroup;
	ImageView ivIndicator;
	ProgressBar progressBar;
	ExitDialog exitDialog;
	String[] childNames;

	HomeGridAdapter gridAdapter;
	GroupDialog groupDialog;
	/**
	 * Field initialisers run before onCreate, so SNSApplication.mPref must already be set when the
	 * activity is constructed.
	 */
	SharedPreferences mPref = SNSApplication.mPref;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "oncreate");
		Intent intent = getIntent();
		Log.d(TAG, "intent1 is  "
				+ (intent.getExtras() == null ? "null" : "not null"));
		// Must stay paired with unregisterReceiver in onDestroy; ChildListTask sends this same
		// action to force a return to login.
		registerReceiver(mLoggedOutReceiver,
				new IntentFilter("com.priravan.campus.intent.action.LOGGED_OUT"));

		setContentView(R.layout.home);
		mPref.registerOnSharedPreferenceChangeListener(this);
		SharedPreferences.Editor editor = mPref.edit();
		// Reset the state of the push notifications.
		editor.putBoolean("pings_on", true);
		editor.commit();
		SNSApplication.addActivity(this);

		getVersionTask = new GetVersionTask(this, 1);
		getVersionTask.execute();

		headLayout = (RelativeLayout) findViewById(R.id.head_layout);
		tvCurrentGroup = (TextView) findViewById(R.id.current_group);
		ivIndicator = ((ImageView) findViewById(R.id.group_indicator));
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		exitDialog = new ExitDialog(this, R.style.MyDialog);

		ExitDialogOnClickListener exitDialogOnClickListener = new ExitDialogOnClickListener() {

			@Override
			public void onYesClicked() {
				if (childListTask != null)
					childListTask.cancel(true);
				exitDialog.dismiss();
				finish();
			}

			@Override
			public void onNoClicked() {
				exitDialog.dismiss();
			}

		};
		exitDialog.setOnClickListener(exitDialogOnClickListener);
		GridView lv = (GridView) findViewById(R.id.home_grid);
		gridAdapter = new HomeGridAdapter(this);

		lv.setAdapter(gridAdapter);
		lv.setOnItemClickListener(new HomeGridViewOnClickListener());
		lv.setOnItemSelectedListener(new OnHomeGridSelectedListener());

		// Extras are present when the activity is reached through the notification built by goHome
		// ("extra" = "outside"). In that case no list is fetched, only the header text is
		// refreshed, and the header gets no click handler.
		if (intent.getExtras() != null) {
			tvCurrentGroup.setText(SNSApplication.getCurrentChildName());
		} else {
			childListTask = new ChildListTask();
			childListTask.execute();
		}

		xmppUtils = DataInfo.getXmppUtils(DataInfo.getHashCode());
		// On a re-login the message service is not started again, and serviceIntent keeps whatever
		// value it already had.
		if (!SNSApplication.getIsReLogin()) {
			serviceIntent = new Intent();
			serviceIntent.setClass(this, MessageListenerService.class);
			startService(serviceIntent);

		}

	}

	protected void onStart() {
		super.onStart();

		// Clear the notifications
		NotificationManager noticeMan = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the "minimised" notification that goHome posts; both use R.drawable.icon as the
		// notification id.
		noticeMan.cancel(R.drawable.icon);

	}

	protected void onPause() {
		super.onPause();

		// Both dialogs are closed on pause so neither stays showing over an activity that is
		// leaving the foreground.
		if (groupDialog != null && groupDialog.isShowing())
			groupDialog.dismiss();
		if (exitDialog != null && exitDialog.isShowing()) {
			exitDialog.dismiss();
		}
	}

	protected void onStop() {
		super.onStop();
	}

	/**
	 * Sends the user to the launcher and moves this task to the back. It then posts a notification
	 * that cannot be cleared (FLAG_NO_CLEAR); tapping it brings this activity forward with the
	 * "outside" extra through FLAG_ACTIVITY_REORDER_TO_FRONT.
	 */
	private void goHome(Activity activity) {
		Intent intent;

		intent = new Intent();

		intent.setAction(Intent.ACTION_MAIN);

		intent.addCategory(Intent.CATEGORY_HOME);

		activity.startActivity(intent);

		moveTaskToBack(true);

		NotificationManager mgr = (NotificationManager) activity
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification(R.drawable.icon,
				getString(R.string.minimize_to_back_service),
				System.currentTimeMillis());

		notification.flags = Notification.FLAG_NO_CLEAR;

		Intent topIntent = new Intent(this, SNSActivity.class);

		topIntent.putExtra("extra", "outside");

		topIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		// With request code 0 and no flags, a matching existing PendingIntent for the same intent
		// is reused rather than replaced.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				topIntent, 0);

		notification.setLatestEventInfo(this,
				getString(R.string.minimize_to_back_service),
				getString(R.string.click_to_home), contentIntent);

		mgr.notify(R.drawable.icon, notification);

	}

	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mLoggedOutReceiver);
		mPref.unregisterOnSharedPreferenceChangeListener(this);
		// By default ("refresh_after_exit" true) the XMPP connection and service keep running
		// after this screen is destroyed; only an explicit false stops them.
		if (!SNSApplication.mPref.getBoolean("refresh_after_exit", true))
			xmppServiceStop();
		// Without autologin, every preference except the eleven re-put below is wiped. For
		// example, "ParentsUid", which ChildListTask reads, does not survive. The values are read
		// first because the editor applies clear() before the puts at commit, whatever the call
		// order.
		if (!mPref.getBoolean("autologin", false)) {
			SharedPreferences.Editor editor = mPref.edit();
			String token = mPref.getString("token", "");
			String username = mPref.getString("username", "");
			String password = mPref.getString("password", "");
			String domainUrl = mPref.getString("domainUrl",
					ParamsUtil.outUrl);
			String homeUrl = mPref.getString("homeUrl",
					ParamsUtil.homeUrl);
			String host = mPref.getString("host", Constants.host);
			int current_child_position = mPref.getInt(
					"current_child_position", 0);
			Boolean autologin = mPref.getBoolean("autologin", false);
			Boolean vibrate_on = mPref.getBoolean("vibrate_on", true);
			Boolean sound_on = mPref.getBoolean("sound_on", true);
			Boolean refresh_after_exit = mPref.getBoolean("refresh_after_exit",
					true);
			editor.clear();
			editor.putBoolean("autologin", autologin);
			editor.putBoolean("vibrate_on", vibrate_on);
			editor.putBoolean("sound_on", sound_on);
			editor.putBoolean("refresh_after_exit", refresh_after_exit);
			editor.putString("token", token);
			editor.putString("username", username);
			editor.putString("password", password);
			editor.putString("domainUrl", domainUrl);
			editor.putString("homeUrl", homeUrl);
			editor.putString("host", host);
			editor.putInt("current_child_position",
					current_child_position);
			editor.commit();

		}

		// Stops a version check that is still running so it does not report back to a destroyed
		// activity.
		if (getVersionTask != null && !getVersionTask.isCancelled())
			getVersionTask.cancel(true);

		// Resets the login flag, refresh interval and cached lists held in SNSApplication, so the
		// next login starts from empty data.
		SNSApplication.setIsLogin(false);
		SNSApplication.setRefreshMin(300);
		SNSApplication.setExamTypes(null);
		SNSApplication.setCourses(null);
		SNSApplication.setStudents(null);
		SNSApplication.setChildren(null);
		SNSApplication.setClsList(null);
		NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mgr.cancelAll();
	}

	/**
	 * Called from onDestroy and from the repeated-login dialog. It disconnects the XMPP connection
	 * before stopping the service, then resets the shared flags in Constants.
	 */
	private void xmppServiceStop() {
		if (xmppUtils.isConneted()) {
			xmppUtils.getConnection().disconnect();
		}
		if (serviceIntent != null) {
			stopService(serviceIntent);
		}
		Constants.isMsgRead = true;
		Constants.isAsycTaskFinish = true;
		Constants.launchScreen = 0;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.home_menu, menu);

		return super.onCreateOptionsMenu(menu);
	}

	private Dialog mProgressDialog;

	/**
	 * Lazily creates one LoadingDialog and reuses it on later calls.
	 */
	private Dialog showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new LoadingDialog(this);
		}
		mProgressDialog.show();
		return mProgressDialog;
	}

	/**
	 * Only reached from ChildListTask after showProgressDialog has created the dialog. The
	 * exception is swallowed for the case where the dialog's window is already gone.
	 */
	private void dismissProgressDialog() {
		try {
			mProgressDialog.dismiss();
		} catch (IllegalArgumentException e) {
			// We don't mind. android cleared it for us.
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d(TAG, "menu " + item.getItemId());

		if (item.getItemId() == R.id.home_exit) {
			Log.d(TAG, "click menu");
			finish();
		}
		return true;
	}

	/**
	 * The first Back press (repeat count 0) opens the exit dialog. Held-down repeats also return
	 * true without reaching super, so Back never finishes the activity directly; only the dialog's
	 * Yes does.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getRepeatCount() == 0) {
				exitDialog.show();
				return true;
			}
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Hides this window and starts LoginActivity before finishing, then calls
	 * SNSApplication.finish() as well.
	 */
	private void redirectToLogin() {
		setVisible(false);
		Intent launchIntent = new Intent(this, LoginActivity.class);
		launchIntent.setAction(Intent.ACTION_MAIN);

		startActivity(launchIntent);
		finish();
		SNSApplication.finish();
	}

	/**
	 * Implemented in onCreate for ExitDialog: Yes cancels any running child list load and
	 * finishes; No only dismisses the dialog.
	 */
	public interface ExitDialogOnClickListener {

		void onYesClicked();

		void onNoClicked();

	}

	/**
	 * Implemented in the header click handler: onOpen and onClose swap the arrow icon, and
	 * onItemSelected records the chosen child.
	 */
	public interface GroupDialogOnItemSelectedListener {

		void onClose();

		void onItemSelected(int position);

		void onOpen();

	}

	/**
	 * Fetches the parent's children with mod=student, act=lists, pv=ParentsUid and the token.
	 * Return code 1 maps to OK, -1 to AUTH_ERROR and 0 to NULL_RECORD. Any other outcome,
	 * including a thrown exception kept in mReason, yields null, which onPostExecute reports
	 * through NotificationsUtil.
	 */
	private class ChildListTask extends AsyncTask<Void, Void, TaskResult> {
		private Exception mReason;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showProgressDialog();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

		}

		@Override
		protected TaskResult doInBackground(Void... params) {

			try {
				String token = SNSApplication.getToken();
				// An empty token skips the network call. onPostExecute then sends a logged-out
				// broadcast with no extras, which mLoggedOutReceiver turns into redirectToLogin().
				if ("".equals(token))
					return TaskResult.NOT_LOGGED_IN;

				List<NameValuePair> params1 = new ArrayList<NameValuePair>();

				params1.add(new BasicNameValuePair("mod", "student"));
				params1.add(new BasicNameValuePair("act", "lists"));

				params1.add(new BasicNameValuePair("pv", SNSApplication.mPref
						.getString("ParentsUid", "")));

				params1.add(new BasicNameValuePair("token", SNSApplication
						.getToken()));
				InputStream in = HttpApi.executeHttpRequestWithRetry(HttpApi
						.createHttpGet(params1));
				// childList is written on the background thread and read in onPostExecute on the
				// UI thread; AsyncTask orders these two steps.
				childList = new ChildListParser().parse(in);
				if (childList != null && 1 == childList.getReturnCode())
					return TaskResult.OK;
				else if (childList != null && -1 == childList.getReturnCode())
					return TaskResult.AUTH_ERROR;
				else if (childList != null && childList.getReturnCode() == 0)
					return TaskResult.NULL_RECORD;
			} catch (Exception e) {

				this.mReason = e;

			}

			return null;
		}

		@Override
		protected void onPostExecute(final TaskResult result) {

			// Only a successful load publishes the parent and child data to SNSApplication and
			// makes the header clickable; other results leave the header without a click handler.
			if (result == TaskResult.OK) {
				SNSApplication.setChildren(childList.getChildArray());
				SNSApplication.setParentsPhone(childList.getParentsPhone());
				SNSApplication.setParentsWork(childList.getParentsWork());
				SNSApplication.setParentsName(childList.getRealName());
				childNames = SNSApplication.getChildNames();
				tvCurrentGroup.setText(SNSApplication.getCurrentChildName());
				headLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// A new dialog is built on every header click from childNames as captured
						// at load time.
						groupDialog = new GroupDialog(SNSActivity.this,
								R.style.Theme_FloatingDialog_List, childNames);
						GroupDialogOnItemSelectedListener listener = new GroupDialogOnItemSelectedListener() {

							@Override
							public void onItemSelected(int which) {

								// The choice is written to the default SharedPreferences, and the
								// header text is then re-read from
								// SNSApplication.getCurrentChildName().
								SharedPreferences mPref = PreferenceManager
										.getDefaultSharedPreferences(getApplicationContext());
								// The position is stored only when it differs from the current
								// one, so reselecting the same child writes nothing.
								if (SNSApplication.getCurrentPosition() != which) {
									SharedPreferences.Editor editor = mPref
											.edit();
									editor.putInt(
											"current_child_position",
											which);
									editor.commit();
								}

								tvCurrentGroup.setText(SNSApplication
										.getCurrentChildName());
								groupDialog.dismiss();
							}

							@Override
							public void onOpen() {
								ivIndicator
										.setImageResource(R.drawable.grouplist_title_arrow_up);
							}

							@Override
							public void onClose() {
								ivIndicator
										.setImageResource(R.drawable.grouplist_title_arrow_down);
								groupDialog.dismiss();
							}

						};
						groupDialog.setOnItemSelectedListener(listener);
						groupDialog.show();
					}
				});
			} else if (result == TaskResult.AUTH_ERROR) {
				// The error toast is followed by a logged-out broadcast with no extras, so the
				// receiver below sends the user back to login.
				MyToast.makeText(getApplicationContext(),
						MyToast.ToastType.TOAST_ERROR, "验证错误,请重新登录...",
						Toast.LENGTH_LONG).show();
				sendBroadcast(new Intent("com.priravan.campus.intent.action.LOGGED_OUT"));

			} else if (result == TaskResult.NOT_LOGGED_IN) {
				sendBroadcast(new Intent("com.priravan.campus.intent.action.LOGGED_OUT"));
			} else if (result == TaskResult.NULL_RECORD) {
				MyToast.makeText(getApplicationContext(),
						MyToast.ToastType.TOAST_ALERT, "当前账户没有小孩",
						Toast.LENGTH_LONG).show();
			} else {
				NotificationsUtil.ToastReasonForFailure(
						getApplicationContext(), mReason);

			}

			// Runs after every branch, so the loading dialog opened in onPreExecute always closes.
			dismissProgressDialog();
		}
	}

	/**
	 * With no extras it goes straight to login. With extras whose "type" is 1 it shows the
	 * repeated-login dialog, whose submit stops XMPP and then redirects. Any other extras are
	 * ignored.
	 */
	private BroadcastReceiver mLoggedOutReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getExtras() != null) {

				if ((intent.getExtras()).getInt("type") == 1) {
					LoginRepteDialog dialog = new LoginRepteDialog(
							getApplicationContext(), R.style.MyDialog,
							getResources().getString(
									R.string.login_repet_title),
							getResources().getString(R.string.login_repet));
					LoginRepteDialog.OnClickListener listener = new LoginRepteDialog.OnClickListener() {

						@Override
						public void onSubmitClicked() {

							dialog.dismiss();
							xmppServiceStop();
							redirectToLogin();
						}

					};
					dialog.setOnClickListener(listener);
					// The dialog is built on the application context rather than an activity, so
					// it is given a system alert window type in order to be displayed.
					dialog.getWindow().setType(
							WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
					dialog.show();

				}

			} else
				redirectToLogin();
		}

	};

	/**
	 * Each click first moves the focus highlight in the adapter, then opens the screen for that
	 * position.
	 */
	private class HomeGridViewOnClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			gridAdapter.setFocus(position);
			gridAdapter.notifyDataSetChanged();
			switch (position) {
			case POS_CHILDINFO: {

				final Uri uri = Uri.parse("http://" + ParamsUtil.getHomeUrl());
				final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);

				break;
			}
			case POS_NOTIFICATION: {

				final Intent notificationIntent = new Intent(
						SNSActivity.this,
						com.priravan.campus.NotificationListActivity.class);
				startActivity(notificationIntent);
				break;
			}
			case POS_TEACHER_COMMUNICATE: {

				Intent intent = new Intent();
				intent.setClass(SNSActivity.this, FriendsListActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
				break;
			}
			case POS_CHECKIN: {

				final Intent attendanceIntent = new Intent(SNSActivity.this,
						CheckinActivity.class);
				startActivity(attendanceIntent);
				break;
			}
			case POS_EXAM_INFO: {
				// Exam info, timetable and score entries open only when getHasPower() is true;
				// otherwise an alert toast is shown instead.
				if (SNSApplication.getHasPower()) {
					final Intent examIntent = new Intent(SNSActivity.this,
							Mapview.class);
					startActivity(examIntent);
				}


				else
					MyToast.makeText(getApplicationContext(),
							MyToast.ToastType.TOAST_ALERT, "您的套餐没有权限查看此功能",
							Toast.LENGTH_LONG).show();
				break;
			}
			case POS_TIMETABLE_SEARCH: {
				if (SNSApplication.getHasPower()) {
					Intent timetableIntent = new Intent(SNSActivity.this,
							TimeTableActivity.class);
					timetableIntent.putExtra("year", "2010-2011");
					timetableIntent.putExtra("semester", "1");
					startActivity(timetableIntent);
				} else
					MyToast.makeText(getApplicationContext(),
							MyToast.ToastType.TOAST_ALERT, "您的套餐没有权限查看此功能",
							Toast.LENGTH_LONG).show();
				break;

			}
			case POS_SCORE_SEARCH: {
				if (SNSApplication.getHasPower()) {
					final Intent scoreIntent = new Intent(SNSActivity.this,
							ScoreActivity.class);
					scoreIntent.putExtra("year", "2010-2011");
					scoreIntent.putExtra("semester", "1");

					startActivity(scoreIntent);

				} else
					MyToast.makeText(getApplicationContext(),
							MyToast.ToastType.TOAST_ALERT, "您的套餐没有权限查看此功能",
							Toast.LENGTH_LONG).show();
				break;
			}
			// The courseware entry opens nothing and only shows an alert toast.
			case POS_COURSEWARE: {
				MyToast.makeText(getApplicationContext(),
						MyToast.ToastType.TOAST_ALERT, "功能暂未开放！",
						Toast.LENGTH_LONG).show();
				break;
			}
			case POS_SYS_SETTINGS: {

				final Intent settingsIntent = new Intent(SNSActivity.this,
						SystemSettingsActivity.class);
				startActivity(settingsIntent);

				break;
			}

			}
		}

	}

	/**
	 * Keeps the highlight in step when the grid selection moves without a click, updating the same
	 * adapter focus as a click does.
	 */
	private class OnHomeGridSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position,
				long id) {

			gridAdapter.setFocus(position);
			gridAdapter.notifyDataSetChanged();

		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Only "current_child_position" matters here; any change to it relabels the header with
		// the child name read from SNSApplication.
		if ("current_child_position".equals(key)) {

			tvCurrentGroup.setText(SNSApplication.getCurrentChildName());
		}
	}
}
