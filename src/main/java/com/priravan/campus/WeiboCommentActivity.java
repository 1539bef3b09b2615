/*
 * Lists the user's unread weibo comments page by page and lets the user reply to a comment or open
 * its weibo. The state lives in static fields shared by the activity and its two static tasks.
 * UnReadCommentListTask fetches a page at offset pageStart and then either builds the adapter or
 * appends to it; tapping the footer fetches the next page. A row's reply action stores the comment
 * in clickedcomment and opens a WriteDialog, and DealWeiboTask sends a reply built from that
 * comment's ids. onCreate must run before either task, since the tasks use the list, the footer
 * and the progress bar it sets up.
 */
package com.priravan.campus;

import static com.priravan.campus.ui.MyToast.ToastType.TOAST_ALERT;
import static com.priravan.campus.ui.MyToast.ToastType.TOAST_ERROR;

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
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.campus.adapter.WeiboUnReadCommentAdapter;
import com.priravan.campus.dialog.WriteDialog;
import com.priravan.campus.parsers.DealWeiBoParser;
import com.priravan.campus.parsers.WeiBoUnReadCommentParser;
import com.priravan.campus.task.TaskResult;
import com.priravan.campus.types.DealWeibo;
import com.priravan.campus.types.WeiBoUnReadComment;
import com.priravan.campus.types.WeiBoUnReadComment.UnReadComment;
import com.priravan.campus.ui.MyToast;
import com.priravan.campus.utils.HttpApi;
import com.priravan.campus.utils.NotificationsUtil;
import com.priravan.campus.utils.teacher.CommonUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 提醒：当前用户未读的微博评论列表，可回复评论、查看被评论的微博
 */
public class WeiboCommentActivity extends Activity {
	private static ListView commentList;
	private static WeiboUnReadCommentAdapter adapter;
	private static WeiboUnReadCommentAdapter.DealweiboOnClickListener listener;
	private static WeiBoUnReadComment unreadcomment;
	private static UnReadComment clickedcomment;// 所回复的评论
	private static WriteDialog dialog;
	private static ProgressBar progressBar;
	private static View pageview;
	private static TextView moreTextView;
	private static LinearLayout loadProgressBar;
	/**
	 * The offset of the next page. It is reset to 0 in onCreate and advanced by the number of rows
	 * each successful page brings.
	 */
	public static int pageStart;
	/**
	 * The one list request in flight, shared by onCreate, the footer click and onDestroy.
	 */
	public static AsyncTask<String, Void, TaskResult> task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_list);
		// The static fields outlive the activity. Resetting pageStart makes the first task build a
		// fresh adapter instead of appending to a list left over from an earlier visit.
		pageStart = 0;
		progressBar = (ProgressBar) CommonUtil.setupHead_no_stuTask(this).findViewById(R.id.progress_bar);
		CommonUtil.setupWeiboSlidingDrawer(this);
		commentList = (ListView) findViewById(R.id.weibo_listview);
		// The footer is added here, before the first setAdapter call, as older ListView versions
		// require.
		addPageMore(this);
		listener = new WeiboUnReadCommentAdapter.DealweiboOnClickListener() {
			@Override
			public void onClicked(View v, int position, UnReadComment comment) {
				clickedcomment = comment;
				// The reply dialog is prefilled with the commenter's name and typed as
				// WeiboActivity.REPLY.
				dialog = new WriteDialog(WeiboCommentActivity.this, R.style.MyDialog, WeiboActivity.REPLY, comment.getUname());
				WeiboActivity.lp = dialog.getWindow().getAttributes();
				getWindowManager().getDefaultDisplay().getMetrics(WeiboActivity.metric);
				// The dialog window is moved down by half the display height, using
				// WeiboActivity's shared lp and metric. For example, an 800-pixel-tall display
				// gives y = 400.
				WeiboActivity.lp.y = WeiboActivity.metric.heightPixels / 2;
				dialog.show();
			}

			@Override
			public void onViewClicked(View v, int position, UnReadComment comment) {
				// Opens the details of the weibo the comment belongs to, passed as the weiboid
				// extra.
				Intent intent = new Intent(getApplicationContext(), WeiboDetailsActivity.class);
				intent.putExtra("weiboid", comment.getWeiboid());
				startActivity(intent);
			}
		};
		// Any list request still running from an earlier screen is cancelled before the first page
		// is fetched.
		if (task != null && !task.isCancelled()) {
			task.cancel(true);
		}
		task = new UnReadCommentListTask(this);
		task.execute();
	}

	public void addPageMore(Context context) {
		pageview = LayoutInflater.from(context).inflate(R.layout.list_page_load, null);
		moreTextView = (TextView) pageview.findViewById(R.id.more_id);
		loadProgressBar = (LinearLayout) pageview.findViewById(R.id.load_id);
		// A tap swaps the "more" text for the spinner and fetches the next page at the current
		// pageStart. onPostExecute swaps them back.
		pageview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				moreTextView.setVisibility(View.GONE);
				loadProgressBar.setVisibility(View.VISIBLE);
				if (task != null && !task.isCancelled()) {
					task.cancel(true);
				}
				task = new UnReadCommentListTask(WeiboCommentActivity.this);
				task.execute();
			}
		});
		commentList.addFooterView(pageview);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (task != null && !task.isCancelled()) {
			task.cancel(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key opens or closes the shared weibo drawer set up by CommonUtil.
			CommonUtil.getSlidingDrawer().animateToggle();
		} else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Takes the Context as a parameter because the static tasks call it. The context must be an
	 * Activity, since it is cast in order to finish it.
	 */
	private static void redirectToLogin(Context mContext) {
		Intent intent = new Intent(mContext, LoginActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY).addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(intent);
		((Activity) mContext).finish();
		SNSApplication.finish();
	}

	/**
	 * 获取未读评论列表，pageStart为0时新建列表，否则追加
	 */
	public static class UnReadCommentListTask extends AsyncTask<String, Void, TaskResult> {
		private Context mContext;
		private Dialog mProgressDialog;
		private Exception mReason;

		public UnReadCommentListTask(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only the first page shows the modal dialog. Later pages rely on the footer spinner.
			if (pageStart == 0) {
				mProgressDialog = CommonUtil.showProgressDialog(mContext, mProgressDialog);
			}
		}

		@Override
		protected TaskResult doInBackground(String... params) {
			try {
				// An empty token skips the request and goes straight to the login redirect.
				if ("".equals(SNSApplication.getToken())) {
					return TaskResult.NOT_LOGGED_IN;
				}
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("mod", "weibo"));
				nameValuePairs.add(new BasicNameValuePair("act", "unreadcomment"));
				// The user id, the offset and the page size are joined with "|". For example, uid
				// 7 at offset 20 with page size 10 gives "7|20|10".
				nameValuePairs.add(new BasicNameValuePair("pv", SNSApplication.mPref.getString("ParentsUid", "")
						+ "|" + pageStart + "|" + WeiboActivity.pageSize));
				nameValuePairs.add(new BasicNameValuePair("token", SNSApplication.getToken()));
				InputStream in = HttpApi.executeHttpRequestWithRetry(HttpApi.createHttpGet(nameValuePairs));
				unreadcomment = new WeiBoUnReadCommentParser().parse(in);
				// ret 1 gives OK and -1 gives NOT_LOGGED_IN. Code 589 or a missing comment list
				// gives NULL_RECORD. A null result, any other code or an exception ends as FAILED.
				if (unreadcomment != null && unreadcomment.getRetCode() == 1) {
					return TaskResult.OK;
				} else if (unreadcomment != null && -1 == unreadcomment.getRetCode()) {
					return TaskResult.NOT_LOGGED_IN;
				} else if ((unreadcomment != null && unreadcomment.getRetCode() == 589)
						|| (unreadcomment != null && unreadcomment.getCommentlist() == null)) {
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
				// The first page creates a new adapter. Later pages append to the adapter's own
				// list, and setList refreshes the rows.
				if (pageStart == 0) {
					adapter = new WeiboUnReadCommentAdapter((Activity) mContext, listener);
					adapter.setList(unreadcomment.getCommentlist());
					commentList.setAdapter(adapter);
				} else {
					ArrayList<UnReadComment> list = adapter.getList();
					list.addAll(unreadcomment.getCommentlist());
					adapter.setList(list);
				}
				// For example, starting from 0, a page of 10 rows makes the next request start at
				// 10. A page with fewer than 10 rows hides the footer.
				pageStart += unreadcomment.getCommentlist().size();
				pageview.setVisibility(unreadcomment.getCommentlist().size() < 10 ? View.INVISIBLE : View.VISIBLE);
			} else if (result == TaskResult.NOT_LOGGED_IN) {
				MyToast.makeText(mContext, TOAST_ERROR, "您需要重新登录", Toast.LENGTH_LONG).show();
				redirectToLogin(mContext);
			} else if (result == TaskResult.NULL_RECORD) {
				pageview.setVisibility(View.INVISIBLE);
				MyToast.makeText(mContext, TOAST_ALERT, "没有数据", Toast.LENGTH_LONG).show();
			} else if (result == TaskResult.FAILED) {
				MyToast.makeText(mContext, TOAST_ERROR, "获取数据失败", Toast.LENGTH_LONG).show();
			} else {
				NotificationsUtil.ToastReasonForFailure(mContext, mReason);
			}
			// mProgressDialog stays null for later pages, so it is dismissed only when it was
			// shown.
			if (mProgressDialog != null) {
				CommonUtil.dismissProgressDialog(mProgressDialog);
			}
			// The footer goes back to its "more" text after every result, whatever its outcome.
			moreTextView.setVisibility(View.VISIBLE);
			loadProgressBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 回复评论（type 4），同WeiboDetailsActivity的回复
	 */
	public static class DealWeiboTask extends AsyncTask<String, Void, TaskResult> {
		private Context mContext;
		private int type;
		private String content;

		public DealWeiboTask(Context mContext, int type, String content) {
			this.mContext = mContext;
			this.type = type;
			this.content = content;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The head's progress bar, found in onCreate, is shown while the reply is being sent.
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected TaskResult doInBackground(String... params) {
			try {
				if ("".equals(SNSApplication.getToken())) {
					return TaskResult.NOT_LOGGED_IN;
				}
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// Parameters are built only for WeiboActivity.REPLY.
				if (type == WeiboActivity.REPLY) {
					nameValuePairs.add(new BasicNameValuePair("mod", "weibo"));
					nameValuePairs.add(new BasicNameValuePair("act", "weibocomment"));
					// The sender's uid comes first, then the commenter's uid, the comment id and
					// the weibo id from clickedcomment, and then the text, all joined with "|".
					// clickedcomment is set when the reply action opens the dialog.
					nameValuePairs.add(new BasicNameValuePair("pv", SNSApplication.mPref.getString("ParentsUid", "")
							+ "|" + clickedcomment.getUid() + "|" + clickedcomment.getCommentid()
							+ "|" + clickedcomment.getWeiboid() + "|" + content));
					nameValuePairs.add(new BasicNameValuePair("token", SNSApplication.getToken()));
				}
				InputStream in = HttpApi.executeHttpRequestWithRetry(HttpApi.createHttpGet(nameValuePairs));
				DealWeibo dealweibo = new DealWeiBoParser().parse(in);
				// ret 1 is success and -1 means the login has to be renewed. Anything else,
				// including an exception, ends as FAILED.
				if (dealweibo != null && dealweibo.getRetCode() == 1) {
					return TaskResult.OK;
				} else if (dealweibo != null && -1 == dealweibo.getRetCode()) {
					return TaskResult.NOT_LOGGED_IN;
				}
			} catch (Exception e) {
			}
			return TaskResult.FAILED;
		}

		@Override
		protected void onPostExecute(TaskResult result) {
			super.onPostExecute(result);
			if (result.equals(TaskResult.OK)) {
				MyToast.makeText(mContext, TOAST_ALERT, "回复成功", Toast.LENGTH_LONG).show();
				// On success the shared reply dialog is closed. On FAILED no toast is shown and
				// the dialog stays open.
				dialog.dismiss();
			} else if (result.equals(TaskResult.NOT_LOGGED_IN)) {
				MyToast.makeText(mContext, TOAST_ERROR, "您需要重新登录", Toast.LENGTH_LONG).show();
				redirectToLogin(mContext);
			}
			// The progress bar is hidden after every result.
			progressBar.setVisibility(View.INVISIBLE);
		}
	}
}
