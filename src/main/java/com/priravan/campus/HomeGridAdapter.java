/*
 * Supplies nine home-screen grid cells, each built from parallel resource arrays indexed by
 * position: an icon, a label and a label colour. Icons come from the images array, which starts as
 * the normal set. setFocus rewrites images so that only one position shows its selected icon, and
 * the grid must be redrawn for getView to pick that change up. Labels come from the teacher set
 * when the saved identity_id preference parses to 3, and from the default set otherwise.
 */
package com.priravan.campus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class HomeGridAdapter extends BaseAdapter {
	/**
	 * The icon, colour and label arrays must keep the same length and order. getView indexes each
	 * of them with the same position, and getCount returns a fixed 9.
	 */
	private int[] homeGridImagesNormal = { R.drawable.child_info_normal,
			R.drawable.school_notifications_normal,
			R.drawable.teacher_communicate_normal,
			R.drawable.attendance_noraml, R.drawable.exam_normal,
			R.drawable.timetable_normal, R.drawable.score_normal,
			R.drawable.courseware_normal, R.drawable.sys_settings_normal };

	private int[] homeGridImagesSel = { R.drawable.child_info_sel_or_check,
			R.drawable.school_notifications_sel_or_check,
			R.drawable.teacher_communicate_sel_or_check,
			R.drawable.attendance_sel_or_check, R.drawable.exam_sel_or_check,
			R.drawable.timetable_sel_or_check, R.drawable.score_sel_or_check,
			R.drawable.courseware_sel_or_check, R.drawable.sys_settings_sel_or_check };

	private int[] homeGridColors = { R.color.child_info_color,
			R.color.notification_color, R.color.teacher_communicate_color,
			R.color.home_grid_attendance_color, R.color.home_grid_exam_color,
			R.color.home_grid_timetable_color, R.color.home_grid_score_color,
			R.color.home_grid_courseware, R.color.home_grid_sys_settings_color };

	private int[] homeGridTexts = { R.string.project_homepage,
			R.string.school_notifications, R.string.teacher_communicate,
			R.string.attendance, R.string.exam_info_str,
			R.string.timetable_search, R.string.score_search,
			R.string.courseware_str, R.string.sys_setting_str };
	private int[] homeGridTexts_teacher = { R.string.project_homepage,
			R.string.school_notifications, R.string.teachers_in_communicate,
			R.string.attendance, R.string.exam_info_str,
			R.string.timetable_search, R.string.score_search,
			R.string.weibo_str, R.string.sys_setting_str };

	private Context mContext;
	int len; // 长度
	int[] images; // 存储当前ImageView中的图片
	ImageView ivHomeGrid;
	TextView tvHomeGrid;

	public HomeGridAdapter(Context context) {
		mContext = context;
		len = homeGridImagesNormal.length;
		// images is a separate copy, so setFocus can swap entries without altering
		// homeGridImagesNormal.
		images = new int[len];
		for (int i = 0; i < len; i++)
			images[i] = homeGridImagesNormal[i];// 初始化image数组
	}

	@Override
	public int getCount() {
		return 9;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.home_grid_item, parent, false);

		ivHomeGrid = (ImageView) view.findViewById(R.id.image_item);
		tvHomeGrid = (TextView) view.findViewById(R.id.text_item);
		ivHomeGrid.setImageResource(images[position]);
		// identity_id is stored as a string. A missing value yields an empty string, and
		// Integer.valueOf throws NumberFormatException on it, so the preference must be set before
		// the grid is drawn.
		if (Integer.valueOf(SNSApplication.mPref.getString(
				"identity_id", "")) == 3) {
			// The teacher labels differ from the default ones only at positions 2 and 7.
			tvHomeGrid.setText(mContext.getString(homeGridTexts_teacher[position]));
		}
		else{
			tvHomeGrid.setText(mContext.getString(homeGridTexts[position]));
		}
		tvHomeGrid.setTextColor(mContext.getResources().getColor(
				homeGridColors[position]));
		return view;
	}

	/** 设置有选择效果图片 */
	public void setFocus(int position) {
		// For position 4, every other entry is reset to its normal icon and entry 4 gets
		// exam_sel_or_check. position must be between 0 and 8, or the final write throws.
		for (int i = 0; i < len; i++) {
			if (i != position)
				images[i] = homeGridImagesNormal[i];// 初始化image数组
		}
		images[position] = homeGridImagesSel[position];
	}
}
