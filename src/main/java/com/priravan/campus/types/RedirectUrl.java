/*
 * Stores a return code, -1111 until set, and an address; both have setters only.
 */
package com.priravan.campus.types;

/** 跳转地址 */
public class RedirectUrl implements ITypes {
	private int retCode = -1111;
	private String url;

	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
