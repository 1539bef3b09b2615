/*
 * Draws a child's or a student's position and school tracks on a Baidu MapView. onCreate picks the
 * teacher layout when the user identity is 3. Teachers first pick a student through
 * StudentListener, while other users query at once. Each query cancels the running PointTask and
 * starts a new one. The task's background step sends the id, the type and the date to getPosition
 * and turns the answer into GeoPoints; onPostExecute then clears the map and redraws the marks,
 * tracks and centre. The sliding drawer and the date dialog choose the type, and the date travels
 * through SNSApplication.setYMD.
 */
package com.priravan.campus.BaiduMap;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.Toast;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.priravan.campus.GroupDialog;
import com.priravan.campus.LoginActivity;
import com.priravan.campus.R;
import com.priravan.campus.SNSActivity;
import com.priravan.campus.SNSApplication;
import com.priravan.campus.adapter.MapSlidingAdapter;
import com.priravan.campus.parsers.CurrentPointParser;
import com.priravan.campus.task.TaskResult;
import com.priravan.campus.task.teacher.StudentsTask;
import com.priravan.campus.types.CurrentPoint;
import com.priravan.campus.ui.MyToast;
import com.priravan.campus.ui.YMDSetDialog;
import com.priravan.campus.utils.HttpApi;
import com.priravan.campus.utils.teacher.CommonUtil;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 校外地图: the current child's (parent) or the picked student's (teacher) position, way to school
 * and way back on the map, with the school. x is the longitude and y the latitude, in degrees.
 */
public class Mapview extends Activity {
	SlidingDrawer slidingDrawer;
	ImageView ivHandler;
	MapSlidingAdapter slidingAdaper;
	private YMDSetDialog ymddialog;
	MapView mMapView;
	StudentsTask studentsTask;
	EditText etCurrentStu;
	/**
	 * The one request in flight. query and onDestroy cancel it before it is replaced or the screen
	 * goes.
	 */
	PointTask task;
	/**
	 * Today's date as yyyy-MM-dd, computed once in onCreate. Every query except type 3 sends it.
	 */
	private String Curymd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean teacher = SNSApplication.getUserIdentity() == 3;
		setContentView(teacher ? R.layout.mapview_teacher : R.layout.mapview);
		mMapView = (MapView) findViewById(R.id.mmapsview);
		CommonUtil.setupHead(this);
		Curymd = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));

		ymddialog = new YMDSetDialog(this);
		ymddialog.setOnOKBtnClickListener(new YMDSetDialog.OnOKBtnClickListener() {
			@Override
			public void onOKBtnClick() {
				// Type 3 sends whatever date SNSApplication holds, because PointTask.onPreExecute
				// overwrites that date only for the other types.
				query(3);
				ymddialog.dismiss();
			}
		});
		setupSlidingDrawer();

		// Teachers start with no student chosen, so no position is queried until one is picked.
		// The button and the current-student row open the same picker.
		if (teacher) {
			studentsTask = new StudentsTask(this);
			studentsTask.execute();
			etCurrentStu = (EditText) findViewById(R.id.et_current_student);
			etCurrentStu.setText("请选择");
			StudentListener sListener = new StudentListener();
			findViewById(R.id.ib_set_student).setOnClickListener(sListener);
			findViewById(R.id.current_student).setOnClickListener(sListener);
		} else {
			// Parents query the current child's position straight away.
			query(2);
		}
	}

	private void setupSlidingDrawer() {
		slidingDrawer = (SlidingDrawer) findViewById(R.id.sliding_drawer);
		ivHandler = (ImageView) findViewById(R.id.iv_sliding_handle);
		GridView slidingGrid = (GridView) findViewById(R.id.sliding_gridview);
		slidingAdaper = new MapSlidingAdapter(this, 1);
		slidingGrid.setAdapter(slidingAdaper);
		slidingGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped cell is highlighted before its query runs or the date dialog opens.
				slidingAdaper.setFocus(position);
				slidingAdaper.notifyDataSetChanged();
				// Cells 0, 1 and 2 ask for type 2 (position), 1 (way to school) and 0 (way back);
				// cell 3 picks the date for type 3.
				if (position == 3) {
					ymddialog.show();
				} else {
					query(2 - position);
				}
				slidingDrawer.close();
			}
		});
		slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				// The handle image follows the drawer state: it is set to handle_down on open and
				// back to handle on close.
				ivHandler.setImageResource(R.drawable.handle_down);
			}
		});
		slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				ivHandler.setImageResource(R.drawable.handle);
			}
		});
	}

	/**
	 * Passing true to cancel interrupts the old task. A cancelled AsyncTask does not run
	 * onPostExecute, so a slow earlier answer cannot redraw over the new one.
	 */
	private void query(int type) {
		if (task != null && !task.isCancelled()) {
			task.cancel(true);
		}
		task = new PointTask(type);
		task.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both tasks are cancelled here so that neither one reports into a destroyed screen.
		if (task != null && !task.isCancelled()) {
			task.cancel(true);
		}
		if (studentsTask != null && !studentsTask.isCancelled()) {
			studentsTask.cancel(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key opens or closes the sliding drawer instead of the system menu.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			slidingDrawer.animateToggle();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Starts the login screen with flags that keep it out of history and recents and clear the
	 * activities above it. It then finishes this screen and calls SNSApplication.finish.
	 */
	private void redirectToLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
				.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		SNSApplication.finish();
	}

	//“学生”监听器
	class StudentListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// A null name array leads to the toast instead of the picker.
			final String[] stuNames = SNSApplication.getStuNames();
			if (stuNames != null) {
				final GroupDialog stuDialog = new GroupDialog(Mapview.this, R.style.Theme_FloatingDialog_List, stuNames);
				stuDialog.setOnItemSelectedListener(new SNSActivity.GroupDialogOnItemSelectedListener() {
					@Override
					public void onItemSelected(int position) {
						// Storing the position makes getCurrentStu return this student, and
						// PointTask reads that student's id. The position query (type 2) then runs
						// at once.
						SNSApplication.setCurrentStuPosition(position);
						etCurrentStu.setText(SNSApplication.getCurrentStu().getName());
						stuDialog.dismiss();
						query(2);
					}

					@Override
					public void onOpen() {
					}

					@Override
					public void onClose() {
					}
				});
				stuDialog.show();
			} else {
				MyToast.makeText(getApplicationContext(), MyToast.ToastType.TOAST_ALERT, "该班级还未录入学生", Toast.LENGTH_LONG).show();
			}
		}
	}

	/** null when the server gave no such point. */
	private static GeoPoint toGeoPoint(String x, String y) {
		// GeoPoint takes the latitude first and then the longitude, both in microdegrees, so y
		// comes first. For example, x "116.4" and y "39.9" give GeoPoint(39900000, 116400000). The
		// int cast truncates toward zero.
		if (x == null || y == null) {
			return null;
		}
		return new GeoPoint((int) (Double.parseDouble(y) * 1E6), (int) (Double.parseDouble(x) * 1E6));
	}

	public class PointTask extends AsyncTask<String, Void, TaskResult> {
		private Dialog mProgressDialog;
		private int type;
		/**
		 * These fields are filled by doInBackground and read by onPostExecute. A new task is made
		 * for each query, so the lists always start empty.
		 */
		private GeoPoint school, student;
		private List<GeoPoint> goSchool = new ArrayList<GeoPoint>();
		private List<GeoPoint> backSchool = new ArrayList<GeoPoint>();

		public PointTask(int type) {
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = CommonUtil.showProgressDialog(Mapview.this, mProgressDialog);
			// Only the history cell asks about the date picked in the dialog.
			if (type != 3) {
				SNSApplication.setYMD(Curymd);
			}
		}

		@Override
		protected TaskResult doInBackground(String... params) {
			try {
				int id;
				if (SNSApplication.getUserIdentity() == 3) {
					// -1 means no student has been picked yet. PARAMS_ERROR makes onPostExecute
					// ask for one, and nothing is sent.
					if (SNSApplication.getCurrentStuPosition() == -1) {
						return TaskResult.PARAMS_ERROR;
					}
					id = SNSApplication.getCurrentStu().getId();
				} else {
					id = SNSApplication.getCurrentChild().getId();
				}
				final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("mod", "student"));
				nameValuePairs.add(new BasicNameValuePair("act", "getPosition"));
				// type 2: current position, 1: way to school, 0: way back, 3: both ways on the date
				nameValuePairs.add(new BasicNameValuePair("pv", id + "|" + type + "|" + SNSApplication.getYMD()));
				nameValuePairs.add(new BasicNameValuePair("token", SNSApplication.getToken()));
				// Any exception from the request or the parser falls to the catch and yields
				// FAILED.
				final InputStream in = HttpApi.executeHttpRequestWithRetry(HttpApi.createHttpGet(nameValuePairs));
				CurrentPoint point = new CurrentPointParser().parse(in);
				// ret -1 maps to NOT_LOGGED_IN, and any value other than 1 maps to FAILED. isdata
				// 0 gives NULL_RECORD. The coordinates are read only after all three checks pass.
				if (point.getRetCode() == -1) {
					return TaskResult.NOT_LOGGED_IN;
				} else if (point.getRetCode() != 1) {
					return TaskResult.FAILED;
				} else if (point.getisdata() == 0) {
					return TaskResult.NULL_RECORD;
				}
				// Missing school or student coordinates give null, and onPostExecute skips null
				// points.
				school = toGeoPoint(point.getSchoolx(), point.getSchooly());
				// The answer holds only the parts the type asks for.
				student = toGeoPoint(point.getStudentx(), point.getStudenty());
				if (point.getPointItems() != null) {
					for (CurrentPoint.PointItem item : point.getPointItems()) {
						goSchool.add(toGeoPoint(item.getpointX(), item.getpointY()));
					}
				}
				if (point.getBackPointItems() != null) {
					for (CurrentPoint.BackPointItem item : point.getBackPointItems()) {
						backSchool.add(toGeoPoint(item.getpointX(), item.getpointY()));
					}
				}
				return TaskResult.OK;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return TaskResult.FAILED;
		}

		@Override
		protected void onPostExecute(TaskResult result) {
			if (result == TaskResult.OK) {
				// The map is cleared so that marks left from the previous type do not stay.
				mMapView.clear();
				// The last assignment wins: the school, then the student, then the start of the
				// way back, then the start of the way to school. With both tracks present, the map
				// centres on the first point of the way to school.
				GeoPoint center = school;
				if (student != null) {
					mMapView.addMark(student, getResources().getDrawable(R.drawable.currentmarka));
					center = student;
				}
				// Red: way to school, blue: way back; centred on the start of the track shown.
				if (!backSchool.isEmpty()) {
					center = addTrack(backSchool, 0xFF0000FF);
				}
				if (!goSchool.isEmpty()) {
					center = addTrack(goSchool, 0xFFFF0000);
				}
				// The school last, so the ends of the tracks do not hide it.
				if (school != null) {
					mMapView.addMark(school, getResources().getDrawable(R.drawable.iconmarka));
				}
				if (center != null) {
					mMapView.setCenter(center);
				}
			} else if (result == TaskResult.NULL_RECORD) {
				MyToast.makeText(getApplicationContext(), MyToast.ToastType.TOAST_ALERT, "没有数据", Toast.LENGTH_LONG).show();
			} else if (result == TaskResult.PARAMS_ERROR) {
				MyToast.makeText(getApplicationContext(), MyToast.ToastType.TOAST_ALERT, "请选择学生", Toast.LENGTH_LONG).show();
			} else if (result == TaskResult.NOT_LOGGED_IN) {
				MyToast.makeText(getApplicationContext(), MyToast.ToastType.TOAST_ERROR, "您需要重新登录", Toast.LENGTH_LONG).show();
				// The login screen replaces this one, and SNSApplication.finish is called as well.
				redirectToLogin();
			} else {
				MyToast.makeText(getApplicationContext(), MyToast.ToastType.TOAST_ERROR, "获取数据失败", Toast.LENGTH_LONG).show();
			}
			// The progress dialog is dismissed after every result, including the failure branches.
			CommonUtil.dismissProgressDialog(mProgressDialog);
		}

		/** The track's line with its begin and end marks; returns where it begins. */
		private GeoPoint addTrack(List<GeoPoint> track, int color) {
			// The line is drawn first so the begin and end marks sit on top of it. The track must
			// hold at least one point, which the isEmpty checks before each call ensure. With a
			// single point, both marks land on the same spot.
			mMapView.addLine(track, color);
			mMapView.addMark(track.get(0), getResources().getDrawable(R.drawable.iconmarkabegin));
			mMapView.addMark(track.get(track.size() - 1), getResources().getDrawable(R.drawable.iconmarkaend));
			return track.get(0);
		}
	}
}
