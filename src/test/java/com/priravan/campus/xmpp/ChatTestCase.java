package com.priravan.campus.xmpp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.priravan.campus.AppTestCase;
import com.priravan.campus.R;
import com.priravan.campus.SNSApplication;
import com.priravan.campus.xmpp.common.Constants;
import com.priravan.campus.xmpp.service.MessageListenerService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Chat job tests: the other party is a second XMPP client on the prosody stand-in. */
public abstract class ChatTestCase extends AppTestCase {
	@Before
	public void freshProcess() {
		SNSApplication.inChat = false;
		Constants.isNetEnable = false;
	}

	/** Runs the message service the home started, with the network up as Android's sticky broadcast tells. */
	protected static void startService(Activity home) {
		Intent intent = shadowOf(home).getNextStartedService();
		assertEquals(MessageListenerService.class.getName(), intent.getComponent().getClassName());
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Robolectric.buildService(MessageListenerService.class, intent).create().startCommand(0, 1);
	}

	/** Taps the home's grid cell "教师交流" (2) and opens the friend list once its groups show. */
	protected static FriendsListActivity openFriends(Activity home) {
		final FriendsListActivity list = open(home, 2, FriendsListActivity.class);
		waitFor("the friend list", () -> tree(list).getGroupCount() > 0);
		return list;
	}

	protected static ExpandableListAdapter tree(FriendsListActivity list) {
		return ((ExpandableListView) list.findViewById(R.id.chat_expandablelistview)).getExpandableListAdapter();
	}

	/** A group row as shown: name and (online/total). */
	protected static String group(FriendsListActivity list, int group) {
		View row = tree(list).getGroupView(group, true, null, null);
		return texts(row, R.id.buddy_listview_group_name, R.id.buddy_listview_group_num);
	}

	/** A friend row as shown: name, course, status and "新消息" when the new-message tag shows. */
	protected static String friend(FriendsListActivity list, int group, int child) {
		return row(tree(list).getChildView(group, child, false, null, null));
	}

	protected static String row(View row) {
		return texts(row, R.id.tv_teacher_name, R.id.tv_teaching_type, R.id.tv_online_status)
				+ (row.findViewById(R.id.new_msg_tag).getVisibility() == View.VISIBLE ? " 新消息" : "");
	}

	/** The chat's bubbles as shown, oldest first: "me|he name: text". */
	protected static List<String> bubbles(ChatActivity chat) {
		ListView view = (ListView) chat.findViewById(R.id.chat_list);
		ListAdapter adapter = view.getAdapter();
		List<String> bubbles = new ArrayList<String>();
		for (int i = view.getHeaderViewsCount(); i < adapter.getCount(); i++) {
			LinearLayout bubble = (LinearLayout) adapter.getView(i, null, view);
			bubbles.add(((bubble.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT ? "me " : "he ")
					+ text(bubble, R.id.messagedetail_row_name) + ": " + text(bubble, R.id.messagedetail_row_text));
		}
		return bubbles;
	}

	/** The new-message notification (id 0), or null. */
	protected static Notification notification() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(0);
	}
}
