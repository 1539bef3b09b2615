/*
 * Shows the signed-in user's followed accounts as a paged list and lets them unfollow one.
 * onCreate builds the header, the drawer and a "more" footer, then starts FriendsListTask. A
 * footer click starts the next page, and a row's unfollow click starts DealWeiboTask. Both task
 * classes are static and work through the activity's static fields: the list, the adapter, the
 * views, pageStart and currentPos. pageStart is the server offset that loading moves forward and
 * unfolllowing moves back, and either task sends the user to LoginActivity when the token is empty
 * or the server returns -1.
 */
package com.priravan.campus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.campus.adapter.WeiBoFriendsAdapter;
import com.priravan.campus.adapter.WeiBoFriendsAdapter.FocusOnClickListener;
import com.priravan.campus.parsers.DealWeiBoParser;
import com.priravan.campus.parsers.WeiBoFriendsParser;
import com.priravan.campus.task.TaskResult;
import com.priravan.campus.types.DealWeibo;
import com.priravan.campus.types.WeiBoFriends;
import com.priravan.campus.types.WeiBoFriends.Friend;
import com.priravan.campus.ui.MyToast;
import com.priravan.campus.utils.HttpApi;
import com.priravan.campus.utils.NotificationsUtil;
import com.priravan.campus.utils.teacher.CommonUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WeiboFriendActivity extends Activity {
	/**
	 * Created only when the first page arrives; DealWeiboTask also updates it after an unfollow.
	 */
	private static WeiBoFriendsAdapter adapter;
	private static SlidingDrawer slidingDrawer;
	/**
	 * Rows on screen: replaced by the first page, appended to by later pages, shrunk by one on
	 * each successful unfollow.
	 */
	private static ArrayList<Friend> list = new ArrayList<Friend>();
	private static WeiBoFriendsAdapter.FocusOnClickListener focuslistener;
	private static LinearLayout loadProgressBar;
	private static WeiBoFriends weibofriends;

	private static ProgressBar progressBar;
	/**
	 * Each new list load cancels the one held here, so one fetch writes to the shared fields at a
	 * time.
	 */
	public static AsyncTask<String, Void, TaskResult> friendTask;
	private AsyncTask<String, Void, TaskResult> dealWeiboTask;
	/**
	 * Type codes for DealWeiboTask; only Focus_cancel adds request parameters.
	 */
	public static final int Focus = 7; // follow
	public static final int Focus_cancel = 8; // unfollow
	private static View pageview;
	private static TextView moreTextView;
	/**
	 * Offset of the next page to request; 0 means first page. Example: pages of 10 and 10 give 20,
	 * and one unfollow brings it to 19.
	 */
	public static int pageStart = 0;
	/**
	 * Row index of the latest unfollow click, removed by DealWeiboTask when it succeeds.
	 */
	private static int currentPos = 0;
	private static ListView friendsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_list);
		// Static state outlives the activity, so without this reset a reopened screen would
		// request a later page and append to the previous instance's adapter.
		WeiboFriendActivity.pageStart = 0;
		View view = CommonUtil.setupHead_no_stuTask(WeiboFriendActivity.this);

		// Taken from the header view; DealWeiboTask shows it while an unfollow runs.
		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		CommonUtil.setupWeiboSlidingDrawer(this);
		friendsList = (ListView) findViewById(R.id.weibo_listview);
		// Needs friendsList already assigned, and adds the footer before any adapter is set on the
		// list.
		addPageMore(this);
		focuslistener = new FocusOnClickListener() {
			@Override
			public void onClicked(View v, int position, Friend friend) {
				// The friend is looked up in the shared list by the clicked position, and that
				// position is kept in currentPos for the task's result handler.
				final Friend friends = list.get(position);
				currentPos = position;
				// cancel exist task
				if (dealWeiboTask != null && !dealWeiboTask.isCancelled()) {
					dealWeiboTask.cancel(true);
				}
				dealWeiboTask =
						new DealWeiboTask(WeiboFriendActivity.this,
								Focus_cancel, friends);
				dealWeiboTask.execute();
			}
		};
		// A task left over from an earlier instance is cancelled so its results do not touch this
		// screen.
		if (friendTask != null && !friendTask.isCancelled()) {
			friendTask.cancel(true);
		}
		friendTask = new FriendsListTask(this);
		friendTask.execute();
	}

	/**
	 * A click on the footer swaps its text for a spinner and loads from the current pageStart;
	 * FriendsListTask.onPostExecute swaps them back whatever the result.
	 */
	public void addPageMore(Context con) {
		LayoutInflater inflater = LayoutInflater.from(con);
		pageview = inflater.inflate(R.layout.list_page_load, null);
		moreTextView = (TextView) pageview.findViewById(R.id.more_id);
		loadProgressBar = (LinearLayout) pageview.findViewById(R.id.load_id);
		pageview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				moreTextView.setVisibility(View.GONE);
				loadProgressBar.setVisibility(View.VISIBLE);
				if (friendTask != null && !friendTask.isCancelled()) {
					friendTask.cancel(true);
				}
				friendTask = new FriendsListTask(WeiboFriendActivity.this);
				friendTask.execute();
			}
		});
		friendsList.addFooterView(pageview);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so neither task updates
		// views after the activity is gone.
		if (dealWeiboTask != null && !dealWeiboTask.isCancelled()) {
			dealWeiboTask.cancel(true);
		}
		if (friendTask != null && !friendTask.isCancelled()) {
			friendTask.cancel(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu toggles the shared drawer, and a first back press finishes the activity; both
		// return true as handled, other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			slidingDrawer = CommonUtil.getSlidingDrawer();
			slidingDrawer.animateToggle();
		} else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.finish();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * Sends an unfollow request for one friend and, on success, removes the row at currentPos.
	 */
	public static class DealWeiboTask extends AsyncTask<String, Void, TaskResult> {

		private Context mContext;
		private Exception mReason;
		private DealWeibo dealweibo;
		private int type;
		private Friend friend;

		/**
		 * @param type {@link #Focus} or {@link #Focus_cancel}; only unfollowing is sent
		 */
		public DealWeiboTask(Context context,int type,Friend friend) {
			this.mContext = context;
			this.type = type;
			this.friend = friend;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected TaskResult doInBackground(String... params) {
			InputStream response = null;
			try {
				// ensure user has logged in
				if ("".equals(SNSApplication.getToken())) {
					return TaskResult.NOT_LOGGED_IN;
				}
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// The pv value joins the stored ParentsUid, the friend's uid and 1 with "|".
				if (type == Focus_cancel) { // unfollow
					nameValuePairs.add(new BasicNameValuePair("mod", "weibo"));
					nameValuePairs.add(new BasicNameValuePair("act",
							"weibosettrack"));
					nameValuePairs.add(new BasicNameValuePair("pv", SNSApplication.mPref.getString("ParentsUid",
							"")
							+ "|"
							+ friend.getUid()
							+ "|"
							+ "1"));
					nameValuePairs
							.add(new BasicNameValuePair("token", SNSApplication.getToken()));
				}
				// Any exception from the request or parsing is kept in mReason and the task ends
				// FAILED.
				response = HttpApi.executeHttpRequestWithRetry(HttpApi.createHttpGet(nameValuePairs));
				dealweibo =
						new DealWeiBoParser().parse(response);
				/*
				 * return code 1 means the operation succeeded
				 */
				if (dealweibo != null && dealweibo.getRetCode() == 1) {
					return TaskResult.OK;
					// userToken expired , re-login
				} else if (dealweibo != null && (-1 == dealweibo.getRetCode())) {
					return TaskResult.NOT_LOGGED_IN;
				}

			} catch (Exception e) {
				mReason = e;
			}
			return TaskResult.FAILED;
		}

		@Override
		protected void onPostExecute(TaskResult result) {
			super.onPostExecute(result);
			// The row is removed only if currentPos is still in range, and pageStart drops by one
			// because the server list shrank. Example: with 20 loaded and one removed, the next
			// page starts at 19 so no entry is skipped.
			if (result.equals(TaskResult.OK)) {
					// only the unfollow case is handled for now
					if (list != null && list.size() > currentPos ) {
						list.remove(currentPos);
						adapter.setList(list);
						adapter.notifyDataSetChanged();
						MyToast.makeText(mContext,
								MyToast.ToastType.TOAST_ALERT, "\u53d6\u6d88\u5173\u6ce8\u6210\u529f", Toast.LENGTH_LONG).show();
						pageStart--;
					}
			} else if (result.equals(TaskResult.NOT_LOGGED_IN)) {
				MyToast.makeText(mContext, MyToast.ToastType.TOAST_ERROR, "\u60a8\u9700\u8981\u91cd\u65b0\u767b\u5f55", Toast.LENGTH_LONG).show();
				redirectToLogin();
			}
			// Hidden for every result, including FAILED, which shows no message.
			progressBar.setVisibility(View.INVISIBLE);
		}

		/**
		 * Opens LoginActivity, finishes this activity, then calls SNSApplication.finish.
		 */
		private void redirectToLogin() {
			Intent intent = new Intent(mContext, LoginActivity.class);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY).addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(intent);
			((Activity) mContext).finish();
			SNSApplication.finish();
		}
	}

	/**
	 * Fetches one page of friends from offset pageStart and shows it in the list.
	 */
	public static class FriendsListTask extends AsyncTask<String, Void, TaskResult> {
		private Context mContext;
		private Exception mReason;
		private Dialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only the first page shows a dialog; later pages use the footer spinner.
			if (pageStart == 0) {
				mProgressDialog = CommonUtil.showProgressDialog(mContext, mProgressDialog);
			}
		}

		public FriendsListTask(Context context) {
			mContext = context;
		}

		@Override
		protected TaskResult doInBackground(String... params) {
			InputStream response = null;
			try {
				// ensure user has logged in
				if ("".equals(SNSApplication.getToken())) {
					return TaskResult.NOT_LOGGED_IN;
				}
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("mod", "weibo"));
				nameValuePairs.add(new BasicNameValuePair("act", "getfriends"));
				// pv is ParentsUid, the offset and WeiboActivity.pageSize joined with "|".
				nameValuePairs.add(new BasicNameValuePair("pv", SNSApplication.mPref.getString("ParentsUid", "")
						+ "|" + pageStart + "|" + WeiboActivity.pageSize));
				nameValuePairs.add(new BasicNameValuePair("token", SNSApplication.getToken()));
				response = HttpApi.executeHttpRequestWithRetry(HttpApi.createHttpGet(nameValuePairs));
				weibofriends =
						new WeiBoFriendsParser().parse(response);
				/*
				 * return code 1 means the operation succeeded
				 */

				if (weibofriends != null && weibofriends.getRetCode() == 1) {
					return TaskResult.OK;
					// userToken expired , re-login
				} else if (weibofriends != null && (-1 == weibofriends.getRetCode())) {
					return TaskResult.NOT_LOGGED_IN;
				} else if (weibofriends != null && (589 == weibofriends.getRetCode())) {
					return TaskResult.NULL_RECORD;
				}

			} catch (Exception e) {
				mReason = e;
			}
			return TaskResult.FAILED;
		}

		@Override
		protected void onPostExecute(TaskResult result) {
			super.onPostExecute(result);
			if (result.equals(TaskResult.OK)) {
				// The first page gets a new adapter wired to focuslistener; later pages append to
				// the adapter's own list.
				if (pageStart == 0) {
					adapter = new WeiBoFriendsAdapter((Activity) mContext, focuslistener);
					list = weibofriends.getFriendslist();
					adapter.setList(list);
					friendsList.setAdapter(adapter);
				} else { // load more
					list = adapter.getList();
					list.addAll(weibofriends.getFriendslist());
					adapter.setList(list);
					adapter.notifyDataSetChanged();
				}
				// Moved forward by the count actually received, so unfollows since the last load
				// are already accounted for.
				pageStart = pageStart + weibofriends.getFriendslist().size(); // offset of the next page

				// A short page hides the footer: 7 results hide it, 10 keep it visible.
				if (weibofriends.getFriendslist().size() < 10)
					pageview.setVisibility(View.INVISIBLE);
				else
					pageview.setVisibility(View.VISIBLE);
			} else if (result == TaskResult.NOT_LOGGED_IN) {
				MyToast.makeText(mContext, MyToast.ToastType.TOAST_ERROR, "\u60a8\u9700\u8981\u91cd\u65b0\u767b\u5f55", Toast.LENGTH_LONG).show();
				redirectToLogin();
			} else if (result == TaskResult.NULL_RECORD) {
				pageview.setVisibility(View.INVISIBLE);
				MyToast.makeText(mContext, MyToast.ToastType.TOAST_ALERT, "\u6ca1\u6709\u6570\u636e", Toast.LENGTH_LONG).show();
			} else if (result == TaskResult.FAILED) {
				MyToast.makeText(mContext, MyToast.ToastType.TOAST_ERROR, "\u83b7\u53d6\u6570\u636e\u5931\u8d25", Toast.LENGTH_LONG).show();
			} else {
				NotificationsUtil.ToastReasonForFailure(mContext, mReason);
			}
			// Null when the page was not the first, since no dialog was shown.
			if (mProgressDialog != null) {
				CommonUtil.dismissProgressDialog(mProgressDialog);
			}

			// The footer text and spinner are restored after every result so the user can try
			// again.
			WeiboFriendActivity.moreTextView.setVisibility(View.VISIBLE);
			WeiboFriendActivity.loadProgressBar.setVisibility(View.INVISIBLE);
		}

		private void redirectToLogin() {
			Intent intent = new Intent(mContext, LoginActivity.class);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY).addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(intent);
			((Activity) mContext).finish();
			SNSApplication.finish();
		}
	}
}
