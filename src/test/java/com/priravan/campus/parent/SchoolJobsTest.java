/*
 * Drives a parent's school screens under Robolectric and checks what they show against the answers
 * of the test server: notifications, attendance, timetable, scores, exam info and courseware. Most
 * tests open a screen from the home grid by its cell index, wait for the background load to fill a
 * view, then read the rows back as joined text. Some build an activity directly instead. Switching
 * the child with pickChild makes an open screen reload. Several tests change shared static state
 * (SNSApplication's semester, HttpApi.url, the server's lock or its running state) before the
 * screen opens, because the screen reads that state when it loads.
 */
package com.priravan.campus.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.priravan.campus.CheckinActivity;
import com.priravan.campus.CourseWareActivity;
import com.priravan.campus.DownloadActivity;
import com.priravan.campus.ExamInfoActivity;
import com.priravan.campus.NotificationContentActivity;
import com.priravan.campus.NotificationListActivity;
import com.priravan.campus.R;
import com.priravan.campus.SNSActivity;
import com.priravan.campus.SNSApplication;
import com.priravan.campus.ScoreActivity;
import com.priravan.campus.TimeTableActivity;
import com.priravan.campus.types.CourseWareList;
import com.priravan.campus.utils.HttpApi;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import uk.co.jasonfry.android.tools.ui.SwipeView;

/** The school screens of a parent: notifications, attendance, timetable, scores, exam info, courseware. */
public class SchoolJobsTest extends ParentCase {

	@Test
	public void notificationsListTheChildsAndOpenOne() {
		// Home-grid cell 1 opens the notification list; waitForRows blocks until the list has
		// rows, since the load runs in the background.
		NotificationListActivity list = open(home(), 1, NotificationListActivity.class);
		ListView rows = waitForRows((ListView) list.findViewById(R.id.notification_listview), 1);
		// Expected dates are offsets from today (-1 is yesterday, -2 the day before), so the
		// assertions hold whatever day the tests run; each row joins title and time with a space.
		String yesterday = today(-1);
		assertEquals(Arrays.asList("春游活动安排 " + yesterday + " 15:30",
				"家长会通知 " + today(-2) + " 09:00"),
				rows(rows, R.id.tv_notification_title, R.id.tv_notification_time));

		tapItem(rows, 0);
		// Tapping the first row starts the content screen, which loads the notification on its
		// own, so the test waits for a non-empty title before comparing.
		NotificationContentActivity content = next(list, NotificationContentActivity.class);
		waitFor("the notification", () -> !text(content, R.id.tv_notif_content_title).isEmpty());
		assertEquals("春游活动安排", text(content, R.id.tv_notif_content_title));
		assertEquals(yesterday + " 15:30", text(content, R.id.tv_notif_content_time));
		// The body is checked through the shadow's last loadDataWithBaseURL call, so the markup
		// must reach the WebView unchanged.
		WebView body = (WebView) content.findViewById(R.id.notif_webview);
		assertEquals("<p>下周三组织春游，请为孩子准备午餐和饮用水。</p><p>集合时间：早上八点，学校操场。</p>",
				shadowOf(body).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void notificationsOfAChildWithoutAnySayTheListIsEmpty() {
		SNSActivity home = home();
		// Picking the second child (index 1) before opening makes the list load for that child,
		// whose answer has no notifications, so only the empty-list toast is expected.
		pickChild(home, 1);
		open(home, 1, NotificationListActivity.class);
		waitForToast("通知为空");
	}

	@Test
	public void attendanceShowsTodayThenThePickedDate() {
		// Cell 3 opens attendance; each row joins time, event, place and type, and the date field
		// starts on today.
		CheckinActivity checkin = open(home(), 3, CheckinActivity.class);
		ListView list = (ListView) checkin.findViewById(R.id.checkin_listview);
		int[] cells = { R.id.checkin_time, R.id.checkin_event, R.id.checkin_address, R.id.checkin_type };
		waitForRows(list, 1);
		assertEquals(Arrays.asList("07:45:12 入校 学校东门 刷卡", "16:32:40 出校 学校东门 刷卡"), rows(list, cells));
		assertEquals(today(0), text(checkin, R.id.et_current_year));

		checkin.findViewById(R.id.ib_set_year_semester).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		waitFor("the date dialog", () -> true);
		// the dialog opens on today (by its own clock)
		assertEquals(dialogToday().monthDay - 1,
				((Gallery) dialog.findViewById(R.id.d_gallery)).getSelectedItemPosition());
		String yesterday = today(-1);
		// The old rows stay until the reload ends, so the wait looks for a time that only
		// yesterday's rows contain.
		setDate(yesterday);
		waitFor("yesterday's rows", () -> rows(list, cells).toString().contains("07:50:03"));
		assertEquals(yesterday, text(checkin, R.id.et_current_year));
		assertEquals(Arrays.asList("07:50:03 入校 学校东门 刷卡", "16:35:21 出校 学校东门 刷卡"), rows(list, cells));
	}

	@Test
	public void attendanceOfADateWithoutRecordsSaysSoAndClearsTheList() {
		CheckinActivity checkin = open(home(), 3, CheckinActivity.class);
		ListView list = waitForRows((ListView) checkin.findViewById(R.id.checkin_listview), 1);
		// Here the dialog is opened by clicking the date field itself, not the button used in the
		// test above.
		checkin.findViewById(R.id.et_current_year).performClick();
		setDate(today(-2));
		waitForToast("没有相应的考勤数据");
		// The list must be emptied, not left showing today's rows from the first load.
		assertTrue(rows(list).isEmpty());
	}

	@Test
	public void timetableShowsTheWeekAndReloadsForTheOtherChild() {
		// Cell 5 opens the timetable: a SwipeView with one TableLayout page per weekday, whose
		// first child is the weekday header and whose cells each hold two lessons joined by a
		// slash.
		TimeTableActivity timetable = open(home(), 5, TimeTableActivity.class);
		SwipeView week = (SwipeView) timetable.findViewById(R.id.swipe_view);
		TableLayout monday = (TableLayout) week.getChildContainer().getChildAt(0);
		waitFor("the timetable", () -> !lessons(monday).isEmpty());
		assertEquals(7, week.getPageCount());
		assertEquals("星期一", ((TextView) monday.getChildAt(0)).getText());
		assertEquals(Arrays.asList("语文/音乐", "数学/美术", "英语/科学", "体育/班会"), lessons(monday));

		// swipe with -1 moves forward one page (0 to 1) and with 1 moves back, as the page
		// assertions show.
		swipe(week, -1);
		assertEquals(1, week.getCurrentPage());
		TableLayout tuesday = (TableLayout) week.getChildContainer().getChildAt(1);
		assertEquals("星期二", ((TextView) tuesday.getChildAt(0)).getText());
		assertEquals("数学/美术", lessons(tuesday).get(0));
		swipe(week, 1);
		assertEquals(0, week.getCurrentPage());

		// The same Monday table is read again after the pick because the screen refills it in
		// place.
		pickChild(timetable, 1);
		waitFor("张小红's timetable", () -> lessons(monday).contains("英语/体育"));
		assertEquals(Arrays.asList("英语/体育", "语文/音乐", "数学/美术", "科学/班会"), lessons(monday));
	}

	@Test
	public void timetableOfAChildWithoutOneThatSemesterSaysSoAndShowsNone() {
		// as the score screen's semester dialog stores it: semester 2 has 张小明's class only
		SNSApplication.setSemester("2");
		TimeTableActivity timetable = open(home(), 5, TimeTableActivity.class);
		TableLayout monday = (TableLayout) timetable.findViewById(R.id.tableLayout_monday);
		waitFor("the timetable", () -> !lessons(monday).isEmpty());
		// The first child's table is loaded first, so the following empty check proves the pick
		// cleared it.
		pickChild(timetable, 1);
		waitForToast("没有数据");
		assertTrue(lessons(monday).isEmpty());
	}

	@Test
	public void screensLeftNoLongerFollowTheChildPick() {
		SNSActivity home = home();
		// Both screens are built directly, fully loaded, then destroyed before the pick, so the
		// test checks that a destroyed screen neither changes its child label nor starts a load.
		ActivityController<TimeTableActivity> timetable = Robolectric.buildActivity(TimeTableActivity.class).setup();
		ActivityController<NotificationListActivity> notices = Robolectric.buildActivity(NotificationListActivity.class)
				.setup();
		waitFor("the timetable", () -> !lessons((TableLayout) timetable.get().findViewById(R.id.tableLayout_monday))
				.isEmpty());
		waitForRows((ListView) notices.get().findViewById(R.id.notification_listview), 1);
		timetable.pause().stop().destroy();
		notices.pause().stop().destroy();
		pickChild(home, 1);
		assertEquals("张小明", text(timetable.get(), R.id.current_group));
		// neither starts a load (with its loading dialog)
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * The score pickers read the exam types and courses held in SNSApplication, so the helper
	 * waits until the course names are set before handing the screen over.
	 */
	ScoreActivity scores() {
		ScoreActivity score = open(home(), 6, ScoreActivity.class);
		waitFor("exam types and courses", () -> SNSApplication.getCourseNames() != null);
		return score;
	}

	@Test
	public void scoresOfThePickedSemesterExamAndCourse() {
		ScoreActivity score = scores();
		score.findViewById(R.id.ib_set_year_semester).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Moving to the next semester and confirming writes the year label, two spaces and the
		// semester into the year field.
		dialog.findViewById(R.id.imbtn_semester_next).performClick();
		dialog.findViewById(R.id.btn_OK).performClick();
		assertEquals(SNSApplication.getYears()[4] + "  2学期", text(score, R.id.et_current_year));

		score.findViewById(R.id.ib_set_examtype).performClick();
		// Each pop menu starts with an "all" entry, so index 1 is the first real exam type and
		// index 2 the second course.
		assertEquals(Arrays.asList("全部", "期中考试", "期末考试"), menuItems());
		tapItem(popMenu(), 1);
		assertEquals("期中考试", text(score, R.id.et_examtype));
		score.findViewById(R.id.ib_set_course).performClick();
		assertEquals(Arrays.asList("全部", "语文", "数学", "英语", "科学"), menuItems());
		tapItem(popMenu(), 2);
		assertEquals("数学", text(score, R.id.et_course));

		score.findViewById(R.id.ib_search).performClick();
		ListView list = (ListView) score.findViewById(R.id.score_listview);
		int[] cells = { R.id.tv_subject_type, R.id.tv_score_digit, R.id.tv_score_exam_name };
		waitForRows(list, 1);
		// The search uses all three picked filters, so exactly one row is left: the picked course
		// in the picked exam.
		assertEquals(Arrays.asList("数学 93 期中考试"), rows(list, cells));
	}

	@Test
	public void scoresAFilterWithoutScoresShowsNone() {
		ScoreActivity score = scores();
		// 张小明 has 科学 only in the 期末考试
		score.findViewById(R.id.ib_set_examtype).performClick();
		// Index 1 picks the first exam type and index 4 the fourth course, a pair the existing
		// comment above says has no score.
		tapItem(popMenu(), 1);
		score.findViewById(R.id.ib_set_course).performClick();
		tapItem(popMenu(), 4);
		score.findViewById(R.id.ib_search).performClick();
		waitForToast("没有相应的成绩");
		assertTrue(rows((ListView) score.findViewById(R.id.score_listview)).isEmpty());
	}

	@Test
	public void scoresCoursePickerWithoutCourseDataSaysSo() {
		SNSActivity home = home();
		// Stopping the server before the screen opens makes its loads fail, so the course list is
		// never filled and the course picker can only report that it has no data.
		server.stop();
		ScoreActivity score = open(home, 6, ScoreActivity.class);
		waitFor("the failed load", () -> !ShadowDialog.getLatestDialog().isShowing());
		score.findViewById(R.id.ib_set_course).performClick();
		waitForToast("没有科目数据");
	}

	/** What an exam page shows. */
	static String exam(SwipeView pages, int page) {
		// Joins the six exam fields of one page in display order, separated by spaces, for a
		// single string comparison.
		return texts(pages.getChildContainer().getChildAt(page), R.id.tv_exam_name, R.id.tv_exam_type,
				R.id.tv_exam_time, R.id.tv_exam_course, R.id.tv_exam_address, R.id.tv_exam_monitor);
	}

	@Test
	public void examInfoPagesThroughTheChildsExams() {
		home();
		// The exam screen is built directly once home() has run; its title ends with
		// "(page/total)", so waiting for "(1/3)" waits for the load.
		ExamInfoActivity exams = Robolectric.buildActivity(ExamInfoActivity.class).setup().get();
		waitFor("the exams", () -> text(exams, R.id.tv_exam_title).endsWith("(1/3)"));
		assertEquals("考试信息 (1/3)", text(exams, R.id.tv_exam_title));
		SwipeView pages = (SwipeView) exams.findViewById(R.id.swipe_view);
		assertEquals("语文第一单元测验 单元测验 " + today(3) + " 09:00-10:00 语文 一号教学楼201教室 王老师",
				exam(pages, 0));
		View left = exams.findViewById(R.id.iv_triangle_left), right = exams.findViewById(R.id.iv_triangle_right);
		// On the first page the left arrow is disabled, and on the last page the right one is, so
		// paging cannot run past either end.
		assertFalse(left.isEnabled());

		right.performClick();
		assertEquals(1, pages.getCurrentPage());
		assertEquals("考试信息 (2/3)", text(exams, R.id.tv_exam_title));
		assertTrue(left.isEnabled());
		// From page 1 a forward swipe reaches the last of the three pages.
		swipe(pages, -1);
		assertEquals(2, pages.getCurrentPage());
		assertEquals("考试信息 (3/3)", text(exams, R.id.tv_exam_title));
		assertFalse(right.isEnabled());
		assertEquals("英语期中考试 期中考试 " + today(11) + " 10:30-11:30 英语 一号教学楼201教室 赵老师",
				exam(pages, 2));
		left.performClick();
		assertEquals("考试信息 (2/3)", text(exams, R.id.tv_exam_title));
	}

	@Test
	public void examInfoOfAChildWithoutExamsSaysNoneWasUploaded() {
		home();
		ExamInfoActivity exams = Robolectric.buildActivity(ExamInfoActivity.class).setup().get();
		waitFor("the exams", () -> text(exams, R.id.tv_exam_title).endsWith("(1/3)"));
		pickChild(exams, 1);
		waitForToast("管理员太懒了,没有上传考务信息呀!");
		assertEquals("张小红", text(exams, R.id.current_group));
		// 张小明's pages are gone
		assertEquals(0, ((SwipeView) exams.findViewById(R.id.swipe_view)).getPageCount());
		assertEquals("考试信息", text(exams, R.id.tv_exam_title));

		// a server without the campus API at this address answers another code (0, 没有这个请求)
		HttpApi.url = "http://127.0.0.1:" + server.getPort() + "/campus";
		pickChild(exams, 0);
		waitForToast("连接失败，请重试！");
	}

	@Test
	public void examInfoOfAChildPickedDuringALoadShowsOnlyThatChild() {
		pickChild(home(), 1);
		final ExamInfoActivity exams;
		// the stand-in answers under its own lock: 张小红's load waits while 张小明 is picked
		synchronized (server) {
			exams = Robolectric.buildActivity(ExamInfoActivity.class).setup().get();
			pickChild(exams, 0);
		}
		waitFor("张小明's exams", () -> text(exams, R.id.tv_exam_title).endsWith("(1/3)"));
		// The stale answer for the second child must be dropped, so its empty-exams toast must
		// never appear.
		assertFalse(toastTexts().contains("管理员太懒了,没有上传考务信息呀!"));
	}

	@Test
	public void coursewareDownloadsTheFileAndOpensItInAViewer() {
		// the home cell does not open it yet
		tapItem(home(), R.id.home_grid, 7);
		waitForToast("功能暂未开放！");
		CourseWareActivity courseware = Robolectric.buildActivity(CourseWareActivity.class).setup().get();
		ListView list = (ListView) courseware.findViewById(R.id.lvCourseList);
		int[] cells = { R.id.tv_cw_name, R.id.tv_cw_size, R.id.tv_cw_upload_time };
		waitForRows(list, 1);
		// Each row shows name, size in bytes and upload date, each after its own label.
		assertEquals(Arrays.asList("课件：一年级语文第一课.txt 大小：299 上传时间：2024-02-26",
				"课件：数学练习题.pdf 大小：601 上传时间：2024-03-01"), rows(list, cells));

		tapItem(list, 0);
		DownloadActivity download = next(courseware, DownloadActivity.class);
		assertEquals("一年级语文第一课.txt", text(download, R.id.tv_down_cw_name));
		// The screen toasts "done" when the download finishes; the progress then reads 100% and
		// the open hint becomes visible.
		waitForToast("done");
		assertEquals("100%", text(download, R.id.tv_down_progress));
		assertEquals(View.VISIBLE, download.findViewById(R.id.tv_down_hint_open).getVisibility());

		download.findViewById(R.id.down_layout).performClick();
		// Tapping the layout starts a view intent whose MIME type follows the .txt suffix and
		// whose path names the downloaded file, whose 299 bytes match the listed size.
		Intent view = shadowOf(download).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());
		File file = new File(view.getData().getPath());
		assertEquals("一年级语文第一课.txt", file.getName());
		assertEquals(299, file.length());
	}

	@Test
	public void coursewareSentWithoutALengthCompletesAndAnUnknownTypeOpensNothing() throws Exception {
		// The picture is read from the stub files so its bytes can be served by a second local
		// server.
		byte[] picture = Files.readAllBytes(new File("stubs/campus/files/pic_meeting.png").toPath());
		// a file server that sends the file chunked, without a length
		HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		files.createContext("/", ex -> {
			// A response length of 0 makes com.sun's HttpServer send the body chunked, with no
			// Content-Length, so the download cannot know the total size in advance.
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(picture);
			ex.close();
		});
		files.start();
		try {
			CourseWareList.CourseWare cw = new CourseWareList.CourseWare();
			cw.setName("家长会照片");
			cw.setSuffix("png");
			cw.setDownloadUrl("127.0.0.1:" + files.getAddress().getPort() + "/pic_meeting.png");
			// The courseware goes to the download screen as the "courseware" extra, the same way
			// the list screen hands over a tapped row.
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadActivity.class)
					.putExtra("courseware", cw);
			DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
			waitForToast("done");
			assertEquals("100%", text(download, R.id.tv_down_progress));
			download.findViewById(R.id.down_layout).performClick();
			// With the png suffix no viewer is started, so the shadow has no next activity.
			assertNull(shadowOf(download).getNextStartedActivity());
		} finally {
			// Stopped in finally so the port is freed even when an assertion fails.
			files.stop(0);
		}
	}
}
