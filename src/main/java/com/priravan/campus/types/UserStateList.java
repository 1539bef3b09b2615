/*
 * Stores a return code, -1111 until set, and a list of UserState entries, each a numeric uid and
 * status; all fields here have setters only.
 */
package com.priravan.campus.types;

import java.util.ArrayList;

/** 用户在线状态列表 */
public class UserStateList implements ITypes {
	private int retCode = -1111;
	private ArrayList<UserState> userStates;

	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}

	public void setUserStates(ArrayList<UserState> userStates) {
		this.userStates = userStates;
	}

	public static class UserState {
		private int uid;
		/**
		 * A plain int whose values are not interpreted anywhere in this class.
		 */
		private int status;

		public void setUid(int uid) {
			this.uid = uid;
		}

		public void setStatus(int status) {
			this.status = status;
		}
	}
}
