package com.priravan.campus.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.priravan.campus.AppTestCase;
import com.priravan.campus.R;
import com.priravan.campus.WeiboActivity;
import com.priravan.campus.teacher.SNSForTeacherActivity;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.robolectric.shadows.ShadowDialog;

/** The weibo screens as the seeded teacher wanglaoshi (uid 21, 王老师) sees them, and other accounts' writes. */
public abstract class WeiboCase extends AppTestCase {
	private final Map<String, String> tokens = new HashMap<String, String>();

	/** Logs in as wanglaoshi and opens the home's 微博 cell; waits for the first rows. */
	protected WeiboActivity openWeibo() {
		WeiboActivity weibo = open(login("wanglaoshi", SNSForTeacherActivity.class), 7, WeiboActivity.class);
		waitForRows(weibo, 1);
		return weibo;
	}

	/** What another account does through the campus server's own requests (answers ret 1). */
	protected void as(String uname, String act, String pv) throws Exception {
		if (!tokens.containsKey(uname)) {
			server.setPlan(uname, 1);
			String answer = get("user", "login", uname + "|" + PASSWORD, "");
			tokens.put(uname, answer.replaceAll("(?s).*<token>(.*)</token>.*", "$1"));
		}
		String answer = get("weibo", act, pv, tokens.get(uname));
		assertTrue(answer, answer.contains("<ret>1</ret>"));
	}

	private String get(String mod, String act, String pv, String token) throws Exception {
		InputStream in = new URL("http://127.0.0.1:" + server.getPort() + "/?mod=" + mod + "&act=" + act + "&pv="
				+ URLEncoder.encode(pv, "UTF-8") + "&token=" + token).openStream();
		try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return s.next();
		}
	}

	/** Waits until the screen's list holds at least n rows besides its footer. */
	protected static ListView waitForRows(Activity screen, int n) {
		return waitForRows((ListView) screen.findViewById(screen.findViewById(R.id.comment_listview) != null
				? R.id.comment_listview : R.id.weibo_listview), n);
	}

	/** The shown row (list child) that has a text view showing text; scrolls the list down (round) to it. */
	protected static View row(final ListView list, final String text) {
		final View[] found = new View[1];
		waitFor("a row showing " + text, () -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				if (find(list.getChildAt(i), text) != null) {
					found[0] = list.getChildAt(i);
					return true;
				}
			}
			list.setSelection((list.getFirstVisiblePosition() + 1) % list.getCount());
			return false;
		});
		return found[0];
	}

	/** The first text view under root whose text contains text, or null. */
	protected static TextView find(View root, String text) {
		if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView t = find(((ViewGroup) root).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** Waits until the image view shows a loaded picture of the given width. */
	protected static void waitForPicture(final View root, final int id, final int width) {
		final ImageView image = (ImageView) root.findViewById(id);
		waitFor("picture " + width, () -> image.getVisibility() == View.VISIBLE
				&& image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == width);
	}

	/** Taps the anchor, asserts the pop menu's items and chooses the one starting with choice. */
	protected static void menu(View anchor, String choice, String... items) {
		anchor.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		List<String> shown = menuItems();
		assertEquals(java.util.Arrays.asList(items), shown);
		for (int i = 0; i < shown.size(); i++) {
			if (shown.get(i).startsWith(choice)) {
				tapItem(popMenu(), i);
				return;
			}
		}
		throw new AssertionError("no menu item " + choice);
	}

	/** The dialog now shown: asserts its title, types text and taps its send button. */
	protected static Dialog write(String title, String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(title, text(view(dialog), R.id.title));
		((EditText) dialog.findViewById(R.id.content)).append(text);
		dialog.findViewById(R.id.btn_yes).performClick();
		return dialog;
	}

	/** Opens the weibo drawer with the menu key and taps a cell (0 微博 … 4 提醒). */
	protected static void drawer(Activity screen, int cell) {
		screen.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		GridView grid = (GridView) screen.findViewById(R.id.sliding_gridview);
		assertNotNull(grid.getAdapter());
		tapItem(grid, cell);
	}
}
