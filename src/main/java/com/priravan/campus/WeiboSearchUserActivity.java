/*
 * Shows a paged list of weibo users that match a search key from the launching Intent, and lets
 * each listed user be followed or unfollowed. onCreate builds the header, the sliding drawer and a
 * "load more" footer, then starts UserListTask to fetch the first page. Each later page is fetched
 * by tapping the footer and is added to the same list. Tapping a row's follow control records that
 * row and runs DealWeiboTask, which sends the track change and flips the row's flag when it
 * succeeds. The activity and both static task classes share views, data and paging state through
 * static fields.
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

import com.priravan.campus.adapter.WeiBoUserAdapter;
import com.priravan.campus.parsers.DealWeiBoParser;
import com.priravan.campus.parsers.WeiBoUserParser;
import com.priravan.campus.task.TaskResult;
import com.priravan.campus.types.DealWeibo;
import com.priravan.campus.types.WeiboUser;
import com.priravan.campus.types.WeiboUser.User;
import com.priravan.campus.ui.MyToast;
import com.priravan.campus.utils.HttpApi;
import com.priravan.campus.utils.NotificationsUtil;
import com.priravan.campus.utils.teacher.CommonUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public class WeiboSearchUserActivity extends Activity {
	private static ListView userlist;
	private static WeiBoUserAdapter adapter;
	private static View pageview;
	private static ProgressBar progressBar;
	private static SlidingDrawer slidingDrawer ;
	private static TextView moreTextView;
	private static LinearLayout loadProgressBar;
	/**
	 * Rows on screen. The first page replaces this list, later pages are appended to it, and
	 * DealWeiboTask edits the entry at currentPos.
	 */
	private static ArrayList<User> list = new ArrayList<User>();
	private static WeiBoUserAdapter.FocusOnClickListener listener = null;
	private static WeiboUser weibouser = null;
	/**
	 * Set by the row click listener just before DealWeiboTask starts. The task reads both fields
	 * while it runs, not when it is created.
	 */
	private static User currentuser = null;
	private static int currentPos = 0;
	/**
	 * Offset sent with the next page request. It grows by the number of users each page returns,
	 * so two full pages of 10 leave it at 20.
	 */
	public static int pageStart = 0;
	public static String key;
	/**
	 * Static so that onCreate and the footer click can both cancel a fetch that is still running
	 * before starting another.
	 */
	public static AsyncTask<String, Void, TaskResult> task;
	private AsyncTask<String, Void, TaskResult> dealWeiboTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_list);
		// The fields are static and would otherwise keep the offset from an earlier instance. A
		// value of 0 makes the next result build a fresh adapter and show the progress dialog.
		pageStart = 0;
		progressBar = (ProgressBar)CommonUtil.setupHead_no_stuTask(this).findViewById(R.id.progress_bar);
		CommonUtil.setupWeiboSlidingDrawer(this);
		userlist = (ListView)findViewById(R.id.weibo_listview);
		// The footer is added here, before onPostExecute first calls setAdapter. Platform versions
		// before KitKat require a ListView footer to be added before setAdapter.
		addPageMore(this);
		listener = new WeiBoUserAdapter.FocusOnClickListener(){
			public void onClicked(View v, int position) {
				WeiboSearchUserActivity.currentuser = list.get(position);
				WeiboSearchUserActivity.currentPos = position;
				// Cancels an earlier follow request that is still running, so a new request starts
				// for the latest click.
				if (dealWeiboTask != null && !dealWeiboTask.isCancelled()) {
					dealWeiboTask.cancel(true);
					}
					// 7 follows the user, 8 unfollows
					dealWeiboTask = new DealWeiboTask(WeiboSearchUserActivity.this,currentuser.getIstrack()==0?WeiboFriendActivity.Focus:WeiboFriendActivity.Focus_cancel);
					dealWeiboTask.execute();
				} 
			};
		key = getIntent().getStringExtra("key");
		if (task != null && !task.isCancelled()) {
			task.cancel(true);
		}
		task = new UserListTask(WeiboSearchUserActivity.this);
		task.execute();
	}

	/**
	 * Inflates the footer row. A click hides the "more" text, shows the loading bar and fetches
	 * the next page from pageStart. UserListTask.onPostExecute switches the two views back.
	 */
	public void addPageMore(Context mContext) {
		pageview = LayoutInflater.from(mContext).inflate(R.layout.list_page_load,null);
		moreTextView = (TextView) pageview.findViewById(R.id.more_id);
		loadProgressBar = (LinearLayout) pageview.findViewById(R.id.load_id);
		pageview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				moreTextView.setVisibility(TextView.GONE);
				loadProgressBar.setVisibility(LinearLayout.VISIBLE);
				if (task != null && !task.isCancelled()) {
					task.cancel(true);
				}
				task = new UserListTask(WeiboSearchUserActivity.this);
				task.execute();
			}
		});
		userlist.addFooterView(pageview);
	}
	@Override
	protected void onDestroy() {
		// Cancels both tasks. With AsyncTask, a cancelled task gets onCancelled instead of
		// onPostExecute, so neither task updates views after this screen is gone.
		super.onDestroy();
		if (dealWeiboTask != null && !dealWeiboTask.isCancelled()) {
			dealWeiboTask.cancel(true); 
		}
		if (task != null && !task.isCancelled()) {
			task.cancel(true); 
		}
	}
	public static class UserListTask extends AsyncTask<String, Void, TaskResult> {
		private Context mContext;
		private Exception mReason;
		private Dialog mProgressDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only the first page shows a blocking dialog. Later pages show their progress in the
			// footer instead.
			if(pageStart == 0) {
				mProgressDialog = CommonUtil.showProgressDialog(mContext, mProgressDialog);
			}
		}
		public UserListTask(Context context) {
			mContext = context;
		}

		@Override
		protected TaskResult doInBackground(String... arg0) {
			try {
				// With an empty token the task reports NOT_LOGGED_IN without making a network
				// request.
				if ("".equals(SNSApplication.getToken())) {
					return TaskResult.NOT_LOGGED_IN;
				}
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("mod", "weibo"));
				params.add(new BasicNameValuePair("act", "weiboseauser"));
				// pv joins the parent uid, offset, page size and search key with "|", for example
				// uid|20|pageSize|key.
				params.add(new BasicNameValuePair("pv", SNSApplication.mPref.getString("ParentsUid", "")+"|"+pageStart+"|"+WeiboActivity.pageSize+"|"+key));
				params.add(new BasicNameValuePair("token",SNSApplication.getToken()));

				HttpUriRequest request = HttpApi.createHttpGet(params);
				InputStream in = HttpApi.executeHttpRequestWithRetry(request);
				// The parsed result is kept in the static weibouser field, and onPostExecute reads
				// it from there.
				weibouser =new WeiBoUserParser().parse(in);
			
				// Return code 1 maps to OK, -1 to NOT_LOGGED_IN and 589 to NULL_RECORD. A null
				// parse, any other code or an exception ends in FAILED, and an exception is also
				// kept in mReason.
				if (weibouser != null && weibouser.getRetCode()==1) {
					return TaskResult.OK;
				} else if (weibouser != null && -1 == weibouser.getRetCode()) {
					return TaskResult.NOT_LOGGED_IN;
				} else if (weibouser != null && 589 == weibouser.getRetCode()) {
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
				// The first page builds a new adapter around the returned list. Later pages append
				// to the adapter's current list and refresh it.
				if(pageStart == 0)
				{
					adapter =new WeiBoUserAdapter((Activity)mContext,listener);
					list = weibouser.getUserList();
					adapter.setList(list);
					userlist.setAdapter(adapter);
				}else {
					list = adapter.getList();
					list.addAll(weibouser.getUserList());
					adapter.setList(list);
					adapter.notifyDataSetChanged();
				}
				pageStart += weibouser.getUserList().size();
				// A page with fewer than 10 users is taken as the last one. For example, 7 results
				// raise pageStart by 7 and hide the footer.
				if(weibouser.getUserList().size() < 10)
				{
					pageview.setVisibility(View.INVISIBLE);
				} else {
					pageview.setVisibility(View.VISIBLE);
				}
			} else if (result == TaskResult.NOT_LOGGED_IN) {
				MyToast.makeText(mContext, MyToast.ToastType.TOAST_ERROR,"您需要重新登录", Toast.LENGTH_LONG).show();
				redirectToLogin();
			} else if (result == TaskResult.NULL_RECORD) {
				pageview.setVisibility(View.INVISIBLE);
				MyToast.makeText(mContext, MyToast.ToastType.TOAST_ALERT,"没有数据", Toast.LENGTH_LONG).show();
			}else if (result == TaskResult.FAILED) {
				MyToast.makeText(mContext, MyToast.ToastType.TOAST_ERROR,"获取数据失败", Toast.LENGTH_LONG).show();
			} else {
				NotificationsUtil.ToastReasonForFailure(mContext, mReason);
			}
			// Runs for every result, so the footer text always replaces the loading bar when the
			// request ends.
			moreTextView.setVisibility(TextView.VISIBLE);
			loadProgressBar.setVisibility(LinearLayout.INVISIBLE);
			if (mProgressDialog != null) {
				CommonUtil.dismissProgressDialog(mProgressDialog);
			}		}

		/**
		 * Casts mContext to Activity, so the task must be built with an Activity. Opens
		 * LoginActivity, finishes this screen and calls SNSApplication.finish.
		 */
		private void redirectToLogin() {
			Intent intent = new Intent(mContext, LoginActivity.class);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
					.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(intent);
			((Activity)mContext).finish();
			SNSApplication.finish();
		}
	}
	/**
	 * type is WeiboFriendActivity.Focus or Focus_cancel. It picks the last pv field and the
	 * success message.
	 */
	public static class DealWeiboTask extends AsyncTask<String, Void, TaskResult> {
		private Context mContext;
		private Exception mReason;
		private DealWeibo dealweibo;
		private int type;
		public DealWeiboTask(Context context,int type) {
			mContext = context;
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the header progress bar while the request runs; onPostExecute hides it for
			// every result.
			progressBar.setVisibility(View.VISIBLE);
		}
		@Override
		protected TaskResult doInBackground(String... arg0) {
			try {
				if ("".equals(SNSApplication.getToken())) {
					return TaskResult.NOT_LOGGED_IN;
				}
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Both branches send the same request apart from the last pv field: "1" to
				// unfollow and "0" to follow.
				if(type == WeiboFriendActivity.Focus_cancel)
				{
					params.add(new BasicNameValuePair("mod", "weibo"));
					params.add(new BasicNameValuePair("act", "weibosettrack"));
					params.add(new BasicNameValuePair("pv", SNSApplication.mPref.getString("ParentsUid", "")+"|"+currentuser.getUid()+"|"+"1"));
					params.add(new BasicNameValuePair("token",SNSApplication.getToken()));}
				else {
					params.add(new BasicNameValuePair("mod", "weibo"));
					params.add(new BasicNameValuePair("act", "weibosettrack"));
					params.add(new BasicNameValuePair("pv", SNSApplication.mPref.getString("ParentsUid", "")+"|"+currentuser.getUid()+"|"+"0"));
					params.add(new BasicNameValuePair("token",SNSApplication.getToken()));
				}
				
				HttpUriRequest request = HttpApi.createHttpGet(params);
				InputStream in = HttpApi.executeHttpRequestWithRetry(request);
				dealweibo =new DealWeiBoParser().parse(in);
			
				// Only codes 1 and -1 are mapped. Every other outcome returns FAILED, and
				// onPostExecute then only hides the progress bar.
				if (dealweibo != null && dealweibo.getRetCode()==1) {
					return TaskResult.OK;
				} else if (dealweibo != null && -1 == dealweibo.getRetCode()) {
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
			if (result.equals(TaskResult.OK)) {
				if(type == WeiboFriendActivity.Focus_cancel)
					MyToast.makeText(mContext, MyToast.ToastType.TOAST_ALERT, "取消关注成功", Toast.LENGTH_LONG).show();
				else if(type == WeiboFriendActivity.Focus) {
					MyToast.makeText(mContext, MyToast.ToastType.TOAST_ALERT, "关注成功", Toast.LENGTH_LONG).show();
				}
				// Flips the row's flag locally instead of reloading the list: 0 becomes 1 and any
				// other value becomes 0. The size check covers a list that no longer has an entry
				// at currentPos.
				if(list!= null && list.size() > currentPos)
				{
					User user = list.get(currentPos);
					user.setIstrack(user.getIstrack() == 0?1:0);
					list.set(currentPos, user);
					adapter.setList(list);
					adapter.notifyDataSetChanged();
				} 
			} else if (result.equals(TaskResult.NOT_LOGGED_IN)) {
				MyToast.makeText(mContext, MyToast.ToastType.TOAST_ERROR,"您需要重新登录", Toast.LENGTH_LONG).show();
				redirectToLogin();
			}
			progressBar.setVisibility(View.INVISIBLE);
		}

		private void redirectToLogin() {
			Intent intent = new Intent(mContext, LoginActivity.class);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
					.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(intent);
			((Activity)mContext).finish();
			SNSApplication.finish();
		}
	}
	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
	  	if(keyCode == KeyEvent.KEYCODE_MENU) {
	  		slidingDrawer = CommonUtil.getSlidingDrawer();
			slidingDrawer.animateToggle();
	  	} else if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	  		finish();
	  	} else {
	    	handled = super.onKeyDown(keyCode, event);
	  	}
		return handled;
	}
}
