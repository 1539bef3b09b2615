/*
 * Shows a feedback form whose submit button is enabled only while the text field is non-empty.
 * Pressing submit shows a thank-you toast, clears the field and closes the screen. A receiver is
 * registered in onCreate and unregistered in onDestroy, and it closes the screen when the
 * logged-out broadcast arrives.
 */
package com.priravan.campus;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.priravan.campus.ui.MyToast;

public class FeedbackActivity extends Activity{
	EditText etFeedback;
	Button submitButton;
	
	private BroadcastReceiver mLoggedOutReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {	
			finish();
		}

	};
		
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.feedback);	
		// Pairs with unregisterReceiver in onDestroy. Only intents carrying exactly this action
		// string reach mLoggedOutReceiver.
		registerReceiver(mLoggedOutReceiver, new IntentFilter("com.priravan.campus.intent.action.LOGGED_OUT"));
		
		etFeedback = (EditText) findViewById(R.id.et_feedback);
		submitButton = (Button) findViewById(R.id.btn_feedback_submit);
		
		
		TextWatcher fieldValidatorTextWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Re-evaluated on every edit, so clearing the field disables submit again. Before
				// the first edit, the button keeps whatever state the layout gives it.
				submitButton.setEnabled(feedbackFieldIsValid());
			
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
			
			//校验
			private boolean feedbackFieldIsValid() {
				return !TextUtils.isEmpty(etFeedback.getText());
			}
		};
		
		etFeedback.addTextChangedListener(fieldValidatorTextWatcher);
		submitButton.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {		
				MyToast.makeText(getApplicationContext(), MyToast.ToastType.TOAST_NORMAL, "谢谢您的反馈", Toast.LENGTH_SHORT).show();
				etFeedback.setText("");
				finish();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mLoggedOutReceiver);
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		//退出原Activity
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			// Only the first back press (repeat count 0) finishes the screen and is consumed.
			// Auto-repeats and all other keys fall through to the default handling.
			finish();
			return true;
		}
		return super.onKeyDown(keyCode,event);
	}
}
