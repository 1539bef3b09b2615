/*
 * Shows one day's attendance records for one person and lets the user change the day and, for
 * identity 3, the student. onCreate picks the layout by identity and stores today's date through
 * setupDate. It then either starts StudentsTask and wires the student picker (identity 3), or
 * fetches records at once with CheckinTask. Every fetch goes through one shared task field: the
 * running task is cancelled before a new CheckinTask starts, so only the latest request reaches
 * onPostExecute. The chosen day, child and student live in SNSApplication and preferences, and
 * CheckinTask reads them when it runs, so they must be set before execute.
 */
package com.priravan.campus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.campus.adapter.CheckinListAdapter;
import com.priravan.campus.parsers.CheckinParser;
import com.priravan.campus.task.TaskResult;
import com.priravan.campus.task.teacher.StudentsTask;
import com.priravan.campus.types.Checkin;
import com.priravan.campus.types.teacher.StudentList;
import com.priravan.campus.ui.MyToast;
import com.priravan.campus.ui.YMDSetDialog;
import com.priravan.campus.utils.HttpApi;
import com.priravan.campus.utils.NotificationsUtil;
import com.priravan.campus.utils.teacher.CommonUtil;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CheckinActivity extends Activity
		implements SharedPreferences.OnSharedPreferenceChangeListener {
	private static final String TAG = "AttendanceActivity";
	private static final boolean DEBUG = BuildConfig.DEBUG;
	/**
	 * Shared preferences taken from the application; onCreate registers this activity on them and
	 * onDestroy unregisters it.
	 */
	SharedPreferences mPref = SNSApplication.mPref;
	/**
	 * Holds the latest CheckinTask; every path that starts a new fetch cancels this one first.
	 */
	AsyncTask<String, Void, TaskResult> task;
	String[] childNames;
	/**
	 * Written by CheckinTask in the background and read by onPostExecute on the UI thread to fill
	 * the list.
	 */
	Checkin checkin;
	CheckInListView listView;
	CheckinListAdapter adapter;
	SlidingDrawer slidingDrawer;
	TextView tvTitle;
	TextView tvCurrentGroup;
	GroupDialog groupDialog;
	ProgressBar progressBar;

	private Dialog mProgressDialog;
	YMDSetDialog dialog;
	EditText tvCurrentSemester;
	EditText tvCurrentYear;
	String selectedYearString;
	String selectedSemesterString;
	RelativeLayout headLayout;
	ImageButton ibSet;
	ImageButton ibSet_stu;

	Button search_btn;
	RelativeLayout layout_up_or_down;
	ImageView ib_up_or_down;
	/**
	 * True while the search selector panel is visible; toggled by the arrow row and cleared after
	 * a search starts.
	 */
	boolean is_layout_down = true;
	LinearLayout layout_search_selector;
	StudentList studentList;
	EditText tvCurrentStu;

	ImageView ivIndicator;

	StudentsTask studentsTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Identity 3 gets a layout with a student selector and search button; other identities get
		// the plain layout.
		if (SNSApplication.getUserIdentity() == 3) {
			setContentView(R.layout.checkin_teacher);
		} else {
			setContentView(R.layout.checkin);
		}
		// Registered before any task runs so that a child switch made elsewhere triggers a refetch
		// through onSharedPreferenceChanged.
		mPref.registerOnSharedPreferenceChangeListener(this);

		View v = CommonUtil.setupHead(this);
		tvCurrentGroup = (TextView) v.findViewById(R.id.current_group);
		progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
		CommonUtil.setupSlidingDrawer(CheckinActivity.this);

		listView = (CheckInListView) findViewById(R.id.checkin_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Log.v("test", "isckeck");
			}
		});

		// Must run before any fetch, because CheckinTask builds its request from the day stored
		// here.
		setupDate();

		// Identity 3 does not fetch on open: a student must be picked first, so StudentsTask runs
		// instead and the search button later starts CheckinTask.
		if (SNSApplication.getUserIdentity() == 3) {
			if (studentsTask != null && !studentsTask.isCancelled()) {
				studentsTask.cancel(true);
			}
			setupSearchBottom();
			studentsTask = new StudentsTask(this);
			studentsTask.execute();
			setUpStudent();
		} else {
			if (task != null && !task.isCancelled()) {
				task.cancel(true);
			}
			task = new CheckinTask();
			task.execute();
		}
	}

	/*
	 * Redirect to login activity.
	 */
	private void redirectToLogin() {
		// Clears the activity stack down to LoginActivity and keeps it out of history and recents,
		// then finishes this activity and calls SNSApplication.finish().
		Intent intent = new Intent(this, LoginActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
				.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		SNSApplication.finish();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Only a change of "current_child_position" while logged in triggers a refetch; writes to
		// "current_stu_position" from the student picker do not, so identity 3 refetches only
		// through the search button.
		if ("current_child_position".equals(key)
				&& mPref.getBoolean("islogin", false)) {
			tvCurrentGroup.setText(SNSApplication.getCurrentChildName());
			if (task != null && !task.isCancelled()) {
				task.cancel(true);
			}
			task = new CheckinTask();
			task.execute();
		}
	}

	/**
	 * Fetches attendance for the stored day and maps the server's return code to a TaskResult,
	 * which onPostExecute turns into a list or a toast.
	 */
	private class CheckinTask extends AsyncTask<String, Void, TaskResult> {
		private Exception mReason;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Reuses or creates the progress dialog; onPostExecute dismisses it after every
			// result.
			mProgressDialog = CommonUtil.showProgressDialog(CheckinActivity.this,
					mProgressDialog);

		}

		@Override
		protected TaskResult doInBackground(String... params) {
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("mod", "student"));
				nameValuePairs.add(new BasicNameValuePair("act", "attendance"));

				if (SNSApplication.getUserIdentity() == 3) {
					// a teacher has to pick a student first
					if (-1 == SNSApplication.getCurrentStuPosition()) {
						return TaskResult.PARAMS_ERROR;
					}
					// pv is "<id>|<day>", e.g. a student with id 42 gives "42|" followed by the
					// yyyy-MM-dd day string stored in SNSApplication.
					nameValuePairs.add(new BasicNameValuePair("pv",
							SNSApplication.getCurrentStu().getId() + "|"
									+ SNSApplication.getYMD()));
				} else {
					nameValuePairs.add(new BasicNameValuePair("pv",
							SNSApplication.getCurrentChild().getId() + "|"
									+ SNSApplication.getYMD()));
				}

				nameValuePairs.add(new BasicNameValuePair("token",
						SNSApplication.getToken()));
				InputStream in = HttpApi
						.executeHttpRequestWithRetry(HttpApi.createHttpGet(nameValuePairs));
				checkin = new CheckinParser().parse(in);

				// Return code 1 is success, -1 means the session is no longer valid, and 293 or a
				// null parse result means no records; any other code falls through to FAILED.
				if (checkin != null && checkin.getRetCode() == 1) {
					return TaskResult.OK;
				} else if (checkin != null && checkin.getRetCode() == -1) {
					return TaskResult.NOT_LOGGED_IN;
				} else if ((checkin != null && checkin.getRetCode() == 293)
						|| checkin == null) {
					return TaskResult.NULL_RECORD;
				}
			} catch (Exception e) {
				// Exceptions also end as FAILED, with the cause kept in mReason.
				e.printStackTrace();
				mReason = e;
			}
			return TaskResult.FAILED;
		}

		@Override
		protected void onPostExecute(TaskResult result) {
			super.onPostExecute(result);
			if (result == TaskResult.OK) {
				// A new adapter is built on each success so the list shows only this fetch's
				// items.
				adapter = new CheckinListAdapter(CheckinActivity.this);
				adapter.setList(checkin.getCheckinItems());
				listView.setAdapter(adapter);
			} else if (result == TaskResult.NOT_LOGGED_IN) {
				MyToast.makeText(getApplicationContext(),
						MyToast.ToastType.TOAST_ERROR, "您需要重新登录", Toast.LENGTH_LONG).show();
				redirectToLogin();
			} else if (result == TaskResult.NULL_RECORD) {
				MyToast.makeText(getApplicationContext(),
						MyToast.ToastType.TOAST_ALERT, "没有相应的考勤数据", Toast.LENGTH_LONG)
						.show();
				// Empties the shown list so records of a previous day or student do not stay on
				// screen; if nothing was shown yet there is no adapter to clear.
				if (adapter != null) {
					adapter.setList(null);
				}
			} else if (result == TaskResult.FAILED) {
				MyToast.makeText(getApplicationContext(),
						MyToast.ToastType.TOAST_ERROR, "获取数据失败", Toast.LENGTH_LONG).show();
			} else if (result == TaskResult.PARAMS_ERROR) {
				MyToast.makeText(getApplicationContext(),
						MyToast.ToastType.TOAST_ALERT, "请选择学生", Toast.LENGTH_LONG).show();
			} else {
				NotificationsUtil.ToastReasonForFailure(getApplicationContext(),
						mReason);
			}
			// Runs for every result, including after redirectToLogin has finished the activity.
			CommonUtil.dismissProgressDialog(mProgressDialog);
		}
	}

	private void setupDate() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curdate = new Date(System.currentTimeMillis());
		String str = formatter.format(curdate);
		// Today's date as yyyy-MM-dd becomes the day for every request until the date dialog
		// changes it.
		SNSApplication.setYMD(str);// store current system time

		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getString(R.string.checkin_title));

		tvCurrentYear = (EditText) findViewById(R.id.et_current_year);
		tvCurrentYear.setText(SNSApplication.getYMD());
		dialog = new YMDSetDialog(this);
		dialog.setOnOKBtnClickListener(new YMDSetDialog.OnOKBtnClickListener() {
			@Override
			public void onOKBtnClick() {
				dialog.dismiss();
				tvCurrentYear.setText(SNSApplication.getYMD());
				
				// For identity 3, confirming a day only updates the field; the search button
				// starts the fetch so that the student choice is checked first.
				if (SNSApplication.getUserIdentity() != 3) {
					if (task != null && !task.isCancelled()) {
						task.cancel(true);
					}
					task = new CheckinTask();
					task.execute();
				}
			}
		});

		ibSet = (ImageButton) findViewById(R.id.ib_set_year_semester);
		// The button and the date field both open the same dialog.
		ibSet.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.show();
			}
		});

		tvCurrentYear.setOnClickListener(new EditText.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.show();
			}
		});
	}

	private void setupSearchBottom() {
		search_btn = (Button) findViewById(R.id.ib_search);
		layout_up_or_down = (RelativeLayout) findViewById(R.id.layout_up_or_down);
		ib_up_or_down = (ImageView) findViewById(R.id.ib_up_or_down);
		layout_search_selector = (LinearLayout) findViewById(R.id.layout_search_selector);
		search_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blocks the search until a student is chosen, since CheckinTask would otherwise
				// return PARAMS_ERROR; a search that does start also collapses the selector panel.
				if (SNSApplication.getUserIdentity() == 3
						&& -1 == SNSApplication.getCurrentStuPosition()) {
					MyToast.makeText(getApplicationContext(),
							MyToast.ToastType.TOAST_ALERT, "请选择学生",
							Toast.LENGTH_LONG).show();
				} else {
					if (task != null && !task.isCancelled()) {
						task.cancel(true);
					}
					task = new CheckinTask();
					task.execute();
					is_layout_down = false;
					layout_search_selector.setVisibility(View.GONE);
					ib_up_or_down
							.setImageResource(R.drawable.general_query_ib_down);
				}
			}
		});

		// Toggles the selector panel and swaps the arrow image to match is_layout_down.
		layout_up_or_down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (is_layout_down == true) {
					is_layout_down = false;
					layout_search_selector.setVisibility(View.GONE);
					ib_up_or_down
							.setImageResource(R.drawable.general_query_ib_down);
				} else {
					is_layout_down = true;
					layout_search_selector.setVisibility(View.VISIBLE);
					ib_up_or_down
							.setImageResource(R.drawable.general_query_ib_up);
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandled = true;

		// MENU toggles the shared sliding drawer and the first BACK press finishes the activity;
		// repeated BACK events and all other keys go to default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			slidingDrawer = CommonUtil.getSlidingDrawer();
			slidingDrawer.animateToggle();
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
		} else {
			isHandled = super.onKeyDown(keyCode, event);
		}

		return isHandled;
	}

	private void setUpStudent() {
		ibSet_stu = (ImageButton) findViewById(R.id.ib_set_student);
		tvCurrentStu = (EditText) findViewById(R.id.et_current_student);
		tvCurrentStu.setText("请选择");
		StudentListener sListener = new StudentListener();
		ibSet_stu.setOnClickListener(sListener);
		tvCurrentStu.setOnClickListener(sListener);
	}

	/**
	 * Shows the student names from SNSApplication in a GroupDialog and stores the picked position
	 * in the default preferences.
	 */
	class StudentListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String[] stuNames = SNSApplication.getStuNames();
			if (stuNames != null && stuNames.length > 0) {
				final GroupDialog stuDialog = new GroupDialog(CheckinActivity.this,
						R.style.Theme_FloatingDialog_List, stuNames);
				stuDialog
						.setOnItemSelectedListener(new SNSActivity.GroupDialogOnItemSelectedListener() {
							@Override
							public void onOpen() {
							}

							@Override
							public void onClose() {
							}

							@Override
							public void onItemSelected(int position) {

								SharedPreferences mPref = PreferenceManager
										.getDefaultSharedPreferences(getApplicationContext());
								// Saves the position only when it differs from the stored one (1
								// when unset), then reads the current student back from
								// SNSApplication to show its name.
								if (mPref.getInt("current_stu_position", 1) != position) {
									SharedPreferences.Editor editor = mPref.edit();
									editor.putInt("current_stu_position",
											position);
									editor.commit();// 提交修改
								}
								Log.i("current_stu_name", SNSApplication.getCurrentStu().getName());
								tvCurrentStu.setText(SNSApplication
										.getCurrentStu().getName());
								stuDialog.dismiss();

							}
						});
				stuDialog.show();
			} else {
				// An empty or missing name list means no students are available, so only an alert
				// is shown.
				MyToast.makeText(getApplicationContext(),
						MyToast.ToastType.TOAST_ALERT, "该班级还未录入学生...",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the listener and cancels both tasks so no callback touches this destroyed
		// activity.
		mPref.unregisterOnSharedPreferenceChangeListener(this);
		if (task != null && !task.isCancelled()) {
			task.cancel(true);
		}
		if (studentsTask != null && !studentsTask.isCancelled()) {
			studentsTask.cancel(true);
		}
		// Resetting to -1 makes the next opening start with no student chosen, and CheckinTask
		// refuses to fetch until one is picked.
		SNSApplication.setCurrentStuPosition(-1);
	}
}
