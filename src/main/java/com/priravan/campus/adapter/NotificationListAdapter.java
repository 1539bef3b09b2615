/*
 * Builds each notification row from the notification_item layout, inflating one only when no
 * recycled view is given. It then writes the notification's title and time into the row's two text
 * views.
 */
package com.priravan.campus.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priravan.campus.R;
import com.priravan.campus.types.Notification;

/**
 * Adapter for school notifications; each row shows the title and the time.
 */
public class NotificationListAdapter extends ArrayListAdapter<Notification> {

	public NotificationListAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// parent is passed with attachToRoot set to false. The row then gets the list's layout
		// params but is not added to the list by the inflater.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.notification_item, parent, false);
		}
		Notification notification = mList.get(position);
		((TextView) convertView.findViewById(R.id.tv_notification_title)).setText(notification.getTitle());
		((TextView) convertView.findViewById(R.id.tv_notification_time)).setText(notification.getTime());
		return convertView;
	}

}
