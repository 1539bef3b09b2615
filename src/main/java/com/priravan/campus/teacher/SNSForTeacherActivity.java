/*
 * Teacher home screen: a grid of feature tiles, each of which opens a screen, a browser or a
 * dialog, some only when the account has the needed permission. On creation it registers a logout
 * receiver, starts a version check, and starts the message listener service unless this is a
 * re-login. When launched without extras it also runs a user task and the class-list request. A
 * successful class list makes the header tappable: it opens a class picker that writes
 * "current_class_position", and the preference listener then refreshes the header text. On destroy
 * it stops the XMPP service if configured to, prunes preferences when autologin is off, and clears
 * session state held by SNSApplication.
 */
package com.priravan.campus.teacher;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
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

import com.priravan.campus.CheckinActivity;
import com.priravan.campus.ExitDialog;
import com.priravan.campus.GroupDialog;
import com.priravan.campus.HomeGridAdapter;
import com.priravan.campus.LoadingDialog;
import com.priravan.campus.LoginActivity;
import com.priravan.campus.NotificationListActivity;
import com.priravan.campus.R;
import com.priravan.campus.SNSActivity;
import com.priravan.campus.SNSApplication;
import com.priravan.campus.ScoreActivity;
import com.priravan.campus.SystemSettingsActivity;
import com.priravan.campus.TimeTableActivity;
import com.priravan.campus.WeiboActivity;
import com.priravan.campus.dialog.LoginRepteDialog;
import com.priravan.campus.dialog.MapSelectDialog;
import com.priravan.campus.parsers.ClassListParser;
import com.priravan.campus.task.GetVersionTask;
import com.priravan.campus.task.TaskResult;
import com.priravan.campus.task.teacher.UserTask;
import com.priravan.campus.types.ClassList;
import com.priravan.campus.types.teacher.User;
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
 * 教师版
 */
public class SNSForTeacherActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener{
	private static final String TAG = "SNSForTeacherActivity";
	
	/**
	 * The click handler compares the clicked grid position against these values, so each one must
	 * equal the position the grid reports for its tile.
	 */
	private static final int POS_CHILDINFO			= 0;//“班级学生信息”
	private static final int POS_NOTIFICATION		= 1;//“班级通知”
	private static final int POS_TEACHER_COMMUNICATE= 2;//“教师交流”
	private static final int POS_CHECKIN			= 3;//“报到签到”
	private static final int POS_EXAM_INFO			= 4;//“考试信息”
	private static final int POS_TIMETABLE_SEARCH	= 5;//“课表查询”
	private static final int POS_SCORE_SEARCH		= 6;//“成绩查询”
	private static final int POS_COURSEWARE			= 7;//“教学课件”
	private static final int POS_SYS_SETTINGS		= 8;//“系统设置”
	
	/**
	 * Taken from SNSApplication once, at construction; setUpListeners registers on it and
	 * onDestroy reads and prunes it.
	 */
	SharedPreferences mPref = SNSApplication.mPref;
	private UserTask userTask;
	User user;
	GridView homeGridView;
	HomeGridAdapter gridAdapter;
	ExitDialog exitDialog;
	GroupDialog groupDialog;
	
	/**
	 * Kept as a field so onDestroy can cancel a version check that is still running.
	 */
	private AsyncTask<String,Void,TaskResult> getVersionTask;
	
	String[] classNames;
	RelativeLayout headLayout;
	TextView tvCurrentGroup;
	ImageView ivIndicator;
	ProgressBar progressBar;
	ArrayList<ClassList.ClassListItem> allClass;
	
	ClassList classList;
	/**
	 * Held so that confirming the exit dialog can cancel a request still in flight.
	 */
	private AsyncTask<Void,Void,TaskResult> classListTask;
	
	private XmppUtils xmppUtils;
	/**
	 * Static, so it outlives this instance. It stays null until a non-re-login onCreate starts the
	 * service; xmppServiceStop uses it to stop that service.
	 */
	public static Intent serviceIntent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "oncreate");
		// Whether the intent carries extras picks the path below: no extras means a fresh start
		// that loads user and class data; extras mean the stored class name is reused.
		Intent intent1 = getIntent();
		Log.d(TAG, "intent1 is  " + (intent1.getExtras() == null?"null":"not null"));
		
		//注册登录活动的广播接收器
		registerReceiver(mLoggedOutReceiver, new IntentFilter("com.priravan.campus.intent.action.LOGGED_OUT"));
		
		setContentView(R.layout.home);
		// "pings_on" is forced to true every time this screen is created.
		SharedPreferences.Editor ed= mPref.edit();
		ed.putBoolean("pings_on", true);
		ed.commit();
		SNSApplication.addActivity(this);
		
		if (getVersionTask != null) {
			getVersionTask.cancel(true);
		}
		getVersionTask = new GetVersionTask(this,1).execute();//检查新版本
		setUpViews();
		setUpListeners();
		// Only a fresh start requests the class list, so the header click listener is installed
		// only on this path.
		if(intent1.getExtras() == null) {
			userTask = new UserTask(this);
			userTask.execute();
			//请求班级列表
			classListTask = new ClassListTask().execute();
		}
		else {
			tvCurrentGroup.setText(SNSApplication.getCurrentClsName());
		}
		// Must be set before xmppServiceStop runs, since that method dereferences it without a
		// null check.
		xmppUtils = DataInfo.getXmppUtils(DataInfo.getHashCode());
		if(!SNSApplication.getIsReLogin()) { // 重新登录则不启动service,否则重复
			serviceIntent = new Intent();//启动服务
			serviceIntent.setClass(this, MessageListenerService.class);
			startService(serviceIntent);
		}
		
	}
	
	private void setUpViews(){
		headLayout = (RelativeLayout)findViewById(R.id.head_layout);
		tvCurrentGroup = (TextView) findViewById(R.id.current_group);
		ivIndicator = (ImageView) findViewById(R.id.group_indicator);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		exitDialog = new ExitDialog(this, R.style.MyDialog);
		homeGridView = (GridView) findViewById(R.id.home_grid);
		gridAdapter = new HomeGridAdapter(this);
		homeGridView.setAdapter(gridAdapter);
	}
	
	private void setUpListeners(){
		// onSharedPreferenceChanged below relies on this registration to keep the header in step
		// with the selected class.
		mPref.registerOnSharedPreferenceChangeListener(this);
		
		//“确定”按钮退出事件
		SNSActivity.ExitDialogOnClickListener exitDialogClickListener = new SNSActivity.ExitDialogOnClickListener() {
			@Override
			public void onYesClicked() {
				// Cancelling before finish keeps the request's completion code from updating views
				// of a finished activity.
				if(classListTask != null)
					classListTask.cancel(true);
				exitDialog.dismiss();
				finish();
			}

			@Override
			public void onNoClicked() {
				exitDialog.dismiss();
			}
		};
		exitDialog.setOnClickListener(exitDialogClickListener);
		
		//捕捉Grid视图中的点击事件
		homeGridView.setOnItemClickListener(new HomeGridViewOnClickListener());
		homeGridView.setOnItemSelectedListener(new OnHomeGridSelectedListener());
	}
	
	@Override 
	protected void onStart() {
		super.onStart();
		//清除通知,返回应用时,清除通知栏上图标
		((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).cancel(R.drawable.icon);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Open dialogs are dismissed when the activity leaves the foreground so they do not
		// outlive its window.
		if (groupDialog != null && groupDialog.isShowing())
			groupDialog.dismiss();
		if (exitDialog != null && exitDialog.isShowing())
			exitDialog.dismiss();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		//取消注册的退出广播接收器
		unregisterReceiver(mLoggedOutReceiver);
		
		//退出后不保持刷新时停止服务
		if(!SNSApplication.mPref.getBoolean("refresh_after_exit", true))
			xmppServiceStop();
		
		// Without autologin, every preference is wiped except the whitelisted keys, which are read
		// first and written back after clear(). A key such as "ParentsUid" is not in the list, so
		// it is dropped. The editor applies clear() before the puts in the same commit, so the
		// kept values survive.
		if(!mPref.getBoolean("autologin", false)){ 
			SharedPreferences.Editor ed = mPref.edit();
			String token = mPref.getString("token", "");
			String username = mPref.getString("username", "");
			String password = mPref.getString("password", "");
			String domainUrl = mPref.getString("domainUrl", ParamsUtil.outUrl);
			String homeUrl = mPref.getString("homeUrl", ParamsUtil.homeUrl);
			String hosts =  mPref.getString("host", Constants.host);
			int current_class_position =  mPref.getInt("current_class_position",0);
			// Inside this branch this is always false, so autologin stays off.
			Boolean autologin = mPref.getBoolean("autologin",false);
			Boolean vibrate_on = mPref.getBoolean("vibrate_on", true);
			Boolean sound_on = mPref.getBoolean("sound_on", true);
			Boolean refresh_after_exit = mPref.getBoolean("refresh_after_exit", true);
			ed.clear();
			ed.putBoolean("autologin", autologin);
			ed.putBoolean("vibrate_on", vibrate_on);
			ed.putBoolean("sound_on", sound_on);
			ed.putBoolean("refresh_after_exit", refresh_after_exit);
			ed.putString("token", token);
			ed.putString("username", username);
			ed.putString("password", password);
			ed.putString("domainUrl", domainUrl);
			ed.putString("homeUrl", homeUrl);
			ed.putString("host", hosts);
			ed.putInt("current_class_position",current_class_position);
			
			ed.commit();
		}
		
		if(getVersionTask != null && !getVersionTask.isCancelled()){
			getVersionTask.cancel(true);
		}
		// Resets application-wide session data so the next login starts from the defaults.
		SNSApplication.setIsLogin(false);
		SNSApplication.setRefreshMin(300); // 登出后,设置为默认值
		SNSApplication.setExamTypes(null);
		SNSApplication.setCourses(null);
		SNSApplication.setStudents(null);
		SNSApplication.setChildren(null);
		SNSApplication.setClsList(null);
		NotificationManager mgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mgr.cancelAll();
	}
	
	/**
	 * Extras with "type" 1 show a repeated-login dialog whose confirm stops XMPP and goes to
	 * login. Extras with any other type do nothing. A broadcast with no extras, as ClassListTask
	 * sends, redirects to login at once.
	 */
	private BroadcastReceiver mLoggedOutReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {	
			if (intent.getExtras() != null) {
				if (intent.getExtras().getInt("type") == 1) {				        				     
					final LoginRepteDialog dialog = new LoginRepteDialog(getApplicationContext(),
							R.style.MyDialog,getResources().getString(R.string.login_repet_title),
							getResources().getString(R.string.login_repet));
					LoginRepteDialog.OnClickListener btnSubmitClick = new LoginRepteDialog.OnClickListener() {
						@Override
						public void onSubmitClicked() {
							dialog.dismiss();
							xmppServiceStop();
							redirectToLogin();
						}
					};	
					dialog.setOnClickListener(btnSubmitClick);
					// The dialog is built on the application context rather than this activity's
					// window, so it needs the system-alert window type; on the platform that type
					// needs the system-alert-window permission.
					dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
					dialog.show();
				}
			}
			else
				redirectToLogin();
		}
	};
	
	/**
	 * 断开XMPP连接并停止后台服务
	 */
	private void xmppServiceStop() {
		// Disconnects only a live connection, stops the service only if an instance started it,
		// then resets the shared flags in Constants.
		if (xmppUtils.isConneted()) {
        	xmppUtils.getConnection().disconnect();
        }
		if (serviceIntent != null)
        	stopService(serviceIntent);
        Constants.isMsgRead = true;
        Constants.isAsycTaskFinish = true;
        Constants.launchScreen = 0;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		new MenuInflater(this).inflate(R.menu.home_menu, menu);		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d(TAG, "menu "+item.getItemId());
		// Only the exit item is acted on, yet every item reports as handled.
		if(item.getItemId() == R.id.home_exit){
			Log.d(TAG, "click menu");
			finish();
		}
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 keeps a held Back key from reopening the dialog. Back is always
		// consumed, so leaving happens only through the dialog's confirm.
		if (keyCode == KeyEvent.KEYCODE_BACK 
				&& event.getRepeatCount() == 0){
			exitDialog.show();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	//实现SharedPreferences接口方法
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {	
		// Other keys are ignored; the displayed name is read from SNSApplication rather than from
		// the changed preferences.
		if("current_class_position".equals(key)){
			tvCurrentGroup.setText(SNSApplication.getCurrentClsName());
		}
	}
	
	private void redirectToLogin() {
		// The window is hidden before the login screen starts so the home grid does not remain
		// visible in between.
		setVisible(false);
		Intent actIntent=new Intent(this,LoginActivity.class);
		actIntent.setAction(Intent.ACTION_MAIN);
		startActivity(actIntent);	
		finish();
	}
	
	//捕捉Grid中的点击事件
	private class HomeGridViewOnClickListener implements AdapterView.OnItemClickListener{
			@Override
		public void onItemClick(AdapterView<?> arg0, 
				View view, int pos, long arg3) {
			// The tile highlight is updated before dispatching, so every tile click moves the
			// focus, even for positions with no case.
			gridAdapter.setFocus(pos);
			gridAdapter.notifyDataSetChanged();
			switch(pos){
			case POS_CHILDINFO: //“班级学生信息”
				Intent homeIntent = new Intent();//设置跳转活动的意图
				homeIntent.setAction(Intent.ACTION_VIEW);//浏览器活动
				// Opens whatever activity handles an http VIEW intent, with a URL built from
				// ParamsUtil.getHomeUrl().
				homeIntent.setData(Uri.parse("http://" + ParamsUtil.getHomeUrl()));
				startActivity(homeIntent);
				break;
				
			case POS_EXAM_INFO: // [考试信息]
				// Exam info, timetable and score search are gated on SNSApplication.getHasPower();
				// otherwise a toast says the plan lacks access.
				if(SNSApplication.getHasPower()) {
					MapSelectDialog dialog = new MapSelectDialog(SNSForTeacherActivity.this, R.style.MyDialog);
					dialog.show();
				}
				else
					MyToast.makeText(getApplicationContext(),MyToast.ToastType.TOAST_ALERT,
							"您的套餐没有权限查看此功能", Toast.LENGTH_LONG).show();
				break;
				
			case POS_SYS_SETTINGS://系统设置
				Intent preferencesIntent = new Intent(SNSForTeacherActivity.this,SystemSettingsActivity.class);
				startActivity(preferencesIntent);
				break;

			case POS_TIMETABLE_SEARCH: // 课表查询
				if(SNSApplication.getHasPower()) {
					Intent timetableIntent = new Intent(SNSForTeacherActivity.this,TimeTableActivity.class);
					// The year and semester sent are fixed values, not taken from any user choice.
					timetableIntent.putExtra("year", "2010-2011");
					timetableIntent.putExtra("semester", "1");
					startActivity(timetableIntent);
				}
				else
					MyToast.makeText(getApplicationContext(),MyToast.ToastType.TOAST_ALERT,
							"您的套餐没有权限查看此功能", Toast.LENGTH_LONG).show();
				break;
			
			case POS_SCORE_SEARCH: // 成绩查询
				if(SNSApplication.getHasPower()) {
					Intent scoreIntent = new Intent(SNSForTeacherActivity.this,ScoreActivity.class);
					scoreIntent.putExtra("year", "2010-2011");
					scoreIntent.putExtra("semester", "1");
					startActivity(scoreIntent);
				}
				else
					MyToast.makeText(getApplicationContext(),MyToast.ToastType.TOAST_ALERT,
							"您的套餐没有权限查看此功能", Toast.LENGTH_LONG).show();
				break;
				
			case POS_NOTIFICATION: // 班级通知
				Intent myIntent = new Intent(SNSForTeacherActivity.this, NotificationListActivity.class);
				startActivity(myIntent);
				break;
				
			case POS_TEACHER_COMMUNICATE: // 教师交流
				Intent chatIntent = new Intent();
		 		chatIntent.setClass(SNSForTeacherActivity.this, FriendsListActivity.class);
		 		startActivity(chatIntent);
		 	    // Replaces the default transition with the zoom animations for the chat list.
		 	    overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
				break;
				
			case POS_CHECKIN: // 报到签到
	 	 		Intent attendanceIntent = new Intent(SNSForTeacherActivity.this, CheckinActivity.class);
	 	 		startActivity(attendanceIntent);
				break;
				
			case POS_COURSEWARE: // 教学课件
				Intent weiboIntent = new Intent(SNSForTeacherActivity.this, WeiboActivity.class);
				startActivity(weiboIntent);
			break;
			}
		}
	}
	
	/**
	 * Mirrors keyboard or trackball selection into the adapter's focus highlight, the same way a
	 * click does.
	 */
	private class OnHomeGridSelectedListener implements AdapterView.OnItemSelectedListener{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			gridAdapter.setFocus(position);
			gridAdapter.notifyDataSetChanged();
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {}
	}
	
	private class ClassListTask extends AsyncTask<Void,Void,TaskResult>{
		private Exception mReason;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog ();
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		/**
		 * An empty token returns NOT_LOGGED_IN without any request. Otherwise a GET with mod, act,
		 * pv (the "ParentsUid" preference) and token is parsed. Code 1 gives OK, -1 gives
		 * AUTH_ERROR and 0 gives NULL_RECORD. For example, a code of 2 or a null result falls
		 * through to return null. A non-numeric code makes Integer.valueOf throw, and that
		 * exception is stored in mReason.
		 */
		protected TaskResult doInBackground(Void... params) {
			try {
				if ("".equals(SNSApplication.getToken())) {
					return TaskResult.NOT_LOGGED_IN;
				}
				else {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("mod", "student"));
					nameValuePairs.add(new BasicNameValuePair("act", "teacherclasslist"));
					nameValuePairs.add(new BasicNameValuePair("pv", SNSApplication.mPref.getString("ParentsUid", "")));
					nameValuePairs.add(new BasicNameValuePair("token", SNSApplication.getToken()));
					InputStream in = HttpApi.executeHttpRequestWithRetry(HttpApi.createHttpGet(nameValuePairs));
					classList = new ClassListParser().parse(in);
					if(classList != null && 1 == Integer.valueOf(classList.getCode())){
						return TaskResult.OK;
					}
					else if(classList != null && -1 == Integer.valueOf(classList.getCode())){
						return TaskResult.AUTH_ERROR;
					}
					else if (classList != null && Integer.valueOf(classList.getCode()) == 0) {
						return TaskResult.NULL_RECORD;
					}
				}
			} catch (Exception e) {
				mReason = e;
			}
			// Null reaches the final branch of onPostExecute, which reports mReason; for an
			// unknown code mReason is still null.
			return null;
		}
		
		@Override
		protected void onPostExecute(TaskResult result) {
			if(result == TaskResult.OK){
				// The list is stored application-wide and the names are cached for the picker.
				// Until this success path runs, tapping the header does nothing.
				SNSApplication.setClsList(classList.getClassListItems());
				classNames = SNSApplication.getClsNames();
				tvCurrentGroup.setText(SNSApplication.getCurrentClsName());
				headLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A new dialog is built on every header tap, always from the names cached
						// at load time.
						groupDialog = new GroupDialog(SNSForTeacherActivity.this, R.style.Theme_FloatingDialog_List, classNames);
						groupDialog.setOnItemSelectedListener(new SNSActivity.GroupDialogOnItemSelectedListener() {
							@Override
							public void onItemSelected(int position) {								
								SharedPreferences mPref =  PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
								// The write happens only when the position differs; the header is
								// set directly afterwards either way.
								int currentClsPosition = mPref.getInt("current_class_position", 1);
								if (currentClsPosition != position){
									SharedPreferences.Editor ed = mPref.edit();
									ed.putInt("current_class_position", position);
									ed.commit();
								}
								tvCurrentGroup.setText(SNSApplication.getCurrentClsName());
								groupDialog.dismiss();
							}

							@Override
							public void onOpen() {
								ivIndicator.setImageResource(R.drawable.grouplist_title_arrow_up);
							}

							@Override
							public void onClose() {					
								ivIndicator.setImageResource(R.drawable.grouplist_title_arrow_down);
								groupDialog.dismiss();
							}
						});
						groupDialog.show();
					}
				});
			}
			else if(result == TaskResult.AUTH_ERROR){
				MyToast.makeText(getApplicationContext(),MyToast.ToastType.TOAST_ERROR,"验证错误,请重新登录.", Toast.LENGTH_LONG).show();
				// This broadcast carries no extras, so mLoggedOutReceiver sends the user straight
				// to login.
				sendBroadcast(new Intent("com.priravan.campus.intent.action.LOGGED_OUT"));//发送登录活动退出的广播
			}
			else if(result == TaskResult.NOT_LOGGED_IN){//未登录,需要重新登录
				sendBroadcast(new Intent("com.priravan.campus.intent.action.LOGGED_OUT"));//发送登录活动退出的广播
			}
			else if (result == TaskResult.NULL_RECORD) {
				MyToast.makeText(getApplicationContext(),MyToast.ToastType.TOAST_ALERT,"当前账户没有班级", Toast.LENGTH_LONG).show();
			}
			else {
				NotificationsUtil.ToastReasonForFailure(getApplicationContext(), mReason);
			}
			// Runs for every result, so the dialog shown in onPreExecute always closes;
			// onCancelled does not dismiss it.
			dismissProgressDialog();
		}
	}
	
	private Dialog mProgressDialog;
	
	/**
	 * Created lazily once and reused for later requests.
	 */
	private Dialog showProgressDialog(){
		if(mProgressDialog == null){
			mProgressDialog = new LoadingDialog(SNSForTeacherActivity.this);
		}
		mProgressDialog.show();
		return mProgressDialog;
	}
	
	private void dismissProgressDialog(){
		try{
			// Dismissing can throw IllegalArgumentException when the dialog's window is no longer
			// attached, so the exception is swallowed.
			mProgressDialog.dismiss();
		}catch (IllegalArgumentException e){}
	}
}
