/*
 * Shows the signed-in user's friends in an expandable list grouped by friend group, with a flat,
 * filterable list as the alternative view, and opens the chat screen when a friend is tapped. On
 * resume it reads groups and all friends from the local SQLite helper. If there are no groups, an
 * AsyncTask fetches the list from the server, rewrites the database, sets each friend's status
 * from the XMPP roster presence and refills the shared lists. A broadcast receiver, registered
 * only between onResume and onPause, marks friends who have new messages and updates their status
 * and their group's online count. Text typed in the search box filters all friends by display name
 * into the flat list.
 */
package com.priravan.campus.xmpp;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.Toast;

import com.priravan.campus.LoadingDialog;
import com.priravan.campus.R;
import com.priravan.campus.SNSApplication;
import com.priravan.campus.adapter.TeacherListAdapter;
import com.priravan.campus.task.TaskResult;
import com.priravan.campus.ui.MyToast;
import com.priravan.campus.utils.HttpApi;
import com.priravan.campus.utils.ParserUtil;
import com.priravan.campus.utils.teacher.CommonUtil;
import com.priravan.campus.xmpp.adapter.MyExpandableListView;
import com.priravan.campus.xmpp.adapter.TreeViewAdapter;
import com.priravan.campus.xmpp.common.Constants;
import com.priravan.campus.xmpp.common.DataInfo;
import com.priravan.campus.xmpp.common.XmppUtils;
import com.priravan.campus.xmpp.data.SqliteHelper;
import com.priravan.campus.xmpp.type.GroupFriend;
import com.priravan.campus.xmpp.type.User;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ClassName: FriendsListActivity 
 * @Description: 好友列表
 */
public class FriendsListActivity extends Activity {

	private final static String debugTAG = "FriendsListActivity";
	private MyExpandableListView expandablelistview;
	/**
	 * Created on the first call to setExpandableAdapter and reused after that, so later calls only
	 * swap in the group list and notify.
	 */
	TreeViewAdapter adapter;
	private ListView listview;

	private XmppUtils xmppUtils;

	private ListView friendsListView = null;
	private Boolean isExpand = true;
	/**
	 * Result of the database read, holding the group list under "grouplist" and every friend under
	 * "allfriends".
	 */
	private Map<String, Object> map;
	/**
	 * Group data behind the expandable list; child clicks, status updates and unread marks all
	 * index into it by group and child position.
	 */
	private List<GroupFriend> groupfriendList;
	private SqliteHelper mdb;

	private IntentFilter msgFilter = null;
	private MessageReceive messageReceive = null;

	private String localName;
	/**
	 * Taken from DataInfo and handed to the chat screen as the "hashCode" extra.
	 */
	private int mHashCode;

	private String[] groupArr;
	/**
	 * Holds the last raw string passed to setNewMsgTags, which may contain several comma-separated
	 * names.
	 */
	private String curChatFriend = null;
	private Dialog mProgressDialog;

	/**
	 * Holds at most one list fetch; refresh and the empty-database path cancel the old task before
	 * replacing it, and onDestroy cancels it.
	 */
	private AsyncTask<Void, Void, TaskResult> task;
	private TeacherListAdapter uadapter;
	
	private MyExpandableListView.OnRefreshListener refreshListener;

	private String users;
	/**
	 * Written by doInBackground and read by onPostExecute; its "groups" array is only read after
	 * "ret" was 1.
	 */
	JSONObject dataObj;
	// 搜索框
	private EditText et_search;
	private Button search_btn;
	private ImageView search_close_btn;

	// 下滑按钮

	private RelativeLayout layout_up_or_down;
	private RelativeLayout layout_search_selector;

	private ImageView ib_up_or_down;

	/**
	 * Either 0 or 1, so the "no results" toast shows once per run of empty searches and is
	 * re-armed when something matches again.
	 */
	private int noMatchNotified;
	/**
	 * True while the flat search list is showing instead of the expandable list.
	 */
	private boolean is_search_view;
	/**
	 * Backs the flat ListView, so item-click positions index straight into it.
	 */
	private ArrayList<User> matchStrList;

	/**
	 * Every friend across all groups; the search filter reads from it.
	 */
	private List<User> list;
	private boolean is_layout_down = true;

	SlidingDrawer slidingDrawer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacher_list);//不在右头显示登录组件
		CommonUtil.setupSlidingDrawer(this);
		CommonUtil.setupHead_no_stuTask(this);
		// The receiver is built here but only registered in onResume, so no broadcasts reach it
		// before the list is loaded.
		this.localName = Constants.curLocalName;
		this.mHashCode = DataInfo.getHashCode();
		this.mdb = new SqliteHelper(this.getApplicationContext());

		findView();
		setupSearchBottom();
		this.xmppUtils = DataInfo.getXmppUtils(DataInfo.getHashCode());

		msgFilter = new IntentFilter(Constants.MSG_BROADCASET_ACTION);
		messageReceive = new MessageReceive();
		noMatchNotified = 0;
		is_search_view = false;
		matchStrList = new ArrayList<User>();

		list = new ArrayList<User>();

	}

	// 设置搜索条
	private void setupSearchBottom() {

		// MyTextWatcher reads matchStrList and list, which onCreate only creates after this method
		// returns; an edit before then would hit a null list.
		et_search = (EditText) findViewById(R.id.et_search);
		et_search.addTextChangedListener(new MyTextWatcher());
		search_close_btn = (ImageView) findViewById(R.id.ib_set_year_semester);

		layout_up_or_down = (RelativeLayout) findViewById(R.id.layout_up_or_down);
		ib_up_or_down = (ImageView) findViewById(R.id.ib_up_or_down);
		layout_search_selector = (RelativeLayout) findViewById(R.id.layout_search_selector);

		layout_up_or_down.setOnClickListener(new View.OnClickListener()

		{

			@Override
			public void onClick(View v) {
				// Toggles the extra search panel and swaps the arrow image to match.
				if (is_layout_down) {
					is_layout_down = false;
					layout_search_selector.setVisibility(View.VISIBLE);
					ib_up_or_down
							.setImageResource(R.drawable.general_query_ib_up);

				} else {
					is_layout_down = true;
					layout_search_selector.setVisibility(View.GONE);
					ib_up_or_down
							.setImageResource(R.drawable.general_query_ib_down);
				}
			}
		});

		search_close_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only acts in search mode. Clearing the text runs afterTextChanged with
				// is_search_view already false, so matchStrList is refilled with every friend (an
				// empty string matches any name) without showing the flat list.
				if (is_search_view) {
					is_search_view = false;
					setExpandableAdapter();
					search_close_btn
							.setImageResource(R.drawable.search_img);
					et_search.setText("");
					et_search.setFocusable(false);
				}
			}

		});

		et_search.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On the first finger-up the screen switches to the flat list. Returning false
				// lets the EditText still handle the touch itself.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (!is_search_view) {
						is_search_view = true;
						search_close_btn
								.setImageResource(R.drawable.btn_close_seletor);

						setListViewAdapter();

						et_search.setFocusable(true);
						et_search.setFocusableInTouchMode(true);
						et_search.requestFocus();
					}

				}

				return false;
			}
		});
	}

	/**
	 * @Description: find views in UI
	 */
	private void findView() {

		expandablelistview = (MyExpandableListView) this
				.findViewById(R.id.chat_expandablelistview);

		listview = (ListView) this.findViewById(R.id.teacher_list_listview);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The position indexes matchStrList, the same list handed to the flat adapter.
				String friendName = matchStrList.get(position).getFriendname();
				startChatActivity(friendName);

			}
		});

		// set group open or not
		expandablelistview
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

					@Override
					public void onGroupExpand(int groupPosition) {
					}
				});
		expandablelistview
				.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

					@Override
					public void onGroupCollapse(int groupPosition) {
					}
				});

		// set child click new chat dlg
		expandablelistview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				// Both positions index into groupfriendList. Returning false leaves the click
				// unconsumed.
				String friendName = groupfriendList.get(groupPosition)
						.getChild(childPosition).getFriendname();
				Log.d(debugTAG, "chat to " + friendName);

				startChatActivity(friendName);
				return false;
			}
		});

		expandablelistview.setonRefreshListener(new RefreshListener());
	}

	private class RefreshListener implements
			MyExpandableListView.OnRefreshListener {

		@Override
		public void onRefresh() {

			// Cancelling the old task keeps only the newest fetch; a cancelled AsyncTask does not
			// run onPostExecute, so the cancelled fetch cannot refill the lists.
			if (task != null) {
				if (!task.isCancelled()) {
					task.cancel(true);
				}
			}

			task = new updateListTask();
			task.execute();

		}

	}

	/**
	 * @Description: set group data into group list
	 */
	private void setExpandableAdapter() {
		// onRefreshComplete is called only when the adapter already exists, which is the case
		// after a pull-to-refresh on a shown list.
		if (adapter != null) {
			adapter.setGroupList(groupfriendList);
			adapter.notifyDataSetChanged();
			expandablelistview.onRefreshComplete();
		} else {
			adapter = new TreeViewAdapter(this);
			adapter.setGroupList(groupfriendList);
			expandablelistview.setAdapter(adapter);
			expandablelistview.setGroupIndicator(null);
		}
		listview.setVisibility(View.GONE);
		expandablelistview.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示所有好友列表
	 */
	private void setListViewAdapter() {

		// Either builds the flat adapter once or swaps in the current matches, then hides the
		// expandable list.
		if (uadapter == null) {
			uadapter = new TeacherListAdapter(this);
			uadapter.setList(matchStrList);
			listview.setAdapter(uadapter);
		} else {
			uadapter.setList(matchStrList);
			uadapter.notifyDataSetChanged();
		}

		expandablelistview.setVisibility(View.GONE);
		listview.setVisibility(View.VISIBLE);
	}

	/**
	 * @Description: show friends list
	 */
	private void showFriendsList() {
		// get frindlist from local database
		this.map = this.mdb.showFriendList();
		// Raw casts; the map's values are taken on trust to be a list of GroupFriend and a list of
		// User.
		this.groupfriendList = (List) this.map.get("grouplist");
		this.list = (List) this.map.get("allfriends");

		// when local database has no friednlist
		if (groupfriendList == null || groupfriendList.size() == 0) {
			// An empty local list means nothing has been fetched yet, so a server fetch starts
			// behind a progress dialog.
			if (task != null) {
				if (!task.isCancelled()) {
					task.cancel(true);
				}
			}
			showProgressDialog();

			task = new updateListTask();
			task.execute();

		} else {
			// In search mode the flat list stays in front, and the group data is only updated.
			if (!is_search_view) {
				setExpandableAdapter();
			}
		}
	}

	private void insertUser(String userName, String nickNameInfo, int status,
			String group, String course) {
		this.mdb.insertUser(userName, nickNameInfo, status, group, course);
	}

	private void startChatActivity(String friendName) {

		Intent intent = new Intent();
		intent.putExtra("localName", localName);
		intent.putExtra("friendName", friendName);
		intent.putExtra("hashCode", mHashCode);
		intent.setClass(this, ChatActivity.class);
		// Resets the chat screen's pause flag before the screen starts.
		Constants.isCAOnPause = false;
		startActivity(intent);
		this.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loads groupfriendList before queryNewMsg, whose callback walks that list to mark unread
		// friends.
		showFriendsList();
		queryNewMsg();
		this.registerReceiver(this.messageReceive, msgFilter);
		Constants.isFLAOnPause = false;

	}

	// 查询离线消息
	private void queryNewMsg() {

		this.mdb.querryNewMessage(new SqliteHelper.callBack() {

			@Override
			public void back(String in) {

				setNewMsgTags(in);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Pairs with the registration in onResume, so no broadcasts reach the activity while it is
		// paused.
		this.unregisterReceiver(this.messageReceive);
		Constants.isFLAOnPause = true;
		Log.d(debugTAG, "friends list activity onpuse------>");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (task != null) {
			// Stops any running fetch before the database below is closed.
			task.cancel(true);
		}
		this.mdb.close();
	}

	private void setFriendStatus(String friendName, int status) {

		// Status codes follow the receiver's toasts: 0 online, 1 offline, 2 away. The count rises
		// when a friend enters 0 from any other status and falls when a friend goes from 0 to 1,
		// never below zero. For example, with onlinecount 3, a friend going from 1 to 0 gives 4.
		// The break leaves only the inner loop, so a friend listed in several groups is updated in
		// each.
		for (int i = 0; i < groupfriendList.size(); i++) {
			GroupFriend gf = groupfriendList.get(i);
			for (int j = 0; j < gf.getChildSize(); j++) {
				User user = gf.getChild(j);
				if (user.getFriendname().equals(friendName)) {
					int nowStatus = user.getStatus();
					user.setStatus(status);
					gf.setChild(j, user);

					if (status == 0 && nowStatus != 0) {
						gf.setOnlinecount(gf.getOnlinecount() + 1);
					} else if (status == 1 && gf.getOnlinecount() > 0
							&& nowStatus == 0) {
						gf.setOnlinecount(gf.getOnlinecount() - 1);
					}
					groupfriendList.set(i, gf);
					break;
				}
			}
		}
		if (!is_search_view) {
			setExpandableAdapter();
		}
	}

	public void setNewMsgTags(String userIn) {
		
		// Takes a comma-separated list of friend names, such as "u1,u2", and sets the unread image
		// on the first matching child in each group for every name.
		String[] ins = userIn.split(",");
		curChatFriend = userIn;
		Constants.isMsgRead = false;
		for (int k = 0; k < ins.length; k++) {
			String friendname = ins[k];
			for (int i = 0; i < groupfriendList.size(); i++) {
				GroupFriend gf = groupfriendList.get(i);
				for (int j = 0; j < gf.getChildSize(); j++) {
					User user = gf.getChild(j);
					if (user.getFriendname().equals(friendname)) {
						user.setImgMsg(true);
						gf.setChild(j, user);
						groupfriendList.set(i, gf);
						break;
					}
				}
			}
		}
		if (!is_search_view) {
			setExpandableAdapter();
		}
	}

	private Dialog showProgressDialog() {

		// One LoadingDialog is built lazily and reused for every fetch.
		if (mProgressDialog == null) {
			mProgressDialog = new LoadingDialog(this);
		}
		mProgressDialog.show();
		return mProgressDialog;
	}

	private void dismissProgressDialog() {

		// An IllegalArgumentException from dismiss is ignored, so a failed dismissal does not
		// crash the end of the task.
		try {
			mProgressDialog.dismiss();
		} catch (IllegalArgumentException e) {
			// ignore
		}
	}

	/**
	 * @Description: key handle
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandle = true;
		// Menu toggles the sliding drawer held by CommonUtil, and back closes the screen. Both
		// return true, while every other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			slidingDrawer = CommonUtil.getSlidingDrawer();
			slidingDrawer.animateToggle();

		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			isHandle = super.onKeyDown(keyCode, event);
		}
		return isHandle;
	}

	class MessageReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The "type" extra selects the branch; any other type is ignored.
			int type = intent.getExtras().getInt("type");

			switch (type) {
			case Constants.NEW_MESSAGE: {
				// new message received
				String[] msgInfo = intent.getExtras().getStringArray("msgInfo");
				// Keeps only the part before the first "@" of the sender, so "u1@host/res" becomes
				// "u1" and matches the friend names in the list.
				String[] in = msgInfo[0].split("@");
				String userIn = in[0];
				setNewMsgTags(userIn);

			}
				break;
			case Constants.STATUS_CHANGE: {
				// friend presence changed
				String friend = intent.getExtras().getString("friendName");
				String nickname = intent.getExtras().getString("nickName");
				int status = intent.getExtras().getInt("status");
				if (status == 0) {
					Toast.makeText(FriendsListActivity.this,
							"\"" + nickname + "\" 上线了 ！", Toast.LENGTH_SHORT)
							.show();
				} else if (status == 1) {
					Toast.makeText(FriendsListActivity.this,
							"\"" + nickname + "\" 下线了 ！", Toast.LENGTH_SHORT)
							.show();
				} else if (status == 2) {
					Toast.makeText(FriendsListActivity.this,
							"\"" + nickname + "\" 离开了 ！", Toast.LENGTH_SHORT)
							.show();
				}
				// Runs after the toast for every status value, including ones with no toast.
				setFriendStatus(friend, status);
			}
				break;
			default:
				break;
			}
		}
	}

	/********* class for search ***********/

	class MyTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			// Rebuilds matchStrList from every friend whose display name contains the typed text
			// as a substring; an empty string matches everyone.
			String changingStr = et_search.getText().toString();
			matchStrList.clear();

			for (int i = 0; i < list.size(); i++) {
				User u = list.get(i);

				if (u.getName().indexOf(changingStr) != -1) {
					matchStrList.add(u);
				}

			}
			if (matchStrList.size() != 0) {
				noMatchNotified = 0;
			}
			if (matchStrList.size() == 0 && noMatchNotified == 0) {
				MyToast.makeText(getApplicationContext(),
						MyToast.ToastType.TOAST_ALERT, "没有匹配的结果", Toast.LENGTH_LONG).show();
				noMatchNotified = 1;
			}

			// Outside search mode the matches are only kept and not shown.
			if (is_search_view) {
				setListViewAdapter();
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

	}

	/*************** class for friend list update *****************/


	private class updateListTask extends AsyncTask<Void, Void, TaskResult> {

		@Override
		protected TaskResult doInBackground(Void... params) {
			// Builds a GET to jsonIndex.php asking for the friend list of the current user id,
			// authenticated by the session token.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(); 

			nameValuePairs.add(new BasicNameValuePair("mod", "weibo"));
			nameValuePairs.add(new BasicNameValuePair("act", "getfriendlist"));
			nameValuePairs.add(new BasicNameValuePair("pv", String
					.valueOf(SNSApplication.getCurrentUserId())));
			nameValuePairs.add(new BasicNameValuePair("token",
					SNSApplication.getToken()));

			try {
				InputStream in = HttpApi
						.executeHttpRequestWithRetry(HttpApi
								.createHttpGet(nameValuePairs, "jsonIndex.php"));
				if (in == null) {
					return TaskResult.FAILED;
				}

				users = ParserUtil.InputStreamToString(in);
				dataObj = ParserUtil.StrToJsonObj(users);
				if (dataObj != null) {
					Log.i(debugTAG, "dataObj not null");
					// Maps "ret" to a result: 1 is OK, 0 failed, -1 not logged in, 295 no friends.
					// Any other value, an unparsable body or an exception falls through to null.
					if (1 == dataObj.getInt("ret")) {

						return TaskResult.OK;
					} else if (dataObj.getInt("ret") == 0) {
						return TaskResult.FAILED;
					} else if (-1 == dataObj.getInt("ret")) {
						return TaskResult.NOT_LOGGED_IN;						
					} else if (295 == dataObj.getInt("ret")) {
						return TaskResult.NULL_RECORD;						
					}
					
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(TaskResult result) {

			try {
				if (result==TaskResult.OK) {
					List<GroupFriend> groupList = new ArrayList<GroupFriend>();
					// Drops the stored list; a friend online in the roster starts with status 0
					// (online) and is counted in its group's onlinecount. Everyone else starts at 1.
					mdb.clearUserByLocalId();
					JSONArray groups = dataObj.getJSONArray("groups");
					// Both search lists are emptied before the new friends are added, so no stale
					// User objects remain.
					matchStrList.clear();
					list.clear();

					for (int i = 0; i < groups.length(); i++) {
						JSONObject groupObj;
						groupObj = groups.optJSONObject(i);
						JSONArray friends = groupObj.getJSONArray("friends");
						String groupname = groupObj.getString("groupname");

						int onlinecount = 0;
						List<User> friendList = new ArrayList<User>();
						if (friends != null && friends.length() > 0) {
							for (int j = 0; j < friends.length(); j++) {
								JSONObject friendObj = friends
										.optJSONObject(j);
								String friendName = friendObj
										.getString("uname");
								String noteName = friendObj.getString("name");

								String course = "";
								// The "course" key is optional and defaults to an empty string.
								if (friendObj.has("course")) {
									course = friendObj.getString("course");
								}
								int status = 1;

								// The roster holds every presence since login, also those that came
								// before the message service listened; the database may hold older ones.
								if (xmppUtils.getConnection().getRoster().getPresence(
										friendName + "@" + Constants.curServerName).isAvailable()) {
									status = 0;
									onlinecount++;
								}
								insertUser(friendName, noteName, status,
										groupname, course);

								// 对User的实例化
								User user = new User();
								// The display name falls back to the username when the note name
								// is empty or the text "null".
								if (noteName != null && !noteName.equals("")
										&& !noteName.equals("null")) {
									user.setName(noteName);
								} else {
									user.setName(friendName);
								}

								user.setFriendname(friendName);
								user.setImgMsg(false);
								user.setStatus(status);
								user.setCourse(course);

								friendList.add(user);
								list.add(user);

							}
						} else {
							// A group with no friends is still stored, as a row with an empty
							// username, so the group keeps its name in the database.
							insertUser("", "", 1, groupname, "");
						}

						GroupFriend gf = new GroupFriend();
						gf.setGroupName(groupname);
						gf.setGroupChild(friendList);
						gf.setOnlinecount(onlinecount);
						groupList.add(gf);

					}

					// Refill the list in place instead of reassigning it. The adapter was given
					// this same list object, and setFriendStatus and setNewMsgTags walk it, so
					// they all see the fresh groups.
					groupfriendList.clear();
					groupfriendList.addAll(groupList);
					// The flat list starts out holding every friend, as with an empty search.
					matchStrList.addAll(list);

					// New User objects start with no unread mark, so pending messages are queried
					// again to restore the marks.
					queryNewMsg();

				} else if (result == TaskResult.FAILED) {
					MyToast.makeText(
							FriendsListActivity.this,
							MyToast.ToastType.TOAST_ERROR,
							"连接失败",
									Toast.LENGTH_LONG).show();			
				} else if (result == TaskResult.NOT_LOGGED_IN) {
					MyToast.makeText(FriendsListActivity.this,
							MyToast.ToastType.TOAST_ERROR,
							"您需要重新登录",
							Toast.LENGTH_LONG).show();
					
					// send "logged out" notification
					sendBroadcast(new Intent("com.priravan.campus.intent.action.LOGGED_OUT"));

				} else if (result == TaskResult.NULL_RECORD) {
					MyToast.makeText(FriendsListActivity.this,
							MyToast.ToastType.TOAST_ALERT,
							"暂时没有好友",
							Toast.LENGTH_LONG).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Runs for every result, including null, but only if the dialog was ever created; a
			// pull-to-refresh fetch never creates it.
			if (mProgressDialog != null) {
				dismissProgressDialog();
			}
		}

	}

}
