/*
 * Holds a return code, -1111 until set, and the child's name, which has a setter but no getter. It
 * also holds the list of WeekDay entries, returned as stored and null until set.
 */
package com.priravan.campus.types;

import java.util.ArrayList;

/** 一个孩子的课程表,每天一个WeekDay */
public class TimetableContent implements ITypes {
	private int returnCode = -1111;
	private String childName;
	private ArrayList<WeekDay> weekDays;

	public int getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

	public void setChildName(String childName) {
		this.childName = childName;
	}

	public ArrayList<WeekDay> getWeekDays() {
		return weekDays;
	}

	public void setWeekDays(ArrayList<WeekDay> weekDays) {
		this.weekDays = weekDays;
	}
}
