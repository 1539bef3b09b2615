/*
 * Holds a reply with a return code that starts at -1111 and a list of Friend entries. Each Friend
 * keeps a uid, a name and three image strings. The three image setters pass their argument through
 * CommonUtil.replaceIp when ParamsUtil.iszhuji is true and store it as given otherwise.
 */
package com.priravan.campus.types;

import com.priravan.campus.utils.ParamsUtil;
import com.priravan.campus.utils.teacher.CommonUtil;

import java.util.ArrayList;

public class WeiBoFriends implements ITypes {

	/** 操作是否成功 */
	private int retCode = -1111;

	/** 好友信息列表 */
	private ArrayList<Friend> friendslist;

	public int getRetCode() {
		return retCode;
	}

	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}

	public ArrayList<Friend> getFriendslist() {
		return friendslist;
	}

	public void setFriendslist(ArrayList<Friend> friendslist) {
		this.friendslist = friendslist;
	}

	/**
	 * 好友信息
	 * 
	 */
	public static class Friend implements ITypes {

		private String uid;
		private String uname;
		private String headicon_big;
		private String headicon_mid;
		private String headicon_small;

		/**
		 * uid and uname are stored exactly as given, with no rewrite.
		 */
		public String getUid() {
			return uid;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}

		public String getUname() {
			return uname;
		}

		public void setUname(String uname) {
			this.uname = uname;
		}

		public String getHeadicon_big() {
			return headicon_big;
		}

		/**
		 * The flag is read each time the setter runs. A stored value is therefore not rewritten if
		 * ParamsUtil.iszhuji changes later. headicon_mid and headicon_small follow the same rule.
		 */
		public void setHeadicon_big(String headicon_big) {
			if (ParamsUtil.iszhuji) {
				this.headicon_big = CommonUtil.replaceIp(headicon_big);
			} else {
				this.headicon_big = headicon_big;
			}
		}

		public String getHeadicon_mid() {
			return headicon_mid;
		}

		public void setHeadicon_mid(String headicon_mid) {
			if (ParamsUtil.iszhuji) {
				this.headicon_mid = CommonUtil.replaceIp(headicon_mid);
			} else {
				this.headicon_mid = headicon_mid;
			}
		}

		public String getHeadicon_small() {
			return headicon_small;
		}

		public void setHeadicon_small(String headicon_small) {
			if (ParamsUtil.iszhuji) {
				this.headicon_small = CommonUtil.replaceIp(headicon_small);
			} else {
				this.headicon_small = headicon_small;
			}
		}

	}
}
