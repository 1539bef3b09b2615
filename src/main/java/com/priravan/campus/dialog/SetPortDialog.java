/*
 * Edits the XMPP host, the domain URL and the home URL, filled in from shared preferences with the
 * current static values as fallback. Confirming copies the entries into static settings read
 * elsewhere, clears the local database, stops the chat connection and service, and rewrites the
 * preferences. When opened from outside the login screen, it then shows a notice and sends the
 * user back to login. From the login screen it just closes.
 */
package com.priravan.campus.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.priravan.campus.LoginActivity;
import com.priravan.campus.R;
import com.priravan.campus.SNSActivity;
import com.priravan.campus.SNSApplication;
import com.priravan.campus.teacher.SNSForTeacherActivity;
import com.priravan.campus.utils.HttpApi;
import com.priravan.campus.utils.ParamsUtil;
import com.priravan.campus.xmpp.common.Constants;
import com.priravan.campus.xmpp.common.DataInfo;
import com.priravan.campus.xmpp.common.XmppUtils;
import com.priravan.campus.xmpp.data.SqliteHelper;

public class SetPortDialog extends Dialog {
	EditText et_xmpp, et_jxh, et_homepage;
	Button sure, cancel;
	String xmpp_port;
	String jxh_port;
	String homepage;
	SharedPreferences pref = SNSApplication.mPref;
	private Context mContext;
	/**
	 * True when the dialog is opened from the login screen, where no relogin prompt is shown.
	 */
	boolean isloginActivity;

	public SetPortDialog(Context context, int theme, boolean isloginActivity) {
		super(context, theme);
		this.mContext = context;
		this.isloginActivity = isloginActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_set_dialog);
		et_xmpp = (EditText) findViewById(R.id.xmpp_port);
		et_xmpp.setText(pref.getString("host", Constants.host));
		et_jxh = (EditText) findViewById(R.id.jxh_port);
		et_jxh.setText(pref.getString("domainUrl", ParamsUtil.outUrl));
		et_homepage = (EditText) findViewById(R.id.homepage);
		et_homepage.setText(pref.getString("homeUrl", ParamsUtil.homeUrl));
		sure = (Button) findViewById(R.id.btn_sure);
		cancel = (Button) findViewById(R.id.btn_cancel);
		// This must be assigned before the confirm button can be tapped, because the handler
		// clears its tables.
		mdb = new SqliteHelper(mContext);
		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Constants.host = et_xmpp.getText().toString();
				final String domainUrl = et_jxh.getText().toString();
				final String homeUrl = et_homepage.getText().toString();
				// Only an exact match on one fixed host:port string turns iszhuji on; any other
				// text, even with a case or spacing difference, turns it off.
				if ("portal.school.example:18080".equals(domainUrl)) {
					ParamsUtil.iszhuji = true;
				} else {
					ParamsUtil.iszhuji = false;
				}
				ParamsUtil.outUrl = domainUrl;
				ParamsUtil.homeUrl = "http://" + homeUrl;
				ParamsUtil.urlBack = "http://" + domainUrl;
				HttpApi.url = ParamsUtil.urlBack;
				mdb.clearTables();
				xmppServiceStop();
				SharedPreferences.Editor editor = pref.edit();
				// clear() drops every other saved key before the four new ones are written.
				// homeUrl is saved without the prefix so the field shows the same text next time.
				editor.clear();
				editor.putString("host", Constants.host);
				editor.putString("domainUrl", ParamsUtil.outUrl);
				editor.putString("homeUrl", homeUrl);
				editor.putString("urlBack", ParamsUtil.urlBack);
				editor.commit();
				SetPortDialog.this.dismiss();
				if (isloginActivity == false) {
					final LoginRepteDialog dialog = new LoginRepteDialog(mContext,
							R.style.MyDialog, "编辑成功", "您需要重新登录");
					dialog.setOnClickListener(new LoginRepteDialog.OnClickListener() {
						@Override
						public void onSubmitClicked() {
							dialog.dismiss();
							redirectToLogin();
						}
					});
					dialog.show();
				}
			}

		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SetPortDialog.this.dismiss();
			}
		});
	}

	private SqliteHelper mdb;

	/**
	 * 停止服务
	 */
	private void xmppServiceStop() {
		XmppUtils xmppUtils = DataInfo.getXmppUtils(DataInfo.getHashCode());
		if (xmppUtils != null) {
			if (xmppUtils.isConneted()) {
				xmppUtils.getConnection().disconnect();
			}
		}

		// Identity 3 uses the teacher activity's service intent, and every other identity uses
		// SNSActivity's.
		if (SNSApplication.getUserIdentity() == 3) {
			if (SNSForTeacherActivity.serviceIntent != null) {
				mContext.stopService(SNSForTeacherActivity.serviceIntent); // 停止服务
			}
		} else {
			if (SNSActivity.serviceIntent != null) {
				mContext.stopService(SNSActivity.serviceIntent); // 停止服务
			}
		}
		// Resets the static message and task flags to true and launchScreen to 0 so the next
		// session starts from these values.
		Constants.isMsgRead = true;
		Constants.isAsycTaskFinish = true;
		Constants.launchScreen = 0;
	}
	/**
	 * 转跳登录
	 */
	private void redirectToLogin() {
		((Activity)mContext).setVisible(false);
		// mContext must be an Activity here, because it is cast to be hidden and finished before
		// SNSApplication.finish() runs.
		Intent intent = new Intent(mContext, LoginActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		mContext.startActivity(intent);
		((Activity)mContext).finish();
		SNSApplication.finish();
	}
}
