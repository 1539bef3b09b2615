/*
 * Tests the system settings screen reached from a parent's home, the feedback form, and how
 * MoreActivity reacts to the logged-out broadcast. Settings tests check both the screen that
 * follows and what is written to SNSApplication.mPref: saving server settings drops the token and
 * asks for a new login, each check box flips its stored flag, and logout clears the saved login
 * and finishes every open screen.
 */
package com.priravan.campus;

import static com.priravan.campus.LoginJobsTest.tap;
import static com.priravan.campus.LoginJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.priravan.campus.dialog.LoginRepteDialog;
import com.priravan.campus.dialog.SetPortDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The settings screen, feedback and the screen nothing starts. */
public class SettingsJobsTest extends AppTestCase {

	/**
	 * The settings screen is home cell 8.
	 */
	SystemSettingsActivity settings(SNSActivity home) {
		return open(home, 8, SystemSettingsActivity.class);
	}

	@Test
	public void serverSettingsAskForANewLogin() {
		SystemSettingsActivity settings = settings(login("zhangsan", SNSActivity.class));
		// The server dialog opens with the saved XMPP host filled in; saving a new home page
		// address must also drop the token and raise the re-login dialog.
		tap(settings, R.id.btn_port_set);
		SetPortDialog ports = dialog(SetPortDialog.class);
		assertEquals("localhost", text(view(ports), R.id.xmpp_port));
		type(view(ports), R.id.homepage, "127.0.0.1:8000");
		tap(view(ports), R.id.btn_sure);
		assertEquals("127.0.0.1:8000", SNSApplication.mPref.getString("homeUrl", ""));
		assertFalse(SNSApplication.mPref.contains("token"));
		LoginRepteDialog again = dialog(LoginRepteDialog.class);
		assertEquals("编辑成功", text(view(again), R.id.title));
		assertEquals("您需要重新登录", text(view(again), R.id.content));
		tap(view(again), R.id.btn_submit);
		next(settings, LoginActivity.class);
		assertTrue(settings.isFinishing());
	}

	@Test
	public void boxesStoreTheirSettings() {
		SystemSettingsActivity settings = settings(login("zhangsan", SNSActivity.class));
		int[] boxes = { R.id.autologin_check_box, R.id.cb_vibrate, R.id.cb_sound, R.id.cb_refresh_after_exit };
		String[] keys = { "autologin", "vibrate_on", "sound_on", "refresh_after_exit" };
		// The defaults read for an absent key: auto-login off, the other three on; a single click
		// must store the opposite value.
		boolean[] before = { false, true, true, true };
		for (int i = 0; i < boxes.length; i++) {
			settings.findViewById(boxes[i]).performClick();
			assertEquals(keys[i], !before[i], SNSApplication.mPref.getBoolean(keys[i], before[i]));
		}
	}

	@Test
	public void logoutSendsEveryScreenToLogin() {
		SNSActivity home = login("lisi", SNSActivity.class);
		SystemSettingsActivity settings = settings(home);
		tap(settings, R.id.btn_logout);
		next(settings, LoginActivity.class);
		// Logout sends both the settings screen and the home beneath it to the login screen and
		// finishes both.
		next(home, LoginActivity.class);
		assertTrue(settings.isFinishing());
		assertTrue(home.isFinishing());
		SharedPreferences pref = SNSApplication.mPref;
		assertFalse(pref.contains("token") || pref.contains("username") || pref.contains("ParentsUid"));
	}

	@Test
	public void feedbackThanksAndCloses() {
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// Submit stays disabled while the feedback text is empty; after a successful send the
		// screen thanks the user and finishes.
		assertFalse(feedback.findViewById(R.id.btn_feedback_submit).isEnabled());
		((EditText) feedback.findViewById(R.id.et_feedback)).setText("希望增加作业提醒");
		tap(feedback, R.id.btn_feedback_submit);
		waitForToast("谢谢您的反馈");
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void moreScreenGivesWayToLoginOnLogout() {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		// The screen listens for this broadcast action, and on receiving it starts the login
		// screen and finishes itself.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.priravan.campus.intent.action.LOGGED_OUT"));
		next(more, LoginActivity.class);
		assertTrue(more.isFinishing());
	}
}
