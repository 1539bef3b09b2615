/*
 * Holds one notification: a return code that stays -1111 until set, a numeric id, and title, time
 * and content strings stored as given; time is text, not a parsed date.
 */
package com.priravan.campus.types;

/** 一条学校通知 */
public class Notification implements ITypes {
	private int returnCode = -1111;
	private int id;
	private String title;
	private String time;
	private String content;

	public int getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
