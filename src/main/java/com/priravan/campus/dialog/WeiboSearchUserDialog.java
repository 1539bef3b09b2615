/*
 * Takes a user name and runs a user search with it. Outside WeiboSearchUserActivity, it opens that
 * activity with the name as the key extra and finishes the current one. Inside that activity, it
 * restarts the search in place by resetting the activity's static paging state and starting a
 * fresh UserListTask. The cancel button only dismisses the dialog.
 */
package com.priravan.campus.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.priravan.campus.R;
import com.priravan.campus.WeiboSearchUserActivity;
import com.priravan.campus.task.TaskResult;

/**
 * 用户搜索对话框
 */
public class WeiboSearchUserDialog extends Dialog {

    private Context mContext;
    private AsyncTask<String, Void, TaskResult> task;
    private EditText uname;
    private Button yesButton;
    private Button noButton;

    public WeiboSearchUserDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weibo_search_user);
        uname = (EditText) findViewById(R.id.uname);
        yesButton = (Button) findViewById(R.id.btn_yes);
        noButton = (Button) findViewById(R.id.btn_no);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeiboSearchUserDialog.this.dismiss();
                // Compares the exact runtime class, so a subclass of WeiboSearchUserActivity takes
                // the first branch; that branch also casts mContext to Activity.
                if (!mContext.getClass().equals(WeiboSearchUserActivity.class)) {
                    Intent searchintent = new Intent(mContext, WeiboSearchUserActivity.class);
                    searchintent.putExtra("key", uname.getText().toString());
                    mContext.startActivity(searchintent);
                    ((Activity) mContext).finish();
                } else {
                    // Cancelling the earlier task before starting another keeps at most one search
                    // from this dialog running at a time.
                    if (task != null && !task.isCancelled()) {
                        task.cancel(true);
                    }
                    // The static fields are set before the task runs so that it starts from the
                    // first page with the new key.
                    WeiboSearchUserActivity.pageStart = 0;
                    WeiboSearchUserActivity.key = uname.getText().toString();
                    task = new WeiboSearchUserActivity.UserListTask(mContext);
                    task.execute();
                }
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeiboSearchUserDialog.this.dismiss();
            }
        });
    }
}
