package com.priravan.campus.weibo;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.priravan.campus.R;
import com.priravan.campus.WeiboActivity;
import com.priravan.campus.WeiboCollectActivity;
import com.priravan.campus.WeiboCommentActivity;
import com.priravan.campus.WeiboDetailsActivity;
import com.priravan.campus.WeiboFriendActivity;
import com.priravan.campus.WeiboSearchUserActivity;
import com.priravan.campus.types.WeiBoInfo.WeiBo;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class WeiboUserJobsTest extends WeiboCase {
	static final String POST1 = WeiboActionJobsTest.POST1, POST4 = "三年级一班本周开展读书活动";

	@Test
	public void favouritesListCollectedPostsAndTakeCommentRelayUncollectAndDelete() throws Exception {
		as("wanglaoshi", "collectWeibo", "21|1");
		WeiboActivity weibo = openWeibo();
		drawer(weibo, 2);
		WeiboCollectActivity collect = next(weibo, WeiboCollectActivity.class);
		ListView list = waitForRows(collect, 2);
		assertEquals("赵老师", text(row(list, POST4), R.id.uname));

		menu(row(list, POST4).findViewById(R.id.deal_weibo), "评论", "评论(1)", "转发(0)", "取消收藏");
		write("评论", "一年级也参加");
		waitForToast("评论成功");
		assertEquals(2, server.comments(4).size());
		as("zhangsan", "weibocomment", "11|22|0|4|我们班也去");
		menu(row(list, POST4).findViewById(R.id.deal_weibo), "转发", "评论(2)", "转发(0)", "取消收藏");
		write("转发", "推荐这个活动");
		waitForToast("转发成功");
		assertEquals(4, server.posts().get(0).repost);
		// the relay reloads the favourites, which brings zhangsan's comment
		waitFor("the favourites reloaded", () -> {
			for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
				WeiBo w = (WeiBo) list.getAdapter().getItem(i);
				if (w.getContent().startsWith(POST4) && w.getComment() == 3) {
					return true;
				}
			}
			return false;
		});
		menu(row(list, POST4).findViewById(R.id.deal_weibo), "取消收藏", "评论(3)", "转发(1)", "取消收藏");
		waitForToast("取消收藏成功");
		assertEquals(Arrays.asList(1), server.collects("wanglaoshi"));
		assertEquals(1, list.getAdapter().getCount() - 1);
		assertEquals(null, find(list, POST4));

		menu(row(list, POST1).findViewById(R.id.deal_weibo), "删除", "评论(3)", "转发(1)", "取消收藏", "删除");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		waitForToast("删除成功");
		assertEquals(Collections.emptyList(), server.collects("wanglaoshi"));
		assertEquals(null, find(list, POST1));
	}

	@Test
	public void followingListsFollowedUsersAndUnfollows() {
		WeiboActivity weibo = openWeibo();
		drawer(weibo, 1);
		WeiboFriendActivity friends = next(weibo, WeiboFriendActivity.class);
		ListView list = waitForRows(friends, 1);
		View zhang = row(list, "张三");
		waitForPicture(zhang, R.id.headicon, 64);
		assertEquals("取消关注", text(zhang, R.id.btn_cancel));
		zhang.findViewById(R.id.btn_cancel).performClick();
		waitForToast("取消关注成功");
		assertEquals(View.INVISIBLE, friends.findViewById(R.id.progress_bar).getVisibility());
		assertEquals(0, list.getAdapter().getCount() - 1);
		assertEquals(Collections.emptyList(), server.follows("wanglaoshi"));
	}

	@Test
	public void searchUsersShowsTheirDetailsAndTogglesFollowing() {
		WeiboActivity weibo = openWeibo();
		drawer(weibo, 3);
		Dialog search = ShadowDialog.getLatestDialog();
		((EditText) search.findViewById(R.id.uname)).setText("老师");
		search.findViewById(R.id.btn_yes).performClick();
		WeiboSearchUserActivity users = next(weibo, WeiboSearchUserActivity.class);
		ListView list = waitForRows(users, 2);
		View me = row(list, "王老师");
		assertEquals(View.INVISIBLE, me.findViewById(R.id.focusebtn).getVisibility());
		assertEquals("3", text(me, R.id.followers));
		View zhao = row(list, "赵老师");
		assertEquals("男", text(zhao, R.id.sex));
		assertEquals("北京 西城", text(zhao, R.id.location));
		assertEquals("1", text(zhao, R.id.track));
		assertEquals("0", text(zhao, R.id.followers));
		assertEquals("(未关注)", text(zhao, R.id.istrack));

		zhao.findViewById(R.id.focusebtn).performClick();
		waitForToast("关注成功");
		assertEquals(Arrays.asList("zhangsan", "zhaolaoshi"), server.follows("wanglaoshi"));
		zhao = row(list, "赵老师");
		assertEquals("(已关注)", text(zhao, R.id.istrack));
		assertEquals("取消关注", text(zhao, R.id.focusebtn));
		zhao.findViewById(R.id.focusebtn).performClick();
		waitForToast("取消关注成功");
		assertEquals(Arrays.asList("zhangsan"), server.follows("wanglaoshi"));
		assertEquals("(未关注)", text(row(list, "赵老师"), R.id.istrack));

		// A search that finds fewer users answers while a follow of the last row is still running.
		zhao = row(list, "赵老师");
		drawer(users, 3);
		search = ShadowDialog.getLatestDialog();
		((EditText) search.findViewById(R.id.uname)).setText("赵");
		search.findViewById(R.id.btn_yes).performClick();
		zhao.findViewById(R.id.focusebtn).performClick();
		waitFor("a second follow", () -> Collections.frequency(toastTexts(), "关注成功") == 2);
		assertEquals(Arrays.asList("zhangsan", "zhaolaoshi"), server.follows("wanglaoshi"));
		assertEquals(1, waitForRows(users, 1).getAdapter().getCount() - 1);
	}

	@Test
	public void unreadCommentsTakeAReplyAndOpenTheirPost() {
		WeiboActivity weibo = openWeibo();
		drawer(weibo, 4);
		WeiboCommentActivity unread = next(weibo, WeiboCommentActivity.class);
		ListView list = waitForRows(unread, 1);
		assertEquals(1, list.getAdapter().getCount() - 1);
		View li = row(list, "收到，一定准时参加。");
		assertEquals("李四", text(li, R.id.uname));
		assertEquals(POST1 + "，请各位家长准时参加。", text(li, R.id.weibo_content));
		assertEquals("2024-03-02 09:00", text(li, R.id.reply_time));

		li.findViewById(R.id.replybtn).performClick();
		write("回复", "谢谢配合");
		waitForToast("回复成功");
		assertEquals("@李四 :谢谢配合", server.comments(1).get(3).content);
		assertEquals(4, server.comments(1).get(3).replyTo);

		li.performClick();
		WeiboDetailsActivity details = next(unread, WeiboDetailsActivity.class);
		assertEquals(1, details.getIntent().getIntExtra("weiboid", -1));
		row(waitForRows(details, 2), "王老师: @李四 :谢谢配合");
	}

	@Test
	public void unreadCommentsShowOnceAndAnEmptyListSaysNoData() {
		WeiboActivity weibo = openWeibo();
		drawer(weibo, 4);
		WeiboCommentActivity unread = next(weibo, WeiboCommentActivity.class);
		waitForRows(unread, 1);
		drawer(unread, 4);
		waitForToast("没有数据");
	}
}
