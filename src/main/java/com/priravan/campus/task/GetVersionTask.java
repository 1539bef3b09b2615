/*
 * Asks the server for the latest app version and, when it is newer than the installed one, offers
 * an update that starts a DownAppTask for the returned URL. doInBackground sends the token in a
 * GET and keeps the parsed Version in versionInfo, which onPostExecute then reads on the UI
 * thread. The outcome is also recorded in SNSApplication.versionChange.
 */
package com.priravan.campus.task;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.campus.LoginActivity;
import com.priravan.campus.R;
import com.priravan.campus.SNSApplication;
import com.priravan.campus.dialog.ShowUpdateDialog;
import com.priravan.campus.parsers.VersionParser;
import com.priravan.campus.types.Version;
import com.priravan.campus.ui.MyToast;
import com.priravan.campus.utils.CurrentVersion;
import com.priravan.campus.utils.HttpApi;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetVersionTask extends AsyncTask<String, Void, TaskResult> {

	private Context mContext;
	private Exception mReason;
	TextView vt;
	private Version versionInfo;
	/**
	 * Only the value 2 matters: it lets a no-update result reset versionChange to false.
	 */
	private int type;
	private AsyncTask<String, String, TaskResult> downAppTask;

	public GetVersionTask(Context context, int type) {
		this.mContext = context;
		this.type = type;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected TaskResult doInBackground(String... params) {
		try {
			if (SNSApplication.getToken() == "") {
				// Returned before any request when the token compares equal to the empty literal.
				return TaskResult.NOT_LOGGED_IN;
			}
			final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("mod", "weibo"));
			nameValuePairs.add(new BasicNameValuePair("act", "apkversion"));
			nameValuePairs.add(new BasicNameValuePair("token", SNSApplication
					.getToken()));
			final InputStream in = HttpApi
					.executeHttpRequestWithRetry(HttpApi
							.createHttpGet(nameValuePairs));
			VersionParser versionParser = new VersionParser();
			versionInfo = versionParser.parse(in);
			// Server code 1 means success and -1 an expired login; any other code, a null parse or
			// an exception leaves a null result, for which onPostExecute does nothing.
			if (versionInfo != null && versionInfo.getRet() == 1) {
				return TaskResult.OK;
			} else if (versionInfo != null && -1 == versionInfo.getRet()) {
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
			try {
				boolean hasNewVer = false;
				// Dot-separated parts are compared as integers, padding the shorter list with 0:
				// 1.2.1 against 1.2 gives 1 > 0 so an update is offered, 1.2 against 1.10 stops at
				// 2 < 10, and equal versions finish the loop with hasNewVer false.
				String[] newVer = versionInfo.getVersion().split("\\.");
				String[] curVer = CurrentVersion.getVerName(mContext).split(
						"\\.");
				int lenth = newVer.length > curVer.length ? newVer.length
						: curVer.length;
				for (int i = 0; i < lenth; i++) {
					int nV = Integer.valueOf(i >= newVer.length ? "0"
							: newVer[i]);
					int cV = Integer.valueOf(i >= curVer.length ? "0"
							: curVer[i]);
					if (nV > cV) {
						hasNewVer = true;
						break;
					} else if (nV < cV) {
						hasNewVer = false;
						break;
					}
				}
				if (hasNewVer) {
					final ShowUpdateDialog updateDialog = new ShowUpdateDialog(
							mContext, R.style.MyDialog,
							versionInfo.getVersion());
					updateDialog.show();
					ShowUpdateDialog.ShowUpdateDialogOnClickListener listener = new ShowUpdateDialog.ShowUpdateDialogOnClickListener() {

						@Override
						public void onYesClicked() {
							updateDialog.dismiss();
							// Each Yes starts a fresh DownAppTask with the URL from the server
							// reply.
							downAppTask = new DownAppTask(mContext,
									versionInfo.getUrl());
							downAppTask.execute();
						}

						@Override
						public void onNoClicked() {
							updateDialog.dismiss();
						}

					};
					updateDialog.setOnClickListener(listener);
					// Set as soon as the prompt is shown, whether or not the user accepts.
					SNSApplication.versionChange = true;

				} else {
					if (type == 2 && !hasNewVer) {
						SNSApplication.versionChange = false;
					}

				}

			} catch (NumberFormatException e1) {
				// A non-numeric part, as in 1.2-beta, throws NumberFormatException here and no
				// prompt is shown.
				e1.printStackTrace();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

		} else if (result == TaskResult.NOT_LOGGED_IN) {
			MyToast.makeText(mContext, MyToast.ToastType.TOAST_ERROR,
					"您需要重新登录", Toast.LENGTH_LONG).show();
			// NO_HISTORY and EXCLUDE_FROM_RECENTS keep the login screen out of the back stack and
			// recents once left, and CLEAR_TOP clears activities above an existing instance.
			Intent intent = new Intent(mContext, LoginActivity.class);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
					.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(intent);

		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
}
