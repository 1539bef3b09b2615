/*
 * Asks whether to update, showing the installed version name and the offered version, each
 * prefixed with v. The yes and no buttons forward to the listener given by setOnClickListener,
 * which must be set before either button is tapped.
 */
package com.priravan.campus.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.priravan.campus.R;
import com.priravan.campus.task.TaskResult;
import com.priravan.campus.utils.CurrentVersion;

public class ShowUpdateDialog extends Dialog {
    ShowUpdateDialogOnClickListener listener;
    Button yesButton;
    Button noButton;
    TextView currentVer;
    TextView newVer;
    private String version;
    private Context mContext;

    public ShowUpdateDialog(Context context, int theme, String ver) {
        super(context, theme);
        this.mContext = context;
        // ver is shown as given after a v; for example, 2.1 appears as v2.1.
        this.version = ver;
    }

    private AsyncTask<String, Void, TaskResult> downAppTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_dialog);
        yesButton = (Button) findViewById(R.id.btn_yes);
        noButton = (Button) findViewById(R.id.btn_no);
        currentVer = (TextView) findViewById(R.id.currentVer);
        newVer = (TextView) findViewById(R.id.newVer);

        // If the version name cannot be read, the exception is printed and both text views keep
        // their layout text, since newVer is set inside the same try.
        try {
            currentVer.setText("v" + CurrentVersion.getVerName(mContext));
            newVer.setText("v" + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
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

    public void setOnClickListener(ShowUpdateDialogOnClickListener listener) {
        this.listener = listener;
    }

    public interface ShowUpdateDialogOnClickListener {
        void onYesClicked();

        void onNoClicked();
    }
}
