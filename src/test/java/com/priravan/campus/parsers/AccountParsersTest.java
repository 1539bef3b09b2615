/*
 * Feeds login, version and child-list answers, each wrapped by mobile() into a UTF-8 XML stream,
 * through their parsers and checks which tags land in which getters. Missing tags leave defaults:
 * 0 for the code, null for strings and lists.
 */
package com.priravan.campus.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.priravan.campus.types.ChildList;
import com.priravan.campus.types.LoginResponse;
import com.priravan.campus.types.Version;

import org.junit.Test;

/** Login, version check and the parent's child list. */
public class AccountParsersTest extends ParserCase {
	@Test
	public void loginAnswerCarriesTheSession() {
		// The code is read as an int while identity, uid and the login flag stay strings; uid is
		// read back through getParentsUid.
		LoginResponse r = new LoginResponseParser().parse(mobile("<ret>1</ret><token>t0k</token><des>ok</des>"
				+ "<identity_id>3</identity_id><uid>21</uid><mobilelogin>1</mobilelogin><uname>wanglaoshi</uname>"));
		assertEquals(1, r.getReturnCode());
		assertEquals("t0k", r.getToken());
		assertEquals("3", r.getIdentity_id());
		assertEquals("21", r.getParentsUid());
		assertEquals("1", r.getMobilelogin());
		assertEquals("wanglaoshi", r.getUsername());
	}

	@Test
	public void refusedLoginHasCodeButNoSession() {
		// A refused login still yields its code, here 121, while the session fields it lacks stay
		// null.
		LoginResponse r = new LoginResponseParser().parse(mobile("<ret>121</ret><des>套餐已过期</des>"));
		assertEquals(121, r.getReturnCode());
		assertNull(r.getToken());
		assertNull(r.getUsername());
	}

	@Test(expected = NumberFormatException.class)
	public void nonNumericCodeEscapesTheParser() {
		// A non-numeric code is not caught: the NumberFormatException leaves parse.
		new LoginResponseParser().parse(mobile("<ret>ok</ret>"));
	}

	@Test
	public void versionAnswer() {
		Version v = new VersionParser().parse(mobile("<ret>1</ret><version>1.2.0</version>"
				+ "<url>campus.example/app/campus.apk</url><des>新版本</des>"));
		assertEquals(1, v.getRet());
		assertEquals("1.2.0", v.getVersion());
		assertEquals("campus.example/app/campus.apk", v.getUrl());
	}

	@Test
	public void childListWithParentInfo() {
		// Children keep their order, uid becomes an int id, and the user block fills the parent's
		// real name, phone and work.
		ChildList l = new ChildListParser().parse(mobile("<ret>1</ret><num>2</num><childs>"
				+ "<child><uid>101</uid><name>张小明</name><schoolname>实验小学</schoolname></child>"
				+ "<child><uid>102</uid><name>张小红</name><schoolname>实验小学</schoolname></child></childs>"
				+ "<user><phone>13800000011</phone><work>工厂</work><realname>张三</realname></user>"));
		assertEquals(1, l.getReturnCode());
		assertEquals(2, l.getChildArray().size());
		assertEquals(102, l.getChildArray().get(1).getId());
		assertEquals("张小红", l.getChildArray().get(1).getName());
		assertEquals("实验小学", l.getChildArray().get(0).getSchoolName());
		assertEquals("张三", l.getRealName());
		assertEquals("13800000011", l.getParentsPhone());
		assertEquals("工厂", l.getParentsWork());
	}

	@Test
	public void childListWithoutCodeReadsAsNoChildren() {
		// Without a ret tag the code stays 0, and without a childs block the list stays null
		// rather than empty.
		ChildList l = new ChildListParser().parse(mobile("<num>0</num>"));
		assertEquals(0, l.getReturnCode());
		assertNull(l.getChildArray());
	}
}
