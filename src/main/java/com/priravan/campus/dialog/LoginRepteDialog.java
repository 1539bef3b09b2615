/*
 * Shows a single-button notice whose title and message come from the constructor and are set in
 * onCreate. The button calls onSubmitClicked on the listener registered with setOnClickListener,
 * so one must be set before the tap. The dialog does not dismiss itself.
 */
package com.priravan.campus.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.priravan.campus.R;

public class LoginRepteDialog extends Dialog {
	OnClickListener listener;
	Button button;
	TextView title;
	TextView content;
	String tx_title = "";
	String tx_content = "";
	private Context mContext;

	public LoginRepteDialog(Context context, int theme, String text,
			String content) {
		super(context, theme);
		this.mContext = context;
		tx_title = text;
		tx_content = content;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_repet_dialog);
		button = (Button) findViewById(R.id.btn_submit);
		title = (TextView) findViewById(R.id.title);
		content = (TextView) findViewById(R.id.content);
		title.setText(tx_title);
		content.setText(tx_content);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onSubmitClicked();
			}
		});
	}

	public void setOnClickListener(OnClickListener listener) {
		this.listener = listener;
	}

	/**
	 * This nested OnClickListener is a separate type from the View.OnClickListener used on the
	 * button.
	 */
	public interface OnClickListener {
		void onSubmitClicked();
	}
}
