/*
 * Runs a score lookup screen. It builds a header of selectors above a score list, loads the
 * exam-type and course choices from the server, and on search sends the chosen student or child,
 * year, semester, exam type and course as one request whose parsed courses fill the list. Exam
 * types load first, and only a successful exam-type load starts the course load. The current
 * selections live in static SNSApplication state, which the popup menus write and ScoreTask reads.
 * Both task types share the one progress dialog field, and onDestroy cancels running tasks and
 * resets the selection positions.
 */
package com.priravan.campus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.campus.adapter.ScoreAdapter;
import com.priravan.campus.parsers.ExamTypeAndCourseParser;
import com.priravan.campus.parsers.ScoreParser;
import com.priravan.campus.popMenu.PopMenu;
import com.priravan.campus.popMenu.PopMenu.OnItemClickListener;
import com.priravan.campus.task.TaskResult;
import com.priravan.campus.task.teacher.StudentsTask;
import com.priravan.campus.types.ExamTypeAndCourse;
import com.priravan.campus.types.Score;
import com.priravan.campus.ui.MyToast;
import com.priravan.campus.ui.YearSemesterSetDialog;
import com.priravan.campus.ui.YearSemesterSetDialog.OnOKBtnClickListener;
import com.priravan.campus.utils.HttpApi;
import com.priravan.campus.utils.NotificationsUtil;
import com.priravan.campus.utils.teacher.CommonUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Listens for shared preference changes so the group label in the head view follows the current
 * child.
 */
public class ScoreActivity extends Activity implements
		OnSharedPreferenceChangeListener {
	/**
	 * Registered with this activity in onCreate and unregistered in onDestroy.
	 */
	SharedPreferences mPref =  SNSApplication.mPref;
	private static final String TAG = "ScoreActivity";
	String[] childNames;
	TextView tvTitle;
	TextView tvCurrentYearAndSemester;
	YearSemesterSetDialog dialog;
	ImageButton ibSet;
	ListView listView;
	GroupDialog groupDialog;
	TextView tvCurrentGroup;
	Dialog mProgressDialog;
	ScoreAdapter adapter;
	ScoreTask task;
	StudentsTask studentsTask;
	ExamTypeAndCourseListTask coursetask;
	ExamTypeAndCourseListTask examtypetask;
	SlidingDrawer slidingDrawer;
	GridView slidingGrid;
	SlidingAdapter slidingAdaper;
	ImageView ivHandler;
	ImageView ivIndicator;
	ProgressBar progressBar;
	RelativeLayout rlCurrentAndSemester;
	RelativeLayout headLayout;
	TextView tvCurrentStu, tvCurrentCourse,tvCurrentExamType;
	/**
	 * True while the selector panel is expanded; layout_up_or_down toggles it and a search sets it
	 * to false.
	 */
	boolean is_layout_down = true;
	LinearLayout score_top_layout;
	/**
	 * Last parsed score result; doInBackground writes it and onPostExecute reads it.
	 */
	private Score score;
	/**
	 * Last parsed choice list; each ExamTypeAndCourseListTask run overwrites it, first with exam
	 * types and then with courses.
	 */
	private ExamTypeAndCourse selectType;
	ImageButton ibSet_stu, ibSet_course,ibSet_examtype;
	Button searchBtn;
	RelativeLayout layout_up_or_down;
	ImageView ib_up_or_down;
	LinearLayout layout_search_selector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score);
		// Identity 3 gets a different header layout; only that path later calls setUpStudent,
		// which looks up the student selector inside this header.
		if(SNSApplication.getUserIdentity() == 3){
			score_top_layout = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.general_query_layout5, null);
		}else{
		score_top_layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.general_query_layout, null);
		}
		listView = (ListView) findViewById(R.id.score_listview);
		// The header is added before setAdapter, which some older platform versions require.
		listView.addHeaderView(score_top_layout);
		adapter = new ScoreAdapter(ScoreActivity.this);
		// A null list leaves only the header showing until a search returns data.
		adapter.setList(null);
		listView.setAdapter(adapter);
		// Picks the fifth year and the first semester as defaults; this must happen before
		// setupYearAndSemester, which reads them for its label.
		SNSApplication.setYear(SNSApplication.getYears()[4]);
		SNSApplication.setSemester(SNSApplication.getSemesters()[0]);
		
		// setupHead returns the shared head view, and the progress bar and group label are looked
		// up inside it.
		View v = CommonUtil.setupHead(ScoreActivity.this);
		progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
		tvCurrentGroup = (TextView) v.findViewById(R.id.current_group);
		//init sliding drawer
		CommonUtil.setupSlidingDrawer(this);
		
		setupYearAndSemester();
		
		// Registered only after tvCurrentGroup is assigned, because the callback writes to that
		// view.
		mPref.registerOnSharedPreferenceChangeListener(this);
		
		// Both setup calls find views inside score_top_layout, so they need the header inflated
		// above.
		setUpCourse();
		setUpExamType();
		
		searchBtn = (Button)score_top_layout.findViewById(R.id.ib_search);
		
		layout_up_or_down = (RelativeLayout)findViewById(R.id.layout_up_or_down);
		ib_up_or_down = (ImageView)findViewById(R.id.ib_up_or_down);
		
		layout_search_selector= (LinearLayout)findViewById(R.id.layout_search_selector);
		
		//全部搜索事件
		searchBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Cancelling with interrupt stops the older run's onPostExecute, so a stale result
				// cannot replace a newer one.
				if (task != null && !task.isCancelled()) {
					task.cancel(true);
				}
				task = new ScoreTask();
				task.execute();
				// Collapses the selector panel after a search and shows the expand arrow, the same
				// state the toggle below produces.
				is_layout_down = false;
				layout_search_selector.setVisibility(View.GONE);
				ib_up_or_down.setImageResource(R.drawable.general_query_ib_down);
			}
		});
		
		layout_up_or_down.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flips between collapsed (panel GONE, down arrow) and expanded (panel VISIBLE, up
				// arrow).
				if(is_layout_down){
					is_layout_down = false;
					layout_search_selector.setVisibility(View.GONE);
					ib_up_or_down.setImageResource(R.drawable.general_query_ib_down);
				}else{
					is_layout_down = true;
					layout_search_selector.setVisibility(View.VISIBLE);
					ib_up_or_down.setImageResource(R.drawable.general_query_ib_up);
				}
			}
		});
		
		
		if(examtypetask != null && !examtypetask.isCancelled()){
			examtypetask.cancel(true);
		}
		examtypetask = new ExamTypeAndCourseListTask();
		// The argument 1 asks for exam types; that task's onPostExecute then starts a second run
		// with 0 for courses.
		examtypetask.execute(1);//exam =1 ,course= 0
		
		// For identity 3 it also starts StudentsTask, replacing any earlier run, and wires the
		// student selector.
		if(SNSApplication.getUserIdentity() == 3 ){
			if (studentsTask != null && !studentsTask.isCancelled()) {
				studentsTask.cancel(true);
			}
			studentsTask = new StudentsTask(ScoreActivity.this);
			studentsTask.execute();
			setUpStudent();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels every running task so none of them post results into a destroyed activity.
		mPref.unregisterOnSharedPreferenceChangeListener(this);
		if (task != null && !task.isCancelled()) {
			task.cancel(true);
		}
		if (studentsTask != null && !studentsTask.isCancelled()) {
			studentsTask.cancel(true);
		}
		if(examtypetask != null && !examtypetask.isCancelled()){
			examtypetask.cancel(true);
		}		
		// Resets the selection to no student (-1) and to position 0 for exam type and course,
		// which ScoreTask treats as all.
		SNSApplication.setCurrentStuPosition(-1);
		SNSApplication.setCurrentExamTypesPosition(0);
		SNSApplication.setCurrentCoursePosition(0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Menu toggles the sliding drawer set up in onCreate, and the first back press finishes
		// the screen. Repeated back events fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			slidingDrawer = CommonUtil.getSlidingDrawer();
			slidingDrawer.animateToggle();
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {//按返回键
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		System.out.println("change...........................");
		// Reacts only to the current_child_position key and ignores every other key.
		if ("current_child_position".equals(key))
			tvCurrentGroup.setText(SNSApplication.getCurrentChildName());

	}

	private void setupYearAndSemester() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getString(R.string.score_search));

		tvCurrentYearAndSemester = (TextView) findViewById(R.id.et_current_year);
		// Shows the year, two spaces, the semester and a suffix; for year Y and semester S the
		// label reads "Y  S学期".
		tvCurrentYearAndSemester.setText(SNSApplication.getYear() + "  "
				+ SNSApplication.getSemester() + "学期");

		dialog = new YearSemesterSetDialog(ScoreActivity.this);
		dialog.setOnOKBtnClickListener(new OnOKBtnClickListener() {
			@Override
			public void onOKBtnClick() {
				// After closing, the label is rebuilt from the year and semester read back from
				// SNSApplication.
				dialog.dismiss();
				tvCurrentYearAndSemester.setText(SNSApplication.getYear() + "  "
						+ SNSApplication.getSemester() + "学期");
			}
		});

		ibSet = (ImageButton) findViewById(R.id.ib_set_year_semester);
		// The button and the label both open the same dialog instance.
		ibSet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.show();
			}
		});
		tvCurrentYearAndSemester.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.show();
			}
		});
	}

	/**
	 * Fetches the score list for the current selection and shows it, or shows a toast for each
	 * failure kind.
	 */
	private class ScoreTask extends AsyncTask<Void, Void, TaskResult> {
		private Exception mReason;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Reuses or creates the shared dialog and stores it back, so either task type can
			// dismiss it later.
			mProgressDialog = CommonUtil.showProgressDialog(ScoreActivity.this, mProgressDialog);
		}

		@Override
		protected TaskResult doInBackground(Void... params) {
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("mod", "student"));
				nameValuePairs.add(new BasicNameValuePair("act", "scorelist1"));
				String examtype,course;
				// Position 0 is the "all" entry and sends an empty field, leaving the server
				// unfiltered on that field.
				if(SNSApplication.getCurrentExamTypePosition() == 0){
					examtype = "";
				}else{
					examtype = SNSApplication.getCurrentExamType().getName();
				}
				if(SNSApplication.getCurrentCoursePosition() == 0){
					course = "";
				}else{
					course = SNSApplication.getCurrentCourse().getName();
				}
				if(SNSApplication.getUserIdentity() == 3 ){
					// With no student chosen (position -1), it returns before any request is made
					// and onPostExecute asks the user to pick one.
					if(SNSApplication.getCurrentStuPosition() == -1){
						return TaskResult.PARAMS_ERROR;
					}
					// Builds seven pipe-separated fields (id, year, semester, two empty fields,
					// exam type, course); id 12 with year Y, semester 1, all exam types and course
					// Math gives "12|Y|1||||Math".
					nameValuePairs.add(new BasicNameValuePair("pv", SNSApplication.getCurrentStu().getId() + "|"
							+ SNSApplication.getYear() + "|"
 + SNSApplication.getSemester() + "|" + "|"
							+ "|" +examtype + "|"+course));
				}else{
					// Other identities send the current child's id in the first field, in the same
					// layout.
					nameValuePairs.add(new BasicNameValuePair("pv", SNSApplication.getCurrentChild().getId() + "|"
							+ SNSApplication.getYear() + "|"
 + SNSApplication.getSemester() + "|" + "|"
							+ "|" +examtype + "|"+course));
				}
				nameValuePairs.add(new BasicNameValuePair("token", SNSApplication.getToken()));

				// Sends a GET built from the parameters through the retrying helper and parses the
				// response stream.
				InputStream in = HttpApi
						.executeHttpRequestWithRetry(HttpApi
								.createHttpGet(nameValuePairs));

				score = new ScoreParser().parse(in);
				// Maps the result: code 1 with courses gives OK, code 0 or an empty course list
				// gives NULL_RECORD, code -1 gives NOT_LOGGED_IN. A null parse, any other code
				// with courses, or an exception falls through to null.
				if (score != null && 1 == score.getReturnCode()
						&& score.getCourses().size() > 0) {
					return TaskResult.OK;
				} else if (score != null
						&& (score.getReturnCode() == 0 || score.getCourses().size() == 0)) {
					return TaskResult.NULL_RECORD;
				} else if (score != null && -1 == score.getReturnCode()) {
					return TaskResult.NOT_LOGGED_IN;
				}

			} catch (Exception e) {
				mReason = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(TaskResult result) {
			super.onPostExecute(result);
			if (result == TaskResult.OK) {
				// Puts a new adapter holding the parsed courses on the list; the adapter field
				// keeps the empty one made in onCreate.
				ScoreAdapter adapter = new ScoreAdapter(ScoreActivity.this);
				adapter.setList(score.getCourses());
				listView.setAdapter(adapter);
			} else if (result == TaskResult.AUTH_ERROR) {
				MyToast.makeText(getApplicationContext(),
						MyToast.ToastType.TOAST_ERROR, "用户名或密码错误", Toast.LENGTH_LONG)
						.show();
			} else if (result == TaskResult.NOT_LOGGED_IN) {
				MyToast.makeText(getApplicationContext(),
						MyToast.ToastType.TOAST_ERROR, "您需要重新登录", Toast.LENGTH_LONG)
						.show();
				// Shows the toast first, then leaves for the login screen and finishes this
				// activity.
				redirectToLogin();
			} else if (result == TaskResult.NULL_RECORD) {
				// Swaps in an empty adapter so results from an earlier search disappear.
				ScoreAdapter adapter = new ScoreAdapter(ScoreActivity.this);
				adapter.setList(null);
				listView.setAdapter(adapter);
				
				MyToast.makeText(getApplicationContext(),
						MyToast.ToastType.TOAST_ALERT, "没有相应的成绩", Toast.LENGTH_LONG)
						.show();
			} else if (result == TaskResult.PARAMS_ERROR) {
				MyToast.makeText(getApplicationContext(),
						MyToast.ToastType.TOAST_ALERT, "请选择学生", Toast.LENGTH_LONG)
						.show();
			} else {
				// A null result lands here; mReason is null when the parse gave an unmatched code
				// rather than throwing.
				NotificationsUtil.ToastReasonForFailure(getApplicationContext(),
						mReason);
			}
			// Runs for every outcome, so the dialog shown in onPreExecute is always dismissed.
			CommonUtil.dismissProgressDialog(mProgressDialog);
		}
	}

	/**
	 * Loads either the exam-type list or the course list, chosen by the integer argument.
	 */
	private class ExamTypeAndCourseListTask extends
	AsyncTask<Integer, Void, TaskResult> {
		private Exception mReason;
        /**
         * Set in doInBackground and read in onPostExecute to decide which list the result belongs
         * to: 1 for exam types, 0 for courses.
         */
        private int exam_or_course;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = CommonUtil.showProgressDialog(ScoreActivity.this, mProgressDialog);		
		}

		@Override
		protected TaskResult doInBackground(Integer... params) {
			try {
				exam_or_course = params[0];
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("mod","student"));
				nameValuePairs.add(new BasicNameValuePair("act","scorelist1meta"));
				if(SNSApplication.getUserIdentity() == 3){
					// Identity 3 sends the stored ParentsUid preference (empty if absent) instead
					// of a child id, for example "uid|1" for exam types.
					nameValuePairs.add(new BasicNameValuePair("pv", SNSApplication.mPref.getString("ParentsUid", "") + "|"
				+ exam_or_course));
				}else{
				nameValuePairs.add(new BasicNameValuePair("pv", SNSApplication.getCurrentChild().getId() + "|"
					+ exam_or_course));
				}				
				nameValuePairs.add(new BasicNameValuePair("token", SNSApplication
						.getToken()));
				InputStream in = HttpApi
						.executeHttpRequestWithRetry(HttpApi
								.createHttpGet(nameValuePairs));

				selectType = new ExamTypeAndCourseParser().parse(in);
			
				// Uses the same code mapping as ScoreTask, but every unmatched case returns
				// FAILED.
				if (selectType != null && 1 == selectType.getRetCode()
						&& selectType.getItemlist().size() > 0) {
					return TaskResult.OK;
				} else if (selectType != null
						&& (selectType.getRetCode() == 0 || selectType.getItemlist().size() == 0)) {
					return TaskResult.NULL_RECORD;
				} else if (selectType != null && -1 == selectType.getRetCode()) {
					return TaskResult.NOT_LOGGED_IN;
				}

			} catch (Exception e) {
				mReason = e;
			}
			return TaskResult.FAILED;
		}

		@Override
		protected void onPostExecute(TaskResult result) {
			super.onPostExecute(result);
			if (result == TaskResult.OK) {
				// Stores the exam types, resets the selection to the first entry, then points
				// examtypetask at a new run that fetches courses, so onDestroy can cancel that run
				// too.
				if(exam_or_course == 1){
					SNSApplication.setExamTypes(selectType.getItemlist());
					SNSApplication.setCurrentExamTypesPosition(0);
					if(examtypetask != null && !examtypetask.isCancelled()){
						examtypetask.cancel(true);
					}
					examtypetask = new ExamTypeAndCourseListTask();
					examtypetask.execute(0);
				}else{
					// The course run ends the chain and leaves the course selection at the first
					// entry.
					SNSApplication.setCourses(selectType.getItemlist());
					SNSApplication.setCurrentCoursePosition(0);
					
				}

			} else if (result == TaskResult.AUTH_ERROR) {			
				MyToast.makeText(getApplicationContext(),
						MyToast.ToastType.TOAST_ERROR, "用户名或密码错误", Toast.LENGTH_LONG)
						.show();
			}else if (result == TaskResult.NOT_LOGGED_IN) {
				MyToast.makeText(getApplicationContext(),
						MyToast.ToastType.TOAST_ERROR, "您需要重新登录", Toast.LENGTH_LONG)
						.show();
				redirectToLogin();
			} else if (result == TaskResult.NULL_RECORD) {
				// An empty choice list also clears the score list and shows the no-scores message.
				ScoreAdapter adapter = new ScoreAdapter(ScoreActivity.this);
				adapter.setList(null);
				listView.setAdapter(adapter);
				MyToast.makeText(getApplicationContext(),
						MyToast.ToastType.TOAST_ALERT, "没有相应的成绩", Toast.LENGTH_LONG)
						.show();
			} else {				
				NotificationsUtil.ToastReasonForFailure(getApplicationContext(),
						mReason);
			}
			// Each of the two chained runs shows and dismisses the shared dialog in turn.
			CommonUtil.dismissProgressDialog(mProgressDialog);
		}
	}	
	// 选择课程课程
	class CourseListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Shows a toast and opens no menu while the course list is missing or empty, for
			// example before the course load has finished.
			String[] names = SNSApplication.getCourseNames();
		 if (names == null || names.length == 0){
			 MyToast.makeText(getApplicationContext(),
						MyToast.ToastType.TOAST_ALERT, "没有科目数据", Toast.LENGTH_LONG)
						.show();
				return;
				}
			
			PopMenu popMenu = new PopMenu(ScoreActivity.this, 150);
			popMenu.addItems(names);
			popMenu.showAsDropDown(ibSet_course);
			popMenu.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(int index) {				
					SharedPreferences mPref = PreferenceManager
							.getDefaultSharedPreferences(getApplicationContext());
					// Compares the chosen index with the stored course position and calls the
					// setter only when they differ; the label is refreshed from the current course
					// either way.
					int storagePosition = mPref.getInt("current_course_position", 0);// 获取储存
					if (storagePosition != index) {
						SNSApplication.setCurrentCoursePosition(index); // 设定新值
					}
					Log.i("current_course_name", SNSApplication.getCurrentCourse().getName());
					tvCurrentCourse.setText(SNSApplication.getCurrentCourse().getName());
				}
			});
		}
	}

	// 选择学生
	class StudentListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			String[] studentNames = SNSApplication.getStuNames();
			if (studentNames == null || studentNames.length == 0) {
				MyToast.makeText(getApplicationContext(),
						MyToast.ToastType.TOAST_ALERT, "该班级还未录入学生...", Toast.LENGTH_LONG)
						.show();
				return;
			}
			PopMenu popMenu = new PopMenu(ScoreActivity.this, 150);
			popMenu.addItems(studentNames);
			popMenu.showAsDropDown(ibSet_stu);
			popMenu.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(int position) {

					SharedPreferences mPref = PreferenceManager
							.getDefaultSharedPreferences(getApplicationContext());
					// Writes the chosen position straight to the default preferences with a
					// synchronous commit, and treats an absent key as 1 for the comparison.
					int storagePosition = mPref.getInt("current_stu_position", 1);// 获取储存
					if (storagePosition != position) {
						SharedPreferences.Editor editor = mPref.edit();
						editor.putInt("current_stu_position", position);
						editor.commit();
					}
					Log.i("current_stu_name", SNSApplication.getCurrentStu().getName());
					// The label is set from SNSApplication's current student after the write
					// above.
					tvCurrentStu.setText(SNSApplication.getCurrentStu().getName());
				}
			});
		}
	}
			
	/**
	 * Opens a popup of exam-type names and updates the exam-type selection and label the same way
	 * as the course selector.
	 */
	class ExamTypeListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			String[] names = SNSApplication.getExamTypeNames();
		  if (names == null || names.length == 0){
				MyToast.makeText(getApplicationContext(),
							MyToast.ToastType.TOAST_ALERT, "没有考试类型数据", Toast.LENGTH_LONG)
							.show();
				return;
					}
				 
			PopMenu popMenu = new PopMenu(ScoreActivity.this, 150);
			popMenu.addItems(names);
			popMenu.showAsDropDown(ibSet_examtype);
			popMenu.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(int index) {				
					SharedPreferences mPref = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
					// Sets a new exam-type position only when it differs from the stored one; the
					// label is refreshed from the current exam type either way.
					int storagePosition = mPref.getInt("current_examtype_position", 0);// 获取储存
					if (storagePosition != index) {
					SNSApplication.setCurrentExamTypesPosition(index); // 设定新值
					}
					Log.i("current_examtype_name", SNSApplication.getCurrentExamType().getName());
					tvCurrentExamType.setText(SNSApplication.getCurrentExamType().getName());
					}
			});
		}
	}
	
	/**
	 * Called only for identity 3; the label stays at the placeholder until a student is picked,
	 * and ScoreTask refuses to search while the position is -1.
	 */
	private void setUpStudent() {
		ibSet_stu = (ImageButton) score_top_layout.findViewById(R.id.ib_set_student);
		tvCurrentStu = (TextView) score_top_layout.findViewById(R.id.et_current_student);	
		tvCurrentStu.setText("请选择");

		StudentListener sListener = new StudentListener();
		ibSet_stu.setOnClickListener(sListener);
		tvCurrentStu.setOnClickListener(sListener);
	}
	
	/**
	 * The "全部" label matches position 0, which ScoreTask sends as an empty exam-type filter.
	 */
	private void setUpExamType() {
		ibSet_examtype = (ImageButton) score_top_layout.findViewById(R.id.ib_set_examtype);
		tvCurrentExamType= (TextView) score_top_layout.findViewById(R.id.et_examtype);	
		tvCurrentExamType.setText("全部");
		
		ExamTypeListener etListener = new ExamTypeListener();
		ibSet_examtype.setOnClickListener(etListener);
		tvCurrentExamType.setOnClickListener(etListener);
	}
	
	/**
	 * Sets the course label to "全部" to match position 0, and makes both the button and the label
	 * open the course menu.
	 */
	private void setUpCourse() {
		ibSet_course= (ImageButton) score_top_layout.findViewById(R.id.ib_set_course);
		tvCurrentCourse= (TextView) score_top_layout.findViewById(R.id.et_course);	
		tvCurrentCourse.setText("全部");
		CourseListener cListener = new CourseListener();
		ibSet_course.setOnClickListener(cListener);
		tvCurrentCourse.setOnClickListener(cListener);
	}	

	/**
	 * Starts the login screen with clear-top, no-history and exclude-from-recents flags, then
	 * finishes this activity and calls SNSApplication.finish().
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
}
