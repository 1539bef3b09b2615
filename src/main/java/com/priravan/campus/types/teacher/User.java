/*
 * Holds the logged-in teacher's answer: a return code that stays -1111 until set, plus phone, work
 * and real-name strings. These are stored exactly as the setters receive them and returned
 * unchanged.
 */
package com.priravan.campus.types.teacher;

import com.priravan.campus.types.ITypes;

/** 当前登录的老师 */
public class User implements ITypes {
	private int returnCode = -1111;
	private String phone;
	private String work;
	private String realname;

	public int getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getWork() {
		return work;
	}

	public void setWork(String work) {
		this.work = work;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}
}
