/*
 * Holds a reply with a return code that starts at -1111 and a list of WeiBo posts. Each WeiBo
 * carries ids, text, two counts, a send time, three post image strings, three avatar strings and
 * the fields of a forwarded post. Six setters (thumburl, thumbmiddleurl, picurl and the three
 * headicon fields) pass their argument through CommonUtil.replaceIp when ParamsUtil.iszhuji is
 * true at call time. Every other setter stores its argument unchanged.
 */
package com.priravan.campus.types;

import com.priravan.campus.utils.ParamsUtil;
import com.priravan.campus.utils.teacher.CommonUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class WeiBoInfo implements ITypes {

	/** 操作是否成功 */
	private int retCode = -1111;

	/** 微博信息列表 */
	private ArrayList<WeiBo> weibolist;

	public int getRetCode() {
		return retCode;
	}

	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}

	public ArrayList<WeiBo> getWeibolist() {
		return weibolist;
	}

	public void setWeibolist(ArrayList<WeiBo> weibolist) {
		this.weibolist = weibolist;
	}

	/**
	 * 微博消息
	 * 
	 */
	public static class WeiBo implements ITypes, Serializable {

		/**
		 * Declared explicitly, so Java serialization uses this value instead of one computed from
		 * the class shape. Adding or removing fields then does not by itself reject older
		 * serialized WeiBo objects.
		 */
		private static final long serialVersionUID = 1L;

		/** 当前微博的Id */
		private int weiboid;

		/** 发出微博的客户的Uid */
		private String uid;

		/** 微博内容 */
		private String content;

		/** 转发数 */
		private int transpond;

		/** 微博发出时间 */
		private String ctime;

		/** 评论数 */
		private int comment;

		/** 客户名 */
		private String uname;

		/** 微博缩略图 */
		private String thumburl;

		/** 微博中图 */
		private String thumbmiddleurl;

		/** 微博大图 */
		private String picurl;

		/** 客户大头像 */
		private String headicon_big;

		/** 客户中等头像 */
		private String headicon_mid;

		/** 客户小头像 */
		private String headicon_small;

		/** 是否收藏 */
		private int favorite;

		/** 转发微博Id */
		private String transpond_id;

		/** 转发微博内容 */
		private String transpond_content;

		/** 转发微博用户名 */
		private String transpond_uname;

		/**
		 * weiboid is an int, while transpond_id is a String, so matching the two needs an explicit
		 * conversion.
		 */
		public int getWeiboid() {
			return weiboid;
		}

		public void setWeiboid(int weiboid) {
			this.weiboid = weiboid;
		}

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
		 * transpond and comment are plain counts set from outside. Nothing here increments them or
		 * checks that they are non-negative.
		 */
		public int getTranspond() {
			return transpond;
		}

		public void setTranspond(int transpond) {
			this.transpond = transpond;
		}

		/**
		 * ctime is kept as the raw string, and no date parsing happens here.
		 */
		public String getCtime() {
			return ctime;
		}

		public void setCtime(String ctime) {
			this.ctime = ctime;
		}

		public int getComment() {
			return comment;
		}

		public void setComment(int comment) {
			this.comment = comment;
		}

		public String getUname() {
			return uname;
		}

		public void setUname(String uname) {
			this.uname = uname;
		}

		public String getThumburl() {
			return thumburl;
		}

		/**
		 * The rewrite happens only at set time: the stored value is whatever replaceIp returned
		 * then. A later change to ParamsUtil.iszhuji leaves it as it is. A null argument is passed
		 * to replaceIp as well, so that method decides what a null becomes.
		 */
		public void setThumburl(String thumburl) {
			if (ParamsUtil.iszhuji) {
				this.thumburl = CommonUtil.replaceIp(thumburl);
			} else {
				this.thumburl = thumburl;
			}
		}

		public String getThumbmiddleurl() {
			return thumbmiddleurl;
		}

		public void setThumbmiddleurl(String thumbmiddleurl) {
			if (ParamsUtil.iszhuji) {
				this.thumbmiddleurl = CommonUtil.replaceIp(thumbmiddleurl);
			} else {
				this.thumbmiddleurl = thumbmiddleurl;
			}
		}

		public String getPicurl() {
			return picurl;
		}

		public void setPicurl(String picurl) {
			if (ParamsUtil.iszhuji) {
				this.picurl = CommonUtil.replaceIp(picurl);
			} else {
				this.picurl = picurl;
			}
		}

		public String getHeadicon_big() {
			return headicon_big;
		}

		/**
		 * The three avatar setters repeat the same per-call flag check as the three image setters
		 * above.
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

		/**
		 * favorite is an int rather than a boolean, and any int is accepted.
		 */
		public int getFavorite() {
			return favorite;
		}

		public void setFavorite(int favorite) {
			this.favorite = favorite;
		}

		/**
		 * The three transpond_ fields are independent, and nothing checks that they are set
		 * together.
		 */
		public String getTranspond_id() {
			return transpond_id;
		}

		public void setTranspond_id(String transpond_id) {
			this.transpond_id = transpond_id;
		}

		public String getTranspond_content() {
			return transpond_content;
		}

		public void setTranspond_content(String transpond_content) {
			this.transpond_content = transpond_content;
		}

		public String getTranspond_uname() {
			return transpond_uname;
		}

		public void setTranspond_uname(String transpond_uname) {
			this.transpond_uname = transpond_uname;
		}

	}
}
