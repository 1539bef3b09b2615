package com.priravan.campus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priravan.campus.R;

/**
 * Fixed five-entry menu. texts, imageNormal and imagePressed are parallel arrays indexed by
 * position and must stay the same length.
 */
public class WeiboSlidingAdapter extends BaseAdapter {
	private ImageView icon;
	private TextView text;
	private Context context;

	private int[] texts = { R.string.my_weibo, R.string.my_friends,
			R.string.my_collect, R.string.search_user, R.string.my_comment };
	private int[] imageNormal = { R.drawable.seach_my_normal,
			R.drawable.seach_goschool_normal,
			R.drawable.seach_backschool_norma, R.drawable.seach_history_normal,
			R.drawable.seach_my_normal };

	private int[] imagePressed = { R.drawable.seach_my_sel_or_check,
			R.drawable.seach_goschool_sel_or_check,
			R.drawable.seach_backschool_sel_or_check,
			R.drawable.seach_history_sel_or_check,
			R.drawable.seach_my_sel_or_check };
	
	/**
	 * Holds the icon shown for each entry. It starts as all normal icons.
	 */
	private int[] images;
	
	int len = 0;
	

	public WeiboSlidingAdapter(Context context) {
		this.context = context;
		images = new int[texts.length];
		for (int i = 0; i < texts.length; i++) {
			images[i] =  imageNormal[i];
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
		// A new view is inflated on each call and convertView is not used. Changes to images
		// appear only when getView runs again.
		View v = LayoutInflater.from(context).inflate(
				R.layout.weibo_sliding_grid_item, parent, false);
		icon = (ImageView) v.findViewById(R.id.sliding_image_item);
		text = (TextView) v.findViewById(R.id.sliding_text_item);

		icon.setImageResource(images[position]);
		text.setText(context.getResources().getString(texts[position]));
		return v;
	}
	
	/**
	 * Resets every other entry to normal and marks position as pressed. Position must be 0 to 4,
	 * or images[position] throws ArrayIndexOutOfBoundsException.
	 */
	public void setFocus(int position){
		for (int i = 0; i < texts.length; i++) {
			if (i != position) {
				images[i] =  imageNormal[i];
			}
		}
		images[position] = imagePressed[position];
	}
}
