/*
 * Feeds a four-cell menu grid in which each cell shows the icon and string label found at its own
 * index. Icons come from the working array images, which starts as a copy of the normal set.
 * setFocus rewrites that array so one index holds its pressed drawable, and the change appears the
 * next time getView builds cells.
 */
package com.priravan.campus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class SlidingAdapter extends BaseAdapter {
	private ImageView icon;
	private TextView text;

	private int[] texts = { R.string.home, R.string.profile,
			R.string.settings, R.string.more };
	private int[] imageNormal = { R.drawable.ic_menu_home,
			R.drawable.ic_menu_profile, R.drawable.ic_menu_settings,
			R.drawable.ic_menu_more };
	private int[] imagePressed = { R.drawable.ic_menu_home_press,
			R.drawable.ic_menu_profile_press,
			R.drawable.ic_menu_settings_press, R.drawable.ic_menu_more_press };
	/**
	 * Filled element by element in the constructor, so setFocus edits this array while imageNormal
	 * stays intact.
	 */
	private int[] images;
	private Context context;
	int len = 0;

	public SlidingAdapter(Context context) {
		this.context = context;
		this.len = imageNormal.length;
		images = new int[len];
		for (int i = 0; i < len; ++i) {
			images[i] = imageNormal[i];
		}
	}

	@Override
	public int getCount() {
		// All three resource arrays hold four entries, so counting texts matches the icon arrays.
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
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.sliding_grid_item, parent, false);
		icon = (ImageView) v.findViewById(R.id.sliding_image_item);
		text = (TextView) v.findViewById(R.id.sliding_text_item);
		icon.setImageResource(images[position]);
		text.setText(context.getResources().getString(texts[position]));
		return v;
	}

	/**
	 * Example: setFocus(2) resets indexes 0, 1 and 3 to normal and sets 2 to pressed. A value
	 * outside 0 to len-1 throws ArrayIndexOutOfBoundsException at the last line, after the loop
	 * has already reset every index to normal.
	 */
	public void setFocus(int numberOfFocus) {
		for (int i = 0; i < len; ++i) {
			if (i != numberOfFocus) {
				images[i] = imageNormal[i];
			}
		}
		images[numberOfFocus] = imagePressed[numberOfFocus];
	}

}
