/*
 * A plain holder for one child's id, name and school name, filled by setters and read back
 * unchanged; an unset id reads as 0 and unset strings as null.
 */
package com.priravan.campus.types;

/** 一个孩子 */
public class Child implements ITypes {
	private int id;
	private String name;
	private String schoolName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}
}
