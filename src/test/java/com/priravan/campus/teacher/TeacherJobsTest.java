/*
 * Drives the teacher home and the screens that pick a class or a student, and checks what each
 * screen lists by reading the texts its views show. home logs in and returns only once the header
 * can be tapped, so tests that switch class go through it first. pick, shown and rows read a list
 * by building each row's view from its adapter and joining the TextView texts, each followed by a
 * space. The map tests import these static helpers too. Tests choose the class first, then wait
 * for that class's students in SNSApplication before they open a student dialog.
 */
package com.priravan.campus.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.priravan.campus.AppTestCase;
import com.priravan.campus.CheckinActivity;
import com.priravan.campus.NotificationListActivity;
import com.priravan.campus.R;
import com.priravan.campus.SNSApplication;
import com.priravan.campus.ScoreActivity;
import com.priravan.campus.TimeTableActivity;


import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The teacher's jobs on the home and the screens that pick a student (wanglaoshi: 一年级一班 and 二年级二班). */
public class TeacherJobsTest extends AppTestCase {
	/** Logs in as a teacher and waits until the home's header opens the class picker. */
	public static SNSForTeacherActivity home(AppTestCase test, String uname) {
		SNSForTeacherActivity home = test.login(uname, SNSForTeacherActivity.class);
		final View header = home.findViewById(R.id.head_layout);
		// Tests tap head_layout to switch class, so the header must already have its click
		// listener when home returns; the wait is named after the class list.
		waitFor("the class list", () -> header.hasOnClickListeners());
		return home;
	}

	/**
	 * Instance shortcut that passes this test as the AppTestCase.
	 */
	SNSForTeacherActivity home(String uname) {
		return home(this, uname);
	}

	/** Waits until the students of the current class are loaded, this one first. */
	public static void waitForStudents(final String first) {
		// Null or empty names keep the wait going, and names[0] must equal first. A list left over
		// from the previous class therefore does not count: after switching to 二年级二班, the wait
		// holds until 张小红 leads.
		waitFor("students " + first, () -> {
			String[] names = SNSApplication.getStuNames();
			return names != null && names.length > 0 && first.equals(names[0]);
		});
	}

	/** Taps the row of a shown list (a dialog's or a pop menu's) that shows this text. */
	public static void pick(ListView rows, String text) {
		// Runs the pending main-looper work so that the dialog's or pop menu's adapter is filled
		// before its rows are counted.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// Each row is built fresh with no convert view and matched with contains, so the first
			// row whose text holds the given text is tapped. Positions count from 0 with header
			// views included, unlike rows.
			if (shown(rows.getAdapter().getView(i, null, rows)).contains(text)) {
				tapItem(rows, i);
				return;
			}
		}
		// When no row matches, the test fails and the message lists every row for diagnosis.
		fail("no row " + text + " in " + rows(rows));
	}

	/** The texts a view shows, its children's included. */
	public static String shown(View view) {
		// A TextView, EditText and Button included, gives its text plus one space, so texts
		// 07:58:11 and 入校 join as "07:58:11 入校 ". That is why the expected rows end in " \n".
		if (view instanceof TextView) {
			return ((TextView) view).getText() + " ";
		}
		StringBuilder s = new StringBuilder();
		// The instanceof check runs on every pass, so a view that is neither a TextView nor a
		// ViewGroup yields the empty string. Children are visited depth first, in order.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			s.append(shown(((ViewGroup) view).getChildAt(i)));
		}
		return s.toString();
	}

	/** The rows a list shows, one a line (header views left out). */
	public static String rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		StringBuilder s = new StringBuilder();
		// Starts after the header views, and a null adapter gives "".
		// searchWithoutStudentAsksForOne relies on that "" for the score list.
		for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount(); i++) {
			s.append(shown(adapter.getView(i, null, list))).append('\n');
		}
		return s.toString();
	}

	@Test
	public void switchClass() {
		SNSForTeacherActivity home = home("wanglaoshi");
		assertEquals("一年级一班", text(home, R.id.current_group));
		home.findViewById(R.id.head_layout).performClick();
		assertEquals("一年级一班 \n二年级二班 \n", rows(dialogRows()));
		pick(dialogRows(), "二年级二班");
		assertEquals("二年级二班", text(home, R.id.current_group));

		CheckinActivity checkin = open(home, 3, CheckinActivity.class);
		assertEquals("二年级二班", text(checkin, R.id.current_group));
		// The student dialog is built from the current class's students, so they must be loaded
		// before the tap.
		waitForStudents("张小红");
		checkin.findViewById(R.id.ib_set_student).performClick();
		assertEquals("张小红 \n周小杰 \n吴小兰 \n", rows(dialogRows()));
		pick(dialogRows(), "周小杰");
		assertEquals("周小杰", text(checkin, R.id.et_current_student));

		// the screen's own header switches back, and the students with it
		checkin.findViewById(R.id.head_layout).performClick();
		pick(dialogRows(), "一年级一班");
		assertEquals("一年级一班", text(checkin, R.id.current_group));
		// Switching class clears the picked student, and the field falls back to 请选择.
		assertEquals("请选择", text(checkin, R.id.et_current_student));
		waitForStudents("张小明");
		checkin.findViewById(R.id.ib_set_student).performClick();
		assertEquals("张小明 \n李小华 \n刘小军 \n陈小雨 \n", rows(dialogRows()));
	}

	@Test
	public void attendanceOfAStudent() {
		CheckinActivity checkin = open(home("wanglaoshi"), 3, CheckinActivity.class);
		waitForStudents("张小明");
		checkin.findViewById(R.id.ib_set_student).performClick();
		pick(dialogRows(), "李小华");
		checkin.findViewById(R.id.ib_set_year_semester).performClick();
		// The date picked is yesterday, and the year field is expected to show that same text.
		setDate(today(-1));
		assertEquals(today(-1), text(checkin, R.id.et_current_year));
		checkin.findViewById(R.id.ib_search).performClick();
		// Holds until the list has at least one row, since the search answers later.
		ListView list = waitForRows((ListView) checkin.findViewById(R.id.checkin_listview), 1);
		assertEquals("07:58:11 入校 学校东门 刷卡 \n16:40:02 出校 学校东门 人脸识别 \n", rows(list));
	}

	@Test
	public void scoresOfAStudent() {
		// zhaolaoshi teaches 英语 in 三年级一班
		ScoreActivity score = open(home("zhaolaoshi"), 6, ScoreActivity.class);
		waitForStudents("孙小鹏");
		// The course menu is checked right after this, so the course names must be loaded as well
		// as the students.
		waitFor("the courses", () -> SNSApplication.getCourseNames() != null);
		score.findViewById(R.id.ib_set_student).performClick();
		pick(popMenu(), "孙小鹏");
		score.findViewById(R.id.ib_set_examtype).performClick();
		pick(popMenu(), "期中考试");
		score.findViewById(R.id.ib_set_course).performClick();
		assertEquals("全部 \n英语 \n", rows(popMenu()));
		pick(popMenu(), "英语");
		assertEquals("孙小鹏 期中考试 英语 ", text(score, R.id.et_current_student) + " "
				+ text(score, R.id.et_examtype) + " " + text(score, R.id.et_course) + " ");
		score.findViewById(R.id.ib_search).performClick();
		ListView list = waitForRows((ListView) score.findViewById(R.id.score_listview), 1);
		assertEquals("英语 期中考试 94 \n", rows(list));
	}

	@Test
	public void timetableAndNotifications() {
		SNSForTeacherActivity home = home("wanglaoshi");
		TimeTableActivity timetable = open(home, 5, TimeTableActivity.class);
		final View monday = timetable.findViewById(R.id.tableLayout_monday);
		// Polled, because the timetable fills in after the screen opens.
		waitFor("the timetable", () -> shown(monday).contains("语文"));
		// the teacher's own name in the header and the teacher's own lessons in the table
		assertEquals("王老师", text(timetable, R.id.current_group));
		// shown joins texts with single spaces and the layout may add whitespace, so the regex
		// allows any run of \s between cells.
		assertTrue(shown(monday), shown(monday).matches("\\s*星期一\\s+语文\\(一年级一班\\)\\s+数学\\(二年级二班\\)\\s*"));

		NotificationListActivity notices = open(home, 1, NotificationListActivity.class);
		ListView list = waitForRows((ListView) notices.findViewById(R.id.notification_listview), 1);
		// The notice dates are relative to today: one and two days back.
		assertEquals("春游活动安排 " + today(-1) + " 15:30 \n家长会通知 " + today(-2) + " 09:00 \n", rows(list));
	}

	@Test
	public void searchWithoutStudentAsksForOne() {
		SNSForTeacherActivity home = home("wanglaoshi");
		CheckinActivity checkin = open(home, 3, CheckinActivity.class);
		waitForStudents("张小明");
		// a list loaded and no student picked yet (position -1)
		assertEquals("", SNSApplication.getCurrentStu().getName());
		checkin.findViewById(R.id.ib_search).performClick();
		waitForToast("请选择学生");
		// A list with no adapter means no search was run.
		assertNull(((ListView) checkin.findViewById(R.id.checkin_listview)).getAdapter());

		ScoreActivity score = open(home, 6, ScoreActivity.class);
		waitForStudents("张小明");
		// Clears the toasts recorded so far, so the identical toast from the checkin screen cannot
		// answer the wait below.
		ShadowToast.reset();
		score.findViewById(R.id.ib_search).performClick();
		waitForToast("请选择学生");
		assertEquals("", rows((ListView) score.findViewById(R.id.score_listview)));
	}
}
