/*
 * Tests the parent home's own actions after logging in through ParentCase: switching the current
 * child from the header picker and seeing the timetable follow, the home page cell opening the
 * school site in a browser, the child info list, and the four drawer cells. Screens are built
 * directly with Robolectric where needed and rely on the current child and position SNSApplication
 * keeps from the login.
 */
package com.priravan.campus.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TableLayout;

import com.priravan.campus.AboutActivity;
import com.priravan.campus.CheckinActivity;
import com.priravan.campus.ChildInfoActivity;
import com.priravan.campus.ProfileActivity;
import com.priravan.campus.R;
import com.priravan.campus.SNSActivity;
import com.priravan.campus.SNSApplication;
import com.priravan.campus.SystemSettingsActivity;
import com.priravan.campus.TimeTableActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The parent home's jobs: the child picker, the home page cell, child info, the drawer. */
public class ParentHomeJobsTest extends ParentCase {

	@Test
	public void headerPickerSwitchesTheChildTheNextScreenAsksFor() {
		SNSActivity home = home();
		// a child id equal to the picked row's position does not stop the pick
		SNSApplication.getCurrentChild().setId(1);
		// Picks row 1, the second child; the header text and the application's current position
		// must both follow.
		pickChild(home, 1);
		assertEquals("张小红", text(home, R.id.current_group));
		assertEquals(1, SNSApplication.getCurrentPosition());

		// The timetable opened afterwards takes the current child from the application, so it
		// shows the second child's class.
		TimeTableActivity timetable = open(home, 5, TimeTableActivity.class);
		assertEquals("张小红", text(timetable, R.id.current_group));
		TableLayout monday = (TableLayout) timetable.findViewById(R.id.tableLayout_monday);
		// Lessons load after the screen opens, so Monday's first row is read only once the table
		// has rows.
		waitFor("the timetable", () -> !lessons(monday).isEmpty());
		// 张小红's class 二年级二班 starts Monday with 英语 (张小明's with 语文)
		assertEquals("英语/体育", lessons(monday).get(0));
	}

	@Test
	public void homePageCellOpensTheSchoolSiteInTheBrowser() {
		SNSActivity home = home();
		tapItem(home, R.id.home_grid, 0);
		Intent browse = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		// The browser intent points at the campus server's own address.
		assertEquals("http://127.0.0.1:" + server.getPort(), browse.getDataString());
	}

	@Test
	public void childInfoListsItsFourItemsUnderTheChildPicker() {
		home();
		// Built directly rather than from the home, the screen still shows the child chosen at
		// login, and its picker changes the same application state.
		ChildInfoActivity info = Robolectric.buildActivity(ChildInfoActivity.class).setup().get();
		assertEquals("张小明", text(info, R.id.current_group));
		assertEquals(Arrays.asList("任课老师对孩子的评价", "孩子的培养计划", "同学读ta的印象", "学生参加比赛的情况"),
				rows((ListView) info.findViewById(R.id.child_info_listview), R.id.child_info_listview_item_text));
		pickChild(info, 1);
		assertEquals("张小红", text(info, R.id.current_group));
		assertEquals(1, SNSApplication.getCurrentPosition());
	}

	@Test
	public void drawerLeadsToHomeProfileSettingsAndAbout() {
		home();
		List<Class<? extends Activity>> targets = Arrays.asList(SNSActivity.class, ProfileActivity.class,
				SystemSettingsActivity.class, AboutActivity.class);
		// Cells 0 to 3 lead to home, profile, settings and about; the hosting screen alternates so
		// both drawers are exercised.
		for (int cell = 0; cell < 4; cell++) {
			// the screens' own drawer (ChildInfoActivity) and the shared one (CheckinActivity)
			Class<? extends Activity> drawer = cell % 2 == 0 ? ChildInfoActivity.class : CheckinActivity.class;
			Activity screen = Robolectric.buildActivity(drawer).setup().get();
			tapItem(screen, R.id.sliding_gridview, cell);
			next(screen, targets.get(cell));
			// Each drawer tap finishes the screen it was made on.
			assertTrue(screen.isFinishing());
		}
	}
}
