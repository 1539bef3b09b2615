/*
 * Pairs a return code, -1111 until setReturnCode is called, with a list of Notification items; the
 * list is kept by reference and stays null until set.
 */
package com.priravan.campus.types;

import java.util.ArrayList;

/** 学校通知列表 */
public class NotificationList implements ITypes {
	private int returnCode = -1111;
	private ArrayList<Notification> notifications;

	public int getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

	public ArrayList<Notification> getNotifications() {
		return notifications;
	}

	public void setNotifications(ArrayList<Notification> notifications) {
		this.notifications = notifications;
	}
}
