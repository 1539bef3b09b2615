package com.priravan.campus.xmpp.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.priravan.campus.xmpp.common.Constants;
import com.priravan.campus.xmpp.common.TimeUtil;
import com.priravan.campus.xmpp.type.GroupFriend;
import com.priravan.campus.xmpp.type.SendMessageInfo;
import com.priravan.campus.xmpp.type.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The local chat database: the friend list as last fetched, with each friend's presence status, and
 * the chat history with a read flag. Rows belong to the logged-in account (Constants.curLocalName);
 * friends and messages are keyed by the friend's XMPP localpart; times are in seconds.
 */
public class SqliteHelper extends SQLiteOpenHelper {

	/** Receives the localparts of friends with unread messages, comma separated ("" for none). */
	public interface callBack {
		void back(String in);
	}

	public SqliteHelper(Context context) {
		super(context, "xmppchat.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE friends (_id INTEGER PRIMARY KEY AUTOINCREMENT, localname TEXT,"
				+ " username TEXT, nickname TEXT, status INTEGER, groupname TEXT, roominfo TEXT)");
		db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, localname TEXT,"
				+ " friend TEXT, body TEXT, time INTEGER, flow TEXT, isread INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void clearTables() {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("friends", null, null);
		db.delete("messages", null, null);
	}

	/** A row with an empty user name stands for a group without friends. */
	public void insertUser(String user, String nickName, int status, String group, String course) {
		ContentValues values = new ContentValues();
		values.put("localname", Constants.curLocalName);
		values.put("username", user);
		values.put("nickname", nickName);
		values.put("status", status);
		values.put("groupname", group);
		values.put("roominfo", course);
		getWritableDatabase().insert("friends", null, values);
	}

	/** "grouplist": the groups in stored order with their friends; "allfriends": every friend. */
	public Map<String, Object> showFriendList() {
		List<GroupFriend> groups = new ArrayList<GroupFriend>();
		List<User> all = new ArrayList<User>();
		Map<String, GroupFriend> byName = new HashMap<String, GroupFriend>();
		Map<String, List<User>> children = new HashMap<String, List<User>>();
		Cursor c = getReadableDatabase().query("friends",
				new String[] { "username", "nickname", "status", "groupname", "roominfo" },
				"localname=?", new String[] { Constants.curLocalName }, null, null, "_id");
		while (c.moveToNext()) {
			String group = c.getString(3);
			GroupFriend gf = byName.get(group);
			if (gf == null) {
				gf = new GroupFriend();
				gf.setGroupName(group);
				children.put(group, new ArrayList<User>());
				gf.setGroupChild(children.get(group));
				byName.put(group, gf);
				groups.add(gf);
			}
			String username = c.getString(0);
			if (username.equals("")) {
				continue;
			}
			// shown by its note name, or by the account name when there is none (as the list does)
			String nickName = c.getString(1);
			User user = new User();
			user.setFriendname(username);
			user.setName(nickName != null && !nickName.equals("") && !nickName.equals("null") ? nickName : username);
			user.setStatus(c.getInt(2));
			user.setCourse(c.getString(4));
			if (user.getStatus() == 0) {
				gf.setOnlinecount(gf.getOnlinecount() + 1);
			}
			children.get(group).add(user);
			all.add(user);
		}
		c.close();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("grouplist", groups);
		map.put("allfriends", all);
		return map;
	}

	/** Deletes the account's friend list and returns the friends that were online in it. */
	public String[] clearUserByLocalId() {
		SQLiteDatabase db = getWritableDatabase();
		String[] args = { Constants.curLocalName };
		Cursor c = db.query("friends", new String[] { "username" }, "localname=? AND status=0", args,
				null, null, null);
		String[] online = new String[c.getCount()];
		for (int i = 0; c.moveToNext(); i++) {
			online[i] = c.getString(0);
		}
		c.close();
		db.delete("friends", "localname=?", args);
		return online;
	}

	public void changeFriendStatus(String friend, int status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		getWritableDatabase().update("friends", values, "localname=? AND username=?",
				new String[] { Constants.curLocalName, friend });
	}

	/** The friend's note name, or null when the friend is not in the list. */
	public String selectName(String friend) {
		Cursor c = getReadableDatabase().query("friends", new String[] { "nickname" },
				"localname=? AND username=?", new String[] { Constants.curLocalName, friend }, null, null, null);
		String name = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return name;
	}

	/** msgInfo: sender's full JID, body, time, flow; kept under the sender's localpart. */
	public void insertMessage(String[] msgInfo, boolean isRead) {
		insert(msgInfo[0].split("@")[0], msgInfo, isRead);
	}

	/** msgInfo: friend's localpart, body, time, "OUT". */
	public void insertOutMessage(String[] msgInfo) {
		insert(msgInfo[0], msgInfo, true);
	}

	private void insert(String friend, String[] msgInfo, boolean isRead) {
		ContentValues values = new ContentValues();
		values.put("localname", Constants.curLocalName);
		values.put("friend", friend);
		values.put("body", msgInfo[1]);
		values.put("time", Long.valueOf(msgInfo[2]));
		values.put("flow", msgInfo[3]);
		values.put("isread", isRead ? 1 : 0);
		getWritableDatabase().insert("messages", null, values);
	}

	public void setInMessageReadTag(String time, String friend) {
		ContentValues values = new ContentValues();
		values.put("isread", 1);
		getWritableDatabase().update("messages", values, "localname=? AND friend=? AND time=?",
				new String[] { Constants.curLocalName, friend, time });
	}

	/**
	 * The newest page * pageSize messages with the friend, oldest first ("list"), and "hasmsg" "no"
	 * when there are no older ones; marks the friend's messages read.
	 */
	public Map<String, Object> queryOldMessage(String friend, int page) {
		SQLiteDatabase db = getWritableDatabase();
		String[] args = { Constants.curLocalName, friend };
		ContentValues values = new ContentValues();
		values.put("isread", 1);
		db.update("messages", values, "localname=? AND friend=?", args);
		int limit = page * Constants.pageSize;
		Cursor c = db.query("messages", new String[] { "body", "time", "flow" }, "localname=? AND friend=?",
				args, null, null, "time DESC, _id DESC", String.valueOf(limit + 1));
		List<SendMessageInfo> list = new ArrayList<SendMessageInfo>();
		for (int i = 0; i < limit && c.moveToNext(); i++) {
			String flow = c.getString(2);
			list.add(0, new SendMessageInfo(flow.equals("OUT") ? Constants.curLocalName : friend,
					c.getString(0), TimeUtil.converTime(c.getLong(1)), flow));
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("list", list);
		map.put("hasmsg", c.getCount() > limit ? "yes" : "no");
		c.close();
		return map;
	}

	/** Calls back once, also when nothing is unread: the friend list redraws from the call. */
	public void querryNewMessage(callBack back) {
		Cursor c = getReadableDatabase().query(true, "messages", new String[] { "friend" },
				"localname=? AND isread=0", new String[] { Constants.curLocalName }, null, null, null, null);
		StringBuilder in = new StringBuilder();
		while (c.moveToNext()) {
			in.append(in.length() > 0 ? "," : "").append(c.getString(0));
		}
		c.close();
		back.back(in.toString());
	}
}
