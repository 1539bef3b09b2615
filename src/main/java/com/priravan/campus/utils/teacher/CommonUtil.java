/*
 * Static helpers that wire an activity's shared screen parts: a header that shows and switches the
 * current class or child, two sliding drawers for app and microblog navigation, a load-more list
 * footer, URL host rewriting and a loading dialog. The setup methods look views up in the given
 * Activity and keep them in package-level static fields. The header click and group selection
 * listeners in this package read those fields later, so a setup method must have run on the
 * current screen before those listeners fire. Each setup call overwrites the fields it assigns, so
 * those refer to the most recently set-up screen.
 */
package com.priravan.campus.utils.teacher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.TextView;

import com.priravan.campus.AboutActivity;
import com.priravan.campus.GroupDialog;
import com.priravan.campus.LoadingDialog;
import com.priravan.campus.ProfileActivity;
import com.priravan.campus.R;
import com.priravan.campus.SNSActivity;
import com.priravan.campus.SNSApplication;
import com.priravan.campus.SlidingAdapter;
import com.priravan.campus.SystemSettingsActivity;
import com.priravan.campus.WeiboActivity;
import com.priravan.campus.WeiboCollectActivity;
import com.priravan.campus.WeiboCommentActivity;
import com.priravan.campus.WeiboFriendActivity;
import com.priravan.campus.adapter.WeiboSlidingAdapter;
import com.priravan.campus.dialog.WeiboSearchUserDialog;
import com.priravan.campus.task.TaskResult;
import com.priravan.campus.teacher.SNSForTeacherActivity;
import com.priravan.campus.types.teacher.StudentList;
import com.priravan.campus.utils.ParamsUtil;

public class CommonUtil {
	static RelativeLayout headLayout;
	static ImageView ivIndicator;
	static TextView tvCurrentGroup;
	/**
	 * Labels shown in the group dialog: class names for identity 3, child names otherwise; set by
	 * setupHead and by the non-teacher branch of setupHead_no_stuTask.
	 */
	static String[] groupNames;
	static GroupDialog groupDialog;
	/**
	 * task is shared by every microblog drawer reload so a new reload can cancel the previous one;
	 * studentsTask is restarted on each class pick.
	 */
	static AsyncTask<String, Void, TaskResult> task,studentsTask;
	static ProgressBar progressBar;
	static SlidingDrawer slidingDrawer;
	static ImageView ivHandler;
	static GridView slidingGrid;
	/**
	 * Adapter for the app drawer; setupWeiboSlidingDrawer uses its own local adapter and leaves
	 * this field unchanged.
	 */
	static SlidingAdapter slidingAdaper;
	static StudentList studentList;

	/**
	 * Binds the header of the current screen and installs HeadClickListener, whose dialog lists
	 * groupNames; context must be an Activity, since every lookup casts it.
	 */
	public static View setupHead(Context context) {
		headLayout = (RelativeLayout) ((Activity) context)
				.findViewById(R.id.head_layout);
		ivIndicator = (ImageView) ((Activity) context)
				.findViewById(R.id.group_indicator);
		tvCurrentGroup = (TextView) ((Activity) context)
				.findViewById(R.id.current_group);
		progressBar = (ProgressBar) ((Activity) context)
				.findViewById(R.id.progress_bar);

		// Identity 3 lists classes; any other value lists children.
		if (SNSApplication.getUserIdentity()==3) {
			groupNames = SNSApplication.getClsNames();
			tvCurrentGroup.setText(SNSApplication.getCurrentClsName());
		} else {
			groupNames = SNSApplication.getChildNames();
			tvCurrentGroup.setText(SNSApplication.getCurrentChildName());
		}

		headLayout.setOnClickListener(new HeadClickListener(context));
		return headLayout;
	}
	/**
	 * Variant whose non-teacher branch installs HeadNoStuClickListener, whose selection listener
	 * starts no student task; for identity 3 the header only shows the user's name.
	 */
	public static View setupHead_no_stuTask(Context context) {
		if (SNSApplication.getUserIdentity()==3) {//老师
			headLayout = (RelativeLayout) ((Activity) context).findViewById(R.id.head_layout);
			ImageView head_icon=(ImageView) ((Activity) context).findViewById(R.id.head_icon);
			ivIndicator = (ImageView) ((Activity) context).findViewById(R.id.group_indicator);
			
			tvCurrentGroup = (TextView) ((Activity) context)
					.findViewById(R.id.current_group);
			progressBar = (ProgressBar) ((Activity) context)
					.findViewById(R.id.progress_bar);
			//隐藏小图标和向下箭头
			head_icon.setVisibility(View.INVISIBLE);
			ivIndicator.setVisibility(View.INVISIBLE);
			// This branch neither sets groupNames nor attaches a click listener, so tapping the
			// header opens nothing. INVISIBLE keeps the icon and arrow space, so the layout does
			// not shift.
			tvCurrentGroup.setText(SNSApplication.getCurrentUserName());
			
			
			
		}
		else{
		headLayout = (RelativeLayout) ((Activity) context)
				.findViewById(R.id.head_layout);
		// groupNames is set here so the dialog built on a later click has the child list.
		groupNames = SNSApplication.getChildNames();
		ivIndicator = (ImageView) ((Activity) context)
				.findViewById(R.id.group_indicator);
		tvCurrentGroup = (TextView) ((Activity) context)
				.findViewById(R.id.current_group);
		progressBar = (ProgressBar) ((Activity) context)
				.findViewById(R.id.progress_bar);
		tvCurrentGroup.setText(SNSApplication.getCurrentChildName());
		
		headLayout.setOnClickListener(new HeadNoStuClickListener(context));
		}
		
		return headLayout;
	}

	/**
	 * Returns the drawer from the latest setupSlidingDrawer or setupWeiboSlidingDrawer call, or
	 * null if neither has run.
	 */
	public static SlidingDrawer getSlidingDrawer() {
		return slidingDrawer;
	}

	/**
	 * Wires the app navigation drawer: a four-cell grid whose taps open a screen, plus handle icon
	 * changes on open and close.
	 */
	public static void setupSlidingDrawer(final Context context) {
		slidingDrawer = (SlidingDrawer) ((Activity) context)
				.findViewById(R.id.sliding_drawer);
		ivHandler = (ImageView) ((Activity) context)
				.findViewById(R.id.iv_sliding_handle);
		slidingGrid = (GridView) ((Activity) context)
				.findViewById(R.id.sliding_gridview);
		slidingAdaper = new SlidingAdapter(context);
		slidingGrid.setAdapter(slidingAdaper);
		slidingGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// setFocus followed by notifyDataSetChanged redraws the grid so the tapped cell
				// shows as focused.
				slidingAdaper.setFocus(position);
				slidingAdaper.notifyDataSetChanged();
				
				switch (position) {
				// The home target depends on identity: 3 opens the teacher home, others the
				// general home. Each navigation case starts the new screen and finishes this one,
				// so screens do not pile up on the back stack.
				case 0:// 首页
					  
                          Intent homeIntent;
                          if(SNSApplication.getUserIdentity()==3){
                        	  homeIntent = new Intent(context, SNSForTeacherActivity.class);
                          }else{
                        	  homeIntent = new Intent(context, SNSActivity.class);
                          }
						
						context.startActivity(homeIntent);
						((Activity) context).finish();
					break;
				case 1:// 我的资料
					Intent profileIntent = new Intent(context,
							ProfileActivity.class);
					context.startActivity(profileIntent);
					((Activity) context).finish();
					break;
				case 2:// 系统设置
					Intent settingsIntent = new Intent(context,
							SystemSettingsActivity.class);
					((Activity) context).startActivity(settingsIntent);
					((Activity) context).finish();
					break;
				case 3:// 更多
					Intent moreIntent = new Intent(context, AboutActivity.class);
					((Activity) context).startActivity(moreIntent);
					((Activity) context).finish();
					break;
				// Positions past 3 do nothing except close the drawer below.
				default:
					break;
				}

				// Runs after every tap, including the default case.
				slidingDrawer.close();
			}
		});
		// Selection changes, for example by keys, only move the highlight; navigation happens on
		// click.
		slidingGrid.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				slidingAdaper.setFocus(position);
				slidingAdaper.notifyDataSetChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		slidingDrawer.setOnDrawerOpenListener(new OnDrawerOpenListener() {

			@Override
			public void onDrawerOpened() {
				// The handle icon tracks the drawer state: handle_down while open, handle while
				// closed.
				ivHandler.setImageResource(R.drawable.handle_down);
			}
		});
		slidingDrawer.setOnDrawerCloseListener(new OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				ivHandler.setImageResource(R.drawable.handle);
			}
		});
	}

	/**
	 * Same drawer wiring for the microblog screens, with five cells: four switch or reload a
	 * screen and one opens a user search dialog.
	 */
	public static void setupWeiboSlidingDrawer(final Context context) {
		slidingDrawer = (SlidingDrawer) ((Activity) context)
				.findViewById(R.id.sliding_drawer);
		ivHandler = (ImageView) ((Activity) context)
				.findViewById(R.id.iv_sliding_handle);
		slidingGrid = (GridView) ((Activity) context)
				.findViewById(R.id.sliding_gridview);
		// This local adapter shadows the static slidingAdaper field, so both listeners below use
		// it.
		final WeiboSlidingAdapter slidingAdaper = new WeiboSlidingAdapter(context);
		slidingGrid.setAdapter(slidingAdaper);
		slidingGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				slidingAdaper.setFocus(position);
				slidingAdaper.notifyDataSetChanged();
				switch (position) {
				case 0:// 我的微博
					// Exact class comparison: if this screen is already the target, it reloads in
					// place instead of starting itself again.
					if (!context.getClass().equals(WeiboActivity.class)) {
						Intent weibointent = new Intent(context,
								WeiboActivity.class);
						context.startActivity(weibointent);
						((Activity) context).finish();
					} else {
						// Only one reload runs at a time: a running task from any tab is
						// cancelled, with interrupt, before a new one replaces it in the shared
						// field.
						if (task != null && !task.isCancelled()) {
							task.cancel(true);
						}
						// Resetting pageStart to 0 makes the reload start from the first page.
						WeiboActivity.pageStart = 0;
						task = new WeiboActivity.GetWeiBoTask(context);
						task.execute();
					}
					break;
				case 1:// 我的好友
					if (!context.getClass().equals(WeiboFriendActivity.class)) {
						Intent friendintent = new Intent(context,
								WeiboFriendActivity.class);
						context.startActivity(friendintent);
						((Activity) context).finish();
					} else {
						if (task != null && !task.isCancelled()) {
							task.cancel(true);
						}
						WeiboFriendActivity.pageStart = 0;
						task = new WeiboFriendActivity.FriendsListTask(context);
						task.execute();
					}
					break;
				case 2:// 我的收藏
					if (!context.getClass().equals(WeiboCollectActivity.class)) {
						Intent collectintent = new Intent(context,
								WeiboCollectActivity.class);
						context.startActivity(collectintent);
						((Activity) context).finish();
					} else {
						if (task != null && !task.isCancelled()) {
							task.cancel(true);
						}
						WeiboCollectActivity.pageStart = 0;
						task = new WeiboCollectActivity.CollectListTask(
								context);
						task.execute();
					}
					break;
				case 3:// 找人
					// Search opens as a dialog over the current screen, which is not finished.
					WeiboSearchUserDialog dialog = new WeiboSearchUserDialog(context,R.style.MyDialog);
					dialog.show();
					break;
				case 4:// 提醒
					// Same switch-or-reload rule as the first three cases, for the comment screen.
					if (!context.getClass().equals(WeiboCommentActivity.class)) {
						Intent collectintent = new Intent(context,
								WeiboCommentActivity.class);
						context.startActivity(collectintent);
						((Activity) context).finish();
					} else {
						if (task != null && !task.isCancelled()) {
							task.cancel(true);
						}
						WeiboCommentActivity.pageStart = 0;
						task = new WeiboCommentActivity.UnReadCommentListTask(
								context);
						task.execute();
					}
					break;
				default:
					break;
				}
				// Closes the drawer after every tap, including search and the default case.
				slidingDrawer.close();
			}
		});
		slidingGrid.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				slidingAdaper.setFocus(position);
				slidingAdaper.notifyDataSetChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		slidingDrawer.setOnDrawerOpenListener(new OnDrawerOpenListener() {

			@Override
			public void onDrawerOpened() {
				ivHandler.setImageResource(R.drawable.handle_down);
			}
		});
		slidingDrawer.setOnDrawerCloseListener(new OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				ivHandler.setImageResource(R.drawable.handle);
			}
		});

	}
	
	/**
	 * 刷新列表尾部视图，点击更多布局 加载更多
	 */
	public static View addPageMore(final Context context){
		// Inflated with no parent, so the footer's root layout parameters are not applied until
		// the list adds it.
		View view = LayoutInflater.from(context).inflate(
				R.layout.list_page_load, null);
		final TextView moreTextView = (TextView) view.findViewById(R.id.more_id);
		final LinearLayout loadProgressBar = (LinearLayout) view.findViewById(R.id.load_id);
		// The click handler only swaps visibility, hiding the text and showing the progress
		// layout; it starts no request itself.
		moreTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				moreTextView.setVisibility(View.GONE);
				loadProgressBar.setVisibility(View.VISIBLE);
				
			}
		});
		return view;
	}
	/**
	 * 用当前主地址替换第一个"/"之前的部分
	 *
	 * @param url 原地址
	 * @return 返回可用url
	 */
	public static String replaceIp(String url){
		// For "oldhost/img/a.png" the substring is "/img/a.png", which is appended to
		// getHomeUrl(). The slash is kept, and url must contain one: with none, indexOf gives -1
		// and substring throws.
		String s=url.substring(url.indexOf("/"), url.length());
		return 	ParamsUtil.getHomeUrl()+s;
	}
	/**
	 * 显示自定义等待控件，为空时先创建
	 */
	public static Dialog showProgressDialog(Context context,Dialog mProgressDialog) {
        // Passing null creates a new LoadingDialog; callers keep the returned dialog and pass it
        // back so later calls reuse one instance.
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingDialog(context);

        }
        mProgressDialog.show();
        return mProgressDialog;
    }
	/**
	 * 取消自定义等待控件
	 */
	public static void dismissProgressDialog(Dialog mProgressDialog){
		// IllegalArgumentException, which dismiss can throw once the dialog's window is no longer
		// attached, is ignored; a null dialog is not handled here.
		try {
			mProgressDialog.dismiss();
		} catch (IllegalArgumentException e) {
		}
	}
}
