/*
 * A plain holder for one student's numeric id and name, filled by setters and returned unchanged
 * by getters.
 */
package com.priravan.campus.types.teacher;

import com.priravan.campus.types.ITypes;

/** 班级里的一个学生 */
public class Student implements ITypes {
	private int id;
	private String name;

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
}
