/*
 * Holds the outcome of one microblog action: a return code that stays -1111 until set, a
 * description, and an id that can be set but has no getter here.
 */
package com.priravan.campus.types;

/** 微博操作(发表、评论、转发、收藏、删除、关注、上传图片)的结果 */
public class DealWeibo implements ITypes {
	private int retCode = -1111;
	// 上传图片时为服务器保存的文件名
	private String des;
	private int id;

	public int getRetCode() {
		return retCode;
	}

	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public void setId(int id) {
		this.id = id;
	}
}
