package com.priravan.campus.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.priravan.campus.AppTestCase;
import com.priravan.campus.R;
import com.priravan.campus.SNSActivity;
import com.priravan.campus.SNSApplication;
import com.priravan.campus.TimeTableActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The parent home's own jobs: the child picker in the header and the home page cell. */
public class ParentHomeJobsTest extends ParentCase {

	@Test
	public void headerPickerSwitchesTheChildTheNextScreenAsksFor() {
		SNSActivity home = home();
		pickChild(home, 1);
		assertEquals("张小红", text(home, R.id.current_group));
		assertEquals(1, SNSApplication.getCurrentPosition());

		tap(home, R.id.home_grid, 5);
		final TimeTableActivity timetable = next(home, TimeTableActivity.class);
		assertEquals("张小红", text(timetable, R.id.current_group));
		final TableLayout monday = (TableLayout) timetable.findViewById(R.id.tableLayout_monday);
		waitFor("the timetable", new Callable<Boolean>() {
			public Boolean call() {
				return !lessons(monday).isEmpty();
			}
		});
		// 张小红's class 二年级二班 starts Monday with 英语 (张小明's with 语文)
		assertEquals("英语/体育", lessons(monday).get(0));
	}

	@Test
	public void homePageCellOpensTheSchoolSiteInTheBrowser() {
		SNSActivity home = home();
		tap(home, R.id.home_grid, 0);
		Intent browse = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://127.0.0.1:" + server.getPort(), browse.getDataString());
	}
}
