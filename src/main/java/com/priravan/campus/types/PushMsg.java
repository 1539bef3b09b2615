/*
 * Stores a return code, -1111 until set, and a list of NewMsg entries, each holding an id and a
 * name; every field here has a setter and no getter.
 */
package com.priravan.campus.types;

import java.util.ArrayList;

/** 推送的新消息 */
public class PushMsg implements ITypes {
	private int retCode = -1111;
	private ArrayList<NewMsg> newMsgs;

	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}

	public void setNewMsgs(ArrayList<NewMsg> newMsgs) {
		this.newMsgs = newMsgs;
	}

	/** 发消息的老师 */
	public static class NewMsg {
		private int id;
		private String name;

		public void setId(int id) {
			this.id = id;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
