/*
 * A grid adapter that shows, for each map in the list, the Drawable stored under the key
 * "drawable" in a plain ImageView. It reuses the recycled view when one is given.
 */
package com.priravan.campus.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;
import java.util.Map;

/**
 * One face image per grid cell, from the "drawable" of each map.
 */
public class ExpressionAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The list is kept by reference, and getCount reads its size on each call. It must not be
	 * null.
	 */
	private List<Map<String, Object>> mList;

	public ExpressionAdapter(Context context, List<Map<String, Object>> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell can be cast back to ImageView because this adapter only ever returns
		// ImageViews.
		ImageView imageView = convertView == null ? new ImageView(mContext) : (ImageView) convertView;
		imageView.setImageDrawable((Drawable) mList.get(position).get("drawable"));
		return imageView;
	}
}
