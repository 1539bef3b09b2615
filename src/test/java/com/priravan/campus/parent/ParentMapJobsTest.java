/*
 * Tests the off-campus map: first the child's position mark, then the route to school in red, the
 * route home in blue, both routes for a chosen date, and a toast for a date without tracks. drawn
 * renders the map view onto a legacy-mode canvas and reads back what the shadow canvas recorded,
 * so tests compare lists of line colours and marker names.
 */
package com.priravan.campus.parent;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.priravan.campus.BaiduMap.Mapview;
import com.priravan.campus.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

/** The off-campus map (home cell 考试信息 with the full plan). */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ParentMapJobsTest extends ParentCase {

	/** What the map draws: its lines by colour, then its marks by picture. */
	static List<String> drawn(View map) {
		// Drawing into a bitmap of the view's size makes the shadow canvas record each path paint
		// and each resource bitmap drawn.
		Canvas canvas = new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888));
		map.draw(canvas);
		ShadowLegacyCanvas shadow = Shadow.extract(canvas);
		List<String> seen = new ArrayList<String>();
		for (int i = 0; i < shadow.getPathPaintHistoryCount(); i++) {
			// Colours are printed as 8 hex digits, alpha first: opaque red 0xFFFF0000 becomes line
			// ffff0000.
			seen.add(String.format("line %08x", shadow.getDrawnPathPaint(i).getColor()));
		}
		for (String line : shadow.getDescription().split("\n")) {
			if (line.startsWith("Bitmap for resource:")) {
				// A resource bitmap appears in the description with its path; keeping what follows
				// the last slash leaves the drawable's name.
				seen.add(line.substring(line.lastIndexOf('/') + 1));
			}
		}
		return seen;
	}

	Mapview map() {
		// The map is home cell 4.
		return open(home(), 4, Mapview.class);
	}

	@Test
	public void mapShowsTheChildThenItsWaysToAndFromSchool() {
		Mapview map = map();
		View view = map.findViewById(R.id.mmapsview);
		waitFor("the position", () -> !drawn(view).isEmpty());
		assertEquals(Arrays.asList("currentmarka", "iconmarka"), drawn(view));

		// Drawer cell 1 shows the way to school and cell 2 the way back; each is one line, its
		// begin and end marks, then the child's mark.
		tapItem(map, R.id.sliding_gridview, 1);
		waitFor("the way to school", () -> drawn(view).contains("line ffff0000"));
		assertEquals(Arrays.asList("line ffff0000", "iconmarkabegin", "iconmarkaend", "iconmarka"), drawn(view));
		tapItem(map, R.id.sliding_gridview, 2);
		waitFor("the way back", () -> drawn(view).contains("line ff0000ff"));
		assertEquals(Arrays.asList("line ff0000ff", "iconmarkabegin", "iconmarkaend", "iconmarka"), drawn(view));

		// Cell 3 asks for a date; today's date draws both routes, blue first, giving seven items:
		// two lines, four end marks and the child's mark.
		tapItem(map, R.id.sliding_gridview, 3);
		setDate(today(0));
		waitFor("both ways", () -> drawn(view).size() == 7);
		assertEquals(Arrays.asList("line ff0000ff", "line ffff0000", "iconmarkabegin", "iconmarkaend", "iconmarkabegin",
				"iconmarkaend", "iconmarka"), drawn(view));
	}

	@Test
	public void mapOfADayWithoutTracksSaysThereIsNoData() {
		Mapview map = map();
		View view = map.findViewById(R.id.mmapsview);
		waitFor("the position", () -> !drawn(view).isEmpty());
		tapItem(map, R.id.sliding_gridview, 3);
		// For a date with no tracks the screen toasts instead of drawing a route.
		setDate(today(-1));
		waitForToast("没有数据");
	}
}
