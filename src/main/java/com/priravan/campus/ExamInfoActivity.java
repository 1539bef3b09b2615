/*
 * Shows the exam list of the selected child as swipeable pages, one per exam, with arrow buttons
 * and a "(page/total)" header kept in step by the page listener. onCreate wires the arrows, the
 * child-picker header and the bottom drawer, registers for preference changes and starts an
 * ExamInfoTask. Choosing another child writes current_child_position, and that change cancels the
 * running task and starts a new one. Each task asks the server for the list, maps the reply code
 * to a TaskResult in the background, then rebuilds or clears the pages on the UI thread, while the
 * drawer grid switches to four other screens and finishes this one.
 */
package com.priravan.campus;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.campus.parsers.ExamInfoParser;
import com.priravan.campus.task.TaskResult;
import com.priravan.campus.types.ExamInfo;
import com.priravan.campus.ui.MyToast;
import com.priravan.campus.utils.HttpApi;
import com.priravan.campus.utils.NotificationsUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import uk.co.jasonfry.android.tools.ui.SwipeView;

public class ExamInfoActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	/**
	 * Taken from the application's shared preferences when the activity is constructed;
	 * registration and unregistration both go through this same reference.
	 */
	SharedPreferences mPref = SNSApplication.mPref;
	RelativeLayout headLayout;
	TextView tvCurrentGroup;
	ImageView ivIndicator;
	ProgressBar progressBar;
	SlidingDrawer slidingDrawer;
	ImageView ivHandler;
	SlidingAdapter slidingAdaper;
	GridView slidingGrid;
	ExamInfoTask task;
	GroupDialog groupDialog;
	/**
	 * Names offered by the picker, read once in setupHead, so the picker lists the children known
	 * when onCreate ran.
	 */
	String[] childNames;
	TextView tvExamHead;
	ImageButton ivLeft, ivRight;
	SwipeView mSwipeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_info);
		
		ivLeft = (ImageButton) findViewById(R.id.iv_triangle_left);
		ivRight = (ImageButton) findViewById(R.id.iv_triangle_right);
		tvExamHead = (TextView) findViewById(R.id.tv_exam_title);
		mSwipeView = (SwipeView) findViewById(R.id.swipe_view);
		mSwipeView.setOnPageChangedListener(new SwipePageChangedListener());
		// Both arrows start disabled; onPostExecute enables the right one once pages exist, and
		// from then on the page listener sets both.
		ivLeft.setEnabled(false);
		ivRight.setEnabled(false);
		ivLeft.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				int currentPage = mSwipeView.getCurrentPage();
				// On page 0 the left arrow does nothing, even if it is enabled.
				if (currentPage > 0) {
					mSwipeView.smoothScrollToPage(currentPage - 1);
				}
			}
		});
		
		ivRight.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				int currentPage = mSwipeView.getCurrentPage();
				// On the last page, e.g. page 2 of 3, a press does nothing, so an enabled right
				// arrow on a single page still cannot scroll.
				if (currentPage < mSwipeView.getPageCount() - 1) {
					mSwipeView.smoothScrollToPage(currentPage + 1);
				}
			}
		});

		// Registered before the first task starts, so a child change during the first load already
		// restarts the load.
		mPref.registerOnSharedPreferenceChangeListener(this);
		setupHead();

		setupSlidingDrawer();
		
		task = new ExamInfoTask();
		task.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so a destroyed activity no longer receives
		// preference changes.
		mPref.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Changing the selected child cancels the running ExamInfoTask (a cancelled task skips
		// onPostExecute) and starts a new one for that child. The field then points at the newest
		// task.
		if ("current_child_position".equals(key)) {
				tvCurrentGroup.setText(SNSApplication.getCurrentChildName());
				// cancel(true) may also interrupt the background thread; the new task reads the
				// child again through SNSApplication.getCurrentChild.
				if (task != null && !task.isCancelled()) task.cancel(true);
				task = new ExamInfoTask();
				task.execute();
		}
	}

	private void setupHead() {
		headLayout = (RelativeLayout) findViewById(R.id.head_layout);
		childNames = SNSApplication.getChildNames();
		ivIndicator = (ImageView) findViewById(R.id.group_indicator);
		tvCurrentGroup = (TextView) findViewById(R.id.current_group);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		tvCurrentGroup.setText(SNSApplication.getCurrentChildName());
		
		headLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				groupDialog = new GroupDialog(ExamInfoActivity.this,
						R.style.Theme_FloatingDialog_List, childNames);
				groupDialog.setOnItemSelectedListener(new SNSActivity.GroupDialogOnItemSelectedListener() {

							@Override
							public void onItemSelected(int position) {
								// 保存选择了的小孩;
								SharedPreferences mPref = PreferenceManager
										.getDefaultSharedPreferences(ExamInfoActivity.this
												.getApplicationContext());
								// Only a different position is written, and current_child_position
								// is the key the preference listener reloads on; picking the
								// current child again only refreshes the name and closes the
								// dialog.
								if (SNSApplication.getCurrentPosition() != position) {
									SharedPreferences.Editor editor = mPref
											.edit();
									editor.putInt(
											"current_child_position",
											position);
									editor.commit();
								}
								tvCurrentGroup.setText(SNSApplication
										.getCurrentChildName());
								groupDialog.dismiss();
							}

							@Override
							public void onOpen() {
								ivIndicator
										.setImageResource(R.drawable.grouplist_title_arrow_up);
							}

							@Override
							public void onClose() {
								// Closing restores the down arrow and dismisses the dialog; onOpen
								// flips the arrow up.
								ivIndicator
										.setImageResource(R.drawable.grouplist_title_arrow_down);
								groupDialog.dismiss();
							}
						});
				groupDialog.show();
			}
		});
	}

	private void setupSlidingDrawer() {
		slidingDrawer = (SlidingDrawer) findViewById(R.id.sliding_drawer);
		ivHandler = (ImageView) findViewById(R.id.iv_sliding_handle);
		slidingGrid = (GridView) findViewById(R.id.sliding_gridview);
		slidingAdaper = new SlidingAdapter(ExamInfoActivity.this);
		slidingGrid.setAdapter(slidingAdaper);
		slidingGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Focus moves to the tapped cell and the grid redraws before any screen switch.
				slidingAdaper.setFocus(position);
				slidingAdaper.notifyDataSetChanged();
				// Positions 0 to 3 open the main, profile, settings and about screens, each
				// finishing this activity so back from there does not return to it; other
				// positions only move the focus.
				switch (position) {
				case 0: {
					Intent intent = new Intent(getApplicationContext(),
							SNSActivity.class);
					ExamInfoActivity.this.startActivity(intent);
					ExamInfoActivity.this.finish();
				}
					break;

				case 1: {
					Intent intent = new Intent(getApplicationContext(),
							ProfileActivity.class);
					ExamInfoActivity.this.startActivity(intent);
					ExamInfoActivity.this.finish();
				}
					break;
				
				case 2: {
					Intent intent = new Intent(getApplicationContext(),
							SystemSettingsActivity.class);
					ExamInfoActivity.this.startActivity(intent);
					ExamInfoActivity.this.finish();
				}
					break;
					
				case 3: {
					Intent intent = new Intent(getApplicationContext(),
							AboutActivity.class);
					ExamInfoActivity.this.startActivity(intent);
					ExamInfoActivity.this.finish();
				}
					break;

				default:
					break;
				}
			}

		});
		// Keeps the highlight in step when the selection moves without a tap.
		slidingGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				slidingAdaper.setFocus(position);
				slidingAdaper.notifyDataSetChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
		slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

			@Override
			public void onDrawerOpened() {
				// The handle image follows the drawer: handle_down while open, handle while
				// closed.
				ivHandler.setImageResource(R.drawable.handle_down);
			}

		});
		slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

			@Override
			public void onDrawerClosed() {
				ivHandler.setImageResource(R.drawable.handle);
			}

		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Menu toggles the drawer and back, on its first event, finishes the activity; true
		// consumes both.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			slidingDrawer.animateToggle();
		} else if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			this.finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	private class ExamInfoTask extends AsyncTask<Void, Void, TaskResult> {

		/**
		 * Set only when doInBackground throws; onPostExecute then shows its message instead of the
		 * generic failure.
		 */
		private Exception mReason;
		// Each task keeps its own answer, so tasks for two children never read each other's.
		private ExamInfo examInfo;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown while a request runs; onPostExecute hides it.
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected TaskResult doInBackground(Void... params) {
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("mod", "student"));
				nameValuePairs.add(new BasicNameValuePair("act", "examlist"));
				// pv carries the selected child's id as text, read in the background when the
				// request is built, so it asks for the child current at that moment.
				nameValuePairs.add(new BasicNameValuePair("pv", SNSApplication
						.getCurrentChild().getId() + ""));
				nameValuePairs.add(new BasicNameValuePair("token",
						SNSApplication.getToken()));

				InputStream in = HttpApi
						.executeHttpRequestWithRetry(HttpApi
								.createHttpGet(nameValuePairs));
				ExamInfoParser parser = new ExamInfoParser();
				examInfo = parser.parse(in);
				// Reply codes: 1 gives OK, -1 gives NOT_LOGGED_IN, and 395 or an unparsed reply
				// gives NULL_RECORD; any other code falls through to null with mReason unset.
				if (examInfo != null && examInfo.getRetCode() == 1) {
					return TaskResult.OK;
				} else if (examInfo != null && examInfo.getRetCode() == -1) {
					return TaskResult.NOT_LOGGED_IN;
				} else if ((examInfo != null && examInfo.getRetCode() == 395)
						|| examInfo == null) {
					return TaskResult.NULL_RECORD;
				}
			} catch (Exception e) {
				e.printStackTrace();
				mReason = e;
			}
			// An exception also returns null, with mReason set.
			return null;
		}

		@Override
		protected void onPostExecute(final TaskResult result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.INVISIBLE);
			if (result == TaskResult.OK) {
				// E.g. three items give three pages, the header "(1/3)" and an enabled right
				// arrow; an empty or missing list leaves the pages and header as they were.
				if (examInfo.getExamItems() != null && examInfo.getExamItems().size() > 0) {
					// Old pages are removed first, so a second load, e.g. after a child change,
					// does not add to the previous child's pages.
					mSwipeView.getChildContainer().removeAllViews();
					int len = examInfo.getExamItems().size();
					for (int i = 0; i < len; i++) {
						ExamInfo.ExamItem item = examInfo.getExamItems().get(i);
						Log.i("exam", item.toString());
						View page = createPage(item);
						mSwipeView.addView(page);
					}
					// Returns to the first page, which the fixed 1 in the header assumes.
					mSwipeView.smoothScrollToPage(0);
					tvExamHead.setText(getString(R.string.exam_info_str) + " (" + 1 + "/" + mSwipeView.getPageCount() + ")");
					if (mSwipeView.getPageCount() > 0) {
						ivRight.setEnabled(true);
					}
				}
			} else if(result == TaskResult.NULL_RECORD) {
				// The last child's pages go, so none of them shows under this child.
				mSwipeView.getChildContainer().removeAllViews();
				tvExamHead.setText(R.string.exam_info_str);
				ivLeft.setEnabled(false);
				ivRight.setEnabled(false);
				MyToast.makeText(ExamInfoActivity.this, MyToast.ToastType.TOAST_ALERT,
						"管理员太懒了,没有上传考务信息呀!", Toast.LENGTH_LONG).show();
			} else if(result == TaskResult.NOT_LOGGED_IN) {
				MyToast.makeText(ExamInfoActivity.this, MyToast.ToastType.TOAST_ALERT,
						"登录失效了哦,请重新登录", Toast.LENGTH_LONG).show();
			} else if (mReason == null) {
				// Another return code and no exception: the generic failure toast.
				NotificationsUtil.ToastReasonForFailure(ExamInfoActivity.this, mReason);
			} else {
				MyToast.makeText(ExamInfoActivity.this, MyToast.ToastType.TOAST_ALERT,
						mReason.getMessage(),Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class SwipePageChangedListener implements SwipeView.OnPageChangedListener {

		@Override
		public void onPageChanged(int oldPage, int newPage) {
			System.out.println("old page: " + oldPage + "new page " + newPage);
			// Pages are zero-based and the header is one-based: with 3 pages, newPage 2 shows
			// "(3/3)" and disables the right arrow, and newPage 0 disables the left.
			tvExamHead.setText(getString(R.string.exam_info_str) + " (" + (newPage + 1) + "/" + mSwipeView.getPageCount() + ")");
			if (newPage == 0) {
				ivLeft.setEnabled(false);
			} else {
				ivLeft.setEnabled(true);
			}
			if (newPage == mSwipeView.getPageCount() - 1) {
				ivRight.setEnabled(false);
			} else {
				ivRight.setEnabled(true);
			}
		}
		
	}
	
	/**
	 * Inflates one unattached exam_item page and fills its six text fields from the item;
	 * onPostExecute adds the page to the SwipeView.
	 */
	private View createPage(ExamInfo.ExamItem item) {
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.exam_item, null);
		TextView examName = (TextView) view.findViewById(R.id.tv_exam_name);
		TextView examType = (TextView) view.findViewById(R.id.tv_exam_type);
		TextView examTime = (TextView) view.findViewById(R.id.tv_exam_time);
		TextView examCourse = (TextView) view.findViewById(R.id.tv_exam_course);
		TextView examAddress = (TextView) view.findViewById(R.id.tv_exam_address);
		TextView examMonitor = (TextView) view.findViewById(R.id.tv_exam_monitor);
		
		examName.setText(item.getName());
		examType.setText(item.getType());
		examCourse.setText(item.getCourse());
		examTime.setText(item.getTime());
		examAddress.setText(item.getAddress());
		examMonitor.setText(item.getMonitor());
		return view;
	}
}
