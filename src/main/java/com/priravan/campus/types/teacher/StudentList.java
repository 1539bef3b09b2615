/*
 * Holds a student list result made of a return code, a student count and the students. stuNumber
 * is stored apart from stuArray, so nothing here keeps it equal to the list's size.
 */
package com.priravan.campus.types.teacher;

import com.priravan.campus.types.ITypes;

import java.util.ArrayList;

public class StudentList implements ITypes{
	private int returnCode;
	private int stuNumber;
	private ArrayList<Student> stuArray;
	public int getReturnCode() {
		return returnCode;
	}
	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}
	public int getStuNumber() {
		return stuNumber;
	}
	public void setStuNumber(int stuNumber) {
		this.stuNumber = stuNumber;
	}
	public ArrayList<Student> getStuArray() {
		return stuArray;
	}
	public void setStuArray(ArrayList<Student> stuArray) {
		this.stuArray = stuArray;
	}
	
}
