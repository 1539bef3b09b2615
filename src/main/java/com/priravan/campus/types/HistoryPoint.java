/*
 * Holds a reply with two coordinate lists, one of PointgoSchoolItem and one of
 * PointbackSchoolItem, plus a school's coordinates and name, a string return code and two int
 * flags. The items carry only x and y strings and no time. retCode starts as "1111" and both flags
 * as -1111, and each keeps that value until its setter runs.
 */
package com.priravan.campus.types;

import java.util.ArrayList;

public class HistoryPoint implements ITypes{
	private ArrayList<PointgoSchoolItem> GoSchoolPointItems;
	private ArrayList<PointbackSchoolItem> BackSchoolPointItems;
	private String Schoolx;
	private String Schooly;
	private String Schoolname;
	// 返回的信息代号
	private String retCode = "1111";
	/**
	 * isgodata and isbackdata are separate flags with the lower-case accessors getisgodata and
	 * getisbackdata. Nothing here ties either flag to whether its list is null or empty.
	 */
	private int isgodata = -1111;
	private int isbackdata = -1111;

	public ArrayList<PointgoSchoolItem> getGoSchoolPointItems() {
		return GoSchoolPointItems;
	}

	public void setGoSchoolPointItems(ArrayList<PointgoSchoolItem> GoSchoolPointItems) {
		this.GoSchoolPointItems = GoSchoolPointItems;
	}
	public ArrayList<PointbackSchoolItem> getBackSchoolPointItems() {
		return BackSchoolPointItems;
	}

	public void setBackSchoolPointItems(ArrayList<PointbackSchoolItem> BackSchoolPointItems) {
		this.BackSchoolPointItems = BackSchoolPointItems;
	}

	/**
	 * The return code is a String here, so compare it with equals rather than ==.
	 */
	public String getRetCode() {
		return retCode;
	}

	public void setRetCode(String ret) {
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

	public int getisgodata() {
		return this.isgodata;
	}

	public void setisgodata(int isgodata) {
		this.isgodata = isgodata;
	}
	public int getisbackdata() {
		return this.isbackdata;
	}

	public void setisbackdata(int isbackdata) {
		this.isbackdata = isbackdata;
	}
	/**
	 * Both item types hold the same two string fields. The coordinates are not parsed or checked.
	 */
	public static class PointgoSchoolItem {
		private String pointX;
		private String pointY;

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
	public static class PointbackSchoolItem {
		private String pointX;
		private String pointY;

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
