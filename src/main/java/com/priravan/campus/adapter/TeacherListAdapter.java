/*
 * Binds each User in the list to a teacher_list_item row showing course and name text, a
 * new-message badge, and an icon plus label chosen from the status code. Row views are cached in a
 * ChildViewHolder kept as the row's tag.
 */
package com.priravan.campus.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.priravan.campus.R;
import com.priravan.campus.xmpp.type.User;

public class TeacherListAdapter extends ArrayListAdapter<User> {
	
	private static final String TAG = TeacherListAdapter.class.getSimpleName();
	/**
	 * user and childholder are overwritten on every getView call, so they only hold meaning during
	 * the current bind.
	 */
	private User user;
	private ChildViewHolder childholder;
	LayoutInflater inflater;
	public ImageView iv_teacher_head;
	public TextView tv_teaching_type;
	public TextView tv_teacher_name;
	public TextView tv_online_status;
	
	public TeacherListAdapter(Activity context) {
		super(context);
		inflater = LayoutInflater.from(context);
	}
	 
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
			 
		// Inflated without a parent, so the item root's own layout attributes are not applied.
		if(convertView == null){ 		
			convertView =  inflater.inflate(R.layout.teacher_list_item,null);
			childholder = new ChildViewHolder();
			
			childholder.iv_teacher_head = (ImageView)convertView.findViewById(R.id.iv_teacher_head);
			childholder.tv_teaching_type = (TextView)convertView.findViewById(R.id.tv_teaching_type);
			childholder.tv_teacher_name = (TextView)convertView.findViewById(R.id.tv_teacher_name);
			childholder.tv_online_status = (TextView)convertView.findViewById(R.id.tv_online_status);
			childholder.new_msg_tag = (ImageView)convertView.findViewById(R.id.new_msg_tag);
			convertView.setTag(childholder);
		}else{
			childholder = (ChildViewHolder)convertView.getTag();
		}
		user = (User) getItem(position);	
		// Visibility is set in both branches because a recycled row may still show the previous
		// user's badge.
		if(user.getImgMsg()){
			childholder.new_msg_tag.setVisibility(View.VISIBLE);
		}else{
			childholder.new_msg_tag.setVisibility(View.GONE);
		}
		// Status 0 and 2 both use the online icon with different labels; every other value, e.g.
		// 1, gets the offline icon and label.
		if(user.getStatus() == 0){
			childholder.iv_teacher_head.setImageResource(R.drawable.online);
			childholder.tv_online_status.setText("在线");
		}else if (user.getStatus() == 2) {
			childholder.iv_teacher_head.setImageResource(R.drawable.online);
			childholder.tv_online_status.setText("离开");
		}
		else{
			childholder.iv_teacher_head.setImageResource(R.drawable.off_line);
			childholder.tv_online_status.setText("离线");
		}
		childholder.tv_teaching_type.setText(user.getCourse());
		childholder.tv_teacher_name.setText(user.getName());
		return convertView;
	}
	
	private static class ChildViewHolder {
		
		private ImageView  iv_teacher_head;
		private TextView tv_teaching_type;
		private TextView tv_teacher_name;
		private TextView tv_online_status;
		private ImageView new_msg_tag;
	}

	
}
