/*
 * Shows a one-to-one XMPP chat screen. It takes the local and friend names from the launching
 * intent and pages stored history out of SqliteHelper into a list that ChatAdapter draws. Typed
 * text goes out through a Smack Chat after being logged to the database, and incoming messages
 * arrive through a broadcast. onResume resets paging, reloads the newest page and registers
 * MessageReceive, and onPause unregisters it. The static page counter and header views are shared
 * by loadmore, the header click handler and onResume.
 */
package com.priravan.campus.xmpp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.campus.R;
import com.priravan.campus.SNSApplication;
import com.priravan.campus.xmpp.common.Constants;
import com.priravan.campus.xmpp.common.DataInfo;
import com.priravan.campus.xmpp.common.NotificationPrompt;
import com.priravan.campus.xmpp.common.TimeUtil;
import com.priravan.campus.xmpp.common.XmppUtils;
import com.priravan.campus.xmpp.data.SqliteHelper;
import com.priravan.campus.xmpp.type.SendMessageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;

public class ChatActivity extends Activity implements View.OnClickListener
{
	private static final String debugTAG = "ChatActivity"; 

	/**
	 * Next history page to fetch; onResume sets it to 1 and each loadmore call increments it after
	 * its query.
	 */
	public  static int page;

	private SqliteHelper mdb;

	private ListView msgListView = null;
	private Button sendBtn = null;
	private EditText chatMsgEt = null;
	private ChatAdapter adapter;
	private String localName;
	private String friendName;
	private String serverName;

	/**
	 * Header-row widgets, held statically and replaced by each addPageMore call.
	 */
	private static TextView moreTextView;
	private static LinearLayout loadProgressBar;
	private static View pageview;

	private Map<String, Object> map;
	/**
	 * Backing list read by ChatAdapter; loadmore swaps in the database result, while sent and
	 * received messages are appended to it.
	 */
	private List<SendMessageInfo> msgList = new ArrayList<SendMessageInfo>();

	private IntentFilter msgFilter = null;
	private MessageReceive messageReceive = null;

	private ChatManager chatManager;
	private Chat newChat;
	private XmppUtils xmppUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat_layout);

		mdb = new SqliteHelper(getApplicationContext());

		Bundle bundle = this.getIntent().getExtras();
		localName = bundle.getString("localName");
		friendName = bundle.getString("friendName");
		SNSApplication.setTeacherName(friendName);
		page = 1;
		map = new HashMap<String, Object>();

		Log.d(debugTAG, "local userID : " + localName + "friendName:"
				+ friendName);

		// Uses the connection registered under DataInfo's current hash code; its service name is
		// kept for recreating the chat in onClick.
		xmppUtils = DataInfo.getXmppUtils(DataInfo
				.getHashCode());
		serverName = xmppUtils.getConnection().getServiceName();

		findView();

		adapter = new ChatAdapter(this);
		msgListView.setAdapter(adapter);

		msgFilter = new IntentFilter(
				Constants.MSG_BROADCASET_ACTION);
		messageReceive = new MessageReceive();

		chatManager = xmppUtils.getConnection().getChatManager();
		// No message listener is attached to this chat; incoming text reaches this screen through
		// MessageReceive instead.
		newChat = chatManager.createChat(friendName + "@"
				+ Constants.curServerName, null);
	}

	private void findView()
	{
		msgListView = (ListView) findViewById(R.id.chat_list);
		chatMsgEt = (EditText) findViewById(R.id.et_reply);
		sendBtn = (Button) findViewById(R.id.btn_send);
		sendBtn.setOnClickListener(this);

		// Must run after msgListView is found, because it attaches the header to that list, and
		// before the listener below, which uses pageview.
		addPageMore(this.getApplicationContext());

		pageview.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				moreTextView.setVisibility(View.GONE);
				loadProgressBar.setVisibility(View.VISIBLE);
				loadmore();
			}
		});
	}

	/**
	 * Queries page number page of stored history for friendName; the returned map carries the
	 * messages under "list" and a "hasmsg" flag, and the list replaces msgList rather than
	 * extending it.
	 */
	private void loadmore()
	{
		map = mdb.queryOldMessage(friendName, page);
		msgList.clear();
		msgList = (List<SendMessageInfo>) map.get("list");
		adapter.notifyDataSetChanged();
		// The first page scrolls to the newest message at the bottom.
		if (page == 1)
		{
			msgListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		} else
		{
			// keep the previously visible message in place after older ones are prepended
			msgListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
			// With a page size of 10, on page 3 with 25 messages loaded, this selects row 25 - 20
			// = 5, near the boundary between the new and the already-seen rows.
			msgListView
					.setSelection(msgList.size() - (page - 1) * Constants.pageSize);
		}

		moreTextView.setVisibility(View.VISIBLE);
		loadProgressBar.setVisibility(View.GONE);

		Log.i("********pageStart************", String.valueOf(page));

		// A "no" flag hides the header so no further pages can be requested.
		if (map.get("hasmsg").equals("no"))
			pageview.setVisibility(View.GONE);
		else
			pageview.setVisibility(View.VISIBLE);
		page++;
	}

	private void addPageMore(Context context)
	{
		pageview = LayoutInflater.from(context).inflate(
				R.layout.list_page_load, null);
		pageview.setVisibility(View.GONE);
		moreTextView = (TextView) pageview.findViewById(R.id.more_id);
		loadProgressBar = (LinearLayout) pageview.findViewById(R.id.load_id);
		// The header starts hidden; loadmore shows it only when the query reports more history.
		msgListView.addHeaderView(pageview);
	}

	@Override
	public void onClick(View v)
	{
		String sendMessage = chatMsgEt.getText().toString();

		// Empty text or Constants.isNetEnable being false skips sending and shows the same toast
		// as a send exception; the input is cleared in both branches.
		if (sendMessage != null && !sendMessage.equals("")
				&& Constants.isNetEnable)
		{
			try
			{
				if (newChat == null)
				{
					newChat = chatManager.createChat(friendName + "@"
							+ serverName, null);
					Log.d(debugTAG, "friendName: " + friendName + "@" + serverName);
				}

				long time = TimeUtil.getTimeStamp();
				// The message is shown and stored before the network send, so if sendMessage
				// throws it stays in the list and the database while the toast appears.
				msgList.add(new SendMessageInfo(localName, sendMessage,
						TimeUtil.converTime(time), "OUT"));
				adapter.notifyDataSetChanged();

				// Argument order for insertOutMessage: friend, body, raw timestamp as text,
				// direction.
				String[] args =
				{ friendName, sendMessage, String.valueOf(time),
						"OUT" };
				mdb.insertOutMessage(args);

				newChat.sendMessage(sendMessage);

				Log.d(debugTAG, "send message---->userID:" + localName + " msgBody:"
						+ sendMessage + " time:" + time);
			} catch (Exception e)
			{
				e.printStackTrace();
				Toast.makeText(this, "\u53d1\u9001\u5931\u8d25", Toast.LENGTH_SHORT).show();
			}

			chatMsgEt.setText("");
		} else
		{
			Toast.makeText(this, "\u53d1\u9001\u5931\u8d25", Toast.LENGTH_SHORT).show();
			chatMsgEt.setText("");
		}
	}

	class ChatAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		private Context context;

		public ChatAdapter(ChatActivity chatActivity)
		{
			this.context = chatActivity;
		}

		public int getCount()
		{
			return msgList.size();
		}

		public Object getItem(int position)
		{
			return msgList.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View view = null;
			// Rows flagged IN use the friend's layout and every other flow uses the local-user
			// layout; a fresh view is inflated on each call and convertView is not reused.
			if (msgList.get(position).flow.equals("IN"))
			{
				view = inflater.inflate(R.layout.list_say_he_item, null);
			} else
			{
				view = inflater.inflate(R.layout.list_say_me_item, null);
			}

			TextView useridView = (TextView) view
					.findViewById(R.id.messagedetail_row_name);
			TextView dateView = (TextView) view
					.findViewById(R.id.messagedetail_row_date);
			TextView msgView = (TextView) view
					.findViewById(R.id.messagedetail_row_text);

			useridView.setText(msgList.get(position).userID);
			dateView.setText(msgList.get(position).sendTime);
			msgView.setText(msgList.get(position).msgBody);

			return view;
		}
	}

	class MessageReceive extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			int type = intent.getExtras().getInt("type");
			String friend;
			switch (type)
			{
			case Constants.NEW_MESSAGE:

				Log.d("TAG", "chat Activity broadCast Receive!");

				String[] msgInfo = intent.getExtras().getStringArray("msgInfo");

				// msgInfo holds sender JID, body, timestamp text and direction; only the part
				// before @ is compared, so "amy@host/res" yields "amy".
				String[] name = msgInfo[0].split("@");

				if (name[0].trim().equals(friendName.trim()))
				{
					msgList.add(new SendMessageInfo(name[0], msgInfo[1],
						TimeUtil.converTime(Long.valueOf(msgInfo[2])),
						msgInfo[3]));
					adapter.notifyDataSetChanged();
					// Marks the stored incoming message, matched by its timestamp and this friend,
					// as read because it is now on screen.
					mdb.setInMessageReadTag(msgInfo[2], friendName);
				}
				break;

			case Constants.STATUS_CHANGE:

				friend = intent.getExtras().getString("friendName");
				// Looks up the display name for the friend whose presence changed.
				String nickName = mdb.selectName(friend);
				int status = intent.getExtras().getInt("status");

				// Status 1 and every other value produce two different fixed toasts around the
				// quoted nickname.
				if (status == 1)
					Toast.makeText(ChatActivity.this, "\""+nickName+"\"" + " \u4e0b\u7ebf\u4e86 \uff01",
							Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(ChatActivity.this, "\""+nickName+"\"" + " \u4e0a\u7ebf\u4e86 \uff01",
							Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		try
		{
			// Failures while clearing notifications are swallowed so the rest of resuming still
			// runs.
			NotificationPrompt.clearNotification();
		} catch (Exception e)
		{
		}

		SNSApplication.inChat = true;
		// Live messages are received only between this registration and the unregister call in
		// onPause.
		registerReceiver(messageReceive, msgFilter);
		Constants.isCAOnPause = false;

		if (msgList != null)
			msgList.clear();

		// Every resume rebuilds the view from the database starting at the newest page, which also
		// picks up messages stored while paused.
		page = 1;
		loadmore();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Pairs with the registration in onResume.
		unregisterReceiver(messageReceive);
		Constants.isCAOnPause = true;
		SNSApplication.inChat = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean bRet = false;

		if (KeyEvent.KEYCODE_BACK == keyCode)
		{
			// Back clears the isFLAOnPause flag before closing, and the event is consumed by
			// returning true.
			Constants.isFLAOnPause = false;
			finish();
			bRet = true;
		} else
		{
			bRet = super.onKeyDown(keyCode, event);
		}

		return bRet;
	}

	@Override
	protected void onDestroy()
	{
		// Cleared again here in case the activity is destroyed without the flag being reset.
		SNSApplication.inChat = false;
		super.onDestroy();
	}
}
