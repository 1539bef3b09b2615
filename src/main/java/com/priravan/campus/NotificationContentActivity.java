/*
 * Shows one notification's title, time and HTML body. onCreate reads the notification id from the
 * intent and starts a NotificationContentTask. The task shows a progress dialog, then fetches and
 * parses the notification on a background thread into the shared notification field. Back on the
 * UI thread, it fills the views or shows a toast, then dismisses the dialog. onDestroy cancels the
 * task if it is still live.
 */
package com.priravan.campus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.campus.parsers.NotificationParser;
import com.priravan.campus.task.TaskResult;
import com.priravan.campus.types.Notification;
import com.priravan.campus.ui.MyToast;
import com.priravan.campus.utils.HttpApi;
import com.priravan.campus.utils.NotificationsUtil;
import com.priravan.campus.utils.teacher.CommonUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NotificationContentActivity extends Activity {
	private Dialog mProgressDialog;
	NotificationContentTask task ;
	int id;
	ProgressBar progress_bar;
	TextView tv_notif_content_title;
	TextView tv_notif_content_time;
	WebView webView ;
	/**
	 * Written by doInBackground and read by onPostExecute; it holds usable data only after an OK
	 * result.
	 */
	Notification notification;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_content);
		
		progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
		tv_notif_content_title = (TextView) findViewById(R.id.tv_notif_content_title);
		tv_notif_content_time = (TextView) findViewById(R.id.tv_notif_content_time);
		webView = (WebView) findViewById(R.id.notif_webview);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The id comes from the "id" extra that NotificationListActivity puts in the intent when a
		// list item is tapped.
		id = bundle.getInt("id");
		
		task = new NotificationContentTask();
		task.execute("");
	}

	private class NotificationContentTask extends AsyncTask<String,Void,TaskResult>{
		private Exception mReason;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The returned dialog is kept in the activity field so onPostExecute can dismiss it.
			mProgressDialog = CommonUtil.showProgressDialog(NotificationContentActivity.this, mProgressDialog);
		}

		@Override
		protected TaskResult doInBackground(String... params) {
				try {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("mod", "pub"));
					nameValuePairs.add(new BasicNameValuePair("act", "con"));
					
					// pv is "<owner>|<notification id>": identity 3 uses the current user's id,
					// any other identity the current child's id; e.g. owner 42 and id 7 give
					// "42|7".
					if(SNSApplication.getUserIdentity() == 3){
						nameValuePairs.add(new BasicNameValuePair("pv", ""+SNSApplication.getCurrentUserId()+"|"+id));
					}else{
						nameValuePairs.add(new BasicNameValuePair("pv", ""+SNSApplication.getCurrentChild().getId()+"|"+id));
					}
					nameValuePairs.add(new BasicNameValuePair("token", SNSApplication.getToken()));  
					InputStream in = HttpApi.executeHttpRequestWithRetry(HttpApi.createHttpGet(nameValuePairs));
					notification = new NotificationParser().parse(in);
					// Return code 1 maps to OK, 0 to AUTH_ERROR and -1 to FAILED; a null parse
					// result or any other code falls through to return null.
					if(notification != null && 1 == notification.getReturnCode()){
						return TaskResult.OK;
					}else if(notification != null && notification.getReturnCode() == 0){
						return TaskResult.AUTH_ERROR;
					}else if(notification != null && -1 == notification.getReturnCode()){
						return TaskResult.FAILED;
					}
				}catch(Exception e){
					// Keeps the exception so onPostExecute can report it; the task then returns
					// null.
					mReason = e;
				}
				return null;
		}

		@Override
		protected void onPostExecute(TaskResult result) {
			super.onPostExecute(result);
			if(result == TaskResult.OK){
				//更新数据
				tv_notif_content_title.setText(notification.getTitle());
				tv_notif_content_time.setText(notification.getTime());
				// Drops the first 9 and last 3 characters of the content before loading it as
				// HTML, so the content must be at least 12 characters long; e.g. a 20-character
				// string keeps indices 9 through 16.
				webView.loadDataWithBaseURL(null, notification.getContent().substring(9,notification.getContent().length()-3), "text/html", "utf-8", null);
			}else if(result == TaskResult.AUTH_ERROR){
				MyToast.makeText(getApplicationContext(), MyToast.ToastType.TOAST_ALERT, "数据暂无", Toast.LENGTH_LONG).show();
			}else if(result == TaskResult.FAILED){
				MyToast.makeText(getApplicationContext(), MyToast.ToastType.TOAST_ERROR, "登录错误", Toast.LENGTH_LONG).show();
			}else{
				// Reached for a null result, meaning either an exception or an unknown return
				// code; in the second case mReason is still null.
				NotificationsUtil.ToastReasonForFailure(getApplicationContext(), mReason);
			}
			CommonUtil.dismissProgressDialog(mProgressDialog);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a fetch still
		// running when the screen closes never touches its views.
		if(task != null && !task.isCancelled()){
			task.cancel(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Back finishes only on the first press event, ignoring auto-repeat; every other key goes
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {	
			finish();
        }else{
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
		}
}
