/*
 * Holds a user list together with a return code, and each user carries numeric ids and counts, a
 * location, a name and three image strings. retCode starts at -1111 and userList stays null until
 * their setters run. The only setters that change their input are the three image setters in User.
 */
package com.priravan.campus.types;

import com.priravan.campus.utils.ParamsUtil;
import com.priravan.campus.utils.teacher.CommonUtil;

import java.util.ArrayList;

public class WeiboUser implements ITypes {
	/**
	 * A plain holder in which every field is stored as given, except the three image fields, which
	 * the ParamsUtil.iszhuji flag can route through CommonUtil.replaceIp.
	 */
	public static class User implements ITypes{
		private int uid;
		private int sex;
		private String location;
		private String uname;
		private int track;
		private int followers;
		private String big;
		private String middle;
		private String small;
		private int istrack;
		
		public int getUid() {
			return uid;
		}
		public void setUid(int uid) {
			this.uid = uid;
		}
		public int getSex() {
			return sex;
		}
		public void setSex(int sex) {
			this.sex = sex;
		}
		public String getLocation() {
			return location;
		}
		public void setLocation(String location) {
			this.location = location;
		}
		public String getUname() {
			return uname;
		}
		public void setUname(String uname) {
			this.uname = uname;
		}
		public int getTrack() {
			return track;
		}
		public void setTrack(int track) {
			this.track = track;
		}
		public int getFollowers() {
			return followers;
		}
		public void setFollowers(int followers) {
			this.followers = followers;
		}
		public String getBig() {
			return big;
		}
		/**
		 * When ParamsUtil.iszhuji is true, the value passes through CommonUtil.replaceIp before it
		 * is stored. The flag is read at set time, so values stored earlier are not rewritten if
		 * the flag changes later. setMiddle and setSmall follow the same rule.
		 */
		public void setBig(String big) {
			if(ParamsUtil.iszhuji){
				this.big = CommonUtil.replaceIp(big);
			}else{
				this.big = big;
			}	
		}
		public String getMiddle() {
			return middle;
		}
		public void setMiddle(String middle) {
			if(ParamsUtil.iszhuji){
				this.middle = CommonUtil.replaceIp(middle);
			}else{
				this.middle = middle;
			}		
		}
		public String getSmall() {
			return small;
		}
		public void setSmall(String small) {
			if(ParamsUtil.iszhuji){
				this.small = CommonUtil.replaceIp(small);
			}else{
				this.small = small;
			}
		}
		public int getIstrack() {
			return istrack;
		}
		public void setIstrack(int istrack) {
			this.istrack = istrack;
		}
	}
	
	private int retCode = -1111;
	private ArrayList<User> userList;
	
	public int getRetCode() {
		return retCode;
	}
	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}
	public ArrayList<User> getUserList() {
		return userList;
	}
	public void setUserList(ArrayList<User> userList) {
		this.userList = userList;
	}
	
	
}
