/*
 * Feeds a grid with one cell per child, showing the avatar and the name found at the same index of
 * two parallel arrays.
 */
package com.priravan.campus;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 宝贝头像与名字GridView的适配器
 */
public class ChildGridViewAdapter extends BaseAdapter {
    private Context context;
    private String[] childNames;
    private Drawable[] childAvatars;

    public ChildGridViewAdapter(Context context, String[] childNames, Drawable[] childAvatars) {
        this.context = context;
        this.childNames = childNames;
        this.childAvatars = childAvatars;
    }

    @Override
    public int getCount() {
        // The count comes from childNames alone, so childAvatars must have at least as many
        // entries.
        return childNames.length;
    }

    @Override
    public Object getItem(int position) {
        return childNames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a fresh child_grid_item on every call and fills it from the entries at
        // position.
        View v = LayoutInflater.from(context).inflate(
                R.layout.child_grid_item, null);
        ImageView ivChildAvatar = (ImageView) v.findViewById(R.id.iv_child_avatar);
        TextView tvChildName = (TextView) v.findViewById(R.id.tv_child_name);
        ivChildAvatar.setImageDrawable(childAvatars[position]);
        tvChildName.setText(childNames[position]);
        return v;
    }
}
