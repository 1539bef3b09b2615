/*
 * Holds a return code, -1111 until set, a version string, a download address, and a description
 * that has a setter but no getter. The version stays a String, so any comparison is up to the
 * caller.
 */
package com.priravan.campus.types;

/** 服务器上最新的版本 */
public class Version implements ITypes {
	private int ret = -1111;
	// 版本号,如"1.2"
	private String version;
	// 下载地址(不含http://)
	private String url;
	private String description;

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
