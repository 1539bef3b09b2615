package com.priravan.campus.xmpp;

import static java.util.Collections.frequency;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.priravan.campus.R;
import com.priravan.campus.teacher.SNSForTeacherActivity;

import org.junit.Test;

public class FriendsListJobsTest extends ChatTestCase {
	@Test
	public void teacherSeesParentsByClassOnlineSearchesAndPullsToReload() throws Exception {
		peer("zhangsan");
		final FriendsListActivity list = openFriends(login("wanglaoshi", SNSForTeacherActivity.class));
		assertEquals("一年级一班 (1/2)", group(list, 0));
		assertEquals("张三 张小明 在线", friend(list, 0, 0));
		assertEquals("李四 李小华 离线", friend(list, 0, 1));
		assertEquals("二年级二班 (1/1)", group(list, 1));

		ListView found = search(list, "李");
		assertEquals(1, found.getAdapter().getCount());
		assertEquals("李四 李小华 离线", row(found.getAdapter().getView(0, null, found)));
		list.findViewById(R.id.ib_set_year_semester).performClick();

		peer("lisi");
		ExpandableListView tree = (ExpandableListView) list.findViewById(R.id.chat_expandablelistview);
		tree.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0));
		tree.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 600));
		tree.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 600));
		waitFor("the reloaded list", () -> group(list, 0).equals("一年级一班 (2/2)"));
		assertEquals("李四 李小华 在线", friend(list, 0, 1));
	}

	@Test
	public void searchWithoutMatchSaysSoOncePerRun() {
		FriendsListActivity list = openFriends(login("wanglaoshi", SNSForTeacherActivity.class));
		search(list, "王");
		search(list, "王五");
		assertEquals(1, frequency(toastTexts(), "没有匹配的结果"));
		assertEquals(2, search(list, "张").getAdapter().getCount());
		search(list, "王");
		assertEquals(2, frequency(toastTexts(), "没有匹配的结果"));
	}

	@Test
	public void teacherWithoutParentsHearsThereAreNoFriends() {
		SNSForTeacherActivity home = login("zhaolaoshi", SNSForTeacherActivity.class);
		open(home, 2, FriendsListActivity.class);
		waitForToast("暂时没有好友");
	}

	/** Touches the search box (search mode) and types the text; returns the list of matches. */
	private static ListView search(FriendsListActivity list, String text) {
		EditText search = (EditText) list.findViewById(R.id.et_search);
		search.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5));
		search.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5));
		search.setText(text);
		return (ListView) list.findViewById(R.id.teacher_list_listview);
	}

	private static MotionEvent touch(int action, float y) {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, 5, y, 0);
	}
}
