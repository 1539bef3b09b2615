/*
 * Binds each ExamCourse in the list to a score_list_item row showing subject name, score and exam
 * type. The three views are cached in a tag-held ViewHolder so recycled rows skip the lookups.
 */
package com.priravan.campus.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priravan.campus.R;
import com.priravan.campus.types.Score;

public class ScoreAdapter extends ArrayListAdapter<Score.ExamCourse> {

	public ScoreAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// The row is inflated with the parent but not attached to it, so the parent supplies its
		// layout params.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.score_list_item, parent, false);
			holder.tv_subject_type = (TextView) convertView
					.findViewById(R.id.tv_subject_type);
			holder.tv_score_digit = (TextView) convertView
					.findViewById(R.id.tv_score_digit);
			holder.tv_exam_name = (TextView) convertView
					.findViewById(R.id.tv_score_exam_name);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Score.ExamCourse score = mList.get(position);
		holder.tv_subject_type.setText(score.getScName());
		// Appending an empty string turns the score into a String, so the CharSequence form of
		// setText is used whatever the score's type.
		holder.tv_score_digit.setText(score.getScore() + "");
		holder.tv_exam_name.setText(score.getType());
		return convertView;
	}

	private class ViewHolder {
		TextView tv_subject_type;
		TextView tv_score_digit;
		TextView tv_exam_name;
	}

}
