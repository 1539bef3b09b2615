/*
 * Stores a return code, -1111 until set, and a new token; both are write-only here.
 */
package com.priravan.campus.types;

/** 手机登录返回的新token */
public class MobileLogin implements ITypes {
	private int ret = -1111;
	private String newtoken;

	public void setRet(int ret) {
		this.ret = ret;
	}

	public void setNewtoken(String newtoken) {
		this.newtoken = newtoken;
	}
}
