/*
 * Holds a reply with a return code that starts at -1111 and a list of UnReadComment entries. Each
 * entry links a comment to a post through weiboid and to a replied comment through
 * reply_comment_id, and carries text, a time, a name and three avatar strings. Only the avatar
 * setters consult ParamsUtil.iszhuji and route the value through CommonUtil.replaceIp. The rest
 * store their argument as given.
 */
package com.priravan.campus.types;

import com.priravan.campus.utils.ParamsUtil;
import com.priravan.campus.utils.teacher.CommonUtil;

import java.util.ArrayList;

public class WeiBoUnReadComment implements ITypes {

	/** 操作是否成功 */
	private int retCode = -1111;

	/** 未读评论信息列表 */
	private ArrayList<UnReadComment> commentlist;

	public int getRetCode() {
		return retCode;
	}

	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}

	public ArrayList<UnReadComment> getCommentlist() {
		return commentlist;
	}

	public void setCommentlist(ArrayList<UnReadComment> commentlist) {
		this.commentlist = commentlist;
	}

	/**
	 * 未读评论
	 * 
	 */
	public static class UnReadComment implements ITypes {

		/** 评论id */
		private int commentid;

		/** 用户id */
		private int uid;

		/** 评论内容 */
		private String reply_content;

		/** 相关的微薄id */
		private int weiboid;

		/** 回复的评论id */
		private int reply_comment_id;

		/** 相关的微薄内容 */
		private String weibo_content;

		/** 评论时间 */
		private String reply_time;

		/** 用户名字 */
		private String uname;

		/** 客户大头像 */
		private String headicon_big;

		/** 客户中等头像 */
		private String headicon_mid;

		/** 客户小头像 */
		private String headicon_small;

		/**
		 * Every id here is an int, including uid, whereas WeiBo, Friend and Collect keep uid as a
		 * String, so comparing them needs an explicit parse.
		 */
		public int getCommentid() {
			return commentid;
		}

		public void setCommentid(int commentid) {
			this.commentid = commentid;
		}

		public int getUid() {
			return uid;
		}

		public void setUid(int uid) {
			this.uid = uid;
		}

		public String getReply_content() {
			return reply_content;
		}

		public void setReply_content(String reply_content) {
			this.reply_content = reply_content;
		}

		public int getWeiboid() {
			return weiboid;
		}

		public void setWeiboid(int weiboid) {
			this.weiboid = weiboid;
		}

		/**
		 * Like the other int ids here, it reads 0 when never set.
		 */
		public int getReply_comment_id() {
			return reply_comment_id;
		}

		public void setReply_comment_id(int reply_comment_id) {
			this.reply_comment_id = reply_comment_id;
		}

		/**
		 * weibo_content is stored on its own, and nothing keeps it in step with any WeiBo object's
		 * content.
		 */
		public String getWeibo_content() {
			return weibo_content;
		}

		public void setWeibo_content(String weibo_content) {
			this.weibo_content = weibo_content;
		}

		/**
		 * reply_time is the raw string as set, and it is not parsed.
		 */
		public String getReply_time() {
			return reply_time;
		}

		public void setReply_time(String reply_time) {
			this.reply_time = reply_time;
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
		 * The flag is checked on each call, so its value at set time decides whether the stored
		 * avatar is the replaceIp result or the argument itself. The mid and small setters below
		 * work the same way.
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
