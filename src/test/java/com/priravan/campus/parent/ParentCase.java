package com.priravan.campus.parent;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.priravan.campus.AppTestCase;
import com.priravan.campus.R;
import com.priravan.campus.SNSActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/** What the parent job tests share: the logged-in home and what a user taps and reads. */
abstract class ParentCase extends AppTestCase {

	/** Logs zhangsan in and waits until the home header names the first child. */
	SNSActivity home() {
		SNSActivity home = login("zhangsan", SNSActivity.class);
		waitForText(home, R.id.current_group, "张小明");
		return home;
	}

	/** Opens the header's child picker and picks a row. */
	static void pickChild(Activity a, int position) {
		a.findViewById(R.id.head_layout).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		tapItem(dialogRows(), position);
	}

	/** A day page's lesson rows as "morning/afternoon". */
	static List<String> lessons(TableLayout day) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < day.getChildCount(); i++) {
			View row = day.getChildAt(i);
			if (row instanceof TableRow && ((TableRow) row).getChildAt(0) instanceof TextView) {
				rows.add(((TextView) ((TableRow) row).getChildAt(0)).getText() + "/"
						+ ((TextView) ((TableRow) row).getChildAt(2)).getText());
			}
		}
		return rows;
	}

	/** The rows a list shows, each the texts of the given views joined by a space. */
	static List<String> rows(ListView list, int... ids) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount(); i++) {
			rows.add(texts(adapter.getView(i, null, list), ids));
		}
		return rows;
	}

	/** Today as the date dialog takes it. */
	static Time dialogToday() {
		Time today = new Time("GMT+8");
		today.setToNow();
		return today;
	}

	/** A finger drag across most of the view: direction -1 to the left (the next page), 1 to the right. */
	static void swipe(View view, int direction) {
		long t = SystemClock.uptimeMillis();
		float from = view.getWidth() / 2f - direction * view.getWidth() * 0.4f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int i = 1; i <= 8; i++) {
			float x = from + direction * view.getWidth() * 0.1f * i;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		float to = from + direction * view.getWidth() * 0.8f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, to, y, 0));
		waitFor("the swipe", () -> true);
	}
}
