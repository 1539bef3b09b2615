/*
 * Builds a themed two-button dialog whose icon, title, message and button labels come from the
 * constructor and are copied into the my_dialog layout in onCreate. Clicks on either button go to
 * the MyDialogOnClickListener given through setOnClickListener. Both click handlers call that
 * listener directly, so it must be set before a button is pressed. Text changed after creation is
 * not shown, because the fields are copied into the views only in onCreate.
 */
package com.priravan.campus.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.priravan.campus.R;

public class MyDialog extends Dialog {
	/**
	 * These type values choose the icon in onCreate.
	 */
	public static final int DIALOG_NORMAL=0;
	public static final int DIALOG_ALERT=1;
	public static final int DIALOG_ERROR=2;
	
	private Context mContext;
	String title;
	String content;
	String button1Text;
	String button2Text;
	int type;
	
	Button button1;
	Button button2;
	TextView contentTextView;
	TextView titleTextView;
	ImageView dialogIcon;
	
	MyDialogOnClickListener listener;
	public MyDialog(Context context) {
		super(context);
		mContext = context;
	}
	
	public MyDialog(Context context,int theme){
		super(context,theme);
		mContext=context;
	}
	
	/**
	 * This constructor applies the MyDialog style theme. The two shorter constructors leave the
	 * texts null and type at 0, which is DIALOG_NORMAL.
	 */
	public MyDialog(Context context,int type,String title,String content,String button1Text,String button2Text){
		this(context,R.style.MyDialog);
		this.title = title;
		this.content = content;
		this.button1Text = button1Text;
		this.button2Text = button2Text;
		this.type = type;
	}
	
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_dialog);
		
		dialogIcon = (ImageView)findViewById(R.id.mydialog_icon);
		// Any type other than these three leaves whatever icon the layout itself sets.
		switch(type){
			case DIALOG_NORMAL: dialogIcon.setImageResource(R.drawable.dialog_default_icon);break;
			case DIALOG_ALERT: dialogIcon.setImageResource(R.drawable.dialog_alert_icon);break;
			case DIALOG_ERROR: dialogIcon.setImageResource(R.drawable.dialog_err_icon);break;
		}
		
		titleTextView=(TextView)findViewById(R.id.mydialog_title);
		titleTextView.setText(title);
		
		contentTextView=(TextView)findViewById(R.id.mydialog_content);
		contentTextView.setText(content);
		
		button1 = (Button)findViewById(R.id.btn_1);
		button2 = (Button)findViewById(R.id.btn_2);
		
		// Button labels are set after the views are found, so a null label simply shows empty
		// text.
		button1.setText(button1Text);
		button2.setText(button2Text);
		button1.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				listener.onButton1Clicked();
			}			
		});
		
		button2.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				listener.onButton2Clicked();
			}
		});
	}

	public void setOnClickListener(MyDialogOnClickListener l) {
		listener = l;
	}
}
