/*
 * Builds a Toast with a custom view: the mytoast layout gets the message text and an icon chosen
 * by ToastType. The toast is placed bottom-center and lifted 30 pixels from the bottom edge.
 * makeText returns the toast without showing it, so callers must call show().
 */
package com.priravan.campus.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.campus.R;

public class MyToast{
	
	public enum ToastType{
		TOAST_NORMAL,
		TOAST_ALERT,
		TOAST_ERROR,
	}

	public static Toast makeText(Context context,ToastType type,String content,int duration){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.mytoast,null);

		ImageView image=(ImageView)layout.findViewById(R.id.toast_icon);
		TextView text=(TextView)layout.findViewById(R.id.toast_text);
		text.setText(content);
		
		// A null type matches none of the branches and sets no icon, so the layout's default icon
		// stays.
		if(type==ToastType.TOAST_NORMAL)image.setImageResource(R.drawable.dialog_default_icon);
		else if(type==ToastType.TOAST_ALERT)image.setImageResource(R.drawable.dialog_alert_icon);
		else if(type==ToastType.TOAST_ERROR)image.setImageResource(R.drawable.dialog_err_icon);
		Toast toast=new Toast(context);
		toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0,30);
		toast.setDuration(duration);
		toast.setView(layout);
		return toast;
	}
}
