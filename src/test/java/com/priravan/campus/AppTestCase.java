package com.priravan.campus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.campus.utils.HttpApi;
import com.priravan.campus.xmpp.common.Constants;
import com.priravan.campus.xmpp.common.DataInfo;
import com.priravan.campus.xmpp.common.XmppUtils;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import campusstub.CampusServer;

/**
 * Base of the job tests: a fresh campus stand-in per test with the app's settings pointed at it
 * (XMPP at the prosody stand-in on localhost:5222), and the waits that Robolectric's paused looper needs.
 * The sandbox keeps the app's statics between tests: the session's lists are dropped first, as a new process
 * starts without them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	public static final String PASSWORD = "123456";
	protected CampusServer server;
	private final List<XMPPConnection> mPeers = new ArrayList<XMPPConnection>();

	@Before
	public void pointAtStandIns() {
		server = CampusServer.start(0);
		String hostPort = "127.0.0.1:" + server.getPort();
		SNSApplication.mPref.edit().putString("domainUrl", hostPort).putString("homeUrl", hostPort)
				.putString("urlBack", "http://" + hostPort).putString("host", "localhost").commit();
		HttpApi.url = "http://" + hostPort;
		Constants.curLocalName = "";
		SNSApplication.setChildren(null);
		SNSApplication.setClsList(null);
		SNSApplication.setStudents(null);
		SNSApplication.setExamTypes(null);
		SNSApplication.setCourses(null);
	}

	@After
	public void stopStandIns() {
		for (XMPPConnection peer : mPeers) {
			peer.disconnect();
		}
		XmppUtils xmpp = DataInfo.getXmppUtils(DataInfo.getHashCode());
		if (xmpp != null && xmpp.isConneted()) {
			xmpp.getConnection().disconnect();
		}
		server.stop();
	}

	/** Runs the main looper until the condition holds (AsyncTasks and Smack work on their own threads). */
	public static void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (!condition.call()) {
				assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		} catch (RuntimeException | AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the toasts shown so far that are the app's MyToast (null for the others). */
	public static List<String> toastTexts() {
		List<String> texts = new ArrayList<String>();
		for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			View view = toast.getView() == null ? null : toast.getView().findViewById(R.id.toast_text);
			texts.add(view == null ? null : ((TextView) view).getText().toString());
		}
		return texts;
	}

	/** Waits for a toast (plain or the app's MyToast) with this text. */
	public static void waitForToast(String text) {
		waitFor("toast " + text, () -> ShadowToast.showedToast(text) || toastTexts().contains(text));
	}

	/** Waits until the activity starts another screen, asserts which one and opens it as Android would. */
	public static <T extends Activity> T next(final Activity from, Class<T> screen) {
		final Intent[] started = new Intent[1];
		waitFor("a screen started from " + from.getClass().getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		assertNotNull(started[0].getComponent());
		assertEquals(screen.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(screen, started[0]).setup().get();
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	public static void waitForText(Activity screen, int id, String value) {
		waitFor(value, () -> value.equals(text(screen, id)));
	}

	/** The texts of the given views under root, joined by a space. */
	public static String texts(View root, int... ids) {
		StringJoiner joined = new StringJoiner(" ");
		for (int id : ids) {
			joined.add(text(root, id));
		}
		return joined.toString();
	}

	/** Taps a cell of a grid or a row of a list as a finger would. */
	public static void tapItem(AdapterView<?> view, int position) {
		view.performItemClick(view.getChildAt(position - view.getFirstVisiblePosition()), position, position);
		waitFor("the tap", () -> true);
	}

	public static void tapItem(Activity screen, int id, int position) {
		tapItem((AdapterView<?>) screen.findViewById(id), position);
	}

	/** Taps a cell of the home grid and opens the screen it starts. */
	public static <T extends Activity> T open(Activity home, int cell, Class<T> screen) {
		tapItem(home, R.id.home_grid, cell);
		return next(home, screen);
	}

	/** The dialog shown last, once it is of the given kind and showing. */
	public static <T extends Dialog> T dialog(Class<T> kind) {
		waitFor(kind.getSimpleName(), () -> kind.isInstance(ShadowDialog.getLatestDialog())
				&& ShadowDialog.getLatestDialog().isShowing());
		return kind.cast(ShadowDialog.getLatestDialog());
	}

	public static View view(Dialog dialog) {
		return dialog.getWindow().getDecorView();
	}

	/** The rows of the GroupDialog (class, child or student picker) shown last. */
	public static ListView dialogRows() {
		return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.group_listview);
	}

	/** The rows of the pop menu now shown. */
	public static ListView popMenu() {
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		return (ListView) menu.getContentView();
	}

	/** The entries of the pop menu now shown. */
	public static List<String> menuItems() {
		ListView menu = popMenu();
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < menu.getCount(); i++) {
			items.add(String.valueOf(menu.getItemAtPosition(i)));
		}
		return items;
	}

	/** Waits until the list holds at least n rows besides its headers and footers. */
	public static ListView waitForRows(ListView list, int n) {
		waitFor(n + " rows", () -> list.getAdapter() != null
				&& list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount() >= n);
		return list;
	}

	/** Today plus some days, as the app writes dates. */
	public static String today(int days) {
		return LocalDate.now().plusDays(days).toString();
	}

	/** Turns the date dialog shown last to a yyyy-MM-dd date and presses its OK. */
	public static void setDate(String ymd) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		String[] parts = ymd.split("-");
		int[] ids = { R.id.y_gallery, R.id.m_gallery, R.id.d_gallery };
		for (int k = 0; k < 3; k++) {
			Gallery gallery = (Gallery) dialog.findViewById(ids[k]);
			shadowOf(Looper.getMainLooper()).idle();
			for (int i = 0; i < gallery.getCount(); i++) {
				if (parts[k].equals(((TextView) gallery.getAdapter().getView(i, null, gallery)).getText().toString())) {
					gallery.setSelection(i);
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		dialog.findViewById(R.id.btn_OK).performClick();
	}

	/** Logs a seeded account in as another XMPP client (password "1", as every chat account). */
	protected XMPPConnection peer(String uname) throws XMPPException {
		ConnectionConfiguration config = new ConnectionConfiguration("localhost", 5222);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection peer = new XMPPConnection(config);
		mPeers.add(peer);
		peer.connect();
		peer.login(uname, "1");
		return peer;
	}

	/** The login screen with its two fields filled in. */
	public static LoginActivity loginScreen(String uname, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText(uname);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		return login;
	}

	/** Logs in through the login screen with the given account and returns the screen it leads to. */
	public <T extends Activity> T login(String uname, Class<T> home) {
		server.setPlan(uname, 1);
		LoginActivity login = loginScreen(uname, PASSWORD);
		((Button) login.findViewById(R.id.loginButton)).performClick();
		return next(login, home);
	}
}
