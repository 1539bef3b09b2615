/*
 * Login screen. The username is prefilled from preferences, the auto-login checkbox is saved to
 * preferences on every change, and the settings area opens SetPortDialog. The login button is
 * enabled only while both fields are non-empty. Both the button and the Enter or D-pad centre key
 * on the password field start a LoginTask with the username, the password and the checkbox state
 * as the string "true" or "false". enableLogin and disableLogin switch the button, both fields and
 * the checkbox together. On a configuration change the running task is cancelled and handed to the
 * new instance, which then starts a fresh login.
 */
package com.priravan.campus;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.priravan.campus.dialog.SetPortDialog;
import com.priravan.campus.task.LoginTask;
import com.priravan.campus.task.TaskResult;

public class LoginActivity extends Activity {
	
	public static final String TAG = "LoginActivity";
	private String loginUrl;
	/**
	 * Holds the most recent login task. It is replaced whenever a login starts and is cancelled in
	 * onDestroy and on configuration change.
	 */
	private AsyncTask<String, Void, TaskResult> mLoginTask;
	
	//Views
	private CheckBox autoLoginCheckBox;
	private EditText etUsername;
	private EditText etPassword;
	private Button loginButton;
	private RelativeLayout setting_layout;
	
	//Login infos
	private String username;
	private String password;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		
		autoLoginCheckBox = (CheckBox) findViewById(R.id.autologin_check_box);
		// Defaults to unchecked when autologin has never been saved.
		autoLoginCheckBox.setChecked(SNSApplication.mPref.getBoolean("autologin", false));
		autoLoginCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {			
				SharedPreferences pref = SNSApplication.mPref;
				SharedPreferences.Editor ed = pref.edit();
				ed.putBoolean("autologin", isChecked);
				// commit writes synchronously, so the new value is stored before the listener
				// returns.
				ed.commit();
			}
		});
		loginButton = (Button) findViewById(R.id.loginButton);
		etUsername = (EditText) findViewById(R.id.et_username);
		etPassword = (EditText) findViewById(R.id.et_password);
		etPassword.setOnKeyListener(enterKeyHandler);
		//设置功能的入口
		setting_layout = (RelativeLayout) findViewById(R.id.setting_layout);
		setting_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SetPortDialog setDialog = new SetPortDialog(LoginActivity.this, R.style.MyDialog, true);
				setDialog.show();
			}
		});
		String saved_username = SNSApplication.mPref.getString("username", "");
		etUsername.setText(saved_username);
		Log.i(TAG,"oncreate:"+loginUrl);
		
		TextWatcher fieldValidatorTextWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Both fields share this watcher, so an edit in either one re-checks both, and the
				// button is enabled only while neither field is empty.
				loginButton.setEnabled(usernameFieldIsValid() && passwordFieldIsValid());
			
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
			
			private boolean usernameFieldIsValid() {
				return !TextUtils.isEmpty(etUsername.getText());
			}
			
			private boolean passwordFieldIsValid() {
				return !TextUtils.isEmpty(etPassword.getText());
			}
		};
		
		etUsername.addTextChangedListener(fieldValidatorTextWatcher);
		etPassword.addTextChangedListener(fieldValidatorTextWatcher);
		loginButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mLoginTask = new LoginTask(LoginActivity.this);
				mLoginTask.execute(etUsername.getText().toString(),
								   etPassword.getText().toString(),
								   autoLoginCheckBox.isChecked()? "true" : "false");			

			} 
		});
		
		/*Retain task when angle changed*/
		mLoginTask = (LoginTask) getLastNonConfigurationInstance();
		// The retained task was cancelled in onRetainNonConfigurationInstance. After a rotation,
		// login is therefore started again from the restored field contents, once posted: the
		// fields get their text back only after onCreate, in onRestoreInstanceState.
		if(mLoginTask != null && mLoginTask.isCancelled()) {
			etPassword.post(new Runnable() {
				@Override
				public void run() {
					mLoginTask = new LoginTask(LoginActivity.this)
						.execute(etUsername.getText().toString(),
								 etPassword.getText().toString(),
								 autoLoginCheckBox.isChecked()? "true" : "false");
				}
			});
		}
	}
	
   @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // cancel(true) may interrupt the task's background thread. A task already cancelled in
        // onRetainNonConfigurationInstance is skipped here.
        if(mLoginTask != null && !mLoginTask.isCancelled()) {
        	mLoginTask.cancel(true);
        }
    }    
    
    @Override
    public Object onRetainNonConfigurationInstance() {
    	// The next instance receives the cancelled task, not a live one, and its isCancelled()
    	// being true is what triggers the restart in onCreate. If there was no task, null is
    	// returned and no login restarts.
    	if(mLoginTask != null && !mLoginTask.isCancelled()) {
    		mLoginTask.cancel(true);
    	}
    	return mLoginTask;
    }
    
	/**
	 * Enables the button even when a field is empty, because the text watcher only re-checks the
	 * fields on the next edit.
	 */
	public void enableLogin() {
		loginButton.setEnabled(true);
		etUsername.setEnabled(true);
		etPassword.setEnabled(true);
		autoLoginCheckBox.setEnabled(true);
	}
	
	/**
	 * Counterpart of enableLogin, switching off the same four views.
	 */
	public void disableLogin() {
		loginButton.setEnabled(false);
		etUsername.setEnabled(false);
		etPassword.setEnabled(false);
		autoLoginCheckBox.setEnabled(false);
	}
	
	private View.OnKeyListener enterKeyHandler = new View.OnKeyListener() {
		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean consumed = false;
			Log.i(TAG, "key down");
		    // Enter and D-pad centre are consumed on both down and up. Login starts only on
		    // ACTION_UP, so one press starts at most one task.
		    if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
		        if (event.getAction() == KeyEvent.ACTION_UP) {
		        	Log.i(TAG, "key do login");
		        	// A new login starts only when there is no task or the last one was cancelled or has finished.
		        	if(mLoginTask == null || 
		        	  (mLoginTask != null && mLoginTask.isCancelled())
		        	  || mLoginTask.getStatus() == AsyncTask.Status.FINISHED) {
		        		mLoginTask = new LoginTask(LoginActivity.this);
		        		mLoginTask.execute(etUsername.getText().toString(),
		        				         etPassword.getText().toString(),
		        				         autoLoginCheckBox.isChecked()? "true" : "false");
		        	}
		        }
		        consumed = true;
		    }
			return consumed;
		}
	};
}
