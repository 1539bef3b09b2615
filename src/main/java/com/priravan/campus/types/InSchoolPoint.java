/*
 * Holds a reply with two coordinate lists of AmPointItem and PmPointItem, a school name, a
 * schoolPic string, a nowpathx/nowpathy pair and two ints. retCode and hasData have no initializer
 * and start at 0, so a 0 here cannot be told apart from a value that was set to 0. Lists and
 * strings stay null until their setters run.
 */
package com.priravan.campus.types;

import java.util.ArrayList;

public class InSchoolPoint implements ITypes {
	private ArrayList<AmPointItem> amItems;
	private ArrayList<PmPointItem> pmItems;
	private String Schoolname;
	// 返回的信息代号
	private int retCode;
	private String schoolPic;
	private String nowpathx;
	private String nowpathy;
	/**
	 * Starts at 0 and changes only through setHasData. It is not derived from either list.
	 */
	private int hasData;

	public int getRetCode() {
		return retCode;
	}

	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}

	public String getSchoolname() {
		return Schoolname;
	}

	public void setSchoolname(String schoolname) {
		// The assignment needs no this. because the field Schoolname and the parameter schoolname
		// differ in case.
		Schoolname = schoolname;
	}

	public String getSchoolPic() {
		return schoolPic;
	}

	public void setSchoolPic(String schoolPic) {
		this.schoolPic = schoolPic;
	}

	public String getNowpathx() {
		return nowpathx;
	}

	public void setNowpathx(String nowpathx) {
		this.nowpathx = nowpathx;
	}

	public String getNowpathy() {
		return nowpathy;
	}

	public void setNowpathy(String nowpathy) {
		this.nowpathy = nowpathy;
	}

	public ArrayList<AmPointItem> getAmItems() {
		return amItems;
	}

	public void setAmItems(ArrayList<AmPointItem> amItems) {
		this.amItems = amItems;
	}

	public ArrayList<PmPointItem> getPmItems() {
		return pmItems;
	}

	public void setPmItems(ArrayList<PmPointItem> pmItems) {
		this.pmItems = pmItems;
	}

	public int getHasData() {
		return hasData;
	}

	public void setHasData(int hasData) {
		this.hasData = hasData;
	}

	/**
	 * These accessors are spelled getPointX with a capital P, unlike the getpointX spelling in the
	 * other point types.
	 */
	public static class AmPointItem {
		private String pointX;
		private String pointY;

		public String getPointX() {
			return pointX;
		}

		public void setPointX(String pointX) {
			this.pointX = pointX;
		}

		public String getPointY() {
			return pointY;
		}

		public void setPointY(String pointY) {
			this.pointY = pointY;
		}
	}

	public static class PmPointItem {
		private String pointX;
		private String pointY;

		public String getPointX() {
			return pointX;
		}

		public void setPointX(String pointX) {
			this.pointX = pointX;
		}

		public String getPointY() {
			return pointY;
		}

		public void setPointY(String pointY) {
			this.pointY = pointY;
		}
	}
}
