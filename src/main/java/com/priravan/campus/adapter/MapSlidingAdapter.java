/*
 * Supplies four fixed grid cells for a sliding menu, each an icon and a label taken from resource
 * arrays. The flag passed at construction picks one of two label sets. setFocus swaps one cell's
 * icon to its pressed drawable and resets the rest. getView reads the shared images array, so a
 * changed focus shows once cells are drawn again.
 */
package com.priravan.campus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priravan.campus.R;

public class MapSlidingAdapter extends BaseAdapter {

	private Context context;
	private ImageView icon;
	private TextView text;
	private int[] texts = { R.string.student_point,R.string.goschool_point,
			R.string.backschool_point,R.string.history_point};//默认图片下面的说明文字
	
	private int[] texts_inschool = { R.string.student_point,R.string.ampoint,
			R.string.pmpoint,R.string.history_point};//（校园内）默认图片下面的说明文字
	
	
	private int[] imageNormal = {R.drawable.seach_my_normal,R.drawable.seach_goschool_normal,R.drawable.seach_backschool_norma,R.drawable.seach_history_normal};//没有获取焦点时的图片
	private int[] imagePressed = {R.drawable.seach_my_sel_or_check,R.drawable.seach_goschool_sel_or_check,R.drawable.seach_backschool_sel_or_check,R.drawable.seach_history_sel_or_check};//获取焦点时的图片
	/**
	 * Current icon for each position; it starts as all normal drawables and is rewritten by
	 * setFocus.
	 */
	private int[] images;
	int len = 0;
	private int flag;//判断是否处于校园内，校园内图片标签与校园外不同

	
	public MapSlidingAdapter(Context context, int flag) {
		this.flag = flag;
		this.context = context;
		images = new int[texts.length];
		for (int i = 0; i < texts.length; i++) {
			images[i] = imageNormal[i];//没有获取焦点时都用normal的图片
		}
	}

	@Override
	public int getCount() {
		return texts.length;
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
		
		// A new cell is inflated on every call, ignoring convertView, so each draw reflects the
		// current images array.
		convertView = LayoutInflater.from(context).inflate(
				R.layout.sliding_grid_item, parent, false);
		icon = (ImageView) convertView.findViewById(R.id.sliding_image_item);
		text = (TextView) convertView.findViewById(R.id.sliding_text_item);
		
		icon.setImageResource(images[position]);
		// Only flag 2 uses the in-school labels; any other value uses the default set.
		if(flag == 2)
		{
			text.setText(context.getResources().getString(
					texts_inschool[position]));
		}else {
			text.setText(context.getResources().getString(
					texts[position]));
		}
		
		return convertView;
	}

	
	/**
	 * position must be 0 to 3 or the last assignment throws; e.g. setFocus(1) leaves normal,
	 * pressed, normal, normal.
	 */
	public void setFocus(int position) {

		for (int i = 0; i < texts.length; i++) {
			if (i != position) {
				images[i] = imageNormal[i];
			}
		}
		// 选中的获取焦点的图片换成pressed
		images[position] = imagePressed[position];
	}


}
