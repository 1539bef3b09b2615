/*
 * Checks the way into the app: the login form for parent and teacher accounts, each way a login is
 * refused, plan-limited home cells, a login surviving rotation, auto-login from the splash screen,
 * the login screen's server settings and the default school year. It also supplies the static type
 * and tap helpers that the other job tests import to fill EditTexts and click views. Results are
 * read from toasts, SNSApplication's preferences and statics, the XMPP connection held by
 * DataInfo, and the activities or services started next.
 */
package com.priravan.campus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;

import com.priravan.campus.teacher.SNSForTeacherActivity;
import com.priravan.campus.utils.HttpApi;
import com.priravan.campus.xmpp.common.DataInfo;
import com.priravan.campus.xmpp.service.MessageListenerService;

import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

/** Start and login: parent, teacher, refusals, auto-login, the server settings of the login screen. */
public class LoginJobsTest extends AppTestCase {

	/**
	 * Sets the EditText's text directly; setText runs the field's text watchers as typing would,
	 * which the login button's enabling depends on.
	 */
	static void type(View root, int id, String value) {
		((EditText) root.findViewById(id)).setText(value);
	}

	/**
	 * Fails the test when performClick returns false, that is when the view has no click listener
	 * to run.
	 */
	static void tap(View root, int id) {
		assertTrue(root.findViewById(id).performClick());
	}

	/**
	 * Searches the whole window from its decor view, so any view in the activity's layout is found
	 * by id.
	 */
	static void tap(Activity screen, int id) {
		tap(screen.getWindow().getDecorView(), id);
	}

	/** A parent logs in (the password goes in the login's POST body, in no URL) and reaches the home. */
	@Test
	public void parentLogsIn() {
		List<String> requests = new ArrayList<String>();
		// Records the request line (method, URI, protocol) of each request the shared HttpClient
		// sends during the login, to check below that the login is a POST with act=login and that
		// the password appears in no URI.
		HttpRequestInterceptor record = (request, context) -> requests.add(request.getRequestLine().toString());
		((DefaultHttpClient) HttpApi.getHttpClient()).addRequestInterceptor(record);
		SNSActivity home = login("zhangsan", SNSActivity.class);
		((DefaultHttpClient) HttpApi.getHttpClient()).removeRequestInterceptorByClass(record.getClass());
		assertTrue(requests.stream().anyMatch(r -> r.startsWith("POST ") && r.contains("act=login")));
		assertFalse(requests.stream().anyMatch(r -> r.contains(PASSWORD)));
		waitForToast("登录成功");
		// The XMPP connection is logged in as the same account, its full address starting with the
		// login name followed by @.
		assertTrue(DataInfo.getXmppUtils(DataInfo.getHashCode()).getConnection().getUser().startsWith("zhangsan@"));
		assertEquals("11", SNSApplication.mPref.getString("ParentsUid", ""));
		assertEquals("1", SNSApplication.mPref.getString("identity_id", ""));
		assertTrue(SNSApplication.getToken().length() > 0);
		waitForText(home, R.id.current_group, "张小明");
		// Logging in also starts the background message listener, which must be the next service
		// the application started.
		assertEquals(MessageListenerService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void teacherLogsIn() {
		SNSApplication.setCurrentUser(null);
		SNSForTeacherActivity home = login("wanglaoshi", SNSForTeacherActivity.class);
		assertEquals("3", SNSApplication.mPref.getString("identity_id", ""));
		waitForText(home, R.id.current_group, "一年级一班");
		// The teacher's name arrives after the home opens, hence a wait rather than an immediate
		// check; the class names are cached in order, index 1 being the second class.
		waitFor("the teacher's name", () -> "王老师".equals(SNSApplication.getCurrentUserName()));
		assertEquals("二年级二班", SNSApplication.getClsNames()[1]);
	}

	@Test
	public void loginButtonWaitsForBothFields() {
		// The button is enabled only while both fields are non-empty and is disabled again as soon
		// as either is cleared.
		LoginActivity login = loginScreen("zhangsan", "");
		assertFalse(login.findViewById(R.id.loginButton).isEnabled());
		type(login.getWindow().getDecorView(), R.id.et_password, PASSWORD);
		assertTrue(login.findViewById(R.id.loginButton).isEnabled());
		type(login.getWindow().getDecorView(), R.id.et_username, "");
		assertFalse(login.findViewById(R.id.loginButton).isEnabled());
	}

	/**
	 * Each refusal of the campus server, and a silent or empty XMPP host, keeps the user on the login screen
	 * with its reason and without the loading dialog.
	 */
	@Test
	public void refusedLogins() {
		// The plans set here pick the refusal: the account given 120 is turned away as a plan that
		// cannot log in on a phone, while the account given 1 passes the campus server so its
		// failures come from the XMPP host.
		server.setPlan("lisi", 120);
		server.setPlan("wanglaoshi", 1);
		String chat = "登录失败，请检查消息服务器设置";
		// Each row is login name, password, expected toast and the XMPP host saved before the
		// attempt: an unknown user, a wrong password, an unpaid plan, a plan barred from phones,
		// then an address where the chat login fails and an empty host.
		String[][] cases = { { "nobody", PASSWORD, "用户不存在", "localhost" },
				{ "zhangsan", "654321", "用户名或密码错误", "localhost" },
				{ "zhangsan", PASSWORD, "您的套餐已过期或未交费", "localhost" },
				{ "lisi", PASSWORD, "您的套餐不能在手机上登陆", "localhost" }, { "wanglaoshi", PASSWORD, chat, "127.0.0.2" },
				{ "wanglaoshi", PASSWORD, chat, "" } };
		for (String[] c : cases) {
			SNSApplication.mPref.edit().putString("host", c[3]).commit();
			// Counting the toasts shown before this attempt lets the wait accept only a message
			// raised by it, since an earlier row may have shown the same text.
			int shown = toastTexts().size();
			LoginActivity login = loginScreen(c[0], c[1]);
			tap(login, R.id.loginButton);
			waitFor(c[2], () -> toastTexts().lastIndexOf(c[2]) >= shown);
			// The loading dialog, the latest dialog shown, must be closed after every refusal, and
			// no screen may be started.
			assertFalse(c[3], ShadowDialog.getLatestDialog().isShowing());
			assertTrue(login.findViewById(R.id.loginButton).isEnabled());
			assertFalse(login.isFinishing());
			assertNull(shadowOf(login).getNextStartedActivity());
		}
	}

	@Test
	public void limitedPlanLogsInWithoutMapTimetableAndScores() {
		// Plan 123 lets the login through but refuses home cells 4 to 6, each tap giving exactly
		// one toast and starting no screen.
		server.setPlan("zhangsan", 123);
		LoginActivity login = loginScreen("zhangsan", PASSWORD);
		tap(login, R.id.loginButton);
		SNSActivity home = next(login, SNSActivity.class);
		for (int position = 4; position <= 6; position++) {
			int shown = toastTexts().size();
			tapItem(home, R.id.home_grid, position);
			assertEquals(shown + 1, toastTexts().size());
			assertEquals("您的套餐没有权限查看此功能", toastTexts().get(shown));
			assertNull(shadowOf(home).getNextStartedActivity());
		}
	}

	/** A login under way when the screen turns is sent again with the fields as the user typed them. */
	@Test
	public void rotationDuringLoginKeepsTheTypedPassword() {
		server.setPlan("zhangsan", 1);
		ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
		type(screen.get().getWindow().getDecorView(), R.id.et_username, "zhangsan");
		type(screen.get().getWindow().getDecorView(), R.id.et_password, PASSWORD);
		tap(screen.get(), R.id.loginButton);
		// recreate() rebuilds the activity as a configuration change would while the request
		// started by the tap is still running; the rebuilt activity must still reach the home.
		screen.recreate();
		next(screen.get(), SNSActivity.class);
	}

	/** The splash logs in again by itself; with the campus server silent it says so and stays. */
	@Test
	public void autoLoginSkipsTheForm() {
		server.setPlan("zhangsan", 1);
		LoginActivity login = loginScreen("zhangsan", PASSWORD);
		// Ticking auto-login before logging in saves the login, so a fresh splash screen can log
		// in again without the form.
		login.findViewById(R.id.autologin_check_box).performClick();
		tap(login, R.id.loginButton);
		next(login, SNSActivity.class);
		// The XMPP connection is dropped first so the check below shows the splash reconnects it
		// as part of its own login.
		DataInfo.getXmppUtils(DataInfo.getHashCode()).getConnection().disconnect();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		next(splash, SNSActivity.class);
		assertTrue(splash.isFinishing());
		assertTrue(DataInfo.getXmppUtils(DataInfo.getHashCode()).isConneted());
		// Pointing the saved campus address at port 1 of the loopback, with no server there, makes
		// the next splash's login fail with a connection toast and start no screen.
		SNSApplication.mPref.edit().putString("urlBack", "http://127.0.0.1:1").commit();
		SplashActivity unanswered = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitForToast("连接失败，请重试！");
		assertNull(shadowOf(unanswered).getNextStartedActivity());
	}

	@Test
	public void serverSettingsOfTheLoginScreenMoveTheNextLogin() {
		String hostPort = "127.0.0.1:" + server.getPort();
		// Preferences are cleared and HttpApi.url pointed at port 1, so the login can reach the
		// server only through the address typed into the dialog.
		SNSApplication.mPref.edit().clear().commit();
		HttpApi.url = "http://127.0.0.1:1";
		server.setPlan("lisi", 1);
		LoginActivity login = loginScreen("lisi", PASSWORD);
		tap(login, R.id.setting_layout);
		Dialog settings = dialog(com.priravan.campus.dialog.SetPortDialog.class);
		// xmpp_port takes the XMPP host, jxh_port the campus server's host:port and homepage the
		// home page address, each saved under its own preference key.
		type(view(settings), R.id.xmpp_port, "localhost");
		type(view(settings), R.id.jxh_port, hostPort);
		type(view(settings), R.id.homepage, "127.0.0.1:8000");
		tap(view(settings), R.id.btn_sure);
		assertFalse(settings.isShowing());
		assertEquals("localhost", SNSApplication.mPref.getString("host", ""));
		assertEquals(hostPort, SNSApplication.mPref.getString("domainUrl", ""));
		assertEquals("127.0.0.1:8000", SNSApplication.mPref.getString("homeUrl", ""));
		assertEquals("http://" + hostPort, SNSApplication.mPref.getString("urlBack", ""));
		tap(login, R.id.loginButton);
		next(login, SNSActivity.class);
	}

	/** From September on, the default school year is the one that starts that year. */
	@Test
	public void schoolYearStartsInSeptember() {
		// Picks the next 15 September at noon in GMT+8 that lies after now; run in October of some
		// year Y, the target is September of Y+1 and the expected school year is Y+1 and Y+2
		// joined by a hyphen.
		ZonedDateTime now = ZonedDateTime.now(ZoneId.of("GMT+8"));
		ZonedDateTime september = now.withMonth(9).withDayOfMonth(15).withHour(12);
		if (!september.isAfter(now)) {
			september = september.plusYears(1);
		}
		// The advance is the gap between the framework clock's current reading and the target
		// instant, so the clock lands on September before onCreate rebuilds the school year.
		ShadowSystemClock.advanceBy(Duration.ofMillis(september.toInstant().toEpochMilli() - SystemClock.uptimeMillis()));
		RuntimeEnvironment.getApplication().onCreate();
		int year = september.getYear();
		assertEquals(year + "-" + (year + 1), SNSApplication.getYear());
	}
}
