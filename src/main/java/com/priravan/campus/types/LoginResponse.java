/*
 * Holds the fields of a login answer: return code, token, description, identity, parent uid, a
 * mobile-login value and user name. Each is stored as its setter receives it.
 */
package com.priravan.campus.types;

/** 登录返回的信息 */
public class LoginResponse implements ITypes {
	// 服务器返回的状态码
	private int returnCode = -1111;
	/**
	 * Returned unchanged by getToken; nothing here checks it for null or empty.
	 */
	private String token;
	/**
	 * Write-only here: setDes stores it, but no getter returns it.
	 */
	private String des;
	// 身份,3为老师
	private String identity_id;
	private String parentsUid;
	private String mobilelogin;
	private String username;

	public int getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getIdentity_id() {
		return identity_id;
	}

	public void setIdentity_id(String identity_id) {
		this.identity_id = identity_id;
	}

	public String getParentsUid() {
		return parentsUid;
	}

	public void setParentsUid(String parentsUid) {
		this.parentsUid = parentsUid;
	}

	public String getMobilelogin() {
		return mobilelogin;
	}

	public void setMobilelogin(String mobilelogin) {
		this.mobilelogin = mobilelogin;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
