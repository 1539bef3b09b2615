/*
 * Shows the signed-in account's profile. onCreate always fills the login name. For identity 3 it
 * adds the current user's name, work and phone and hides the children section. For any other
 * identity it shows the parent's details plus up to two child and school name pairs. A receiver
 * registered in onCreate and unregistered in onDestroy finishes the screen when the logged-out
 * broadcast arrives.
 */
package com.priravan.campus;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.campus.ui.MyToast;

public class ProfileActivity extends Activity {

	SharedPreferences sp ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile);
		
		// Registered before the views are filled so a logout broadcast closes this screen;
		// onDestroy must unregister it.
		registerReceiver(mLoggedOutReceiver, new IntentFilter("com.priravan.campus.intent.action.LOGGED_OUT"));
		
		TextView username = (TextView) findViewById(R.id.username);
		TextView workplace = (TextView) findViewById(R.id.work);
		TextView phonenum = (TextView) findViewById(R.id.phonenum);
		TextView loginename = (TextView) findViewById(R.id.loginname);
		
		loginename.setText("登录名: "+SNSApplication.mPref.getString("username", ""));
		if(SNSApplication.getUserIdentity() == 3){
			//当前用户为老师
			if(SNSApplication.getCurrentUser() != null){
			username.setText(SNSApplication.getCurrentUserName());
			workplace.setText("工作单位: "+SNSApplication.getCurrentUser().getWork());
			phonenum.setText("联系方式: "+SNSApplication.getCurrentUser().getPhone());
			
			LinearLayout ll = (LinearLayout) findViewById(R.id.childsinfoLayout);
			// INVISIBLE hides the children section but keeps its space in the layout.
			ll.setVisibility(LinearLayout.INVISIBLE);
			}else{
				// Without a current user only the login name is set, and an alert toast reports
				// it.
				MyToast.makeText(this, MyToast.ToastType.TOAST_ALERT, "用户信息不存在", Toast.LENGTH_LONG).show();
			}
		}else{
			username.setText(SNSApplication.getParentsName());
			workplace.setText("工作单位: "+SNSApplication.getParentsWork());
			phonenum.setText("联系方式: "+SNSApplication.getParentsPhone());
			
			String[] childNames = SNSApplication.getChildNames();
			// schoolNames is indexed in step with childNames, so it needs at least as many
			// entries.
			String[] schoolNames = SNSApplication.getChildSchoolNames();
			// The three checks cover 0, 1 and 2 children; with more than two, none matches and the
			// slots keep their layout contents.
			if(childNames.length == 0){
				TextView childName_1 = (TextView) findViewById(R.id.childName_1);
				TextView schoolName_1 = (TextView) findViewById(R.id.schoolName_1);
				TextView childName_2 = (TextView) findViewById(R.id.childName_2);
				TextView schoolName_2 = (TextView) findViewById(R.id.schoolName_2);
				// GONE, so the unused slots take no space.
				childName_1.setVisibility(View.GONE);
				schoolName_1.setVisibility(View.GONE);
				childName_2.setVisibility(View.GONE);
				schoolName_2.setVisibility(View.GONE);
			}
			if(childNames.length == 1){
				TextView childName_1 = (TextView) findViewById(R.id.childName_1);
				childName_1.setText(childNames[0]);
				TextView schoolName_1 = (TextView) findViewById(R.id.schoolName_1);
				schoolName_1.setText(schoolNames[0]);
				TextView childName_2 = (TextView) findViewById(R.id.childName_2);
				TextView schoolName_2 = (TextView) findViewById(R.id.schoolName_2);
				childName_2.setVisibility(View.GONE);
				schoolName_2.setVisibility(View.GONE);
			}
			if(childNames.length == 2){
				TextView childName_1 = (TextView) findViewById(R.id.childName_1);
				childName_1.setText(childNames[0]);
				TextView childName_2 = (TextView) findViewById(R.id.childName_2);
				childName_2.setText(childNames[1]);
				TextView schoolName_1 = (TextView) findViewById(R.id.schoolName_1);
				schoolName_1.setText(schoolNames[0]);
				TextView schoolName_2 = (TextView) findViewById(R.id.schoolName_2);
				schoolName_2.setText(schoolNames[1]);
			}
			
		} 
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mLoggedOutReceiver);
	}
	/**
	 * Finishes this activity on the logged-out action, which NotificationListActivity sends on an
	 * authentication error.
	 */
	private BroadcastReceiver mLoggedOutReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ProfileActivity.this.finish();
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Back finishes only on its first press event; other keys keep their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {	
			finish();
        }else{
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
		}
}
