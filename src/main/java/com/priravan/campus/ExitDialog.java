/*
 * A confirmation dialog that fills the exit_dialog layout with the quit title and question. It
 * forwards each button tap to the ExitDialogOnClickListener given through setOnClickListener, and
 * the listener decides what yes and no do.
 */
package com.priravan.campus;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Asks whether to leave the program; yes and no go to the listener, like InstallDialog.
 */
public class ExitDialog extends Dialog {
	/**
	 * This listener must be set before a button is tapped, because the click handlers call it
	 * without checking for null.
	 */
	SNSActivity.ExitDialogOnClickListener listener;

	public ExitDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exit_dialog);
		((TextView) findViewById(R.id.title)).setText(R.string.quit_program);
		((TextView) findViewById(R.id.content)).setText(R.string.quit_or_not);
		findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onYesClicked();
			}
		});
		findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onNoClicked();
			}
		});
	}

	public void setOnClickListener(SNSActivity.ExitDialogOnClickListener listener) {
		this.listener = listener;
	}
}
