/*
 * Loads the logged-in parent's user record in the background and stores it as the application's
 * current user. A blank session token short-circuits to NOT_LOGGED_IN before any request is made.
 * Otherwise a GET request carrying the parent uid and the token is parsed, and its return code is
 * mapped to a TaskResult. onPostExecute reacts to each result, sending a logged-out broadcast for
 * session problems, and then dismisses a LoadingDialog that this class creates lazily.
 */
package com.priravan.campus.task.teacher;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.priravan.campus.LoadingDialog;
import com.priravan.campus.SNSApplication;
import com.priravan.campus.parsers.teacher.UserParser;
import com.priravan.campus.task.TaskResult;
import com.priravan.campus.types.teacher.User;
import com.priravan.campus.ui.MyToast;
import com.priravan.campus.utils.HttpApi;
import com.priravan.campus.utils.NotificationsUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserTask extends AsyncTask<String, Void, TaskResult> {

	private Context context;
	private User user;
	private Exception mReason;

	public UserTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		showProgressDialog();
	}

	@Override
	protected TaskResult doInBackground(String... params) {
		try {
			// The check comes before the request, so no network call is made without a token.
			if ("".equals(SNSApplication.getToken())) {
				return TaskResult.NOT_LOGGED_IN;
			}

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("mod", "student"));
			nameValuePairs.add(new BasicNameValuePair("act", "lists"));
			nameValuePairs.add(new BasicNameValuePair("pv",SNSApplication.mPref.getString("ParentsUid", "")));
			nameValuePairs.add(new BasicNameValuePair("token",
					SNSApplication.getToken()));
			InputStream in = HttpApi.executeHttpRequestWithRetry(HttpApi.createHttpGet(nameValuePairs));
			user = new UserParser().parse(in);

			if (user != null && 1 == user.getReturnCode()) {
				return TaskResult.OK;
			} else if (user != null && -1 == user.getReturnCode()) {
				return TaskResult.AUTH_ERROR;
			} else if (user != null &&user.getReturnCode()== 0) {
				return TaskResult.NULL_RECORD;
			}
		} catch (Exception e) {
			mReason = e;
		}
		// Reached after an exception, or when the parse result is null or carries an unmatched
		// code. The null result falls to the last branch of onPostExecute, which passes mReason to
		// the failure toast; mReason stays null when nothing was thrown.
		return null;
	}

	@Override
	protected void onPostExecute(TaskResult result) {
		super.onPostExecute(result);
		if (result == TaskResult.OK) {
			SNSApplication.setCurrentUser(user);
		} else if (result == TaskResult.AUTH_ERROR) {
			com.priravan.campus.ui.MyToast.makeText(context,
					MyToast.ToastType.TOAST_ERROR, "验证错误,请重新登录...", Toast.LENGTH_LONG).show();
			context.sendBroadcast(new Intent(
					"com.priravan.campus.intent.action.LOGGED_OUT"));
		} else if (result == TaskResult.NOT_LOGGED_IN) {
			context.sendBroadcast(new Intent(
					"com.priravan.campus.intent.action.LOGGED_OUT"));
		} else if (result == TaskResult.NULL_RECORD) {
			com.priravan.campus.ui.MyToast.makeText(context,
					MyToast.ToastType.TOAST_ERROR, "用户信息不存在", Toast.LENGTH_LONG).show();
		} else {
			NotificationsUtil.ToastReasonForFailure(context,
					mReason);
		}
		 dismissProgressDialog();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	
	  
    /**
     * Created on the first show and reused after that. dismissProgressDialog relies on
     * onPreExecute having already set this field.
     */
    private Dialog mProgressDialog;

    /**
     * 设置正在加载进度框
     */
    private Dialog showProgressDialog(){
        if(mProgressDialog == null){
            mProgressDialog = new LoadingDialog(context);
        }
        mProgressDialog.show();
        return mProgressDialog;
    }
    private void dismissProgressDialog(){
        // An IllegalArgumentException from dismiss, such as when the dialog's window is no longer
        // attached, is swallowed so that finishing the task does not crash.
        try{
            mProgressDialog.dismiss();
        }catch(IllegalArgumentException ignore){}
    }
}
