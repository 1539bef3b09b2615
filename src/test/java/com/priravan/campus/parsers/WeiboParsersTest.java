/*
 * Runs the weibo parsers over UTF-8 XML answers and checks the fields they fill. Picture addresses
 * are rewritten to the host stored as homeUrl in SNSApplication's preferences, which the setup
 * method writes before each test. The same id tag can become an int in one type and a string in
 * another. A cut-off answer yields null.
 */
package com.priravan.campus.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.preference.PreferenceManager;

import com.priravan.campus.SNSApplication;
import com.priravan.campus.types.WeiBoComment;
import com.priravan.campus.types.WeiBoFriends;
import com.priravan.campus.types.WeiBoInfo;
import com.priravan.campus.types.WeiboUser;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Weibo list, favourites, one weibo with its comments, followed users, user search. */
public class WeiboParsersTest extends ParserCase {
	/**
	 * One pic block with big, middle and small head icons, shared by every answer that carries a
	 * user picture.
	 */
	private static final String PIC = "<pic><big>campus.example/u/11_b.jpg</big><middle>campus.example/u/11_m.jpg</middle>"
			+ "<small>campus.example/u/11_s.jpg</small></pic>";

	@Before
	public void homeHost() {
		// The parsers read homeUrl through the static SNSApplication.mPref, so it is set to the
		// default preferences of the Robolectric application before each test.
		SNSApplication.mPref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		SNSApplication.mPref.edit().putString("homeUrl", "home.example").commit();
	}

	@Test
	public void weiboListRelayWithPictureOnTheHomeHost() {
		// weibo_id and the counts become ints while uid and transpond_id stay strings;
		// campus.example/p/1.jpg is read back as home.example/p/1.jpg, keeping its path.
		WeiBoInfo w = new WeiBoInfoParser().parse(mobile("<ret>1</ret><weibolist><item><weibo_id>9</weibo_id>"
				+ "<uid>11</uid><content>转发一下</content><ctime>2024-03-01 10:00</ctime><comment>2</comment>"
				+ "<transpond>1</transpond><uname>张三</uname><favorite>1</favorite>" + PIC
				+ "<type_data><thumburl>campus.example/p/1_t.jpg</thumburl><thumbmiddleurl>campus.example/p/1_m.jpg</thumbmiddleurl>"
				+ "<picurl>campus.example/p/1.jpg</picurl></type_data><transpond_id>8</transpond_id>"
				+ "<transpond_content>原文</transpond_content><transpond_uname>王老师</transpond_uname></item></weibolist>"));
		assertEquals(1, w.getRetCode());
		WeiBoInfo.WeiBo b = w.getWeibolist().get(0);
		assertEquals(9, b.getWeiboid());
		assertEquals("11", b.getUid());
		assertEquals("转发一下", b.getContent());
		assertEquals(2, b.getComment());
		assertEquals(1, b.getTranspond());
		assertEquals(1, b.getFavorite());
		assertEquals("home.example/p/1.jpg", b.getPicurl());
		assertEquals("home.example/u/11_s.jpg", b.getHeadicon_small());
		assertEquals("8", b.getTranspond_id());
		assertEquals("王老师", b.getTranspond_uname());
		assertEquals("原文", b.getTranspond_content());
	}

	@Test
	public void favouriteTakesItsTimeFromSendtime() {
		// The favourites answer has no ctime tag; its sendtime fills ctime, so lists can show
		// favourites like other weibos.
		WeiBoInfo w = new WeiBoCollectParser().parse(mobile("<ret>1</ret><collectList><item><weibo_id>9</weibo_id>"
				+ "<uid>11</uid><content>收藏的微博</content><sendtime>2024-03-01 10:00</sendtime><uname>张三</uname>"
				+ PIC + "<comment>2</comment><transpond>0</transpond><transpond_id>0</transpond_id></item></collectList>"));
		WeiBoInfo.WeiBo b = w.getWeibolist().get(0);
		assertEquals("2024-03-01 10:00", b.getCtime());
		assertEquals("收藏的微博", b.getContent());
		assertEquals("home.example/u/11_b.jpg", b.getHeadicon_big());
	}

	@Test
	public void weiboWithCommentsAndReplies() {
		// Here uid becomes an int; the comment count comes from comemnt_count, the repost author
		// and text from the original block, and each reply's nested reply items become that
		// comment's reply list.
		WeiBoComment c = new WeiBoCommentParser().parse(mobile("<ret>1</ret><checkWeibo><content>转发一下</content>"
				+ "<sendtime>2024-03-01 10:00</sendtime><uname>张三</uname><uid>11</uid><transpond_count>1</transpond_count>"
				+ "<comemnt_count>1</comemnt_count><transpond_id>8</transpond_id>"
				+ "<original><uname>王老师</uname><original_content>原文</original_content></original>"
				+ "<type_data><thumbmiddleurl>campus.example/p/1_m.jpg</thumbmiddleurl><picurl>campus.example/p/1.jpg</picurl></type_data>"
				+ PIC + "<reply><item><comment_id>31</comment_id><uid>12</uid><reply_uid>11</reply_uid><content>好</content>"
				+ "<replytime>2024-03-01 11:00</replytime><uname>李四</uname><reply><item><uid>11</uid><content>谢谢</content>"
				+ "<replytime>2024-03-01 12:00</replytime><uname>张三</uname></item></reply></item></reply></checkWeibo>"));
		assertEquals(1, c.getRetCode());
		assertEquals(11, c.getUid());
		assertEquals(1, c.getComment());
		assertEquals(1, c.getTranspond());
		assertEquals("王老师", c.getTranspond_uname());
		assertEquals("原文", c.getTranspond_content());
		assertEquals("home.example/p/1_m.jpg", c.getThumbmiddleurl());
		WeiBoComment.Comment m = c.getCommentlist().get(0);
		assertEquals(31, m.getCommentid());
		assertEquals(12, m.getUid());
		assertEquals("李四", m.getUname());
		assertEquals("2024-03-01 11:00", m.getReplytime());
		assertEquals("谢谢", m.getReplylist().get(0).getContent());
		assertEquals("张三", m.getReplylist().get(0).getUname());
	}

	@Test
	public void aCutOffReplyGivesNoResult() {
		// The stream ends inside a reply, so parse gives null instead of a partly filled result.
		assertNull(new WeiBoCommentParser().parse(new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<mobile><ret>1</ret><checkWeibo><content>转发一下</content><reply><item><comment_id>31</comment_id>"
				+ "<content>好").getBytes(StandardCharsets.UTF_8))));
	}

	@Test
	public void followedUsers() {
		// A followed user's fid is read back as its uid string.
		WeiBoFriends f = new WeiBoFriendsParser().parse(mobile("<ret>1</ret><friends><item><fid>21</fid>"
				+ "<uname>王老师</uname>" + PIC + "</item></friends>"));
		assertEquals(1, f.getRetCode());
		assertEquals("21", f.getFriendslist().get(0).getUid());
		assertEquals("王老师", f.getFriendslist().get(0).getUname());
	}

	@Test
	public void userSearch() {
		// uid, sex, track, followers and istrack become ints, and the big head icon is moved to
		// the home host like other pictures.
		WeiboUser u = new WeiBoUserParser().parse(mobile("<ret>1</ret><userlist><item><uid>12</uid><uname>李四</uname>"
				+ "<sex>1</sex><location>北京</location><track>3</track><followers>5</followers><istrack>0</istrack>"
				+ PIC + "</item></userlist>"));
		assertEquals(1, u.getRetCode());
		WeiboUser.User x = u.getUserList().get(0);
		assertEquals(12, x.getUid());
		assertEquals("李四", x.getUname());
		assertEquals(1, x.getSex());
		assertEquals("北京", x.getLocation());
		assertEquals(3, x.getTrack());
		assertEquals(5, x.getFollowers());
		assertEquals(0, x.getIstrack());
		assertEquals("home.example/u/11_b.jpg", x.getBig());
	}

	@Test
	public void noRecordsLeaveTheUserListUnset() {
		// An answer with only a code keeps that code, here 589, and leaves the user list null
		// rather than empty.
		WeiboUser u = new WeiBoUserParser().parse(mobile("<ret>589</ret>"));
		assertEquals(589, u.getRetCode());
		assertNull(u.getUserList());
	}
}
