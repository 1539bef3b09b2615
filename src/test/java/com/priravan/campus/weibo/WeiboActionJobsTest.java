/*
 * Exercises the actions on a weibo post as wanglaoshi: comment, relay, collect, delete, the
 * details screen and the picture viewer. Each action goes through menu, which taps the row's
 * deal_weibo anchor, asserts the pop menu's labels and taps the chosen one; where the action takes
 * text, write fills and sends the dialog. Results are checked both in the list and in the stub
 * CampusServer's recorded posts, comments and collects. The counts in the menu labels follow the
 * server's state, so a comment turns 评论(1) into 评论(2).
 */
package com.priravan.campus.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.priravan.campus.ImageActivity;
import com.priravan.campus.LoadingDialog;
import com.priravan.campus.LoginActivity;
import com.priravan.campus.R;
import com.priravan.campus.SNSApplication;
import com.priravan.campus.WeiboActivity;
import com.priravan.campus.WeiboDetailsActivity;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import campusstub.CampusServer;

public class WeiboActionJobsTest extends WeiboCase {
	/**
	 * Rows are found by contains, so these are the openings of the two seeded posts. POST2's full
	 * text goes on after these words, as the relay row shows.
	 */
	static final String POST1 = "本周五下午三点召开家长会", POST2 = "孩子最近读书很认真";

	/**
	 * An empty list makes get(-1) throw, so callers use this only after something was recorded.
	 */
	private static <T> T last(List<T> list) {
		return list.get(list.size() - 1);
	}

	@Test
	public void commentAndRelayWithCommentFromThePopMenu() {
		WeiboActivity weibo = openWeibo();
		ListView list = waitForRows(weibo, 2);
		menu(row(list, POST2).findViewById(R.id.deal_weibo), "评论", "评论(1)", "转发(0)", "收藏");
		write("评论", "谢谢家长");
		waitForToast("评论成功");
		assertEquals("谢谢家长", last(server.comments(2)).content);

		// The label now reads 评论(2), counting the comment just sent.
		menu(row(list, POST2).findViewById(R.id.deal_weibo), "转发", "评论(2)", "转发(0)", "收藏");
		Dialog relay = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, relay.findViewById(R.id.iscomment_layout).getVisibility());
		((CheckBox) relay.findViewById(R.id.iscomment_check_box)).setChecked(true);
		write("转发", "说得好");
		waitForToast("转发成功");
		// get(0) is taken as the newest post, the relay; its repost field holds POST2's id, 2.
		CampusServer.Post sent = server.posts().get(0);
		assertEquals(2, sent.repost);
		assertEquals("说得好", sent.content);
		assertEquals("说得好", last(server.comments(2)).content);
		waitForRows(weibo, 3);
		assertEquals("张三: " + POST2 + "，谢谢王老师的耐心指导！",
				text(row(list, "说得好"), R.id.weibo_origer_content));
		// After the relay, no LoadingDialog is left showing.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse(shown instanceof LoadingDialog && shown.isShowing());
		}
	}

	@Test
	public void collectWithALoginTheServerNoLongerKnowsLeadsToLogin() throws Exception {
		WeiboActivity weibo = openWeibo();
		ListView list = waitForRows(weibo, 2);
		// A new process has opened no write dialog yet.
		Field write = WeiboActivity.class.getDeclaredField("dialog");
		write.setAccessible(true);
		write.set(null, null);
		// With the token replaced, the server answers the collect as an unknown login. The test
		// expects a toast and then LoginActivity as the next screen.
		SNSApplication.mPref.edit().putString("token", "stale").commit();
		menu(row(list, POST2).findViewById(R.id.deal_weibo), "收藏", "评论(1)", "转发(0)", "收藏");
		waitForToast("您需要重新登录");
		next(weibo, LoginActivity.class);
	}

	@Test
	public void collectThenUncollect() {
		ListView list = waitForRows(openWeibo(), 2);
		menu(row(list, POST2).findViewById(R.id.deal_weibo), "收藏", "评论(1)", "转发(0)", "收藏");
		waitForToast("收藏成功");
		// Post 4 was already collected, and 2 is appended after it.
		assertEquals(Arrays.asList(2, 4), server.collects("wanglaoshi"));
		// Once collected, the menu offers 取消收藏 in place of 收藏.
		menu(row(list, POST2).findViewById(R.id.deal_weibo), "取消收藏", "评论(1)", "转发(0)", "取消收藏");
		waitForToast("取消收藏成功");
		assertEquals(Arrays.asList(4), server.collects("wanglaoshi"));
	}

	@Test
	public void deleteOwnPostAfterTheConfirmDialog() {
		WeiboActivity weibo = openWeibo();
		ListView list = waitForRows(weibo, 2);
		// Only the teacher's own post adds a 删除 item to the menu.
		menu(row(list, POST1).findViewById(R.id.deal_weibo), "删除", "评论(3)", "转发(1)", "收藏", "删除");
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("删除微博", text(view(confirm), R.id.title));
		assertEquals("确定要删除吗？", text(view(confirm), R.id.content));
		confirm.findViewById(R.id.btn_yes).performClick();
		waitForToast("删除成功");
		// Minus one for the footer row: one post is left.
		assertEquals(1, list.getAdapter().getCount() - 1);
		row(list, POST2);
		assertNull(find(list, POST1));
		// The server no longer holds any post with id 1, which is POST1's id.
		for (CampusServer.Post p : server.posts()) {
			assertTrue(p.id != 1);
		}
	}

	@Test
	public void detailsShowPostAndCommentsAndTakeCommentReplyAndRelay() {
		WeiboActivity weibo = openWeibo();
		row(waitForRows(weibo, 2), POST1).performClick();
		WeiboDetailsActivity details = next(weibo, WeiboDetailsActivity.class);
		ListView comments = waitForRows(details, 2);
		// Adapter position 0 is the post itself; the comments follow it.
		View head = comments.getAdapter().getView(0, null, comments);
		assertEquals("王老师", text(head, R.id.uname));
		assertTrue(text(head, R.id.weibo_content).startsWith(POST1));
		assertEquals("评论(3)", text(head, R.id.comment));
		assertEquals("转发(1)", text(head, R.id.transport));
		View zhang = row(comments, "好的，我一定准时到。");
		assertEquals("张三", text(zhang, R.id.comment_uname));
		assertEquals(View.VISIBLE, zhang.findViewById(R.id.reply_layout).getVisibility());
		assertEquals("王老师: @张三 :谢谢支持！\n", text(zhang, R.id.weibo_reply_content));

		head.findViewById(R.id.comment).performClick();
		write("评论", "请大家准时");
		waitForToast("评论成功");
		assertEquals("请大家准时", last(server.comments(1)).content);
		row(comments, "请大家准时");
		assertEquals("评论(4)", text(head, R.id.comment));

		row(comments, "收到，一定准时参加。").findViewById(R.id.comment_reply).performClick();
		EditText reply = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.content);
		// The reply dialog is prefilled with the addressee, and write appends the typed text after
		// it.
		assertEquals("@李四 :", reply.getText().toString());
		write("回复", "谢谢");
		waitForToast("回复成功");
		// The reply is stored as a comment on post 1 whose replyTo is 4.
		assertEquals(4, last(server.comments(1)).replyTo);
		assertEquals("李四", text(row(comments, "王老师: @李四 :谢谢\n"), R.id.comment_uname));

		int count = server.comments(1).size();
		head.findViewById(R.id.transport).performClick();
		write("转发", "转给各位家长");
		waitForToast("转发成功");
		assertEquals(1, server.posts().get(0).repost);
		// Relaying from the details screen without the comment box leaves post 1's comment count
		// unchanged.
		assertEquals(count, server.comments(1).size());

		waitForPicture(head, R.id.weibo_pic, 300);
		head.findViewById(R.id.weibo_pic).performClick();
		assertTrue(next(details, ImageActivity.class).getIntent().getStringExtra("imageUrl").endsWith("/files/pic_meeting.png"));
	}

	@Test
	public void imageViewerShowsThePostsFullPicture() {
		WeiboActivity weibo = openWeibo();
		View post = row(waitForRows(weibo, 2), POST1);
		waitForPicture(post, R.id.weibo_pic, 300);
		post.findViewById(R.id.weibo_pic).performClick();
		ImageActivity image = next(weibo, ImageActivity.class);
		waitForPicture(image.getWindow().getDecorView(), R.id.image_image, 300);
		// The viewer stays open once the full picture, 300 wide, has loaded.
		assertFalse(image.isFinishing());
	}
}
