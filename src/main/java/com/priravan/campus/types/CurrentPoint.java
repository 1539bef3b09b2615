/*
 * Holds one position reply: two lists of timed points, a school's coordinates and name, a
 * student's coordinates, and two int fields. Coordinates are kept as strings and are never
 * converted here. retCode and isdata start at -1111 and the lists and strings start null, so -1111
 * means the setter was never called unless that value itself was set.
 */
package com.priravan.campus.types;

import java.util.ArrayList;

public class CurrentPoint implements ITypes{
	/**
	 * PointItems and BackPointItems are separate lists of same-shaped items. Nothing here links
	 * them, orders them or checks them for emptiness.
	 */
	private ArrayList<PointItem> PointItems;
	private ArrayList<BackPointItem> BackPointItems;
	private String Schoolx;
	private String Schooly;
	private String Schoolname;
	private String Studentx;
	private String Studenty;
	// 返回的信息代号
	private int retCode = -1111;
	/**
	 * Read with getisdata and written with setisdata, both in lower case. It stays at -1111 until
	 * set.
	 */
	private int isdata = -1111;

	public ArrayList<PointItem> getPointItems() {
		return PointItems;
	}

	public void setPointItems(ArrayList<PointItem> PointItems) {

		this.PointItems = PointItems;
	}
	public ArrayList<BackPointItem> getBackPointItems() {
		return BackPointItems;
	}

	public void setBackPointItems(ArrayList<BackPointItem> BackPointItems) {

		this.BackPointItems = BackPointItems;
	}

	public int getRetCode() {
		return retCode;
	}

	public void setRetCode(int ret) {
		this.retCode = ret;
	}

	public String getSchoolname() {
		return this.Schoolname;
	}

	public void setSchoolname(String schoolname) {
		this.Schoolname = schoolname;
	}
	public String getSchoolx() {
		return this.Schoolx;
	}

	public void setSchoolx(String schoolx) {
		this.Schoolx = schoolx;
	}
	public String getSchooly() {
		return this.Schooly;
	}

	public void setSchooly(String schooly) {
		this.Schooly = schooly;
	}
	public String getStudentx() {
		return this.Studentx;
	}

	public void setStudentx(String studentx) {
		this.Studentx = studentx;
	}
	public String getStudenty() {
		return this.Studenty;
	}

	public void setStudenty(String studenty) {
		this.Studenty = studenty;
	}
	/**
	 * Any int is accepted, and no value is tied to whether either list is null or empty.
	 */
	public int getisdata() {
		return this.isdata;
	}

	public void setisdata(int isdata) {
		this.isdata = isdata;
	}
	/**
	 * PointItem and BackPointItem have the same three string fields but are distinct types, so one
	 * cannot be added to the other's list.
	 */
	public static class PointItem {
		private String pointX;
		private String pointY;
		private String time;

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}
		public String getpointX() {
			return pointX;
		}

		public void setpointX(String pointX) {
			this.pointX = pointX;
		}

		public String getpointY() {
			return pointY;
		}

		public void setpointY(String pointY) {
			this.pointY = pointY;
		}
	}
	public static class BackPointItem {
		private String pointX;
		private String pointY;
		private String time;

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}
		public String getpointX() {
			return pointX;
		}

		public void setpointX(String pointX) {
			this.pointX = pointX;
		}

		public String getpointY() {
			return pointY;
		}

		public void setpointY(String pointY) {
			this.pointY = pointY;
		}
	}
}
