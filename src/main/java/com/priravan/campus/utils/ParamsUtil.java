/*
 * Holds request parameter names, module and action values, and the default server addresses. It
 * builds query URLs by chaining setters onto a StringBuilder that starts with urlHead. getOutUrl
 * and getHomeUrl read the stored addresses from the application's preferences and fall back to the
 * defaults declared here.
 */
package com.priravan.campus.utils;

import com.priravan.campus.SNSApplication;

public class ParamsUtil {

	public static final String MOD_USER = "user";
	public static final String MOD_STUDENT = "student";
	public static final String MOD_WEIBO = "weibo";
	public static final String MOD_PUB = "pub";
	public static final String ACT = "act";
	public static final String PV = "pv";
	public static final String TOKEN = "token";
	public static final String MOD = "mod";
	public static final String EXT = "ext";

	public static boolean iszhuji = true;
	public static final String OPERFIRE_HOST = "operfire_host";
	public static final String IS_ZHUJI = "iszhuji";
	// /////////////////////////域名端口//////////////////////////////
	//
	// 外网域名及端口
	public static String outUrl = "campus.example:18080";
	// 外网主页域名
	public static String homeUrl = "campus.example";
	// 域名(不含http://及端口)
	public static final String DOMAIN_URL = "domain_url";
	// 主页地址
	public static final String HOME_URL = "home_url";
	// 外网
	public static String urlBack = "http://" + outUrl;
	// 查询时用的域名地址
	public static String urlHead = urlBack + "/?";
	// 主接口
	public static String httpUrl = urlBack + "/index.php";

	/**
	 * The URL being built. It begins as urlHead, which already ends in "?".
	 */
	private StringBuilder sb;

	/**
	 * Copies urlHead as it stands when called. urlBack, urlHead and httpUrl were derived from
	 * outUrl once at class load, so assigning outUrl later does not change them.
	 */
	public ParamsUtil() {
		sb = new StringBuilder();
		sb.append(urlHead);
	}

	/**
	 * Appends "mod=..." with no leading "&", so this must be the first setter called. For example,
	 * setMod("user").setAct("login") gives urlHead + "mod=user&act=login".
	 */
	public ParamsUtil setMod(String modType) {
		sb.append(MOD + "=" + modType);
		return this;
	}

	public static final String ACT_CHAT = "chat";
	public static final String ACT_REPLY = "reply";
	public static final String ACT_LOGIN = "login";
	public static final String ACT_LIST = "list";
	public static final String ACT_ATTENDANCE = "attendance";
	public static final String ACT_COULIST = "coulist";
	public static final String ACT_SCORELIST = "scorelist";

	/**
	 * Values are appended exactly as given, and calling a setter again appends the parameter a
	 * second time.
	 */
	public ParamsUtil setAct(String actType) {
		sb.append("&" + ACT + "=" + actType);
		return this;
	}

	public ParamsUtil setPV(String pv) {
		sb.append("&" + PV + "=" + pv);
		return this;
	}

	public ParamsUtil setToken(String token) {
		sb.append("&" + TOKEN + "=" + token);
		return this;
	}

	public ParamsUtil setExt(String ext) {
		sb.append("&" + EXT + "=" + ext);
		return this;
	}

	public String getUrl() {
		return sb.toString();
	}

	/**
	 * The preference value wins when present; otherwise the default outUrl is used.
	 */
	public static String getOutUrl() {
		return SNSApplication.mPref.getString("domainUrl",
				ParamsUtil.outUrl);
	}

	public static String getHomeUrl() {
		return SNSApplication.mPref.getString("homeUrl",
				ParamsUtil.homeUrl);
	}

}
