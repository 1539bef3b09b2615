package com.priravan.campus.parent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.priravan.campus.CheckinActivity;
import com.priravan.campus.NotificationContentActivity;
import com.priravan.campus.NotificationListActivity;
import com.priravan.campus.R;
import com.priravan.campus.SNSActivity;
import com.priravan.campus.TimeTableActivity;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import uk.co.jasonfry.android.tools.ui.SwipeView;

/** The school screens a parent opens from home: notifications, attendance, timetable, scores. */
public class SchoolJobsTest extends ParentCase {

	@Test
	public void notificationsListTheChildsAndOpenOne() {
		SNSActivity home = home();
		tap(home, R.id.home_grid, 1);
		NotificationListActivity list = next(home, NotificationListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.notification_listview);
		waitForRows(rows, R.id.tv_notification_title);
		String yesterday = LocalDate.now().minusDays(1).toString();
		assertEquals(Arrays.asList("春游活动安排 " + yesterday + " 15:30",
				"家长会通知 " + LocalDate.now().minusDays(2) + " 09:00"),
				rows(rows, R.id.tv_notification_title, R.id.tv_notification_time));

		tap(rows, 0);
		final NotificationContentActivity content = next(list, NotificationContentActivity.class);
		waitFor("the notification", () -> !text(content, R.id.tv_notif_content_title).isEmpty());
		assertEquals("春游活动安排", text(content, R.id.tv_notif_content_title));
		assertEquals(yesterday + " 15:30", text(content, R.id.tv_notif_content_time));
		WebView body = (WebView) content.findViewById(R.id.notif_webview);
		assertEquals("<p>下周三组织春游，请为孩子准备午餐和饮用水。</p><p>集合时间：早上八点，学校操场。</p>",
				shadowOf(body).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void attendanceShowsTodayThenThePickedDate() {
		SNSActivity home = home();
		tap(home, R.id.home_grid, 3);
		CheckinActivity checkin = next(home, CheckinActivity.class);
		ListView list = (ListView) checkin.findViewById(R.id.checkin_listview);
		int[] cells = { R.id.checkin_time, R.id.checkin_event, R.id.checkin_address, R.id.checkin_type };
		waitForRows(list, cells);
		assertEquals(Arrays.asList("07:45:12 入校 学校东门 刷卡", "16:32:40 出校 学校东门 刷卡"), rows(list, cells));
		assertEquals(LocalDate.now().toString(), text(checkin, R.id.et_current_year));

		checkin.findViewById(R.id.ib_set_year_semester).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		waitFor("the date dialog", () -> true);
		// the dialog opens on today (by its own clock)
		assertEquals(dialogToday().monthDay - 1,
				((Gallery) dialog.findViewById(R.id.d_gallery)).getSelectedItemPosition());
		LocalDate yesterday = LocalDate.now().minusDays(1);
		pickDate(dialog, yesterday);
		waitFor("yesterday's rows", () -> rows(list, cells).get(0).startsWith("07:50:03"));
		assertEquals(yesterday.toString(), text(checkin, R.id.et_current_year));
		assertEquals(Arrays.asList("07:50:03 入校 学校东门 刷卡", "16:35:21 出校 学校东门 刷卡"), rows(list, cells));
	}

	@Test
	public void timetableShowsTheWeekAndReloadsForTheOtherChild() {
		SNSActivity home = home();
		tap(home, R.id.home_grid, 5);
		TimeTableActivity timetable = next(home, TimeTableActivity.class);
		SwipeView week = (SwipeView) timetable.findViewById(R.id.swipe_view);
		TableLayout monday = (TableLayout) week.getChildContainer().getChildAt(0);
		waitFor("the timetable", () -> !lessons(monday).isEmpty());
		assertEquals(7, week.getPageCount());
		assertEquals("星期一", ((TextView) monday.getChildAt(0)).getText());
		assertEquals(Arrays.asList("语文/音乐", "数学/美术", "英语/科学", "体育/班会"), lessons(monday));

		swipe(week, -1);
		assertEquals(1, week.getCurrentPage());
		TableLayout tuesday = (TableLayout) week.getChildContainer().getChildAt(1);
		assertEquals("星期二", ((TextView) tuesday.getChildAt(0)).getText());
		assertEquals("数学/美术", lessons(tuesday).get(0));
		swipe(week, 1);
		assertEquals(0, week.getCurrentPage());

		pickChild(timetable, 1);
		waitFor("张小红's timetable", () -> lessons(monday).get(0).equals("英语/体育"));
		assertEquals(Arrays.asList("英语/体育", "语文/音乐", "数学/美术", "科学/班会"), lessons(monday));
	}
}
