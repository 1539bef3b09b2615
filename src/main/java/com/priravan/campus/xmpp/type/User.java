package com.priravan.campus.xmpp.type;

/**
 * A friend in the chat list: account name (XMPP localpart), display name, course, presence status
 * (0 online, 1 offline, 2 away) and whether unread messages from them are waiting.
 */
public class User {
	private String friendname;
	private String name;
	private int status;
	private boolean imgMsg;
	private String course;

	public String getFriendname() {
		return friendname;
	}

	public void setFriendname(String friendname) {
		this.friendname = friendname;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean getImgMsg() {
		return imgMsg;
	}

	public void setImgMsg(boolean imgMsg) {
		this.imgMsg = imgMsg;
	}

	public String getCourse() {
		return course;
	}

	public void setCourse(String course) {
		this.course = course;
	}
}
