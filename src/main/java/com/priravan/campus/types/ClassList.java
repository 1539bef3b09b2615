/*
 * Holds a list of ClassListItem entries, each with class id, name and grade strings, plus a return
 * code kept as a string.
 */
package com.priravan.campus.types;

import java.util.ArrayList;

public class ClassList implements ITypes {
	private ArrayList<ClassListItem> ClassListItems;
	// 返回的信息代号
	private String retCode = "1111";

	/**
	 * The code is a String that stays "1111" until setCode runs, so comparisons need equals rather
	 * than ==.
	 */
	public String getCode() {
		return retCode;
	}

	public void setCode(String ret) {
		this.retCode = ret;
	}
	public ArrayList<ClassListItem> getClassListItems() {
		return ClassListItems;
	}

	public void setClassListItems(ArrayList<ClassListItem> ClassListItems) {
		this.ClassListItems = ClassListItems;
	}
	/**
	 * Fields stay null until set, and each setter stores the string unchanged.
	 */
	public static class ClassListItem {
		private String classid;
		private String classname;
		private String grade;

		public String getclassid() {
			return classid;
		}

		public void setclassid(String classid) {
			this.classid = classid;
		}

		public String getclassname() {
			return classname;
		}

		public void setclassname(String classname) {
			this.classname = classname;
		}

		public String getgrade() {
			return grade;
		}

		public void setgrade(String grade) {
			this.grade = grade;
		}
	}
}
