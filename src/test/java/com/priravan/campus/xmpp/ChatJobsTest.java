package com.priravan.campus.xmpp;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application.ActivityLifecycleCallbacks;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.priravan.campus.R;
import com.priravan.campus.SNSActivity;
import com.priravan.campus.SystemSettingsActivity;
import com.priravan.campus.xmpp.common.Constants;
import com.priravan.campus.xmpp.common.DataInfo;
import com.priravan.campus.xmpp.data.SqliteHelper;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ChatJobsTest extends ChatTestCase {
	@Test
	public void parentChatsWithTeacherFromTheFriendList() throws Exception {
		XMPPConnection teacher = peer("wanglaoshi");
		PacketCollector inbox = teacher.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		SNSActivity home = login("zhangsan", SNSActivity.class);
		startService(home);
		FriendsListActivity list = openFriends(home);
		ExpandableListView tree = (ExpandableListView) list.findViewById(R.id.chat_expandablelistview);
		tree.expandGroup(0);
		tree.performItemClick(null, 2, 0);
		final ChatActivity chat = next(list, ChatActivity.class);

		send(chat, "王老师您好");
		assertEquals(asList("me zhangsan: 王老师您好"), bubbles(chat));
		Message got = (Message) inbox.nextResult(10000);
		assertEquals("王老师您好", got.getBody());
		assertEquals("zhangsan@localhost", got.getFrom().split("/")[0]);

		teacher.getChatManager().createChat(got.getFrom(), null).sendMessage("您好，请讲");
		waitFor("the teacher's answer", () -> bubbles(chat).size() == 2);
		assertEquals("he wanglaoshi: 您好，请讲", bubbles(chat).get(1));
		assertNull("no notification for the open chat", notification());
	}

	@Test
	public void systemMessageFromSettingsGoesToTheAdministratorUnderTheUsersName() throws Exception {
		XMPPConnection admin = peer("系统管理员");
		PacketCollector inbox = admin.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		SNSActivity home = login("zhangsan", SNSActivity.class);
		startService(home);
		SystemSettingsActivity settings = open(home, 8, SystemSettingsActivity.class);
		settings.findViewById(R.id.btn_sys_msg).performClick();
		final ChatActivity chat = next(settings, ChatActivity.class);

		send(chat, "忘记密码了");
		assertEquals(asList("me zhangsan: 忘记密码了"), bubbles(chat));
		Message got = (Message) inbox.nextResult(10000);
		assertEquals("忘记密码了", got.getBody());
		assertEquals("zhangsan@localhost", got.getFrom().split("/")[0]);

		// the answer carries its sending time (ms): 15:30 two days ago, shown as a 24-hour date
		LocalDateTime sent = LocalDate.now().minusDays(2).atTime(15, 30);
		Message answer = new Message(got.getFrom(), Message.Type.chat);
		answer.setBody("已重置为1");
		answer.setProperty("time", sent.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
		admin.sendPacket(answer);
		waitFor("the administrator's answer", () -> bubbles(chat).size() == 2);
		ListView list = (ListView) chat.findViewById(R.id.chat_list);
		View bubble = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
		assertEquals(sent.toLocalDate() + " 15:30", text(bubble, R.id.messagedetail_row_date));
	}

	@Test
	public void moreShowsTheOlderTenAtATime() {
		login("zhangsan", SNSActivity.class);
		SqliteHelper history = new SqliteHelper(RuntimeEnvironment.getApplication());
		long start = System.currentTimeMillis() / 1000 - 100;
		for (int i = 1; i <= 11; i++) {
			history.insertMessage(new String[] { "wanglaoshi@localhost/Smack", "第" + i + "条", "" + (start + i), "IN" }, true);
		}
		history.close();
		ChatActivity chat = openChat("wanglaoshi");
		assertEquals(10, bubbles(chat).size());
		assertEquals("he wanglaoshi: 第2条", bubbles(chat).get(0));
		View more = more(chat);
		assertEquals(View.VISIBLE, more.getVisibility());

		more.performClick();
		assertEquals(11, bubbles(chat).size());
		assertEquals("he wanglaoshi: 第1条", bubbles(chat).get(0));
		assertEquals(View.GONE, more.getVisibility());
	}

	@Test
	public void pausedChatStaysAliveAndItsFriendsMessagesAreNotified() throws Exception {
		XMPPConnection teacher = peer("wanglaoshi");
		startService(login("zhangsan", SNSActivity.class));
		final List<Activity> destroyed = new ArrayList<Activity>();
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle state) {}
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle state) {}
			public void onActivityDestroyed(Activity a) {
				destroyed.add(a);
			}
		});
		ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, chatIntent("wanglaoshi"))
				.setup();
		chat.pause();
		teacher.getChatManager().createChat("zhangsan@localhost", null).sendMessage("明天开家长会");
		waitFor("the notification of the paused chat", () -> notification() != null);
		chat.resume();
		assertEquals(asList(), destroyed);
	}

	@Test
	public void emptyTextNoNetworkOrALostConnectionFailsToSend() {
		login("zhangsan", SNSActivity.class);
		Constants.isNetEnable = true;
		ChatActivity chat = openChat("wanglaoshi");
		for (String text : new String[] { "", "在吗" }) {
			int toasts = ShadowToast.shownToastCount();
			send(chat, text);
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
			assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
			Constants.isNetEnable = false;
		}
		assertEquals(0, bubbles(chat).size());
		assertEquals("", ((EditText) chat.findViewById(R.id.et_reply)).getText().toString());

		// the chat connection is lost: the user hears that the text was not sent
		Constants.isNetEnable = true;
		DataInfo.getXmppUtils(DataInfo.getHashCode()).getConnection().disconnect();
		int toasts = ShadowToast.shownToastCount();
		send(chat, "在吗");
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
	}

	/** Opens the chat as the friend list does. */
	private static ChatActivity openChat(String friend) {
		return Robolectric.buildActivity(ChatActivity.class, chatIntent(friend)).setup().get();
	}

	private static Intent chatIntent(String friend) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
		intent.putExtra("localName", Constants.curLocalName);
		intent.putExtra("friendName", friend);
		return intent;
	}

	private static View more(ChatActivity chat) {
		ListView view = (ListView) chat.findViewById(R.id.chat_list);
		return view.getAdapter().getView(0, null, view);
	}

	private static void send(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.et_reply)).setText(text);
		chat.findViewById(R.id.btn_send).performClick();
	}
}
