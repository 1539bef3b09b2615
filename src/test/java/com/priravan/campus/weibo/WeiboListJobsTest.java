/*
 * Checks how the weibo list renders and pages, how the write dialog composes and sends a post, and
 * the text decoration helper. Setup goes through WeiboCase.as, which writes as other accounts
 * straight to the stub server before the app logs in, so the list loaded afterwards already holds
 * those posts. Assertions read the rendered spans and loaded bitmaps in the rows, then the stub
 * server's records of what the app sent.
 */
package com.priravan.campus.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.priravan.campus.R;
import com.priravan.campus.WeiboActivity;
import com.priravan.campus.teacher.SNSForTeacherActivity;
import com.priravan.campus.utils.RegexUtil;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import campusstub.CampusServer;

public class WeiboListJobsTest extends WeiboCase {

	@Test
	public void listShowsPostsWithFacesNamesTopicsRepostsAndPicturesAndMoreLoadsTheNextPage() throws Exception {
		// Nine posts, one decorated post and one relay make 11 new ones. The first page shows 10
		// rows plus the footer, hence getCount() - 1.
		for (int i = 1; i <= 9; i++) {
			as("zhangsan", "sendweibo", "11||第" + i + "条");
		}
		as("zhangsan", "sendweibo", "11||[微笑]请@wanglaoshi 看#家长会# 和 #运动会#");
		// A relay of a seeded post whose author shows as 赵老师, with its own text 转给王老师.
		as("zhangsan", "weiborelay", "11|22|0|4|0|转给王老师");
		WeiboActivity weibo = openWeibo();
		ListView list = waitForRows(weibo, 10);
		assertEquals(10, list.getAdapter().getCount() - 1);

		View relay = row(list, "转给王老师");
		assertEquals("张三", text(relay, R.id.uname));
		assertEquals(View.VISIBLE, relay.findViewById(R.id.origer_layout).getVisibility());
		assertEquals("赵老师: 三年级一班本周开展读书活动，欢迎家长一起参与。", text(relay, R.id.weibo_origer_content));
		waitForPicture(relay, R.id.headicon, 64);
		waitForPicture(relay, R.id.weibo_origer_pic, 200);
		assertEquals(View.GONE, relay.findViewById(R.id.weibo_pic).getVisibility());

		Spanned post = (Spanned) ((TextView) row(list, "请@wanglaoshi").findViewById(R.id.weibo_content)).getText();
		// Offsets in "[微笑]请@wanglaoshi 看#…": the face occupies 0 to 4, 请 sits at 4, "@wanglaoshi"
		// is 11 chars from 5 to 16, and the topics start after 看 at 17.
		assertEquals(1, post.getSpans(0, 4, ImageSpan.class).length);
		assertEquals(1, post.getSpans(5, 16, ForegroundColorSpan.class).length);
		ClickableSpan[] topic = post.getSpans(17, post.length(), ClickableSpan.class);
		assertEquals(2, topic.length);
		assertEquals("#家长会#", post.subSequence(post.getSpanStart(topic[0]), post.getSpanEnd(topic[0])).toString());
		assertEquals("#运动会#", post.subSequence(post.getSpanStart(topic[1]), post.getSpanEnd(topic[1])).toString());

		// The footer is the adapter's last position, and clicking it loads the next page. Only 3
		// rows remain, so after 10 + 3 = 13 rows the footer is hidden.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.performClick();
		waitForRows(weibo, 13);
		assertEquals(View.INVISIBLE, footer.getVisibility());
		View meeting = row(list, "本周五下午三点召开家长会");
		assertEquals("王老师", text(meeting, R.id.uname));
		assertEquals("2024-03-01 08:30", text(meeting, R.id.weibo_time));
		waitForPicture(meeting, R.id.weibo_pic, 300);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void publishSendsTextWithAFaceAndAGalleryPicture() {
		WeiboActivity weibo = openWeibo();
		weibo.findViewById(R.id.head_layout).performClick();
		Dialog write = ShadowDialog.getLatestDialog();
		assertEquals("写微博", text(view(write), R.id.title));

		write.findViewById(R.id.add_express).performClick();
		Dialog faces = ShadowDialog.getLatestDialog();
		// Face 1 inserts its code [大笑] and closes the face dialog.
		tapItem((GridView) faces.findViewById(R.id.expression_grew_1), 1);
		assertFalse(faces.isShowing());
		EditText content = (EditText) write.findViewById(R.id.content);
		assertEquals("[大笑]", content.getText().toString());

		write.findViewById(R.id.add_pic).performClick();
		IntentForResult pick = shadowOf(weibo).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		// The gallery's answer is simulated by returning a file Uri for the request that add_pic
		// started.
		shadowOf(weibo).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File("stubs/campus/files/pic_reading.png"))));
		assertEquals(View.VISIBLE, write.findViewById(R.id.pic_layout).getVisibility());

		content.append("运动会照片");
		// The stand-in answers under its own lock: held here, the upload waits and the send tap returns at once.
		synchronized (server) {
			write.findViewById(R.id.btn_yes).performClick();
			// The dialog is already closed while the upload is still held back by the lock above.
			assertFalse(write.isShowing());
		}
		waitForToast("发表成功");
		CampusServer.Post sent = server.posts().get(0);
		// 21 is wanglaoshi's uid.
		assertEquals(21, sent.uid);
		assertEquals("[大笑]运动会照片", sent.content);
		assertTrue(sent.pic, sent.pic.matches("upload/pic\\d+\\.jpg"));
		ListView list = waitForRows(weibo, 3);
		View row = row(list, "运动会照片");
		// The face code at the start of the sent text is drawn as one ImageSpan.
		assertEquals(1, ((Spanned) ((TextView) row.findViewById(R.id.weibo_content)).getText())
				.getSpans(0, 4, ImageSpan.class).length);
		waitForPicture(row, R.id.weibo_pic, 200);
	}

	@Test
	public void writeDialogCountsDownFrom140AndRefusesEmptyText() {
		WeiboActivity weibo = openWeibo();
		weibo.findViewById(R.id.head_layout).performClick();
		Dialog write = ShadowDialog.getLatestDialog();
		TextView count = (TextView) write.findViewById(R.id.text_count);
		// The counter starts at 140 for an empty text.
		assertEquals("您还可以输入140字", count.getText().toString());
		write.findViewById(R.id.btn_yes).performClick();
		waitForToast("内容不能为空");
		assertTrue(write.isShowing());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Clears earlier starts, so the null below proves take_phone started nothing once storage
		// is reported removed.
		shadowOf(weibo).clearNextStartedActivities();
		write.findViewById(R.id.take_phone).performClick();
		waitForToast("未检测到SD卡");
		assertNull(shadowOf(weibo).getNextStartedActivity());

		EditText content = (EditText) write.findViewById(R.id.content);
		content.append("你好");
		// 140 − 2 = 138.
		assertEquals("您还可以输入138字", count.getText().toString());
		content.append(new String(new char[150]).replace('\0', '字'));
		// 2 + 150 = 152 chars were appended, but only 140 are kept.
		assertEquals(140, content.length());
		write.findViewById(R.id.add_pic).performClick();
		shadowOf(weibo).receiveResult(shadowOf(weibo).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File("stubs/campus/files/pic_reading.png"))));
		// Deleting the chosen picture makes the post go out with an empty pic.
		write.findViewById(R.id.del_pic_btn).performClick();
		write.findViewById(R.id.btn_yes).performClick();
		waitForToast("发表成功");
		assertEquals(140, server.posts().get(0).content.length());
		assertEquals("", server.posts().get(0).pic);
	}

	@Test
	public void anEmptyListSaysNoData() throws Exception {
		// Two requests as wanglaoshi himself change the server's data, after which the list is
		// expected to have no rows.
		as("wanglaoshi", "weibosettrack", "21|11|1");
		as("wanglaoshi", "weibodel", "21|1");
		// Opened directly rather than through openWeibo, which waits for at least one row.
		WeiboActivity weibo = open(login("wanglaoshi", SNSForTeacherActivity.class), 7, WeiboActivity.class);
		waitForToast("没有数据");
		assertEquals(0, ((ListView) weibo.findViewById(R.id.weibo_listview)).getChildCount());
	}

	@Test
	public void decorationLeavesUnknownFacesAsTextAndLinksAddresses() {
		Spanned text = RegexUtil.getSpannableString("[微笑][没有]见www.example.com", RuntimeEnvironment.getApplication());
		assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
		assertEquals("http://www.example.com", text.getSpans(0, text.length(), URLSpan.class)[0].getURL());
	}
}
