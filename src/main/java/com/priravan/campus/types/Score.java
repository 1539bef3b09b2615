/*
 * Holds one child's results: a return code, the child's name (settable but never read here), and a
 * list of ExamCourse entries. Each entry pairs an exam type and a subject name with a score.
 */
package com.priravan.campus.types;

import java.util.ArrayList;

/** 一个孩子的成绩 */
public class Score implements ITypes {
	private int returnCode = -1111;
	private String childName;
	private ArrayList<ExamCourse> courses;

	public int getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

	public void setChildName(String childName) {
		this.childName = childName;
	}

	public ArrayList<ExamCourse> getCourses() {
		return courses;
	}

	public void setCourses(ArrayList<ExamCourse> courses) {
		this.courses = courses;
	}

	/** 一门科目的一次考试成绩 */
	public static class ExamCourse {
		// 考试类型
		private String type;
		/**
		 * Kept as text, so a non-numeric mark is stored as given; any arithmetic needs the caller
		 * to parse it first.
		 */
		private String score;
		// 科目名
		private String scName;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getScore() {
			return score;
		}

		public void setScore(String score) {
			this.score = score;
		}

		public String getScName() {
			return scName;
		}

		public void setScName(String scName) {
			this.scName = scName;
		}
	}
}
