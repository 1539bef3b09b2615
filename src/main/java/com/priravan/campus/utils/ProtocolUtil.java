/*
 * Builds full GET URLs for each server action by appending mod, act, pv and token parameters to
 * the query head. Most methods read the session token and the current child's id from
 * SNSApplication at call time, joining several pv values with "|".
 */
package com.priravan.campus.utils;

import android.app.Application;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.priravan.campus.SNSApplication;

public class ProtocolUtil {

	/**
	 * Copied from ParamsUtil.urlHead when this class loads, so later changes to urlHead are not
	 * seen.
	 */
	private static String headUrl = ParamsUtil.urlHead;
	private static Application application;

	public static void setApplication(Application application) {
		ProtocolUtil.application = application;
	}

	/**
	 * Name and password are encoded separately, so a "|" inside either one is escaped and cannot
	 * be mistaken for the separator.
	 */
	public static String getLoginUrl(String userName, String password) {
		return headUrl + "mod=user&act=login&pv=" + encode(userName)
				+ "|" + encode(password);
	}

	/**
	 * String.valueOf turns a null value into the text "null" before encoding. UTF-8 is always
	 * supported by Java, so the catch only rewraps a checked exception.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getChildArrayUrl() {
		// Sends only the token, with no pv.
		return headUrl + "mod=student&act=lists&token="
				+ SNSApplication.getToken();
	}

	/**
	 * pv joins the child id, year and semester as id|year|semester. Year and semester are inserted
	 * unencoded.
	 */
	public static String getAttendanceUrl(String year, String semester) {
		return headUrl + "mod=student&act=attendance&pv="
				+ SNSApplication.getCurrentChild().getId() + "|" + year + "|"
				+ semester + "&token=" + SNSApplication.getToken();
	}

	public static String getTeacherListUrl() {
		return headUrl + "mod=weibo&act=lists&pv="
				+ SNSApplication.getCurrentChild().getId() + "&token="
				+ SNSApplication.getToken();
	}

	public static String getNotificationList() {
		return headUrl + "mod=pub&act=lists&pv="
				+ SNSApplication.getCurrentChild().getId() + "&token="
				+ SNSApplication.getToken();
	}

	/**
	 * pv carries the given position number rather than the child id.
	 */
	public static String getConcreteNotif(int position) {
		return headUrl + "mod=pub&act=con&pv=" + position + "&token="
				+ SNSApplication.getToken();
	}

	public static String getScoreUrl(String year, String semester) {
		return headUrl + "mod=student&act=scorelist&pv="
				+ SNSApplication.getCurrentChild().getId() + "|" + year + "|"
				+ semester + "&token=" + SNSApplication.getToken();
	}

	public static String getChatListUrl(int teacherId) {
		return headUrl + "mod=weibo&act=chat&pv="
				+ SNSApplication.getCurrentChild().getId() + "|" + teacherId
				+ "&token=" + SNSApplication.getToken();
	}

	/**
	 * Only the reply text is URL-encoded, and it goes in ext. pv holds the child id and teacher
	 * id, so child 7 and teacher 3 give pv=7|3.
	 */
	public static String getReplyUrl(int teacherId, String replyContent) {
		return headUrl + "mod=weibo&act=reply&pv="
				+ SNSApplication.getCurrentChild().getId() + "|" + teacherId
				+ "&ext=" + encode(replyContent) + "&token="
				+ SNSApplication.getToken();
	}

	public static String getTimeTableUrl(String year, String semester) {
		return headUrl + "mod=student&act=coulist&pv="
				+ SNSApplication.getCurrentChild().getId() + "|" + year + "|"
				+ semester + "&token=" + SNSApplication.getToken();
	}
}
