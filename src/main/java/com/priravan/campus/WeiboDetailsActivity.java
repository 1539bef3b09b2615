/*
 * Shows one weibo post with its comments and lets the user comment on it, reply to a comment or
 * relay it. onCreate reads the post id from the intent, binds the header views, wires the click
 * listeners and starts a CommentListTask in "get" mode; on success it fills the header through
 * setViewValue and attaches the comment adapter. DealWeiboTask sends a comment, reply or relay,
 * and after a successful comment or reply it runs CommentListTask again in "refresh" mode to
 * update the counts and the list. State is shared through static fields (the post id, the parsed
 * WeiBoComment, the clicked comment, the open dialog, the views and the current task), which is
 * how the nested static task classes reach the screen. The static task field holds the latest
 * CommentListTask, and each new start cancels the previous one first.
 */
package com.priravan.campus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.campus.adapter.WeiBoCommentListAdapter;
import com.priravan.campus.adapter.WeiBoCommentListAdapter.replyweiboOnClickListener;
import com.priravan.campus.dialog.WriteDialog;
import com.priravan.campus.parsers.DealWeiBoParser;
import com.priravan.campus.parsers.WeiBoCommentParser;
import com.priravan.campus.task.TaskResult;
import com.priravan.campus.types.DealWeibo;
import com.priravan.campus.types.WeiBoComment;
import com.priravan.campus.types.WeiBoComment.Comment;
import com.priravan.campus.ui.MyToast;
import com.priravan.campus.utils.AsyncImageLoader;
import com.priravan.campus.utils.AsyncImageLoader.ImageCallback;
import com.priravan.campus.utils.HttpApi;
import com.priravan.campus.utils.NotificationsUtil;
import com.priravan.campus.utils.RegexUtil;
import com.priravan.campus.utils.TextUtil;
import com.priravan.campus.utils.teacher.CommonUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WeiboDetailsActivity extends Activity {
	private static SlidingDrawer slidingDrawer;
	/**
	 * Latest CommentListTask; it is cancelled before being replaced and again in onDestroy.
	 */
	private static AsyncTask<String , Void ,TaskResult> task ;
	/**
	 * Written by CommentListTask.doInBackground on a worker thread, then read on the UI thread by
	 * setViewValue, the picture click handler and DealWeiboTask.
	 */
	private static WeiBoComment weibocomment;
	private static AsyncImageLoader asyncImageLoader = SNSApplication.asyncImageLoader;
	/**
	 * Post id sent as the "pv" parameter when loading and as the fourth "pv" field in
	 * DealWeiboTask.
	 */
	private static int weiboid;
	private static WeiBoCommentListAdapter adapter;
	private static LinearLayout details_layout;
	private static ImageView headicon;
	private static TextView uname;
	private static TextView weibo_content;
	private static ImageView weibo_pic;
	private static TextView weibo_time;
	private static TextView transport;
	private static TextView comment;
	private static TextView weibo_origer_content;
	private static RelativeLayout origer_layout;
	private static ImageView weibo_origer_pic;
	private static ProgressBar progressBar;
	private static WriteDialog dialog;
	/**
	 * Set by the reply listener before the reply dialog opens; DealWeiboTask reads its uid and
	 * comment id for a REPLY.
	 */
	private static WeiBoComment.Comment clickedcomment;
	private static ListView commentList ;
	/**
	 * Handed to the comment adapter on the "get" path so a tap on a comment row can open a reply
	 * dialog.
	 */
	private static WeiBoCommentListAdapter.replyweiboOnClickListener listener;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_details);
		// Falls back to -1 when the intent carries no "weiboid" extra.
		weiboid = getIntent().getIntExtra("weiboid", -1);
		View head_stu = CommonUtil.setupHead_no_stuTask(this);
		progressBar = (ProgressBar) head_stu.findViewById(R.id.progress_bar);
		CommonUtil.setupWeiboSlidingDrawer(this);
		addListHeader();
		commentList =(ListView) findViewById(R.id.comment_listview);
		setUpListener();
		// The field is static, so a task from an earlier instance may still be running; it is
		// cancelled before the new load starts.
		if(task != null && !task.isCancelled()){
			task.cancel(true);
		}
	    task = new CommentListTask(this, "get");
	    task.execute();
	}	
	private void addListHeader(){
		// Inflated without a parent; it is only added to the list in setViewValue, once data has
		// arrived.
		details_layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.weibo_details_headview, null);
		headicon = (ImageView) details_layout.findViewById(R.id.headicon);
		uname = (TextView) details_layout.findViewById(R.id.uname);
		weibo_content = (TextView) details_layout.findViewById(R.id.weibo_content);
		weibo_pic = (ImageView) details_layout.findViewById(R.id.weibo_pic);
		weibo_time = (TextView) details_layout.findViewById(R.id.weibo_time);
		transport = (TextView) details_layout.findViewById(R.id.transport);
		comment = (TextView) details_layout.findViewById(R.id.comment);
		weibo_origer_content = (TextView) details_layout.findViewById(R.id.weibo_origer_content);
		origer_layout = (RelativeLayout) details_layout.findViewById(R.id.origer_layout);
		weibo_origer_pic = (ImageView) details_layout.findViewById(R.id.weibo_origer_pic);
	}
	private void setUpListener(){
		// Each write handler builds a new WriteDialog into the shared static dialog field, which
		// DealWeiboTask later uses for its context and dismisses. The dialog's y offset is set to
		// half the screen height, so on a 1920 px tall screen y becomes 960.
		listener = new replyweiboOnClickListener(){
			@Override
			public void onClicked(View v, Comment comment) {
				clickedcomment = comment;
				dialog = new WriteDialog(WeiboDetailsActivity.this,
						R.style.MyDialog, WeiboActivity.REPLY, comment.getUname());
				WeiboActivity.lp = dialog.getWindow().getAttributes();
				WeiboDetailsActivity.this.getWindowManager().getDefaultDisplay()
						.getMetrics(WeiboActivity.metric);
				WeiboActivity.lp.y = WeiboActivity.metric.heightPixels / 2;
				dialog.show();
			}
		};
		comment.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog = new WriteDialog(WeiboDetailsActivity.this,R.style.MyDialog, WeiboActivity.COMMENT);
				WeiboActivity.lp = dialog.getWindow().getAttributes();
				WeiboDetailsActivity.this.getWindowManager().getDefaultDisplay().getMetrics(WeiboActivity.metric);
				WeiboActivity.lp.y = WeiboActivity.metric.heightPixels / 2;
				dialog.show();
			}
		});
		transport.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog = new WriteDialog(WeiboDetailsActivity.this,R.style.MyDialog, WeiboActivity.RELAY);
				WeiboActivity.lp = dialog.getWindow().getAttributes();
				WeiboDetailsActivity.this.getWindowManager().getDefaultDisplay().getMetrics(WeiboActivity.metric);
				WeiboActivity.lp.y = WeiboActivity.metric.heightPixels / 2;
				dialog.show();
			}
		});
		weibo_pic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Opens the full picture URL, while the header itself shows the thumbnail URL.
				intent.putExtra("imageUrl", weibocomment.getPicurl());
				intent.setClass(WeiboDetailsActivity.this, ImageActivity.class);
				startActivity(intent);
			}
		});
	}
	/**
	 * Fills the header from weibocomment, so it must only run after a successful load; it is
	 * called only on the "get" path.
	 */
	private static void setViewValue(Context mContext) {
		String headiconurl = weibocomment.getHeadicon_big();
		String imageurl = weibocomment.getThumbmiddleurl();
		uname.setText(weibocomment.getUname());
		weibo_content.setText(RegexUtil.getSpannableString(
				weibocomment.getContent(), mContext));
		weibo_content.setMovementMethod(LinkMovementMethod.getInstance());
		weibo_time.setText(weibocomment.getCtime());
		transport.setText("转发(" + weibocomment.getTranspond() + ")");
		comment.setText("评论(" + weibocomment.getComment() + ")");
		// The loader may return a cached bitmap at once, or return null and deliver it later
		// through the callback; both paths set the icon.
		Bitmap bitmap = asyncImageLoader.loadRoundBitmapFromUrl(headiconurl,
				new ImageCallback() {
					public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
						if (imageBitmap != null) {
							headicon.setImageBitmap(imageBitmap);
						}
					}
				});
	    if(bitmap != null){
		    headicon.setImageBitmap(bitmap);
		}
		// A non-null, non-zero relay id marks the post as a relay. In that case the original
		// author and text are shown together, and the picture goes into the original-post image
		// instead of weibo_pic.
		if(weibocomment.getTranspond_id() != null && Integer.valueOf(weibocomment.getTranspond_id()) != 0){
			origer_layout.setVisibility(View.VISIBLE);
			// For author "abc" and text "hi" this builds "abc: hi". The map below marks indexes 0
			// to 3 so that only the author name is decorated.
			String teanspond_content = weibocomment.getTranspond_uname() + ": "+ weibocomment.getTranspond_content();
			SpannableString spannable = RegexUtil.getSpannableString(teanspond_content, mContext);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("startIndex", 0);
			map.put("endIndex", weibocomment.getTranspond_uname().length());
			map.put("faceName", weibocomment.getTranspond_uname());
			spannable = TextUtil.decorateRefersInStr(spannable, map, mContext.getResources());
			weibo_origer_content.setText(spannable);
			weibo_origer_content.setMovementMethod(LinkMovementMethod.getInstance());
			Bitmap weiboBitmap = getImage(asyncImageLoader, imageurl, weibo_origer_pic);
			if(weiboBitmap != null){
				weibo_origer_pic.setVisibility(View.VISIBLE);
				weibo_origer_pic.setImageBitmap(weiboBitmap);
			}
		}else{
			Bitmap weiboBitmap = getImage(asyncImageLoader, imageurl, weibo_pic);
			if(weiboBitmap != null){
				weibo_pic.setVisibility(View.VISIBLE);
				weibo_pic.setImageBitmap(weiboBitmap);
			}
		}
		// Added as a non-selectable header before onPostExecute calls setAdapter. Older Android
		// versions require headers to be added before the adapter is set.
		commentList.addHeaderView(details_layout, null, false);
	}
	/**
	 * Returns a cached bitmap or null. When the image arrives later, the callback makes the view
	 * visible and shows it, so callers only handle the immediate case.
	 */
	private static Bitmap getImage(AsyncImageLoader asyncImageLoader, final String imageUrl, final ImageView imageView) {
		return asyncImageLoader.loadBitmap(imageUrl, new ImageCallback() {
			public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
				if (imageBitmap != null) {
				    imageView.setVisibility(View.VISIBLE);
					imageView.setImageBitmap(imageBitmap);
				}
			}
		});
	}
	/**
	 * Loads the post and its comments. Flag "get" builds the whole screen; any other flag only
	 * updates the two counters and the comment list, reusing the adapter made by an earlier "get".
	 */
	public static class CommentListTask extends AsyncTask<String, Void, TaskResult>{
		private Context mContext;
		private String flag;
		public CommentListTask(Context mContext, String flag){
			this.mContext = mContext;	
			this.flag = flag;
		}
		private Exception mReason;
		@Override
		protected void onPreExecute(){
		    super.onPreExecute();
		    mProgressDialog = CommonUtil.showProgressDialog(mContext, mProgressDialog);
		}
		@Override
		protected TaskResult doInBackground(String... params) {
			List<NameValuePair> nameValuePairs;
			try {
				// With an empty token the task returns NOT_LOGGED_IN without touching the network.
				if("".equals(SNSApplication.getToken())){
					return TaskResult.NOT_LOGGED_IN;
				}
				nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("mod", "weibo"));
				nameValuePairs.add(new BasicNameValuePair("act", "checkweibo"));
				nameValuePairs.add(new BasicNameValuePair("pv", weiboid+""));
				nameValuePairs.add(new BasicNameValuePair("token", SNSApplication.getToken()));
				
				InputStream in = HttpApi.executeHttpRequestWithRetry(HttpApi.createHttpGet(nameValuePairs));
				weibocomment = new WeiBoCommentParser().parse(in);
				// Return code 1 maps to OK, -1 to NOT_LOGGED_IN and 589 to NULL_RECORD. Any other
				// code, a null parse or an exception falls through to FAILED.
				if(weibocomment != null && weibocomment.getRetCode() == 1){
					
					return TaskResult.OK;
				} else if(weibocomment != null && -1 == weibocomment.getRetCode()) {
					return TaskResult.NOT_LOGGED_IN;
				} else if(weibocomment != null && weibocomment.getRetCode() == 589){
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
		     // Runs on the UI thread, so the static views can be touched here.
		     if (result.equals(TaskResult.OK)) {
		    	if(flag.equals("get")){
		    	    setViewValue(mContext);
		    	    adapter = new WeiBoCommentListAdapter((Activity)mContext, listener);
		    	    adapter.setList(weibocomment.getCommentlist());
		    	    commentList.setAdapter(adapter);
		    	}else{
		    		transport.setText("转发(" + weibocomment.getTranspond() + ")");
					comment.setText("评论(" + weibocomment.getComment() + ")");
		    	    adapter.setList(weibocomment.getCommentlist());
		    	    commentList.setAdapter(adapter);
		    	}
		     } else if(result == TaskResult.NOT_LOGGED_IN){
		    	 MyToast.makeText(mContext, MyToast.ToastType.TOAST_ERROR, "您需要重新登录", Toast.LENGTH_LONG).show();
		    	 redirectToLogin();
		     } else if(result == TaskResult.NULL_RECORD){	
		     } else if(result == TaskResult.FAILED){
		    	 // Exceptions are stored in mReason, but a failed load still reports FAILED and
		    	 // shows this generic message.
		    	 MyToast.makeText(mContext, MyToast.ToastType.TOAST_ERROR, "获取数据失败", Toast.LENGTH_LONG).show();
		     } else{ 
		    	 NotificationsUtil.ToastReasonForFailure(mContext, mReason); 
		     }
		     // The progress dialog is dismissed for every result, including NULL_RECORD, which
		     // shows nothing else.
		     CommonUtil.dismissProgressDialog(mProgressDialog);
		 }
		 private Dialog mProgressDialog;
		 /**
		  * Opens the login screen with CLEAR_TOP, no history and exclusion from recents, then
		  * finishes this activity and calls SNSApplication.finish.
		  */
		 public void redirectToLogin(){
				Intent intent = new Intent(mContext,LoginActivity.class);
				intent.setAction(Intent.ACTION_MAIN);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY).addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(intent);
				((Activity)mContext).finish();
				SNSApplication.finish();
			}
	}
	/**
	 * Sends a comment, reply or relay for the current post. It relies on the static dialog,
	 * weibocomment, clickedcomment and weiboid fields already being set.
	 */
	public static class DealWeiboTask extends AsyncTask<String, Void, TaskResult>{
		private Exception mReason;
		private DealWeibo dealweibo;
		private Context mContext;
		// 4 replies to a comment, 0 comments on the weibo, 1 relays the weibo
		private int type;
		private String content;
		/**
		 * Sent as 1 or 0, and only in the relay request.
		 */
		private int iscomment = 0;
		public DealWeiboTask(Context mContext, int type, String content,boolean iscomment){
			this.mContext = mContext;
			this.type = type;
			this.content = content;
			if(iscomment){
				this.iscomment = 1;
			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the small progress bar in the title area, not a dialog.
			progressBar.setVisibility(View.VISIBLE);
		}
		@Override
		protected TaskResult doInBackground(String... params) {
			List<NameValuePair> nameValuePairs;
			try {
				if("".equals(SNSApplication.getToken())){
					return TaskResult.NOT_LOGGED_IN;
				}
				nameValuePairs = new ArrayList<NameValuePair>();
				// The "pv" value joins fields with "|". A reply sends the stored ParentsUid, the
				// comment's uid, the comment id, the post id and the text. A comment sends the
				// post author's uid and 0 as the comment id. A relay also adds iscomment before
				// the text, so stored uid 7, author 12, post 34, iscomment 1 and text "ok" become
				// "7|12|0|34|1|ok".
				if(type == WeiboActivity.REPLY){
					nameValuePairs.add(new BasicNameValuePair("mod", "weibo"));
					nameValuePairs.add(new BasicNameValuePair("act", "weibocomment"));
					
					nameValuePairs.add(new BasicNameValuePair("pv", SNSApplication.mPref.getString("ParentsUid", "") + "|" + clickedcomment.getUid() + "|" + clickedcomment.getCommentid() + "|" + weiboid + "|" + content));
					nameValuePairs.add(new BasicNameValuePair("token", SNSApplication.getToken()));
				}else if(type == WeiboActivity.COMMENT){
					nameValuePairs.add(new BasicNameValuePair("mod", "weibo"));
					nameValuePairs.add(new BasicNameValuePair("act", "weibocomment"));
					
					nameValuePairs.add(new BasicNameValuePair("pv", SNSApplication.mPref.getString("ParentsUid", "") + "|" + weibocomment.getUid() + "|" + "0" + "|" + weiboid + "|" + content));
					nameValuePairs.add(new BasicNameValuePair("token", SNSApplication.getToken()));
				}else if(type == WeiboActivity.RELAY){
					nameValuePairs.add(new BasicNameValuePair("mod", "weibo"));
					nameValuePairs.add(new BasicNameValuePair("act", "weiborelay"));
					
					nameValuePairs.add(new BasicNameValuePair("pv", SNSApplication.mPref.getString("ParentsUid", "") + "|" + weibocomment.getUid() + "|" + "0" + "|" + weiboid + "|" + iscomment + "|" + content));
					nameValuePairs.add(new BasicNameValuePair("token", SNSApplication.getToken()));
				}
				InputStream in = HttpApi.executeHttpRequestWithRetry(HttpApi.createHttpGet(nameValuePairs));
				dealweibo = new DealWeiBoParser().parse(in);
				// Only codes 1 and -1 are mapped; anything else, including an exception, becomes
				// FAILED.
				if(dealweibo != null && dealweibo.getRetCode() == 1){
					return TaskResult.OK;
				} else if(dealweibo != null && -1 == dealweibo.getRetCode()) {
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
			// On success a reply or a comment also restarts CommentListTask in "refresh" mode so
			// the counters and the list update, while a relay only closes the dialog. On FAILED no
			// message is shown and the dialog stays open.
			if (result.equals(TaskResult.OK)) {
				if(type == WeiboActivity.REPLY){
					MyToast.makeText(dialog.getContext().getApplicationContext(),MyToast.ToastType.TOAST_ALERT, "回复成功", Toast.LENGTH_LONG).show();
					dialog.dismiss();
					if(task != null && !task.isCancelled()){
						task.cancel(true);
					}
				    task = new CommentListTask(mContext, "refresh");
				    task.execute();
				}else if(type == WeiboActivity.COMMENT){
					MyToast.makeText(dialog.getContext().getApplicationContext(),MyToast.ToastType.TOAST_ALERT, "评论成功", Toast.LENGTH_LONG).show();
					dialog.dismiss();
					if(task != null && !task.isCancelled()){
						task.cancel(true);
					}
				    task = new CommentListTask(mContext, "refresh");
				    task.execute();
				}else if(type == WeiboActivity.RELAY){
					MyToast.makeText(dialog.getContext().getApplicationContext(),MyToast.ToastType.TOAST_ALERT, "转发成功", Toast.LENGTH_LONG).show();
					dialog.dismiss();
				}
			} else if(result.equals(TaskResult.NOT_LOGGED_IN)){
				MyToast.makeText(dialog.getContext().getApplicationContext(), MyToast.ToastType.TOAST_ERROR, "您需要重新登录", Toast.LENGTH_LONG).show();
				redirectToLogin();
			}
			// Hidden again for every result.
			progressBar.setVisibility(View.INVISIBLE);
		}
		/**
		 * Starts the login screen from the dialog's context, then finishes the activity passed in
		 * and calls SNSApplication.finish.
		 */
		private void redirectToLogin(){
			Intent intent = new Intent(dialog.getContext(),LoginActivity.class);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY).addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			dialog.getContext().startActivity(intent);
			((Activity)mContext).finish();
			SNSApplication.finish();
		}
	}
	@Override
	protected void onDestroy() {
		// Cancels the current load so its onPostExecute does not run after the activity is gone.
		if(task != null && !task.isCancelled()){
			task.cancel(true);
		}
		super.onDestroy();
	}
	
	/**
	 * The menu key toggles the sliding drawer that CommonUtil returns. The first back press,
	 * without key repeat, finishes the activity. Both return true as handled, and every other key
	 * goes to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			slidingDrawer = CommonUtil.getSlidingDrawer();
			slidingDrawer.animateToggle();
		} else if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			finish();
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
