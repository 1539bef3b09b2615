package com.priravan.campus;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Modal spinner shown while a request runs, on the same layout as DownLoadingDialog.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context, R.style.MyLoadingDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progress_layout);
		TextView message = (TextView) findViewById(R.id.message);
		message.setText("加载中...");
	}

}
