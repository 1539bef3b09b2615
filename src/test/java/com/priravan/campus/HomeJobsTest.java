/*
 * Drives the logged-in home screens under Robolectric and checks where each action leads: the
 * update offer with its download and installer intent, version comparison through the settings
 * check, the drawer's profile and about pages, the exit dialog and menu exit, a second login of
 * the same account, and a saved token the server rejects. Each test logs in through the base
 * class, taps views with LoginJobsTest's tap helpers, then reads the resulting dialog, toast,
 * preference or next started activity. SNSApplication's statics (versionChange, the current user,
 * mPref) are reset or awaited between steps, so steps inside a test rely on their order.
 */
package com.priravan.campus;

import static com.priravan.campus.LoginJobsTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;

import com.priravan.campus.dialog.DownLoadingDialog;
import com.priravan.campus.dialog.InstallDialog;
import com.priravan.campus.dialog.LoginRepteDialog;
import com.priravan.campus.dialog.ShowUpdateDialog;
import com.priravan.campus.teacher.SNSForTeacherActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** What the home screens lead to: the update, the drawer's profile and about, leaving, a second login. */
public class HomeJobsTest extends AppTestCase {

	/**
	 * Reaches a drawer screen by way of the notices screen: it opens home cell 1, taps the given
	 * position of that screen's sliding grid, then expects the next activity it starts to be of
	 * the requested class; here position 1 gives the profile and 3 the about page.
	 */
	static <T extends Activity> T drawer(Activity home, int position, Class<T> screen) {
		Activity notices = open(home, 1, NotificationListActivity.class);
		tapItem(notices, R.id.sliding_gridview, position);
		return next(notices, screen);
	}

	/**
	 * With the server reporting 1.1.0 against the app's 1.0.0, the login itself raises the update
	 * dialog; accepting downloads the package and then offers installing it, and the second half
	 * checks that settings now reports the new version and that every later check builds fresh
	 * dialogs.
	 */
	@Test
	public void newerVersionIsDownloadedAndOffered() throws Exception {
		server.setVersion("1.1.0");
		SNSActivity home = login("zhangsan", SNSActivity.class);
		ShowUpdateDialog update = dialog(ShowUpdateDialog.class);
		assertEquals("v1.0.0", text(view(update), R.id.currentVer));
		assertEquals("v1.1.0", text(view(update), R.id.newVer));
		tap(view(update), R.id.btn_yes);
		InstallDialog install = dialog(InstallDialog.class);
		// The progress dialog is searched among all dialogs shown so far, because by the time the
		// download reaches 100% the install dialog is the latest one.
		DownLoadingDialog progress = (DownLoadingDialog) ShadowDialog.getShownDialogs().stream()
				.filter(d -> d instanceof DownLoadingDialog).findFirst().get();
		assertEquals("下载中：100%", progress.message.getText().toString());
		assertEquals("下载完成", text(view(install), R.id.title));
		tap(view(install), R.id.btn_yes);
		// The installer is started from the home activity, so its intent is read from the home's
		// shadow; FLAG_ACTIVITY_NEW_TASK must be set on it.
		Intent installer = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertTrue((installer.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// The download lands at a fixed path under external storage, and its bytes must equal the
		// package file kept under stubs/campus/files that the server hands out.
		File apk = new File(Environment.getExternalStorageDirectory(), "jxh_sns/app/campus.apk");
		assertEquals("file://" + apk.getAbsolutePath(), installer.getDataString());
		assertArrayEquals(Files.readAllBytes(new File("stubs/campus/files/campus.apk").toPath()),
				Files.readAllBytes(apk.toPath()));

		// Cell 8 of the home opens system settings, whose check button already carries the
		// new-version label after the check made at login.
		SystemSettingsActivity settings = open(home, 8, SystemSettingsActivity.class);
		assertEquals("检测到新版本", text(settings, R.id.btn_check_new_version));
		tap(settings, R.id.btn_check_new_version);
		ShowUpdateDialog again = dialog(ShowUpdateDialog.class);
		// Reference inequality: each check must show a new dialog object rather than reshow the
		// earlier one; the same holds for the install dialog below.
		assertTrue(again != update);
		tap(view(again), R.id.btn_yes);
		assertTrue(dialog(InstallDialog.class) != install);
		tap(settings, R.id.btn_check_new_version);
		assertTrue(dialog(ShowUpdateDialog.class) != again);
	}

	/** A version is newer when its first differing dotted part is larger, as a number; missing parts are 0. */
	@Test
	public void versionComparison() {
		SNSActivity home = login("zhangsan", SNSActivity.class);
		waitForText(home, R.id.current_group, "张小明");
		SystemSettingsActivity settings = open(home, 8, SystemSettingsActivity.class);
		String[] versions = { "1.0.10", "1.0", "0.9.9", "1.0.0.1", "1.0.0" };
		boolean[] newer = { true, false, false, true, false };
		for (int i = 0; i < versions.length; i++) {
			server.setVersion(versions[i]);
			// Clearing the flag first lets the wait below tell that this round's check has
			// finished, not the previous one.
			SNSApplication.versionChange = null;
			tap(settings, R.id.btn_check_new_version);
			waitFor("the check of " + versions[i], () -> SNSApplication.versionChange != null);
			assertEquals(versions[i], newer[i], SNSApplication.versionChange);
			// The update dialog must be both the latest dialog and showing exactly when the
			// version is newer, and in no other round.
			assertEquals(versions[i], newer[i], ShadowDialog.getLatestDialog() instanceof ShowUpdateDialog
					&& ShadowDialog.getLatestDialog().isShowing());
			// Closing the offered dialog with its no button keeps it from counting as the showing
			// latest dialog in the next round, where an older version must show none.
			if (newer[i]) {
				tap(view(ShadowDialog.getLatestDialog()), R.id.btn_no);
			}
		}
	}

	@Test
	public void parentProfile() {
		SNSActivity home = login("zhangsan", SNSActivity.class);
		// Waiting for the first child's name in the header ensures the user's details have arrived
		// before the drawer is opened.
		waitForText(home, R.id.current_group, "张小明");
		ProfileActivity profile = drawer(home, 1, ProfileActivity.class);
		assertEquals("登录名: zhangsan", text(profile, R.id.loginname));
		assertEquals("张三", text(profile, R.id.username));
		assertEquals("工作单位: 阳光科技有限公司", text(profile, R.id.work));
		assertEquals("联系方式: 13800000011", text(profile, R.id.phonenum));
		assertEquals("张小明", text(profile, R.id.childName_1));
		assertEquals("阳光实验小学", text(profile, R.id.schoolName_1));
		assertEquals("张小红", text(profile, R.id.childName_2));
		assertEquals("阳光实验小学", text(profile, R.id.schoolName_2));
	}

	@Test
	public void teacherProfile() {
		// Clearing the current user first makes the wait below prove the teacher's details came
		// from this login and were not left over from an earlier test.
		SNSApplication.setCurrentUser(null);
		SNSForTeacherActivity home = login("wanglaoshi", SNSForTeacherActivity.class);
		waitFor("the teacher's details", () -> SNSApplication.getCurrentUser() != null);
		ProfileActivity profile = drawer(home, 1, ProfileActivity.class);
		assertEquals("登录名: wanglaoshi", text(profile, R.id.loginname));
		assertEquals("王老师", text(profile, R.id.username));
		assertEquals("工作单位: 阳光实验小学", text(profile, R.id.work));
		assertEquals("联系方式: 13900000021", text(profile, R.id.phonenum));
		// A teacher has no children, so the children block is hidden but keeps its space
		// (INVISIBLE, not GONE).
		assertEquals(View.INVISIBLE, profile.findViewById(R.id.childsinfoLayout).getVisibility());
	}

	@Test
	public void aboutShowsTheVersion() {
		SNSActivity home = login("lisi", SNSActivity.class);
		AboutActivity about = drawer(home, 3, AboutActivity.class);
		// The about page shows the bare version, without the v prefix the update dialog puts in
		// front of it.
		assertEquals("1.0.0", text(about, R.id.version));
	}

	@Test
	public void backAsksBeforeLeaving() {
		SNSActivity home = login("zhangsan", SNSActivity.class);
		// other keys (here volume) are handed on
		assertFalse(home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// Back does not leave at once: it raises the exit dialog, whose no button closes only the
		// dialog, while the yes button of the second one finishes the home.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ExitDialog exit = dialog(ExitDialog.class);
		tap(view(exit), R.id.btn_no);
		assertFalse(exit.isShowing());
		assertFalse(home.isFinishing());
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		tap(view(dialog(ExitDialog.class)), R.id.btn_yes);
		assertTrue(home.isFinishing());
	}

	@Test
	public void menuExitClosesTheHome() {
		SNSForTeacherActivity home = login("zhaolaoshi", SNSForTeacherActivity.class);
		// clickMenuItem returns true only when the activity handles the item; the exit item
		// finishes the teacher home straight away, with no dialog.
		assertTrue(shadowOf(home).clickMenuItem(R.id.home_exit));
		assertTrue(home.isFinishing());
	}

	@Test
	public void loginElsewhereEndsTheSession() throws Exception {
		SNSActivity home = login("lisi", SNSActivity.class);
		// A second login of the same account from elsewhere must make the running session show the
		// repeated-login dialog, whose title and content come from string resources.
		peer("lisi");
		LoginRepteDialog dialog = dialog(LoginRepteDialog.class);
		assertEquals(home.getString(R.string.login_repet_title), text(view(dialog), R.id.title));
		assertEquals(home.getString(R.string.login_repet), text(view(dialog), R.id.content));
		// Confirming the dialog starts the login screen and finishes the home, ending the session
		// on this device.
		tap(view(dialog), R.id.btn_submit);
		next(home, LoginActivity.class);
		assertTrue(home.isFinishing());
	}

	/** A session the campus server no longer knows sends the home back to the login screen. */
	@Test
	public void staleSessionLeadsToLogin() {
		// Saves a token the server does not accept together with a parent's ids, so the home
		// starts as if from a saved session; commit writes synchronously, so the activity built
		// next reads these values.
		SNSApplication.mPref.edit().putString("token", "stale").putString("ParentsUid", "11")
				.putString("identity_id", "1").commit();
		SNSActivity home = Robolectric.buildActivity(SNSActivity.class).setup().get();
		// Two toasts are awaited in this order, the verification error and then the request to log
		// in again, before the login screen is started.
		waitForToast("验证错误,请重新登录...");
		waitForToast("您需要重新登录");
		next(home, LoginActivity.class);
	}
}
