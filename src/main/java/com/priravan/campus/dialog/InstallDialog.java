/*
 * Shows a confirmation dialog whose title and message depend on type. Type 1 asks to confirm a
 * delete, type 2 offers to install after a download, and any other value keeps the layout's own
 * text. Both buttons forward to the listener given by setOnClickListener, which must be set before
 * either button is tapped.
 */
package com.priravan.campus.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.priravan.campus.R;

public class InstallDialog extends Dialog {
	InstallDialogOnClickListener listener;
	Button yesButton;
	Button noButton;
	TextView title;
	TextView content;
	/** 1删除weibo 2下载更新 */
	int type;
	private Context mContext;

	public InstallDialog(Context context, int theme, int type) {
		super(context, theme);
		this.mContext = context;
		this.type = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exit_dialog);
		yesButton = (Button) findViewById(R.id.btn_yes);
		noButton = (Button) findViewById(R.id.btn_no);
		title = (TextView) findViewById(R.id.title);
		content = (TextView) findViewById(R.id.content);
		// The texts are applied in onCreate, so type has to come through the constructor before
		// the dialog is first shown.
		if (type == 1) {
			title.setText("删除微博");
			content.setText("确定要删除吗？");
		} else if (type == 2) {
			title.setText("下载完成");
			content.setText("是否安装？");
		}
		yesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onYesClicked();
			}
		});

		noButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onNoClicked();
			}
		});
	}

	public void setOnClickListener(InstallDialogOnClickListener listener) {
		this.listener = listener;
	}

	public interface InstallDialogOnClickListener {
		void onYesClicked();

		void onNoClicked();
	}
}
