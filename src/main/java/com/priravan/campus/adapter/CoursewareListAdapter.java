/*
 * Binds each CourseWare in the adapter's list to a courseware_item row, filling the name, size and
 * upload-time views through formatted string resources. A ViewHolder stored as the row's tag lets
 * recycled rows skip the view lookups.
 */
package com.priravan.campus.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priravan.campus.R;
import com.priravan.campus.types.CourseWareList;

public class CoursewareListAdapter extends
		ArrayListAdapter<CourseWareList.CourseWare> {

	public CoursewareListAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Only a fresh row is inflated and searched for its views; a recycled row reuses the
		// holder from its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.courseware_item, null);

			holder = new ViewHolder();
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tv_cw_name);
			holder.tvSize = (TextView) convertView
					.findViewById(R.id.tv_cw_size);
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_cw_upload_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CourseWareList.CourseWare courseWare = mList.get(position);
		// Name and suffix are joined with a dot before formatting, e.g. "notes" and "pdf" give
		// "notes.pdf".
		holder.tvName.setText(mContext.getResources().getString(R.string.cw_name, courseWare.getName() + "." + courseWare.getSuffix()));
		holder.tvSize.setText(mContext.getResources().getString(R.string.file_size, courseWare.getSize()));
		holder.tvTime.setText(mContext.getResources().getString(R.string.upload_time, courseWare.getUploadTimeMills()));
		return convertView;
	}

	static class ViewHolder {
		TextView tvName;
		TextView tvSize;
		TextView tvTime;
	}

}
