package com.priravan.campus.schoolMap;

import static com.priravan.campus.teacher.TeacherJobsTest.pick;
import static com.priravan.campus.teacher.TeacherJobsTest.rows;
import static com.priravan.campus.teacher.TeacherJobsTest.waitForStudents;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.priravan.campus.AppTestCase;
import com.priravan.campus.BaiduMap.Mapview;
import com.priravan.campus.R;
import com.priravan.campus.SNSApplication;
import com.priravan.campus.teacher.SNSForTeacherActivity;
import com.priravan.campus.teacher.TeacherJobsTest;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The teacher's maps (cell 考试信息), logged in as wanglaoshi; what the maps show is read off their drawing. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TeacherMapJobsTest extends AppTestCase {
	static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF, WHITE = 0xFFFFFFFF;
	/** The placeholder marks: current position, begin, end, school. */
	static final int CURRENT = 0xFFFF6F00, BEGIN = 0xFF43A047, END = 0xFF212121, SCHOOL = 0xFF6A1B9A;
	SNSForTeacherActivity home;

	/** Opens the map select dialog from the teacher home (logging in first) and picks a map. */
	<T extends Activity> T choose(String map, Class<T> screen) {
		if (home == null) {
			home = TeacherJobsTest.home(this, "wanglaoshi");
		}
		tapItem(home, R.id.home_grid, 4);
		ListView rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.inschool_or_not);
		assertEquals("校内地图 \n校外地图 \n", rows(rows));
		pick(rows, map);
		return next(home, screen);
	}

	SchoolMapActivity schoolMap() {
		final SchoolMapActivity map = choose("校内地图", SchoolMapActivity.class);
		waitFor("the school picture and the students", () -> map.mapview.picW > 0
				&& map.studentsTask.getStatus() == AsyncTask.Status.FINISHED);
		return map;
	}

	/** Picks a student on a map screen. */
	static void student(Activity map, String name) {
		map.findViewById(R.id.ib_set_student).performClick();
		pick(dialogRows(), name);
	}

	/** Taps a cell of the map's drawer (0 position, 1 morning, 2 afternoon, 3 history) and waits for its answer. */
	static void cell(final SchoolMapActivity map, int cell) {
		tapItem(map, R.id.sliding_gridview, cell);
		if (cell != 3) {
			answered(map);
		}
	}

	/** Waits for the answer to the map's last query. */
	static void answered(SchoolMapActivity map) {
		waitFor("the answer", () -> map.hp.getStatus() == AsyncTask.Status.FINISHED);
	}

	/** The map as drawn in its screen. */
	static Bitmap shown(Activity screen, View map) {
		View root = screen.getWindow().getDecorView();
		Bitmap all = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(all));
		int[] at = new int[2];
		map.getLocationInWindow(at);
		return Bitmap.createBitmap(all, at[0], at[1], map.getWidth(), map.getHeight());
	}

	static int count(Bitmap b, int color) {
		int n = 0;
		for (int y = 0; y < b.getHeight(); y++) {
			for (int x = 0; x < b.getWidth(); x++) {
				n += b.getPixel(x, y) == color ? 1 : 0;
			}
		}
		return n;
	}

	/** Where a picture point shows on the map. */
	static PointF at(InSchoolMapView v, PointF p) {
		float[] f = new float[9];
		v.matrix.getValues(f);
		return new PointF(f[0] * p.x + f[2], f[4] * p.y + f[5]);
	}

	static void assertNoDialogUp() {
		assertTrue("a dialog still up", noDialogUp());
	}

	static boolean noDialogUp() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void mapSelectOffersBothMaps() {
		choose("校内地图", SchoolMapActivity.class);
		choose("校外地图", Mapview.class);
	}

	@Test
	public void inSchoolMap() {
		SchoolMapActivity map = schoolMap();
		InSchoolMapView v = map.mapview;
		Bitmap b = shown(map, v);
		assertEquals(0, count(b, WHITE));
		assertNoDialogUp();
		// the map drawn alone on a canvas of its own
		Bitmap alone = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(alone));
		assertEquals(0, count(alone, WHITE));

		student(map, "张小明");
		answered(map);
		assertEquals("张小明", text(map, R.id.et_current_student));
		PointF p = at(v, v.current);
		assertEquals(CURRENT, shown(map, v).getPixel((int) p.x, (int) p.y - 5));

		cell(map, 1);
		b = shown(map, v);
		assertTrue(count(b, RED) > 0 && count(b, BEGIN) > 0 && count(b, END) > 0);
		assertEquals(0, count(b, BLUE) + count(b, CURRENT));
		p = at(v, v.amstart);
		assertEquals(BEGIN, b.getPixel((int) p.x - 3, (int) p.y - 8));

		cell(map, 2);
		b = shown(map, v);
		assertTrue(count(b, BLUE) > 0 && count(b, BEGIN) > 0);
		assertEquals(0, count(b, RED));

		cell(map, 3);
		setDate(today(0));
		answered(map);
		b = shown(map, v);
		assertTrue(count(b, RED) > 0 && count(b, BLUE) > 0);
		assertNoDialogUp();
	}

	@Test
	public void offCampusMap() {
		Mapview map = choose("校外地图", Mapview.class);
		waitForStudents("张小明");
		student(map, "张小明");
		final View v = map.findViewById(R.id.mmapsview);
		waitFor("the position", () -> count(shown(map, v), CURRENT) > 0);
		Bitmap b = shown(map, v);
		int cx = v.getWidth() / 2, cy = v.getHeight() / 2;
		// the student in the middle, the school 0.0070° east and 0.0060° north, 10 m a pixel
		assertEquals(CURRENT, b.getPixel(cx, cy));
		assertEquals(SCHOOL, b.getPixel(cx + 70, cy - 60));

		tapItem(map, R.id.sliding_gridview, 1);
		waitFor("the way to school", () -> count(shown(map, v), RED) > 0);
		b = shown(map, v);
		assertEquals(BEGIN, b.getPixel(cx, cy));
		assertEquals(0, count(b, CURRENT) + count(b, BLUE));
	}

	/** The slip: on a second visit the picture comes from the cache as loadBitmap's return value. */
	@Test
	public void secondVisitShowsThePictureAgain() {
		SchoolMapActivity map = schoolMap();
		shown(map, map.mapview);
		map.finish();
		map = schoolMap();
		assertEquals(0, count(shown(map, map.mapview), WHITE));
		assertNoDialogUp();
	}

	@Test
	public void historyWithoutStudentOrWays() {
		SchoolMapActivity map = schoolMap();
		cell(map, 0);
		waitForToast("请选择学生");
		student(map, "刘小军");
		answered(map);
		// seen at school today, but no way recorded
		cell(map, 3);
		setDate(today(0));
		waitForToast("路径暂无");
		cell(map, 3);
		setDate(today(-1));
		waitForToast("没有数据");
	}

	/** A session the server no longer knows, then no server: the picture's loading dialog closes with a toast. */
	@Test
	public void schoolPictureNotLoaded() {
		home = TeacherJobsTest.home(this, "wanglaoshi");
		SNSApplication.mPref.edit().putString("token", "stale").commit();
		choose("校内地图", SchoolMapActivity.class);
		waitForToast("您需要重新登录");
		waitFor("no dialog up", () -> noDialogUp());
		server.stop();
		choose("校内地图", SchoolMapActivity.class);
		waitForToast("获取数据失败");
		waitFor("no dialog up", () -> noDialogUp());
	}

	static MotionEvent touch(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** The scale within its range and the picture covering the whole map; returns the scale. */
	static float assertWithinBounds(InSchoolMapView v) {
		float[] f = new float[9];
		v.matrix.getValues(f);
		assertTrue("scale " + f[0], f[0] >= v.MIN_SCALE - 0.001f && f[0] <= v.MAX_SCALE + 0.001f);
		assertTrue("left " + f[2], f[2] <= 0.5f && f[2] + f[0] * v.picW >= v.sw - 0.5f);
		assertTrue("top " + f[5], f[5] <= 0.5f && f[5] + f[0] * v.picH >= v.sh - 0.5f);
		return f[0];
	}

	/** One finger from one point to another, the bounds checked while it moves. */
	static void drag(InSchoolMapView v, float x0, float y0, float x1, float y1) {
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x0, y0));
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x1, y1));
		assertWithinBounds(v);
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x1, y1));
	}

	/** Two fingers on the diagonal through (c, c), from d0 apart to d1 apart. */
	static void pinch(InSchoolMapView v, float c, float d0, float d1) {
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, c - d0, c - d0));
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, c - d0, c - d0, c + d0, c + d0));
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, c - d1, c - d1, c + d1, c + d1));
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, c - d1, c - d1, c + d1, c + d1));
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, c - d1, c - d1));
	}

	@Test
	public void gesturesStayWithinBounds() {
		InSchoolMapView v = schoolMap().mapview;
		// the second finger within 10 px of the first: no zoom, the first finger drags
		pinch(v, 160, 3, 150);
		assertEquals(v.MIN_SCALE, assertWithinBounds(v), 0.001f);
		drag(v, 100, 100, 400, 400);
		drag(v, 300, 300, -300, -300);
		float[] f = new float[9];
		v.matrix.getValues(f);
		assertEquals(v.sw - f[0] * v.picW, f[2], 0.5f);
		pinch(v, 160, 10, 150);
		assertEquals(v.MAX_SCALE, assertWithinBounds(v), 0.001f);
		drag(v, 100, 100, 150, 130);
		pinch(v, 160, 150, 10);
		assertEquals(v.MIN_SCALE, assertWithinBounds(v), 0.001f);
	}
}
