/*
 * Holds a reply with a return code that starts at -1111 and a list of Collect entries: saved posts
 * with content, a send time, a uid, a name and three avatar strings named big, middle and small.
 * The three avatar setters route their argument through CommonUtil.replaceIp when
 * ParamsUtil.iszhuji is true at call time. The other setters store their argument unchanged.
 */
package com.priravan.campus.types;

import com.priravan.campus.utils.ParamsUtil;
import com.priravan.campus.utils.teacher.CommonUtil;

import java.util.ArrayList;

public class WeiboCollect implements ITypes {

	/** 操作是否成功 */
	private int retCode = -1111;

	/** 保存的微博列表 */
	private ArrayList<Collect> collectlist;

	public int getRetCode() {
		return retCode;
	}

	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}

	public ArrayList<Collect> getCollectlist() {
		return collectlist;
	}

	public void setCollectlist(ArrayList<Collect> collectlist) {
		this.collectlist = collectlist;
	}

	/**
	 * 保存的微薄数据
	 * 
	 */
	public static class Collect implements ITypes {

		/** 微博内容 */
		private String content;

		/** 发送时间 */
		private String sendtime;

		/** 客户UID */
		private String uid;

		/** 客户名称 */
		private String uname;

		/** 客户大头像 */
		private String big;

		/** 客户中等头像 */
		private String middle;

		/** 客户小头像 */
		private String small;

		/**
		 * uid is a String here, as in WeiBo and Friend, unlike the int uid of UnReadComment.
		 */
		public String getUid() {
			return uid;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		/**
		 * sendtime is kept as the raw string and is not parsed.
		 */
		public String getSendtime() {
			return sendtime;
		}

		public void setSendtime(String sendtime) {
			this.sendtime = sendtime;
		}

		public String getUname() {
			return uname;
		}

		public void setUname(String uname) {
			this.uname = uname;
		}

		public String getBig() {
			return big;
		}

		/**
		 * The stored value depends on the flag at the time of this call. Setting the flag later
		 * does not rewrite it, and middle and small behave the same way.
		 */
		public void setBig(String big) {
			if (ParamsUtil.iszhuji) {
				this.big = CommonUtil.replaceIp(big);
			} else {
				this.big = big;
			}
		}

		public String getMiddle() {
			return middle;
		}

		public void setMiddle(String middle) {
			if (ParamsUtil.iszhuji) {
				this.middle = CommonUtil.replaceIp(middle);
			} else {
				this.middle = middle;
			}
		}

		public String getSmall() {
			return small;
		}

		public void setSmall(String small) {
			if (ParamsUtil.iszhuji) {
				this.small = CommonUtil.replaceIp(small);
			} else {
				this.small = small;
			}
		}

	}

}
