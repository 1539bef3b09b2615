/*
 * Holds a server answer about exams: a return code and a list of ExamItem entries. Each entry is a
 * set of free-text fields (name, time, course, place, type and supervising teacher) stored exactly
 * as given.
 */
package com.priravan.campus.types;

import java.util.ArrayList;

/** 考务信息 */
public class ExamInfo implements ITypes {
	/**
	 * Stays -1111 until setRetCode is called; the list stays null until setExamItems is called.
	 */
	private int retCode = -1111;
	private ArrayList<ExamItem> examItems;

	public int getRetCode() {
		return retCode;
	}

	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}

	public ArrayList<ExamItem> getExamItems() {
		return examItems;
	}

	public void setExamItems(ArrayList<ExamItem> examItems) {
		this.examItems = examItems;
	}

	/** 一场考试 */
	public static class ExamItem {
		private String name;
		/**
		 * Kept as a String, not parsed, so its format is whatever the caller set.
		 */
		private String time;
		private String course;
		private String address;
		private String type;
		// 监考老师
		private String monitor;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public String getCourse() {
			return course;
		}

		public void setCourse(String course) {
			this.course = course;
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

		public String getMonitor() {
			return monitor;
		}

		public void setMonitor(String monitor) {
			this.monitor = monitor;
		}
	}
}
