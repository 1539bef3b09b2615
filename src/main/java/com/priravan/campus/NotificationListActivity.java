/*
 * Lists the notifications for the current user or the selected child and opens one when it is
 * tapped. onCreate registers for preference changes, builds the head and sliding drawer through
 * CommonUtil, and starts a GetNotificationListTask. That task fetches and parses the list off the
 * UI thread into notificationList, then either binds it to the list view or shows a toast. When
 * "current_child_position" changes while logged in, the running task is cancelled and a fresh one
 * loads the list again. onDestroy unregisters the listener and cancels the task.
 */
package com.priravan.campus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.campus.adapter.NotificationListAdapter;
import com.priravan.campus.parsers.NotificationListParser;
import com.priravan.campus.task.TaskResult;
import com.priravan.campus.types.Notification;
import com.priravan.campus.types.NotificationList;
import com.priravan.campus.ui.MyToast;
import com.priravan.campus.utils.HttpApi;
import com.priravan.campus.utils.NotificationsUtil;
import com.priravan.campus.utils.teacher.CommonUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NotificationListActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener{
	private Dialog mProgressDialog;
	GetNotificationListTask task;
	ListView listView;
	NotificationListAdapter adapter;
	/**
	 * Filled by doInBackground and read by onPostExecute only after an OK result.
	 */
	NotificationList notificationList;
	ProgressBar progressBar;
	GridView slidingGrid;
	SlidingAdapter slidingAdaper;
	SlidingDrawer slidingDrawer;
	ImageView ivHandler;
	RelativeLayout headLayout;
	String[] childNames;
	ImageView ivIndicator;
	GroupDialog groupDialog;
	TextView tvCurrentGroup;
	/**
	 * The application-wide preferences; the change listener is registered on this instance in
	 * onCreate and removed in onDestroy.
	 */
	SharedPreferences mPref = SNSApplication.mPref;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_list);
		listView = (ListView) findViewById(R.id.notification_listview);
	
		mPref.registerOnSharedPreferenceChangeListener(this);
		RelativeLayout headLayout = (RelativeLayout) CommonUtil.setupHead_no_stuTask(this);
		// The progress bar is taken from the head view that the CommonUtil helper returns.
		progressBar = (ProgressBar) headLayout.findViewById(R.id.progress_bar);
		CommonUtil.setupSlidingDrawer(this);
		
		task = new GetNotificationListTask();
		task.execute();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Notification notification = (Notification) parent.getItemAtPosition(position);
				Intent intent = new Intent(NotificationListActivity.this, NotificationContentActivity.class);
				Bundle bundle = new Bundle();
				// Hands the tapped notification's id to NotificationContentActivity, which reads
				// it under the same "id" key.
				bundle.putInt("id", notification.getId());
				intent.putExtras(bundle);
				startActivity(intent);
			}
			
		});
	}
	
	private class GetNotificationListTask extends AsyncTask<Void, Void, TaskResult> {
		private static final String TAG = "GetNotificationListTask" ;
		private Exception mReason ;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = CommonUtil.showProgressDialog(NotificationListActivity.this,mProgressDialog);
		}

		@Override
		protected TaskResult doInBackground(Void... arg0) {
			try { 
				// Every load waits 2 seconds before sending the request, including reloads after a
				// child change.
				Thread.sleep(2000);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("mod", "pub"));
				nameValuePairs.add(new BasicNameValuePair("act", "lists"));
				if(SNSApplication.getUserIdentity() == 3){
					// Here pv carries only the owner id: the current user's id for identity 3,
					// otherwise the current child's id.
					nameValuePairs.add(new BasicNameValuePair("pv", ""+SNSApplication.getCurrentUserId()));
				}else{
					nameValuePairs.add(new BasicNameValuePair("pv", ""+SNSApplication.getCurrentChild().getId()));
				}
				nameValuePairs.add(new BasicNameValuePair("token", SNSApplication.getToken()));  
				InputStream in = HttpApi.executeHttpRequestWithRetry(HttpApi.createHttpGet(nameValuePairs));
				notificationList = new NotificationListParser().parse(in);
				// OK needs return code 1 and a non-empty list. Codes 0 and -1 are checked next,
				// before emptiness, so an empty list with code 0 still gives AUTH_ERROR.
				if(notificationList != null && 1 == notificationList.getReturnCode() && notificationList.getNotifications() != null && notificationList.getNotifications().size()>0){
					return TaskResult.OK;
				}else if(notificationList != null &&  notificationList.getReturnCode() == 0){
					return TaskResult.AUTH_ERROR;
				}else if(notificationList != null &&  -1 == notificationList.getReturnCode()){
					return TaskResult.FAILED;
				}else if(notificationList != null && notificationList.getNotifications() == null 
						|| notificationList != null && notificationList.getNotifications() != null && notificationList.getNotifications().size()==0
						|| notificationList == null){
					// NULL_RECORD covers a null parse result, a null list, or an empty list whose
					// code is neither 0 nor -1; e.g. code 1 with zero items lands here. Only a
					// non-empty list with another code, or an exception, ends in return null.
					return TaskResult.NULL_RECORD;
				}
			}catch(Exception e){
				mReason = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(TaskResult result) {
			super.onPostExecute(result);
			if(result == TaskResult.OK){
				// A new adapter is built on each OK load, so a reload for another child replaces
				// the previous list.
				adapter = new NotificationListAdapter(NotificationListActivity.this);
				adapter.setList(notificationList.getNotifications());
				listView.setAdapter(adapter);
			}else if(result == TaskResult.AUTH_ERROR){
				MyToast.makeText(getApplicationContext(), MyToast.ToastType.TOAST_ERROR, "用户名或密码错误", Toast.LENGTH_LONG).show();
				// Sends the logged-out action; ProfileActivity finishes itself when it receives
				// it.
				sendBroadcast(new Intent("com.priravan.campus.intent.action.LOGGED_OUT"));
			}else if(result == TaskResult.FAILED){
				MyToast.makeText(getApplicationContext(), MyToast.ToastType.TOAST_ERROR, "登录错误", Toast.LENGTH_LONG).show();
			}else if(result == TaskResult.NULL_RECORD){
				MyToast.makeText(getApplicationContext(), MyToast.ToastType.TOAST_ALERT, "通知为空", Toast.LENGTH_LONG).show();
			}else{
				NotificationsUtil.ToastReasonForFailure(getApplicationContext(), mReason);
			}
			// Every branch above falls through to here, so the dialog is dismissed on each
			// outcome.
			CommonUtil.dismissProgressDialog(mProgressDialog);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		mPref.unregisterOnSharedPreferenceChangeListener(this);
		if(task != null && !task.isCancelled()){
			task.cancel(true);
		}
	}
	
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Only a change of the selected child, and only while "islogin" is true, triggers a
		// reload; other keys are ignored.
		if("current_child_position".equals(key)) {
			if(mPref.getBoolean("islogin", false)) {
				// the head view is only bound when setupHead() has run
				if(tvCurrentGroup != null) {
					tvCurrentGroup.setText(SNSApplication.getCurrentChildName());
				}
				task.getStatus();
				// Cancels the load still running for the previous child so its result cannot reach
				// onPostExecute after the new load starts.
				if(task != null && !task.isCancelled()){
					task.cancel(true);
				}
				task = new GetNotificationListTask();
				task.execute();
			}
		}
	}
	
	private void setupHead() {
		headLayout = (RelativeLayout) findViewById(R.id.head_layout);
		// The child names are read once here and reused by each dialog opened from the head.
		childNames = SNSApplication.getChildNames();
		ivIndicator = (ImageView) findViewById(R.id.group_indicator);
		tvCurrentGroup = (TextView) findViewById(R.id.current_group);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		tvCurrentGroup.setText(SNSApplication.getCurrentChildName());
		headLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				groupDialog = new GroupDialog(NotificationListActivity.this, R.style.Theme_FloatingDialog_List, childNames);
				groupDialog.setOnItemSelectedListener(new SNSActivity.GroupDialogOnItemSelectedListener() {
					
					public void onItemSelected(int which) {
						SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						// The preference is written only when the choice differs from the current
						// position, so picking the current child again writes nothing.
						if(SNSApplication.getCurrentPosition() != which) {
							SharedPreferences.Editor editor = mPref.edit();
							editor.putInt("current_child_position", which);
							editor.commit();
						}
						tvCurrentGroup.setText(SNSApplication.getCurrentChildName());
						groupDialog.dismiss();
						}
					public void onOpen() {
						// The indicator arrow points up while the child list is open and back down
						// once it closes.
						ivIndicator.setImageResource(R.drawable.grouplist_title_arrow_up);
					}
					public void onClose() {
						ivIndicator.setImageResource(R.drawable.grouplist_title_arrow_down);
						groupDialog.dismiss();
					}
				});
				groupDialog.show();
				
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Menu toggles the sliding drawer built in onCreate, and back finishes on its first press;
		// both return true as handled.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			slidingDrawer = CommonUtil.getSlidingDrawer();
			slidingDrawer.animateToggle();
		}else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {	
			finish();
        }else{
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
		}
}
