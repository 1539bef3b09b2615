/*
 * Feeds an ExpandableListView with a two-level list: each GroupFriend is a group row and each
 * entry it holds is a User child row. setGroupList must be called before the list first asks for
 * counts, because every lookup reads groupfriend directly. Rows are recycled through convertView,
 * and a holder kept in the view's tag means findViewById runs only when a row is first inflated.
 * Child rows show a presence icon and label taken from the user's status code, plus a new-message
 * marker. Group rows show the group name, an online/total count and an arrow that follows the
 * expanded state.
 */
package com.priravan.campus.xmpp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priravan.campus.R;
import com.priravan.campus.xmpp.type.GroupFriend;
import com.priravan.campus.xmpp.type.User;

import java.util.List;

public class TreeViewAdapter extends BaseExpandableListAdapter {
	
	private Context context;
	LayoutInflater inflater;
	private List<GroupFriend> groupfriend;
	/**
	 * user and gf hold only the item bound by the most recent getChildView or getGroupView call
	 * and are overwritten on every bind.
	 */
	private User user;
	private GroupFriend gf;
	
	/**
	 * These hold the holder of whichever row was bound last; the holder that belongs to a given
	 * row is always the one read back from that row's tag.
	 */
	private GroupViewHolder groupholder;
	private ChildViewHolder childholder;
	public TreeViewAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}
	
	public void setGroupList(List<GroupFriend> groupfriend) {
		this.groupfriend = groupfriend;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The returned element is cast to User in getChildView, so each group's children must be
		// User objects.
		return groupfriend.get(groupPosition).getChild(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, so a child id is unique only within its own group.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groupfriend.get(groupPosition).getChildSize();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,	ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.teacher_list_item, null);
			childholder = new ChildViewHolder();
			childholder.iv_teacher_head = (ImageView) convertView.findViewById(R.id.iv_teacher_head);
			childholder.tv_teaching_type = (TextView) convertView.findViewById(R.id.tv_teaching_type);
			childholder.tv_teacher_name = (TextView) convertView.findViewById(R.id.tv_teacher_name);
			childholder.tv_online_status = (TextView) convertView.findViewById(R.id.tv_online_status);
			childholder.new_msg_tag = (ImageView) convertView.findViewById(R.id.new_msg_tag);
			// Storing the holder in the tag lets a recycled row skip the view lookups below.
			convertView.setTag(childholder);
		} else {
			childholder = (ChildViewHolder)convertView.getTag();
		}
		user = (User) getChild(groupPosition, childPosition);
		// The marker is set to VISIBLE or GONE on every bind because a recycled row may still show
		// the previous user's state.
		if (user.getImgMsg() == true) {
			childholder.new_msg_tag.setVisibility(View.VISIBLE);
		} else {
			childholder.new_msg_tag.setVisibility(View.GONE);
		}
		// Status 0 and 2 both use the online icon, labelled "在线" (online) and "离开" (away); any
		// other code, including 1, shows the offline icon and "离线" (offline).
		if (user.getStatus() == 0) {
			childholder.iv_teacher_head.setImageResource(R.drawable.online);
			childholder.tv_online_status.setText("在线");
		} else if(user.getStatus() == 2) {
			childholder.iv_teacher_head.setImageResource(R.drawable.online);
			childholder.tv_online_status.setText("离开");
		} else {
			childholder.iv_teacher_head.setImageResource(R.drawable.off_line);
			childholder.tv_online_status.setText("离线");
		}
		
		childholder.tv_teaching_type.setText(user.getCourse());
		childholder.tv_teacher_name.setText(user.getName());
		
		return convertView;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupfriend.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupfriend.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,	View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.chat_listview_group_item, null);
			groupholder = new GroupViewHolder();
			groupholder.groupNameTextView = (TextView) convertView.findViewById(R.id.buddy_listview_group_name);
			groupholder.image = (ImageView) convertView.findViewById(R.id.buddy_listview_image);
			groupholder.groupNumTextView = (TextView) convertView.findViewById(R.id.buddy_listview_group_num);
			convertView.setTag(groupholder);
		} else {
			groupholder = (GroupViewHolder) convertView.getTag();
		}
		gf = (GroupFriend) getGroup(groupPosition);
		groupholder.groupNameTextView.setText(gf.getGroupName());
		
		// group_num is a format pattern filled with the online count and then the child total, for
		// example 3 and 10, so its placeholders must take two values in that order.
		String data = convertView.getResources().getString(R.string.group_num);
		data = String.format(data,gf.getOnlinecount(), gf.getChildSize());
		groupholder.groupNumTextView.setText(data);
		// The arrow is reset to up and then switched to down when collapsed, so a recycled row
		// never keeps a stale arrow.
		groupholder.image.setImageResource(R.drawable.grouplist_title_arrow_up);
		if (!isExpanded) {
			groupholder.image.setImageResource(R.drawable.grouplist_title_arrow_down);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	private static class GroupViewHolder {
		private TextView groupNameTextView;
		private ImageView image;
		private TextView groupNumTextView;
	}
	private static class ChildViewHolder {
		private ImageView iv_teacher_head;
		private ImageView new_msg_tag;
		private TextView tv_teaching_type;
		private TextView tv_teacher_name;
		private TextView tv_online_status;
	}
}
