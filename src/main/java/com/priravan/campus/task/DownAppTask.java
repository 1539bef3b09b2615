/*
 * Downloads an app package in the background while a progress dialog shows the percentage, then
 * offers to install it. onPreExecute shows the dialog and registers a package broadcast receiver.
 * doInBackground reads the size from one request, then streams a second response into a file.
 * onPostExecute either opens an install prompt or reports the failure, unregistering the receiver
 * on every non-OK outcome. The file field is written on the worker thread and read by the install
 * prompt's Yes handler, and the receiver relaunches the app when a package replacement is
 * broadcast.
 */
package com.priravan.campus.task;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.priravan.campus.LoginActivity;
import com.priravan.campus.R;
import com.priravan.campus.SNSApplication;
import com.priravan.campus.dialog.DownLoadingDialog;
import com.priravan.campus.dialog.InstallDialog;
import com.priravan.campus.ui.MyToast;
import com.priravan.campus.utils.HttpApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class DownAppTask extends AsyncTask<String, String, TaskResult> {
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	private Context mContext;
	private String url;
	private Dialog mProgressDialog;
	/**
	 * Directory path handed to SNSApplication.createFiles; the downloaded file is stored there.
	 */
	private String route = "/jxh_sns/app";
	private Exception mReason;
	private File file;

	public DownAppTask(Context context, String url) {
		this.mContext = context;
		this.url = url;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		showProgressBar();

		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.PACKAGE_ADDED");
		filter.addAction("android.intent.action.PACKAGE_REPLACED");
		filter.addAction("android.intrent.action.CHANGED");
		filter.addAction("android.intent.action.INSTALL");
		filter.addAction("android.intent.action.REMOVED");
		filter.addAction("android.intent.action.RESTARTED");
		// Package broadcasts carry a package: data URI, so without this scheme the filter would
		// match none of them.
		filter.addDataScheme("package");
		mContext.registerReceiver(replacedReceiver, filter);

	}

	@Override
	protected TaskResult doInBackground(String... params) {
		try {
			if (SNSApplication.getToken() != "") {
				HttpGet httpGet = new HttpGet("http://" + url);
				HttpResponse response = HttpApi.getHttpClient().execute(httpGet);
				Header lengthHeader = response.getFirstHeader("content-length");
				// A response without content-length makes getFirstHeader return null and this line
				// throws; the catch below turns that into a null result and the connection-error
				// toast.
				String contentLength = lengthHeader.getValue();
				int lenghtOfFile = Integer.parseInt(contentLength);
				// Only the length is read from this response; releasing it returns its connection to the pool.
				response.getEntity().consumeContent();
				System.out.println("file:" + contentLength);
				System.out.println("downurl : " + httpGet.getURI().toString());
				InputStream content = HttpApi
						.executeHttpRequestWithRetry(httpGet);
				if (content != null) {
					File dir = SNSApplication.createFiles(route);
					// Keeps the text after the last slash as the file name, e.g.
					// host/app/campus.apk gives campus.apk; an existing file of that name is
					// overwritten.
					String fileName = url.substring(url.lastIndexOf("/") + 1);
					this.file = new File(dir, fileName);
					FileOutputStream fos = new FileOutputStream(this.file);
					byte[] temp = new byte[1024];
					long total = 0;
					int len = -1;
					try {
						while ((len = content.read(temp)) > 0) {
							total += len;
							// Percent done is bytes so far over the header length: 512 of 2048
							// bytes publishes 25. A length of 0 throws ArithmeticException, which
							// ends in the catch below.
							publishProgress("" + (int) ((total * 100) / lenghtOfFile));
							fos.write(temp, 0, len);
						}
					} finally {
						// Both streams are closed even when a read or write throws.
						content.close();
						fos.close();
					}
					return TaskResult.OK;
				} else {
					return TaskResult.FAILED;
				}
			} else {
				// Reached when the token compares equal to the empty literal; onPostExecute then
				// sends the user to the login screen.
				return TaskResult.NOT_LOGGED_IN;
			}
		} catch (Exception e) {
			mReason = e;
		}
		// Only a caught exception reaches here, and the null result takes the last branch of
		// onPostExecute.
		return null;
	}

	/**
	 * Runs on the UI thread with the percent string from publishProgress; the cast holds because
	 * showProgressBar only creates a DownLoadingDialog.
	 */
	@Override
	protected void onProgressUpdate(String... values) {
		((DownLoadingDialog) mProgressDialog).message.setText("下载中：" + values[0] + "%");
	}

	@Override
	protected void onPostExecute(TaskResult result) {
		super.onPostExecute(result);
		if (result == TaskResult.OK) {
			final InstallDialog installDialog = new InstallDialog(mContext,
					R.style.MyDialog, 2);
			installDialog.show();
			InstallDialog.InstallDialogOnClickListener listener = new InstallDialog.InstallDialogOnClickListener() {

				@Override
				public void onYesClicked() {
					installDialog.dismiss();
					Log.i("app addr",file.getAbsolutePath());
					// Opens the saved file with the package-archive MIME type so the system
					// installer handles it; NEW_TASK lets startActivity run from a non-Activity
					// context.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(file),
							"application/vnd.android.package-archive");
					mContext.startActivity(intent);
				}

				@Override
				public void onNoClicked() {
					installDialog.dismiss();
					// Declining releases the receiver; choosing Yes leaves it registered.
					mContext.unregisterReceiver(replacedReceiver);

				}

			};
			installDialog.setOnClickListener(listener);

		} else if (result == TaskResult.FAILED) {
			MyToast.makeText(mContext, MyToast.ToastType.TOAST_ERROR, "下载失败",
					Toast.LENGTH_LONG).show();
		} else if (result == TaskResult.NOT_LOGGED_IN) {
			MyToast.makeText(mContext, MyToast.ToastType.TOAST_ERROR,
					"您需要重新登录", Toast.LENGTH_LONG).show();

			Intent intent = new Intent(mContext, LoginActivity.class);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
					.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(intent);
		} else {
			// A null result means doInBackground caught an exception.
			MyToast.makeText(mContext, MyToast.ToastType.TOAST_ERROR, "连接错误",
					Toast.LENGTH_LONG).show();
		}
		// The receiver serves only the install that a downloaded package is offered for.
		if (result != TaskResult.OK) {
			mContext.unregisterReceiver(replacedReceiver);
		}
		dismissProgressBar();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	/**
	 * Of the actions it is registered for, only PACKAGE_REPLACED is acted on: it shows a toast and
	 * restarts this app through its own launch intent with CLEAR_TOP.
	 */
	private BroadcastReceiver replacedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("android.intent.action.PACKAGE_REPLACED".equals(action)) {
				Log.i("install app:", intent.getAction());
				MyToast.makeText(mContext, MyToast.ToastType.TOAST_ERROR, "安装成功",
						Toast.LENGTH_LONG).show();
				Intent appIntent = mContext.getApplicationContext()
						.getPackageManager()
						.getLaunchIntentForPackage(
								mContext.getApplicationContext()
										.getPackageName());
				appIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(appIntent);

			}

		}
	};

	private Dialog showProgressBar() {
		// One dialog per task, created on the first call and reused after.
		if (mProgressDialog == null) {
			mProgressDialog = new DownLoadingDialog(mContext);
		}
		mProgressDialog.show();
		return mProgressDialog;
	}

	/**
	 * An IllegalArgumentException from dismiss is ignored, so onPostExecute still completes.
	 */
	private void dismissProgressBar() {
		try {
			mProgressDialog.dismiss();
		} catch (IllegalArgumentException e) {
		}
	}

}
