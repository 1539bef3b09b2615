/*
 * Signs a user in to the web service and then to an XMPP message server before opening the home
 * screen. doInBackground posts the credentials and maps the server's return code to a TaskResult.
 * onPostExecute either reuses a connected XmppUtils for the same user or creates one, registers it
 * with this task's handler in DataInfo and starts the XMPP login. On LOGIN_SUCCESS, goHome saves
 * the session in preferences, broadcasts the login and opens the teacher or regular home activity,
 * finishing the current one. The progress dialog stays up until one of these paths dismisses it.
 */
package com.priravan.campus.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.priravan.campus.LoadingDialog;
import com.priravan.campus.LoginActivity;
import com.priravan.campus.SNSActivity;
import com.priravan.campus.SNSApplication;
import com.priravan.campus.parsers.LoginResponseParser;
import com.priravan.campus.teacher.SNSForTeacherActivity;
import com.priravan.campus.types.LoginResponse;
import com.priravan.campus.ui.MyDialog;
import com.priravan.campus.ui.MyDialogOnClickListener;
import com.priravan.campus.ui.MyToast;
import com.priravan.campus.utils.HttpApi;
import com.priravan.campus.utils.NotificationsUtil;
import com.priravan.campus.xmpp.common.Constants;
import com.priravan.campus.xmpp.common.DataInfo;
import com.priravan.campus.xmpp.common.NetworkUitls;
import com.priravan.campus.xmpp.common.XmppUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginTask extends AsyncTask<String, Void, TaskResult> {

	private Context context;
	private Exception mReason;
	private LoginResponse loginResponse;

	private Dialog mProgressDialog;
	private String username;
	private String password;
	private boolean isautologin;
	private MyDialog badNetworkDialog;

	/**
	 * Starts as the XmppUtils DataInfo holds for its current hash code and is replaced by
	 * loginxmpp.
	 */
	private XmppUtils xmppUtils = null;
	/**
	 * Messaging user name from the login reply; compared with Constants.curLocalName to decide
	 * whether a live connection can be reused.
	 */
	private String localName = "";
	private String pwd = "1";
	/**
	 * This task's hash code, used as the DataInfo key for its XmppUtils and handler.
	 */
	private int mHashCode = 0;
	/**
	 * A no-argument Handler binds to the Looper of the thread constructing the task, so its
	 * messages are handled there.
	 */
	private Handler loginHandler =

	new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case Constants.LOGIN_FAILED: {
				dismissProgressDialog();
				MyToast.makeText(
						context,
						MyToast.ToastType.TOAST_ALERT,
						"登录失败，请检查消息服务器设置",
						Toast.LENGTH_SHORT).show();
				break;
			}
			case Constants.LOGIN_SUCCESS: {
				Constants.curLocalName = localName;
				// The server name is cut from the connection's user JID: user@example/res gives
				// example.
				Constants.curServerName = xmppUtils.getConnection().getUser()
						.split("@")[1].split("/")[0];
				Constants.launchScreen = 1;
				goHome();
				break;
			}

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	public LoginTask(Context context) {
		this.context = context;

	}

	@Override
	protected void onPreExecute() {
		showProgressDialog();
		xmppUtils = DataInfo.getXmppUtils(DataInfo.getHashCode());
	}

	@Override
	protected TaskResult doInBackground(String... params) {
		try {
			// params must hold user name, password and "true" or any other text for auto-login;
			// fewer than three throws and ends in the catch with a null result.
			username = params[0];
			password = params[1];
			isautologin = params[2].equals("true");
			final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("mod", "user"));
			nameValuePairs.add(new BasicNameValuePair("act", "login"));
			// The credentials go in the POST body, so they stay out of the URL.
			final List<NameValuePair> credentials = new ArrayList<NameValuePair>();
			// Sent as one pv field with user name and password joined by a vertical bar, e.g. u
			// and p give u|p.
			credentials.add(new BasicNameValuePair("pv", username + "|"
					+ password));

			// The URL is built by the GET helper from the mod and act pairs, then used as the POST
			// target.
			final InputStream in = HttpApi
					.executeHttpRequestWithRetry(HttpApi.createHttpPost(HttpApi
							.createHttpGet(nameValuePairs).getURI().toString(), credentials));
			LoginResponseParser loginResponsePaser = new LoginResponseParser();
			loginResponse = loginResponsePaser.parse(in);
			if (loginResponse != null) {
				// Codes 1 and 123 both log in; 123 clears the power flag and 1 sets it. Codes not
				// listed below fall through to the null return.
				if (1 == loginResponse.getReturnCode()
						|| 123 == loginResponse.getReturnCode()) {
					if (123 == loginResponse.getReturnCode()) {
						SNSApplication.setHasPower(false);
					}else {
						SNSApplication.setHasPower(true);
					}
					return TaskResult.OK;
				} else if (98 == loginResponse.getReturnCode()) {
					return TaskResult.AUTH_ERROR;
				} else if (-1 == loginResponse.getReturnCode()) {
					return TaskResult.NOT_LOGGED_IN;
				} else if (99 == loginResponse.getReturnCode()) {
					// 用户不存在
					return TaskResult.NULL_RECORD;
				} else if (120 == loginResponse.getReturnCode()) {
					// 套餐
					return TaskResult.NO_POWER;
				} else if (121 == loginResponse.getReturnCode()) {
					// 套餐不能用
					return TaskResult.NOT_PAY;
				}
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
			if (loginResponse.getUsername() != null) {
				localName = loginResponse.getUsername();
			}
			// A connection is reused only when it exists, is connected and belongs to the same
			// user name; otherwise a new XMPP login starts and goHome waits for LOGIN_SUCCESS.
			if (xmppUtils != null && xmppUtils.isConneted()
					&& Constants.curLocalName.equals(localName)) {
				goHome();
				SNSApplication.setIsReLogin(true);
				Log.i("******************xmpp已登录****************", "ok");
			} else {
				loginxmpp();
				SNSApplication.setIsReLogin(false);
			}
		} else if (result == TaskResult.AUTH_ERROR) {
			if (context instanceof LoginActivity) {
				((LoginActivity) context).enableLogin();
			}
			MyToast.makeText(context, MyToast.ToastType.TOAST_ERROR, "用户名或密码错误",
					Toast.LENGTH_LONG).show();
			// A wrong password also broadcasts LOGGED_OUT, and the form is re-enabled only when
			// running from LoginActivity.
			context.sendBroadcast(new Intent(
					"com.priravan.campus.intent.action.LOGGED_OUT"));
		} else if (result == TaskResult.FAILED) {
			((LoginActivity) context).enableLogin();
			MyToast.makeText(context, MyToast.ToastType.TOAST_ERROR, "登录错误",
					Toast.LENGTH_LONG).show();
		} else if (result == TaskResult.UNKNOWN_ERROR) {
			MyToast.makeText(context, MyToast.ToastType.TOAST_ERROR,
					"此本版只提供给家长使用", Toast.LENGTH_LONG).show();
		} else if (result == TaskResult.NULL_RECORD) {
			MyToast.makeText(context, MyToast.ToastType.TOAST_ERROR, "用户不存在",
					Toast.LENGTH_LONG).show();
		} else if (result == TaskResult.NO_POWER) {
			MyToast.makeText(context, MyToast.ToastType.TOAST_ERROR,
					"您的套餐不能在手机上登陆", 1).show();
		} else if (result == TaskResult.NOT_PAY) {
			MyToast.makeText(context, MyToast.ToastType.TOAST_ERROR,
					"您的套餐已过期或未交费", 1).show();
		} else {
			// NOT_LOGGED_IN has no branch of its own, so it lands here with the null result, and
			// the reason for failure is toasted.
			if (context instanceof LoginActivity) {
				((LoginActivity) context).enableLogin();
			}
			NotificationsUtil.ToastReasonForFailure(context, mReason);
		}
		// On OK the dialog stays up; goHome or a failure path of the XMPP login dismisses it.
		if (result != TaskResult.OK) {
			dismissProgressDialog();
		}
	}

	@Override
	protected void onCancelled() {
	}

	private Dialog showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new LoadingDialog(context);
		}
		mProgressDialog.show();
		return mProgressDialog;
	}

	private void dismissProgressDialog() {
		try {
			mProgressDialog.dismiss();
		} catch (IllegalArgumentException e) {
		}
	}

	/**
	 * Replaces any earlier XmppUtils, makes this task the current DataInfo entry, checks server
	 * settings and network, then starts the XMPP login with loginHandler as its target.
	 */
	private void loginxmpp() {
		xmppUtils = new XmppUtils(context);
		mHashCode = hashCode();// 唯一标识

		// 设置xmppUtils、handler唯一标识
		DataInfo.setHashCode(mHashCode);
		DataInfo.setXmppUtils(mHashCode, xmppUtils);
		DataInfo.setLoginHandler(mHashCode, loginHandler);

		String host = SNSApplication.mPref.getString("host", Constants.host);
		String port_str = Constants.port;
		// An empty port string becomes 0, which is refused below along with an empty host.
		int port = port_str.equals("") ? 0 : Integer.valueOf(port_str);
		String servername = Constants.servername;

		if (host == null || host.equals("") || port == 0) {
			dismissProgressDialog();
			MyToast.makeText(
					context,
					MyToast.ToastType.TOAST_ALERT,
					"登录失败，请检查消息服务器设置",
					Toast.LENGTH_SHORT).show();
			return;

		}
		if (NetworkUitls.isConnected(context)) {
			// An empty user name from the reply cannot log in, so it is reported as a missing
			// user.
			if (!"".equals(localName) && localName != null) {
				xmppUtils._Login(loginHandler, host, port, servername,
						localName, pwd);

			} else {
				dismissProgressDialog();
				MyToast.makeText(context, MyToast.ToastType.TOAST_ALERT,
						"用户不存在", Toast.LENGTH_SHORT).show();
			}
		} else {
			// Without a network the login stops here and the user is offered the wireless
			// settings.
			showSetNetworkDialog();
		}

	}

	/**
	 * Drops the XMPP connection if it is up and resets the shared read, task-finished and
	 * launch-screen flags.
	 */
	private void xmppServiceStop() {
		if (xmppUtils.isConneted()) {
			xmppUtils.getConnection().disconnect();
		}

		Constants.isMsgRead = true;
		Constants.isAsycTaskFinish = true;
		Constants.launchScreen = 0;
	}

	private void showSetNetworkDialog() {
		badNetworkDialog = new MyDialog(context, MyDialog.DIALOG_ERROR,
				"设置网络", "网络错误,请检查网络设置", "设置网络", "取消");
		// Both buttons finish the host, so context must be an Activity; the first also opens the
		// wireless settings screen.
		badNetworkDialog
				.setOnClickListener(new MyDialogOnClickListener() {
					@Override
					public void onButton2Clicked() {
						badNetworkDialog.dismiss();
						((Activity) context).finish();
					}

					@Override
					public void onButton1Clicked() {
						Intent intent = new Intent(
								android.provider.Settings.ACTION_WIRELESS_SETTINGS);
						context.startActivity(intent);
						badNetworkDialog.dismiss();
						((Activity) context).finish();
					}
				});
		badNetworkDialog.show();

	}

	private void goHome() {
		MyToast.makeText(context, MyToast.ToastType.TOAST_NORMAL, "登录成功",
				Toast.LENGTH_SHORT).show();
		// The editor is committed before the LOGGED_IN broadcast, so receivers reading the
		// preferences see the new token.
		SharedPreferences.Editor edit = SNSApplication.mPref.edit();
		edit.putString("username", username);
		edit.putString("password", password);
		edit.putString("token", loginResponse.getToken());
		edit.putString("identity_id", loginResponse.getIdentity_id());
		edit.putBoolean("autologin", isautologin);
		edit.putString("ParentsUid", loginResponse.getParentsUid());
		edit.commit();
		SNSApplication.setmobilelogin(loginResponse.getMobilelogin());
		SNSApplication.setIsLogin(true);
		SNSApplication.setRefreshMin(30);
		Log.v("2222222222222222",
				SNSApplication.mPref.getString("username", ""));
		context.sendBroadcast(new Intent(
				"com.priravan.campus.intent.action.LOGGED_IN"));
		Intent intent = null;
		// identity 3 is a teacher
		if (Integer.valueOf(loginResponse.getIdentity_id()) == 3) {
			SNSApplication.setCurrentClsPosition(0);
			intent = new Intent(context, SNSForTeacherActivity.class);
		} else {
			SNSApplication.setCurrentPosition(0);
			intent = new Intent(context, SNSActivity.class);
		}
		// Dismissed before the host is finished; the cast below needs context to be an Activity.
		dismissProgressDialog();
		context.startActivity(intent);
		((Activity) context).finish();
	}
}
