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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** Start and login: parent, teacher, refusals, auto-login, the server settings of the login screen. */
public class LoginJobsTest extends AppTestCase {

	static void type(View root, int id, String value) {
		((EditText) root.findViewById(id)).setText(value);
	}

	static void tap(View root, int id) {
		assertTrue(root.findViewById(id).performClick());
	}

	static void tap(Activity screen, int id) {
		tap(screen.getWindow().getDecorView(), id);
	}

	@Test
	public void parentLogsIn() {
		SNSActivity home = login("zhangsan", SNSActivity.class);
		waitForToast("登录成功");
		assertTrue(DataInfo.getXmppUtils(DataInfo.getHashCode()).getConnection().getUser().startsWith("zhangsan@"));
		assertEquals("11", SNSApplication.mPref.getString("ParentsUid", ""));
		assertEquals("1", SNSApplication.mPref.getString("identity_id", ""));
		assertTrue(SNSApplication.getToken().length() > 0);
		waitForText(home, R.id.current_group, "张小明");
		assertEquals(MessageListenerService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void teacherLogsIn() {
		SNSApplication.setCurrentUser(null);
		SNSForTeacherActivity home = login("wanglaoshi", SNSForTeacherActivity.class);
		assertEquals("3", SNSApplication.mPref.getString("identity_id", ""));
		waitForText(home, R.id.current_group, "一年级一班");
		waitFor("the teacher's name", () -> "王老师".equals(SNSApplication.getCurrentUserName()));
		assertEquals("二年级二班", SNSApplication.getClsNames()[1]);
	}

	@Test
	public void loginButtonWaitsForBothFields() {
		LoginActivity login = loginScreen("zhangsan", "");
		assertFalse(login.findViewById(R.id.loginButton).isEnabled());
		type(login.getWindow().getDecorView(), R.id.et_password, PASSWORD);
		assertTrue(login.findViewById(R.id.loginButton).isEnabled());
		type(login.getWindow().getDecorView(), R.id.et_username, "");
		assertFalse(login.findViewById(R.id.loginButton).isEnabled());
	}

	/** Each refusal of the campus server keeps the user on the login screen with its reason. */
	@Test
	public void refusedLogins() {
		server.setPlan("lisi", 120);
		String[][] cases = { { "nobody", PASSWORD, "用户不存在" }, { "zhangsan", "654321", "用户名或密码错误" },
				{ "zhangsan", PASSWORD, "您的套餐已过期或未交费" }, { "lisi", PASSWORD, "您的套餐不能在手机上登陆" } };
		for (String[] c : cases) {
			LoginActivity login = loginScreen(c[0], c[1]);
			tap(login, R.id.loginButton);
			waitForToast(c[2]);
			assertTrue(login.findViewById(R.id.loginButton).isEnabled());
			assertFalse(login.isFinishing());
			assertNull(shadowOf(login).getNextStartedActivity());
		}
	}

	@Test
	public void limitedPlanLogsInWithoutMapTimetableAndScores() {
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

	@Test
	public void silentXmppHostFailsTheLogin() {
		SNSApplication.mPref.edit().putString("host", "127.0.0.2").commit();
		server.setPlan("zhangsan", 1);
		LoginActivity login = loginScreen("zhangsan", PASSWORD);
		tap(login, R.id.loginButton);
		waitForToast("登录失败，请检查消息服务器设置");
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void autoLoginSkipsTheForm() {
		server.setPlan("zhangsan", 1);
		LoginActivity login = loginScreen("zhangsan", PASSWORD);
		login.findViewById(R.id.autologin_check_box).performClick();
		tap(login, R.id.loginButton);
		next(login, SNSActivity.class);
		DataInfo.getXmppUtils(DataInfo.getHashCode()).getConnection().disconnect();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		next(splash, SNSActivity.class);
		assertTrue(splash.isFinishing());
		assertTrue(DataInfo.getXmppUtils(DataInfo.getHashCode()).isConneted());
	}

	@Test
	public void serverSettingsOfTheLoginScreenMoveTheNextLogin() {
		String hostPort = "127.0.0.1:" + server.getPort();
		SNSApplication.mPref.edit().clear().commit();
		HttpApi.url = "http://127.0.0.1:1";
		server.setPlan("lisi", 1);
		LoginActivity login = loginScreen("lisi", PASSWORD);
		tap(login, R.id.setting_layout);
		Dialog settings = dialog(com.priravan.campus.dialog.SetPortDialog.class);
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
		ZonedDateTime now = ZonedDateTime.now(ZoneId.of("GMT+8"));
		ZonedDateTime september = now.withMonth(9).withDayOfMonth(15).withHour(12);
		if (!september.isAfter(now)) {
			september = september.plusYears(1);
		}
		ShadowSystemClock.advanceBy(Duration.ofMillis(september.toInstant().toEpochMilli() - SystemClock.uptimeMillis()));
		RuntimeEnvironment.getApplication().onCreate();
		int year = september.getYear();
		assertEquals(year + "-" + (year + 1), SNSApplication.getYear());
	}
}
