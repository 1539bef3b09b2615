/*
 * Keeps one group's name, its member list and an online count that callers update themselves.
 * setGroupChild swaps in the caller's own list, so the friend-list loader can keep adding to it
 * afterwards.
 */
package com.priravan.campus.xmpp.type;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of the chat list with its friends and how many of them are online.
 */
public class GroupFriend {
	private String groupName;
	private List<User> groupChild = new ArrayList<User>();
	private int onlinecount;

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setGroupChild(List<User> groupChild) {
		this.groupChild = groupChild;
	}

	public User getChild(int position) {
		// Throws IndexOutOfBoundsException outside 0 to getChildSize() - 1.
		return groupChild.get(position);
	}

	public void setChild(int position, User user) {
		groupChild.set(position, user);
	}

	public int getChildSize() {
		return groupChild.size();
	}

	public int getOnlinecount() {
		return onlinecount;
	}

	public void setOnlinecount(int onlinecount) {
		this.onlinecount = onlinecount;
	}
}
