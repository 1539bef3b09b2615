/*
 * Holds one server reply: a list of CheckinItem entries, each with four string fields, plus a
 * return code and a count. The setters store what they are given. Nothing here parses, validates
 * or sizes the list, so the caller has to fill every field.
 */
package com.priravan.campus.types;

import java.util.ArrayList;

public class Checkin implements ITypes {
	/**
	 * Null until setCheckinItems is called. The getter returns this same list object, so changes
	 * made through it show up here.
	 */
	private ArrayList<CheckinItem> checkinItems;
	// 返回的信息代号
	private int retCode = -1111;

	// 返回的数据数量
	private int num = 0;

	public ArrayList<CheckinItem> getCheckinItems() {
		return checkinItems;
	}

	public void setCheckinItems(ArrayList<CheckinItem> checkinItems) {
		this.checkinItems = checkinItems;
	}

	public int getRetCode() {
		return retCode;
	}

	public void setRetCode(int ret) {
		this.retCode = ret;
	}

	/**
	 * num is kept separately from checkinItems and is never checked against the list's size.
	 */
	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	/**
	 * Each field is the raw string as set. time is not parsed and no field is validated.
	 */
	public static class CheckinItem {
		private String type;
		private String time;
		private String address;
		private String event;

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public String getEvent() {
			return event;
		}

		public void setEvent(String event) {
			this.event = event;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		/**
		 * The order is time, event, address, type. Values a, b, c, d give "a--b--c--d", and an unset
		 * field prints as "null".
		 */
		@Override
		public String toString() {
			return time + "--" + this.event + "--" + this.address + "--"
					+ this.type;
		}
	}
}
