/*
 * Fetches the student list of the currently selected class from the server on a background thread
 * and publishes it into application-wide state on the UI thread. onPreExecute shows a progress
 * dialog. doInBackground builds a GET request from the parent uid, class id and session token,
 * parses the response and maps its return code to a TaskResult. onPostExecute acts on that result
 * and then dismisses the dialog. The parsed list is kept in a field so the background step can
 * hand it to the UI step.
 */
package com.priravan.campus.task.teacher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.priravan.campus.LoginActivity;
import com.priravan.campus.R;
import com.priravan.campus.SNSApplication;
import com.priravan.campus.parsers.teacher.StudentListParser;
import com.priravan.campus.task.TaskResult;
import com.priravan.campus.types.teacher.StudentList;
import com.priravan.campus.ui.MyToast;
import com.priravan.campus.utils.HttpApi;
import com.priravan.campus.utils.NotificationsUtil;
import com.priravan.campus.utils.teacher.CommonUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class StudentsTask extends
		AsyncTask<String, Void, TaskResult> {

	private Context context;
	private ProgressBar progressBar;
	private Exception mReason;
	private StudentList studentList;
	private Dialog mProgressDialog;

	public StudentsTask(Context context) {
		this.context = context;
		// The context must be an Activity, because this cast and view lookup run in the
		// constructor; a plain Context throws ClassCastException here.
		progressBar = (ProgressBar) ((Activity) context)
		.findViewById(R.id.progress_bar);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The helper receives the current field value, which is null on a first run, and the
		// dialog it returns is stored so onPostExecute can dismiss it.
		mProgressDialog = CommonUtil.showProgressDialog(context, mProgressDialog);
	}

	@Override
	protected TaskResult doInBackground(String... params) {
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("mod", "student"));
			nameValuePairs.add(new BasicNameValuePair("act", "classstudentlist"));
			// pv joins the parent uid and the class id with a pipe: uid 42 and class 7 give
			// "42|7". A missing uid preference leaves the part before the pipe empty.
			nameValuePairs.add(new BasicNameValuePair("pv", SNSApplication.mPref.getString("ParentsUid", "")+"|"+SNSApplication.getCurrentCls().getclassid()));
			nameValuePairs.add(new BasicNameValuePair("token",
					SNSApplication.getToken()));
			InputStream in = HttpApi.executeHttpRequestWithRetry(HttpApi.createHttpGet(nameValuePairs));
			studentList = new StudentListParser().parse(in);
			// Code 1 counts as success only when the student array is present. Code 1 with no
			// array, any other code, a null parse result, or a thrown exception all end in FAILED.
			if (studentList != null && studentList.getStuArray()!=null && 1 == studentList.getReturnCode()) {
				return TaskResult.OK;
			} else if (studentList != null && -1 == studentList.getReturnCode()) {
				return TaskResult.NOT_LOGGED_IN;
			} else if (studentList != null &&studentList.getReturnCode()== 0) {
				return TaskResult.NULL_RECORD;
			}
		} catch (Exception e) {
			e.printStackTrace();
			mReason = e;
		}
		return TaskResult.FAILED;
	}

	@Override
	protected void onPostExecute(TaskResult result) {
		super.onPostExecute(result);
		if (TaskResult.OK == result) {
			SNSApplication.setStudents(studentList.getStuArray());
			// A position of -1 marks that no student of the newly loaded list is selected yet.
			SNSApplication.setCurrentStuPosition(-1);
		} else if (result == TaskResult.NOT_LOGGED_IN) {
			com.priravan.campus.ui.MyToast.makeText(context,
					MyToast.ToastType.TOAST_ERROR, "您需要重新登录", Toast.LENGTH_LONG).show();
			// The login screen is started with flags that keep it out of history and recents and
			// clear any activities above an existing instance.
			Intent intent = new Intent(context, LoginActivity.class);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
					.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		} else if (result == TaskResult.NULL_RECORD) {
			com.priravan.campus.ui.MyToast.makeText(context, MyToast.ToastType.TOAST_ALERT,
					"该班级还未录入学生", Toast.LENGTH_LONG).show();
			// Clearing the stored students keeps a previous class's list from remaining after an
			// empty class is loaded.
			SNSApplication.setStudents(null);
		} else if (result == TaskResult.FAILED) {
			MyToast.makeText(context, MyToast.ToastType.TOAST_ERROR, "获取数据失败...", Toast.LENGTH_LONG).show();
		} else {
			NotificationsUtil.ToastReasonForFailure(context,
					mReason);
		}
		// Runs after every branch, so the dialog closes whatever the outcome.
		CommonUtil.dismissProgressDialog(mProgressDialog);
	}
}
