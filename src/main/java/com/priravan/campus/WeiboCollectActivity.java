/*
 * Shows the logged-in user's collected weibo posts as a paged list and lets the user comment on,
 * relay, uncollect or delete a post from a popup menu. Data flows from CollectListTask, which
 * fetches one page and fills or extends the adapter, to DealWeiboTask, which sends one action for
 * the clicked post and then updates the list locally or reloads it. The activity and both static
 * nested tasks share state through static fields: the list, adapter, clicked post, page offset,
 * write dialog and header progress bar. onCreate must build the footer and the click listener
 * before starting the first load, because the load's completion code reads both.
 */
package com.priravan.campus;

import static com.priravan.campus.ui.MyToast.ToastType.TOAST_ALERT;
import static com.priravan.campus.ui.MyToast.ToastType.TOAST_ERROR;
import static com.priravan.campus.utils.NotificationsUtil.ToastReasonForFailure;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.campus.adapter.WeiBoListAdapter;
import com.priravan.campus.adapter.WeiBoListAdapter.DealweiboOnClickListener;
import com.priravan.campus.adapter.WeiboSlidingAdapter;
import com.priravan.campus.dialog.InstallDialog;
import com.priravan.campus.dialog.InstallDialog.InstallDialogOnClickListener;
import com.priravan.campus.dialog.WriteDialog;
import com.priravan.campus.parsers.DealWeiBoParser;
import com.priravan.campus.parsers.WeiBoCollectParser;
import com.priravan.campus.popMenu.PopMenu;
import com.priravan.campus.popMenu.PopMenu.OnItemClickListener;
import com.priravan.campus.task.TaskResult;
import com.priravan.campus.types.DealWeibo;
import com.priravan.campus.types.WeiBoInfo;
import com.priravan.campus.types.WeiBoInfo.WeiBo;
import com.priravan.campus.ui.MyToast;
import com.priravan.campus.utils.HttpApi;
import com.priravan.campus.utils.teacher.CommonUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicNameValuePair;

/**
 * 微博收藏界面
 */
public class WeiboCollectActivity extends Activity {
	/**
	 * Fields are static so the static nested task classes can reach the views, adapter and list
	 * without holding a reference to the activity.
	 */
	private static ListView collectList;
	private static WeiBoListAdapter adapter;
	private static WeiBoListAdapter.DealweiboOnClickListener dealcollectListener;// 微博处理监听器
	private static WriteDialog dialog;// 写微博对话框
	private static WeiBoInfo weibocollect;// 微博收藏对象
	private static WeiBo clickedweibo;// 所点击的微博
	private static ArrayList<WeiBo> list = new ArrayList<WeiBo>();
	/**
	 * Offset of the next page to request; it is reset to 0 in onCreate, advanced by each loaded
	 * page and reduced by one for each post removed locally.
	 */
	public static int pageStart;// 显示第一页
	private static TextView moreTextView;
	private static LinearLayout loadProgressBar;
	private static View pageview;

	/**
	 * Action code for uncollect, matching the 6 listed in DealWeiboTask's type comment; the other
	 * action codes come from WeiboActivity.
	 */
	public static final int CANCEL_COLLECT = 6;

	/**
	 * Only one action request is kept per activity; a new action cancels the previous one if it is
	 * still running.
	 */
	private AsyncTask<String, Void, TaskResult> dealtask;
	/**
	 * Static so that the footer click and DealWeiboTask.refreshItem can cancel and replace the
	 * running list load.
	 */
	public static AsyncTask<String, Void, TaskResult> task;

	/**
	 * Progress bar from the screen header, shown while a DealWeiboTask runs.
	 */
	private static ProgressBar progressBar;// 进度条

	// 滑动选项卡部分控件
	static SlidingDrawer slidingDrawer;
	static GridView slidingGrid;
	static WeiboSlidingAdapter slidingAdaper;
	static ImageView ivHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_list);
		// Starting at 0 makes the first CollectListTask show its progress dialog and replace the
		// list instead of appending to it.
		pageStart = 0;
		View headview = CommonUtil.setupHead_no_stuTask(this);
		progressBar = (ProgressBar) headview.findViewById(R.id.progress_bar);// 进度条
		//设置滚动选项卡
		CommonUtil.setupWeiboSlidingDrawer(this);
		collectList = (ListView) findViewById(R.id.weibo_listview);
		// Must run before the task starts, because CollectListTask.onPostExecute changes the
		// visibility of pageview, moreTextView and loadProgressBar.
		addPageMore(this);
		// Must also run before the task completes: the first page builds its adapter with
		// dealcollectListener.
		setUpListener();// 设置微博操作时的监听器
		// 开启线程，获取微博信息
		if (task != null && !task.isCancelled()) {
			task.cancel(true);
		}
		task = new CollectListTask(this);
		task.execute();
	}

	/**
	 * Adds a "load more" footer to the list. Clicking it swaps the text for a spinner and starts a
	 * new CollectListTask at the current pageStart. Because pageStart is then non-zero, the
	 * results are appended, and onPostExecute puts the text back.
	 */
	public void addPageMore(Context context) { // 添加更多按钮  
		pageview = LayoutInflater.from(context).inflate(R.layout.list_page_load, null);
		moreTextView = (TextView) pageview.findViewById(R.id.more_id);
		loadProgressBar = (LinearLayout) pageview.findViewById(R.id.load_id);
		pageview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				moreTextView.setVisibility(View.GONE);
				loadProgressBar.setVisibility(View.VISIBLE);
				if(WeiboCollectActivity.task != null && !task.isCancelled()) {
					task.cancel(true);
				}
				WeiboCollectActivity.task = new WeiboCollectActivity.CollectListTask(WeiboCollectActivity.this);
				task.execute();
			}
		});
		collectList.addFooterView(pageview);  
	} 
	
	/** 设置微博操作时的监听器 */
	private void setUpListener() {
		dealcollectListener = new DealweiboOnClickListener() {

			@Override
			public void onViewClicked(View v, int position,
					final WeiBo weibo) { // 监听微博列表中的，详情
				Log.i("OnItemClickListener", "click");
				Intent i = new Intent(getApplicationContext(),
						WeiboDetailsActivity.class);
				i.putExtra("weiboid", weibo.getWeiboid());
				startActivity(i);
			}

			@Override
			public void onImageClicked(View v, int position) // 监听微博列表中的，图像
			{
				// Stored in the static field so DealWeiboTask can read the post's ids and counts
				// when it builds its request and when it updates the list afterwards.
				clickedweibo = list.get(position);
				Intent i = new Intent();
				i.putExtra("imageUrl", clickedweibo.getPicurl());
				i.setClass(WeiboCollectActivity.this, ImageActivity.class);
				startActivity(i);
			}

			@Override
			public void onClicked(View v, int position, final WeiBo weibo) {
				Log.i("deal_weibo", "click");
				v.setFocusable(true);
				clickedweibo = list.get(position);

				// 设置弹出菜单
				PopMenu pm = new PopMenu(WeiboCollectActivity.this, 120);
				// 如果点击的这条微博的用户ID与当前登录的用户ID相等，则多出删除一项
				if (clickedweibo.getUid().equals(
						SNSApplication.mPref.getString("ParentsUid", ""))) {
					String menuItem[] = { "评论(" + clickedweibo.getComment() + ")",
							"转发(" + clickedweibo.getTranspond() + ")",
							"取消收藏", "删除" };
					pm.addItems(menuItem);
				} else {
					String menuItem[] = { "评论(" + clickedweibo.getComment() + ")",
							"转发(" + clickedweibo.getTranspond() + ")",
							"取消收藏" };
					pm.addItems(menuItem);
				}

				// Shows the menu below the clicked view, shifted 10 pixels to the left.
				pm.showAsDropDown(v, -10, 0);

				// 选项框的监听器
				pm.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(int position) {
						// The position is the index in the menuItem array built above: 0 comment,
						// 1 relay, 2 uncollect, 3 delete.
						switch (position) {
						case 0:
							// 评论
							dialog = new WriteDialog(WeiboCollectActivity.this,
									R.style.MyDialog, WeiboActivity.COMMENT);
							// Places the comment dialog using WeiboActivity's shared layout params
							// and metrics; lp.y is half the screen height, for example 400 on a
							// display 800 pixels tall.
							WeiboActivity.lp = dialog.getWindow().getAttributes();
							getWindowManager().getDefaultDisplay().getMetrics(
									WeiboActivity.metric);
							WeiboActivity.lp.y = WeiboActivity.metric.heightPixels / 2;
							dialog.show();
							break;
						case 1:
							// 转发
							dialog = new WriteDialog(WeiboCollectActivity.this,
									R.style.MyDialog, WeiboActivity.RELAY);
							// Same placement as the comment dialog, but the dialog is opened in
							// relay mode.
							WeiboActivity.lp = dialog.getWindow().getAttributes();
							getWindowManager().getDefaultDisplay().getMetrics(
									WeiboActivity.metric);
							WeiboActivity.lp.y = WeiboActivity.metric.heightPixels / 2;
							dialog.show();
							break;
						case 2:
							// 取消收藏
							if (dealtask != null && !dealtask.isCancelled()) {
								dealtask.cancel(true);
							}
							// Uncollect sends no text, so content is null and isComment is false;
							// the request uses only the user id and the post id.
							dealtask = new DealWeiboTask(WeiboCollectActivity.this,
									CANCEL_COLLECT, null, false);
							dealtask.execute();
							break;
						case 3:
							// 删除
							final InstallDialog installDialog = new InstallDialog(
									WeiboCollectActivity.this, R.style.MyDialog,
									1);
							installDialog.show();
							InstallDialogOnClickListener insDialogListener = new InstallDialogOnClickListener() {

								@Override
								public void onYesClicked() {
									if (dealtask != null
											&& !dealtask.isCancelled()) {
										dealtask.cancel(true);
									}
									dealtask = new DealWeiboTask(
											WeiboCollectActivity.this, WeiboActivity.DEL,
											null, false);
									dealtask.execute();
									installDialog.dismiss();
								}

								@Override
								public void onNoClicked() {
									installDialog.dismiss();
								}
							};
							// The listener is attached after show(), so it only needs to be in
							// place before the user presses a button.
							installDialog.setOnClickListener(insDialogListener);
							break;

						}
					}
				});
			}

		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for the menu and back keys, which are handled here; every other key is
		// passed to the superclass, and its result is returned.
		boolean handled = true;
		if(keyCode == KeyEvent.KEYCODE_MENU)
		{
			// The menu key opens or closes the sliding drawer that
			// CommonUtil.setupWeiboSlidingDrawer installed in onCreate.
			slidingDrawer = CommonUtil.getSlidingDrawer();
			slidingDrawer.animateToggle();
		}
		else if ((keyCode == KeyEvent.KEYCODE_BACK)
						&& event.getRepeatCount() == 0)
		{
			this.finish();
		}
		else
		{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/** AsyncTask<Params, Progress, Result><br>
	 * Params 启动任务执行的输入参数，比如HTTP请求的URL。<br>
	 * Progress 后台任务执行的百分比。<br>
	 * Result 后台执行任务最终返回的结果，比如String <br>*/
	public static class CollectListTask extends AsyncTask<String, Void, TaskResult> {
		private Context mContext;
		/** 对话框 */
		private Dialog mProgressDialog;
		/** 请求失败时，记录具体失败原因 */
		private Exception mReason;

		public CollectListTask(Context ctx) {
			this.mContext = ctx;
		}
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			/* 只有当页面刚一开始显示的时候，后台获取数据才给出Dialog提示，加载更多不给出此提示 */
			if(pageStart == 0) {
				mProgressDialog = CommonUtil.showProgressDialog(mContext, mProgressDialog);
			}
		}
		
		@Override
		protected TaskResult doInBackground(String... params) {
			try {
				// 从后台获取当前登录用户收藏的微博
				String token = SNSApplication.getToken();
				// 如果没有登录则返回未登录的信息
				if ("".equals(token)) {
					return TaskResult.NOT_LOGGED_IN;
				}else{
					List<NameValuePair> qparams = new ArrayList<NameValuePair>();
					qparams.add(new BasicNameValuePair("mod", "weibo"));
					qparams.add(new BasicNameValuePair("act",
							"collectList"));

					// The pv value is "uid|offset|pageSize"; with pageStart at 20, for example,
					// the middle field is 20.
					qparams.add(new BasicNameValuePair("pv", SNSApplication.mPref
							.getString("ParentsUid", "")
							+ "|"
							+ pageStart
							+ "|"+WeiboActivity.pageSize));

					qparams.add(new BasicNameValuePair("token", SNSApplication.getToken()));

					HttpGet request = HttpApi.createHttpGet(qparams);
					InputStream content = HttpApi
							.executeHttpRequestWithRetry(request);
					weibocollect = new WeiBoCollectParser()
							.parse(content);
				}
				// A retCode of 1 gives OK, -1 gives NOT_LOGGED_IN and 589 gives NULL_RECORD. Any
				// other code, a null parse result or an exception falls through to FAILED, and an
				// exception is saved in mReason.
				if (weibocollect != null
						&& weibocollect.getRetCode() == 1) {
					return TaskResult.OK;
				} else if (weibocollect != null
						&& -1 == weibocollect.getRetCode()) {
					return TaskResult.NOT_LOGGED_IN;
				}else if(weibocollect != null 
						&& 589 == weibocollect.getRetCode()) {
					// 收藏为空
					return TaskResult.NULL_RECORD;
				} 
			} catch (Exception e) {
				mReason = e;
			}

			return TaskResult.FAILED;
		}
		
		@Override
		protected void onPostExecute(final TaskResult result) {
			super.onPostExecute(result);
			if (result.equals(TaskResult.OK)) {
				// 成功执行
				if(pageStart == 0) {
					adapter = new WeiBoListAdapter((Activity) mContext, dealcollectListener);
					list = weibocollect.getWeibolist();
					adapter.setList(list);
					collectList.setAdapter(adapter);
				} else {
					//加载更多时，追加到原列表
					list = adapter.getList();
					list.addAll(weibocollect.getWeibolist());
					adapter.setList(list);
					adapter.notifyDataSetChanged();
				} 
				//更新下次加载的起始位置
				pageStart += weibocollect.getWeibolist().size();
				// A page with fewer than 10 posts is taken as the last one and the footer is
				// hidden; the check uses a literal 10, not WeiboActivity.pageSize.
				if(weibocollect.getWeibolist().size() < 10){
					pageview.setVisibility(View.INVISIBLE);
				} else {
					pageview.setVisibility(View.VISIBLE);
				}
			} else if (result == TaskResult.NOT_LOGGED_IN) {
				MyToast.makeText(mContext, TOAST_ERROR, "您需要重新登录", Toast.LENGTH_LONG)
						.show();
				redirectToLogin();
			} else if(result == TaskResult.NULL_RECORD) {
				//没有数据时隐藏加载更多
				pageview.setVisibility(View.INVISIBLE);
				MyToast.makeText(mContext, TOAST_ALERT, "没有数据", Toast.LENGTH_LONG).show();
			} else if (result == TaskResult.FAILED) {
				MyToast.makeText(mContext, TOAST_ERROR, "获取数据失败", Toast.LENGTH_LONG).show();
			} 
			else {
				ToastReasonForFailure(mContext, mReason);
			}
			// 移除对话框
			if(mProgressDialog != null) {
				CommonUtil.dismissProgressDialog(mProgressDialog);
			}
			
			//恢复按钮的状态
			moreTextView.setVisibility(View.VISIBLE);
			loadProgressBar.setVisibility(View.INVISIBLE);
		}
	
		/**
		 * 回到登陆界面
		 */
		public void redirectToLogin() {
			Intent intent = new Intent(mContext, LoginActivity.class);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
					.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(intent);
			((Activity) mContext).finish();
			SNSApplication.finish();
		}
	}

	// 处理微博数据
	public static class DealWeiboTask extends
			AsyncTask<String, Void, TaskResult> {
		private int type;// 0,评论;1,转发;3,删除;5,发表;6,取消收藏
		private Context mContext;
		private Exception mReason;
		private DealWeibo dealweibo;
		private String content;
		/**
		 * Stored as 1 or 0 because it is written straight into the relay pv string.
		 */
		private int isComment;// 1，直接评论

		public DealWeiboTask(Context context, int type, String content,
				boolean isComment) {
			mContext = context;
			this.type = type;
			this.content = content;
			if (isComment) {
				this.isComment = 1;
			} else {
				this.isComment = 0;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Uses the static header progress bar, so this task assumes onCreate has already set
			// progressBar.
			progressBar.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected TaskResult doInBackground(String... params) {
			try {
				String token = SNSApplication.getToken();
				// 如果没有登录则返回未登录的信息
				if ("".equals(token)) {
					return TaskResult.NOT_LOGGED_IN;
				}

				// 当type等于0时，表示是评论
				List<NameValuePair> qparams = new ArrayList<NameValuePair>();
				// Each branch sets the same mod and token but a different act and pv layout.
				// Comment uses uid|authorUid|0|weiboid|content, and relay adds isComment before
				// the content. Uncollect and delete use uid|weiboid, and publish uses uid|content.
				if (type == WeiboActivity.COMMENT) {
					qparams.add(new BasicNameValuePair("mod",
							"weibo"));
					qparams.add(new BasicNameValuePair("act",
							"weibocomment"));

					qparams.add(new BasicNameValuePair("pv", SNSApplication.mPref
							.getString("ParentsUid", "")
							+ "|"
							+ clickedweibo.getUid()
							+ "|"
							+ "0"
							+ "|"
							+ clickedweibo.getWeiboid()
							+ "|"
							+ content));

					qparams.add(new BasicNameValuePair("token",
							SNSApplication.getToken()));
				} else if (type == WeiboActivity.RELAY) {// 转发

					qparams.add(new BasicNameValuePair("mod",
							"weibo"));
					qparams.add(new BasicNameValuePair("act",
							"weiborelay"));

					qparams.add(new BasicNameValuePair("pv", SNSApplication.mPref
							.getString("ParentsUid", "")
							+ "|"
							+ clickedweibo.getUid()
							+ "|"
							+ "0"
							+ "|"
							+ clickedweibo.getWeiboid()
							+ "|"
							+ isComment
							+ "|"
							+ content));

					qparams.add(new BasicNameValuePair("token",
							SNSApplication.getToken()));
				} else if (type == CANCEL_COLLECT) {// 取消收藏

					qparams.add(new BasicNameValuePair("mod",
							"weibo"));
					qparams.add(new BasicNameValuePair("act",
							"delCollect"));

					qparams.add(new BasicNameValuePair("pv", SNSApplication.mPref
							.getString("ParentsUid", "")
							+ "|" + clickedweibo.getWeiboid()));

					qparams.add(new BasicNameValuePair("token",
							SNSApplication.getToken()));
				} else if (type == WeiboActivity.DEL) {// 删除
					qparams.add(new BasicNameValuePair("mod",
							"weibo"));
					qparams.add(new BasicNameValuePair("act",
							"weibodel"));

					qparams.add(new BasicNameValuePair("pv", SNSApplication.mPref
							.getString("ParentsUid", "")
							+ "|" + clickedweibo.getWeiboid()));

					qparams.add(new BasicNameValuePair("token",
							SNSApplication.getToken()));
				} else if (type == WeiboActivity.PUBLISH) {// 发表微博
					qparams.add(new BasicNameValuePair("mod",
							"weibo"));
					qparams.add(new BasicNameValuePair("act",
							"sendweibo"));

					qparams.add(new BasicNameValuePair("pv", SNSApplication.mPref
							.getString("ParentsUid", "")
							+ "|"
							+ content));

					qparams.add(new BasicNameValuePair("token",
							SNSApplication.getToken()));
				}

				HttpGet request = HttpApi.createHttpGet(qparams);
				InputStream content = HttpApi
						.executeHttpRequestWithRetry(request);
				dealweibo = new DealWeiBoParser().parse(content);

				// Only retCode 1 and -1 are mapped. Any other code, a null parse result or an
				// exception gives FAILED, and for FAILED onPostExecute only hides the progress
				// bar.
				if (dealweibo != null
						&& dealweibo.getRetCode() == 1) {
					return TaskResult.OK;
				} else if (dealweibo != null
						&& -1 == dealweibo.getRetCode()) {
					return TaskResult.NOT_LOGGED_IN;
				}

			} catch (Exception e) {
				mReason = e;
			}

			return TaskResult.FAILED;
		}

		@Override
		protected void onPostExecute(final TaskResult result) {
			super.onPostExecute(result);
			if (result.equals(TaskResult.OK)) {
				// 当type等于0时，表示是评论
				if (type == WeiboActivity.COMMENT) {
					MyToast.makeText(
							dialog.getContext().getApplicationContext(),
							TOAST_ALERT, "评论成功", Toast.LENGTH_LONG).show();
					//如果评论成功，则让dialog消失
					dialog.dismiss();
					clickedweibo
							.setComment(clickedweibo.getComment() + 1);
					refreshItem();
				} else if (type == WeiboActivity.RELAY) {
					MyToast.makeText(
							dialog.getContext().getApplicationContext(),
							TOAST_ALERT, "转发成功", Toast.LENGTH_LONG).show();
					//如果转发成功，则让dialog消失
					dialog.dismiss();
					clickedweibo.setTranspond(clickedweibo
							.getTranspond() + 1);
					refreshItem();
				} else if (type == CANCEL_COLLECT) {
					MyToast.makeText(mContext, TOAST_ALERT, "取消收藏成功",
							Toast.LENGTH_LONG).show();
					// Marks the post as no longer a favorite before refreshItem removes it from
					// the list.
					clickedweibo.setFavorite(0);
					refreshItem();
				} else if (type == WeiboActivity.DEL) {
					MyToast.makeText(mContext, TOAST_ALERT, "删除成功",
							Toast.LENGTH_LONG).show();
					refreshItem();
				} else if (type == WeiboActivity.PUBLISH) {
					MyToast.makeText(mContext, TOAST_ALERT, "发表成功",
							Toast.LENGTH_LONG).show();
					refreshItem();
				}
			} else if (result.equals(TaskResult.NOT_LOGGED_IN)) {
				MyToast.makeText(
						dialogOrTaskContext().getApplicationContext(),
						TOAST_ERROR, "您需要重新登录", Toast.LENGTH_LONG).show();
				redirectToLogin();
			} 
			// Runs for every result, so the header spinner never stays visible.
			progressBar.setVisibility(View.INVISIBLE);
		}

		/** 取消收藏、删除时没有写微博对话框，此时使用任务自身的Context */
		private Context dialogOrTaskContext() {
			// dialog is the last WriteDialog created in any comment or relay flow; it is null only
			// when none has been opened yet, and then the task's own context is used.
			return dialog != null ? dialog.getContext() : mContext;
		}

		private void redirectToLogin() {
			Context context = dialogOrTaskContext();
			Intent intent = new Intent(context, LoginActivity.class);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
					.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
			((Activity) mContext).finish();
			SNSApplication.finish();
		}

		/**
		 * Publish and relay reset pageStart and start a full reload from the first page. Every
		 * other action edits the adapter's list in place: the first post with a matching weiboid
		 * is either removed (delete, uncollect) or replaced by clickedweibo, and the loop stops
		 * there.
		 */
		private void refreshItem() {
			ArrayList<WeiBo> info = new ArrayList<WeiBo>();
			// 从原来的ArrayList中，去获取对应的微博对象,并替换
			if (type == WeiboActivity.PUBLISH || type == WeiboActivity.RELAY) {
				pageStart = 0;
				// 开启线程，获取微博信息
				if (task != null && !task.isCancelled()) {
					task.cancel(true);
				}
				task = new CollectListTask(mContext);
				task.execute();
				info = weibocollect.getWeibolist();
			} else {
				// 本地刷新列表
				info = adapter.getList();
				for (int i = 0; i < info.size(); i++) {
					WeiBo wb = info.get(i);
					if (wb.getWeiboid() == clickedweibo.getWeiboid())// id相同时
					{
						// 如果是删除或取消收藏，则移除，否则设置原位置对象为自己
						if (type == WeiboActivity.DEL || type == CANCEL_COLLECT) {
							info.remove(i);
							// Removing one item also pulls the offset back by one, so the next
							// page doesn't skip an item. For example, 20 loaded and one deleted
							// or uncollected gives a next request at 19.
							pageStart--;
						} else {
							// Puts clickedweibo back in its old position, so a raised comment
							// count shows after notifyDataSetChanged.
							info.set(i, clickedweibo);
						}
						break;
					}
				}

				// The list object is handed back to the adapter before the change is announced, so
				// the view redraws from the edited list.
				adapter.setList(info);
				// 更新收藏微博列表
				adapter.notifyDataSetChanged();
			}

		}
	}
}
