/*
 * Shows a loading dialog in the MyLoadingDialog style, with a progress bar and a text line that
 * starts at 0%.
 */
package com.priravan.campus.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priravan.campus.R;

public class DownLoadingDialog extends Dialog {

	/**
	 * Public and assigned only in onCreate, so callers can update the percentage text after
	 * show().
	 */
	public TextView message;

	public DownLoadingDialog(Context context) {
		super(context, R.style.MyLoadingDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progress_layout);
		message = (TextView) findViewById(R.id.message);
		ProgressBar pb = (ProgressBar) findViewById(R.id.progressbar);
		message.setText("下载中:0%");
	}

}
