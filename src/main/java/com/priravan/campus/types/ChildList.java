/*
 * Carries one reply about a parent's children: a list of Child objects, a return code, a child
 * count and three parent strings. All of them are set and read through plain accessors.
 */
package com.priravan.campus.types;

import java.util.ArrayList;

/** 孩子的信息 */
public class ChildList implements ITypes {
	/**
	 * Null until setChildArray is called. childNumber is stored separately and is not kept equal
	 * to this list's size.
	 */
	private ArrayList<Child> childArray;
	// 服务器返回的状态码
	private int returnCode;
	private String parentswork;
	private String parentsphone;
	private String realname;
	// 孩子的数量
	private int childNumber;

	/**
	 * returnCode has no initializer, so it reads 0 until it is set.
	 */
	public int getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

	public int getChildNumber() {
		return childNumber;
	}

	public void setChildNumber(int childNumber) {
		this.childNumber = childNumber;
	}

	public ArrayList<Child> getChildArray() {
		return childArray;
	}

	public void setChildArray(ArrayList<Child> childArray) {
		this.childArray = childArray;
	}

	public void setParentsPhone(String phone) {
		this.parentsphone = phone;
	}

	public String getParentsPhone() {
		return this.parentsphone;
	}

	public void setParentsWork(String work) {
		this.parentswork = work;
	}

	public String getParentsWork() {
		return this.parentswork;
	}

	public void setRealName(String realname) {
		this.realname = realname;
	}

	public String getRealName() {
		return this.realname;
	}
}
