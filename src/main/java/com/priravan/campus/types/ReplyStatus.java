/*
 * Stores a return code, -1111 until set, and a description string; neither field has a getter
 * here.
 */
package com.priravan.campus.types;

/** 回复的结果 */
public class ReplyStatus implements ITypes {
	private int returnCode = -1111;
	private String description;

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
