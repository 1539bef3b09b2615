package com.priravan.campus.xmpp;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.priravan.campus.LoginActivity;
import com.priravan.campus.SNSActivity;
import com.priravan.campus.SNSApplication;
import com.priravan.campus.WeiboCommentActivity;
import com.priravan.campus.xmpp.common.DataInfo;
import com.priravan.campus.xmpp.common.XmppUtils;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MessageServiceJobsTest extends ChatTestCase {
	@Test
	public void messageWithNoChatOpenIsNotifiedTaggedAndTheTapOpensTheChat() throws Exception {
		XMPPConnection teacher = peer("wanglaoshi");
		SNSActivity home = login("zhangsan", SNSActivity.class);
		startService(home);
		final FriendsListActivity list = openFriends(home);

		teacher.getChatManager().createChat("zhangsan@localhost", null).sendMessage("明天开家长会");
		waitFor("the notification and the new-message tag",
				() -> notification() != null && friend(list, 0, 0).equals("王老师 语文 在线 新消息"));
		Notification notification = notification();
		assertEquals("您有来自wanglaoshi新消息", notification.tickerText.toString());
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, tap(notification)).setup().get();
		assertEquals(asList("he wanglaoshi: 明天开家长会"), bubbles(chat));
	}

	@Test
	public void friendGoingOnlineAndOfflineIsToastedAndShown() throws Exception {
		SNSActivity home = login("zhangsan", SNSActivity.class);
		startService(home);
		FriendsListActivity list = openFriends(home);
		assertEquals("王老师 语文 离线", friend(list, 0, 0));

		XMPPConnection teacher = peer("wanglaoshi");
		waitForToast("\"王老师\" 上线了 ！");
		assertEquals("一年级一班 (1/1)", group(list, 0));
		assertEquals("王老师 语文 在线", friend(list, 0, 0));
		teacher.disconnect();
		waitForToast("\"王老师\" 下线了 ！");
		assertEquals("一年级一班 (0/1)", group(list, 0));
	}

	@Test
	public void friendsShowOfflineWhenTheChatConnectionDrops() throws Exception {
		peer("wanglaoshi");
		SNSActivity home = login("zhangsan", SNSActivity.class);
		startService(home);
		FriendsListActivity list = openFriends(home);
		assertEquals("王老师 语文 在线", friend(list, 0, 0));

		DataInfo.getXmppUtils(DataInfo.getHashCode()).getConnection().disconnect();
		waitForToast("\"王老师\" 下线了 ！");
		assertEquals("一年级一班 (0/1)", group(list, 0));
	}

	@Test
	public void normalMessageIsAWeiboCommentNotification() throws Exception {
		XMPPConnection teacher = peer("wanglaoshi");
		startService(login("zhangsan", SNSActivity.class));

		Message comment = new Message("zhangsan@localhost", Message.Type.normal);
		comment.setBody("评论了你的微博");
		teacher.sendPacket(comment);
		waitFor("the notification", () -> notification() != null);
		assertEquals("您有新的微博评论信息", notification().tickerText.toString());
		assertEquals(WeiboCommentActivity.class.getName(), tap(notification()).getComponent().getClassName());
	}

	@Test
	public void serviceLogsInAgainWhenTheNetworkComesBack() throws Exception {
		startService(login("zhangsan", SNSActivity.class));
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitForToast("没有可用网络");
		XmppUtils xmpp = DataInfo.getXmppUtils(DataInfo.getHashCode());
		xmpp.getConnection().disconnect();

		shadowOf(connectivity).setActiveNetworkInfo(network);
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitForToast("重连成功");
		assertEquals("zhangsan@localhost", xmpp.getConnection().getUser().split("/")[0]);
		peer("wanglaoshi").getChatManager().createChat("zhangsan@localhost", null).sendMessage("还在吗");
		waitFor("the message after reconnecting", () -> notification() != null);
	}

	@Test
	public void failedReloginSendsTheUserToLogin() throws Exception {
		startService(login("zhangsan", SNSActivity.class));
		DataInfo.getXmppUtils(DataInfo.getHashCode()).getConnection().disconnect();
		// the stored chat server refuses (nothing listens on 127.0.0.2:5222)
		SNSApplication.mPref.edit().putString("host", "127.0.0.2").commit();
		Application app = RuntimeEnvironment.getApplication();
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitForToast("重连失败，您需要重新登录");
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** Taps the notification as Android would and returns the screen it starts. */
	private static Intent tap(Notification notification) throws Exception {
		notification.contentIntent.send();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
