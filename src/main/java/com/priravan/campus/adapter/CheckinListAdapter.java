package com.priravan.campus.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priravan.campus.R;
import com.priravan.campus.types.Checkin;

/**
 * Adapter for check-in rows; each row shows part of getTime(), a direction label, the address and
 * getType().
 */
public class CheckinListAdapter extends
		ArrayListAdapter<Checkin.CheckinItem> {

	private int index = 0;

	public CheckinListAdapter(Activity context) {
		super(context);
	}

	/**
	 * The context must be an Activity; any other Context fails this cast with ClassCastException.
	 */
	public CheckinListAdapter(Context context) {
		super((Activity) context);
	}

	public void setIndex(int index) {
		this.index = index;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A layout is inflated only when no recycled row is passed in; otherwise the holder kept
		// in the tag saves the findViewById lookups.
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.checkin_item, null);
			holder = new ViewHolder();
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.checkin_time);
			holder.tvEvent = (TextView) convertView
					.findViewById(R.id.checkin_event);
			holder.tvAddress = (TextView) convertView
					.findViewById(R.id.checkin_address);
			holder.tvType = (TextView) convertView.findViewById(R.id.checkin_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Checkin.CheckinItem checkin = (Checkin.CheckinItem) getItem(position);
		// getTime() must contain a space; only the text after the first space is shown, e.g. "a b"
		// shows "b".
		holder.tvTime.setText(checkin.getTime().split(" ")[1]);
		// getEvent() must parse as an integer; 1 selects the first label, every other value the
		// second.
		if (Integer.valueOf(checkin.getEvent()) == 1) {
			holder.tvEvent.setText("入校");
		} else {
			holder.tvEvent.setText("出校");
		}
		// 滚动显示
		holder.tvAddress.setMovementMethod(ScrollingMovementMethod.getInstance());
		holder.tvAddress.setText(checkin.getAddress());
		
		holder.tvType.setText(checkin.getType());

		return convertView;
	}

	private static class ViewHolder {
		TextView tvTime;
		TextView tvEvent;
		TextView tvAddress;
		TextView tvType;
	}

}
