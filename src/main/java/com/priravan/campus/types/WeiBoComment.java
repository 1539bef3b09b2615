/*
 * Holds one microblog post: counts, forwarding details, picture and avatar addresses, and a list
 * of Comment objects, each with its own list of Reply objects. Every picture or avatar address
 * passes through url() when set, so the stored value already reflects the ParamsUtil.iszhuji flag
 * at that moment, and the getters return it without further change. Plain text fields and counts
 * are stored exactly as given.
 */
package com.priravan.campus.types;

import com.priravan.campus.utils.ParamsUtil;
import com.priravan.campus.utils.teacher.CommonUtil;

import java.util.ArrayList;

/**
 * 一条微博及其评论。图片地址的setter与WeiBoInfo相同:ParamsUtil.iszhuji为真时先经
 * CommonUtil.replaceIp。
 */
public class WeiBoComment implements ITypes {
	/**
	 * Stays -1111 until setRetCode is called.
	 */
	private int retCode = -1111;
	private String content;
	private String ctime;
	private String uname;
	private int uid;
	// 转发数
	private int transpond;
	// 评论数
	private int comment;
	/**
	 * The forwarding fields are plain Strings; transpond_id is kept as text, while the uid fields
	 * are ints.
	 */
	private String transpond_id;
	private String transpond_uname;
	private String transpond_content;
	private String thumburl;
	private String thumbmiddleurl;
	private String picurl;
	private String headicon_big;
	private String headicon_mid;
	private String headicon_small;
	private ArrayList<Comment> commentlist;

	/**
	 * Reads ParamsUtil.iszhuji on every call, so changing the flag affects only addresses set
	 * afterwards; addresses already stored are not rewritten.
	 */
	private static String url(String url) {
		return ParamsUtil.iszhuji ? CommonUtil.replaceIp(url) : url;
	}

	public int getRetCode() {
		return retCode;
	}

	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getTranspond() {
		return transpond;
	}

	public void setTranspond(int transpond) {
		this.transpond = transpond;
	}

	public int getComment() {
		return comment;
	}

	public void setComment(int comment) {
		this.comment = comment;
	}

	public String getTranspond_id() {
		return transpond_id;
	}

	public void setTranspond_id(String transpond_id) {
		this.transpond_id = transpond_id;
	}

	public String getTranspond_uname() {
		return transpond_uname;
	}

	public void setTranspond_uname(String transpond_uname) {
		this.transpond_uname = transpond_uname;
	}

	public String getTranspond_content() {
		return transpond_content;
	}

	public void setTranspond_content(String transpond_content) {
		this.transpond_content = transpond_content;
	}

	/**
	 * Rewritten on entry; thumburl has no getter here, so its stored value is not read back by
	 * this class.
	 */
	public void setThumburl(String thumburl) {
		this.thumburl = url(thumburl);
	}

	public String getThumbmiddleurl() {
		return thumbmiddleurl;
	}

	public void setThumbmiddleurl(String thumbmiddleurl) {
		this.thumbmiddleurl = url(thumbmiddleurl);
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = url(picurl);
	}

	public String getHeadicon_big() {
		return headicon_big;
	}

	public void setHeadicon_big(String headicon_big) {
		// All three avatar sizes go through the same rewrite, but only headicon_big has a getter
		// here.
		this.headicon_big = url(headicon_big);
	}

	public void setHeadicon_mid(String headicon_mid) {
		this.headicon_mid = url(headicon_mid);
	}

	public void setHeadicon_small(String headicon_small) {
		this.headicon_small = url(headicon_small);
	}

	public ArrayList<Comment> getCommentlist() {
		return commentlist;
	}

	/**
	 * Kept by reference, so later changes to the passed list show through getCommentlist.
	 */
	public void setCommentlist(ArrayList<Comment> commentlist) {
		this.commentlist = commentlist;
	}

	/** 一条评论及对它的回复 */
	public static class Comment {
		/**
		 * Identifies this comment; Reply has no id of its own, so a reply is reached only through
		 * the replylist of its Comment.
		 */
		private int commentid;
		private int uid;
		/**
		 * Set-only here; no getter returns it.
		 */
		private int replyuid;
		private String content;
		private String replytime;
		private String uname;
		/**
		 * getReplylist returns null until setReplylist is called.
		 */
		private ArrayList<Reply> replylist;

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

		public void setReplyuid(int replyuid) {
			this.replyuid = replyuid;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getReplytime() {
			return replytime;
		}

		public void setReplytime(String replytime) {
			this.replytime = replytime;
		}

		public String getUname() {
			return uname;
		}

		public void setUname(String uname) {
			this.uname = uname;
		}

		public ArrayList<Reply> getReplylist() {
			return replylist;
		}

		public void setReplylist(ArrayList<Reply> replylist) {
			this.replylist = replylist;
		}
	}

	/** 对评论的一条回复 */
	public static class Reply {
		/**
		 * Set-only, as is replytime; only content and uname can be read back.
		 */
		private int uid;
		private String content;
		private String replytime;
		private String uname;

		public void setUid(int uid) {
			this.uid = uid;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public void setReplytime(String replytime) {
			this.replytime = replytime;
		}

		public String getUname() {
			return uname;
		}

		public void setUname(String uname) {
			this.uname = uname;
		}
	}
}
