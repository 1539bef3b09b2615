/*
 * Shows a weekly class timetable as seven day tables inside a swipe view with a page-dot
 * indicator. onCreate wires the header, drawer and tables, then starts GetTimeTableTask. That task
 * sends a GET request built from the user or child id, year, semester and token, parses the reply,
 * and maps its return code to a TaskResult. onPostExecute then fills the tables, clears them,
 * shows a toast or sends the user to login. The task field always holds the newest load: a change
 * of the current child cancels it and starts a new one, and onDestroy cancels it and unregisters
 * the preference listener.
 */
package com.priravan.campus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.campus.parsers.TimetableParser;
import com.priravan.campus.task.TaskResult;
import com.priravan.campus.types.TimetableContent;
import com.priravan.campus.ui.MyToast;
import com.priravan.campus.ui.YearSemesterSetDialog;
import com.priravan.campus.utils.HttpApi;
import com.priravan.campus.utils.NotificationsUtil;
import com.priravan.campus.utils.teacher.CommonUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import uk.co.jasonfry.android.tools.ui.PageControl;
import uk.co.jasonfry.android.tools.ui.SwipeView;

public class TimeTableActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener {

	ProgressBar progressBar;
	TextView tvCurrentGroup;
	
	private static final String TAG = "TimeTableActivity";
	private Dialog mProgressDialog;
	YearSemesterSetDialog dialog;
	/**
	 * Taken from SNSApplication when the activity is built; it is registered in onCreate and
	 * unregistered in onDestroy, so the listener lives only as long as the activity.
	 */
	SharedPreferences mPref = SNSApplication.mPref;
	
	RelativeLayout headLayout;
	
	Display display;
	/**
	 * Newest load only; onSharedPreferenceChanged replaces it and onDestroy cancels it.
	 */
	GetTimeTableTask task;
	
	TableLayout tableLayout1;              //周一到周日
	TableLayout tableLayout2;  
	TableLayout tableLayout3;
	TableLayout tableLayout4;
	TableLayout tableLayout5;
	TableLayout tableLayout6;
	TableLayout tableLayout7;
	/**
	 * Index 0 is Monday through index 6 Sunday, matching the index into getWeekDays() in
	 * onPostExecute.
	 */
	TableLayout[] tableLayouts;
	
	ListView listView1;
	ListView listView2;
	ListView listView3;
	ListView listView4;
	ListView listView5;
	ListView listView6;
	ListView listView7;
	ListView[] listViews;
	
	GroupDialog groupDialog;
	SlidingDrawer slidingDrawer;
	GridView slidingGrid;
	SlidingAdapter slidingAdaper;
	String[] childNames;
	TextView tvCurrentYear;
	TextView tvCurrentSemester;
	
    String year;
    String semester; 
	
    ImageView ivHandler;
    ImageButton ibSet;
    TextView tvTitle;
    ImageView ivIndicator;
    
    SwipeView mSwipeView;
    
    /**
     * Looked up by the same R.id.swipe_view as mSwipeView, so both fields hold the same view.
     */
    SwipeView swipeView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timetable);
		// Registered before the first load starts, so a child switch during that load already
		// triggers a reload.
		mPref.registerOnSharedPreferenceChangeListener(this);
		
		display = getWindowManager().getDefaultDisplay();
		// The header view is returned here, and the progress bar and current-group label are found
		// inside it rather than through the activity's own findViewById.
		View v = CommonUtil.setupHead_no_stuTask(TimeTableActivity.this);		
		
		progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
		tvCurrentGroup = (TextView) v.findViewById(R.id.current_group);
		
		CommonUtil.setupSlidingDrawer(TimeTableActivity.this);
		
		swipeView = (SwipeView) findViewById(R.id.swipe_view);
		
		tableLayout1 = (TableLayout)findViewById(R.id.tableLayout_monday);
		tableLayout2 = (TableLayout)findViewById(R.id.tableLayout_tuesday);
		tableLayout3 = (TableLayout)findViewById(R.id.tableLayout_wednesday);
		tableLayout4 = (TableLayout)findViewById(R.id.tableLayout_thursday);
		tableLayout5 = (TableLayout)findViewById(R.id.tableLayout_friday);
		tableLayout6 = (TableLayout)findViewById(R.id.tableLayout_saturday);
		tableLayout7 = (TableLayout)findViewById(R.id.tableLayout_sunday);
	    tableLayouts = new TableLayout[]{
	    		tableLayout1,tableLayout2,tableLayout3,tableLayout4,
	    		tableLayout5,tableLayout6,tableLayout7
	    };
	    
	    /**
	     * 整个PageFlipping的指示器  :  小点点
	     */
		mSwipeView = (SwipeView) findViewById(R.id.swipe_view);
		PageControl mPageControl = (PageControl) findViewById(R.id.page_control);
		mSwipeView.setPageControl(mPageControl);
		mPageControl.setActiveDrawable(getResources().getDrawable(R.drawable.flip_current));
		mPageControl.setInactiveDrawable(getResources().getDrawable(R.drawable.flip_other));
		// Starts on page 0, Monday's table.
		mSwipeView.smoothScrollToPage(0);
	
		
	    // These fields are only read here; doInBackground reads year and semester from
	    // SNSApplication again when it builds the request.
	    year = SNSApplication.getYear();    
	    semester = SNSApplication.getSemester();
	    
		// Started last so every table exists before onPostExecute writes into it.
		task = new GetTimeTableTask();
		task.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "timetable destroy");
		mPref.unregisterOnSharedPreferenceChangeListener(this);
		// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so no table is touched
		// after destroy.
		if(task!=null && !task.isCancelled()) task.cancel(true);
	}
	
	/**
     * 设置课表的显示
     * @param tableLayout 周几的课程的TableLayout
     * @param amtxt 早上的课程表示的string
     * @param pmtxt 下午的课程表示的string
     * @param rowIndex amtxt的序号 0 到3,   用于奇偶换色的  灰色和白色; -1 表示上下午的标签行
     */
	private void setRowView(TableLayout tableLayout, String amtxt, String pmtxt, int rowIndex) {
		// Each call appends to the end of tableLayout: the label row (-1) adds a top line, the row
		// and a bottom line, and a course row adds the row and a bottom line. One full day is
		// therefore 3 + 4 × 2 = 11 children after the title.
		View horizontalline = new View(this);
		horizontalline.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, 1));
		horizontalline.setBackgroundColor(getResources().getColor(R.color.border_color));

		View tableBorder = new View(this);
		// A 1-pixel-wide, 100-high divider between the morning and afternoon cells; each cell has
		// weight 1, so the two halves share the width equally.
		tableBorder.setLayoutParams(new TableRow.LayoutParams(1, 100));
		tableBorder.setBackgroundColor(getResources().getColor(R.color.border_color));

		TableRow tableRow = new TableRow(this);
		tableRow.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, 100));
		tableRow.setGravity(Gravity.CENTER);

		// 上下午的标签
		if(rowIndex==-1){
			tableRow.setBackgroundColor(getResources().getColor(R.color.table_title));
			tableLayout.addView(horizontalline);
			ImageView amimg = new ImageView(this);
			amimg.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,1));
			amimg.setImageResource(R.drawable.txt_am);

			ImageView pmimg = new ImageView(this);
			pmimg.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
			pmimg.setImageResource(R.drawable.txt_pm);

			tableRow.addView(amimg);
			tableRow.addView(tableBorder);
			tableRow.addView(pmimg);

		}else{
			//奇偶行的变色
			if(rowIndex%2==0){
				tableRow.setBackgroundColor(getResources().getColor(R.color.table_row1));
			}else{
				tableRow.setBackgroundColor(getResources().getColor(R.color.table_row2));
			}
			ColorStateList csl = getResources().getColorStateList(R.color.table_txt);
			TextView textViewam = new TextView(this);
			textViewam.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, 100,1));
			textViewam.setGravity(Gravity.CENTER);
			textViewam.setTextColor(csl);
			TextView textViewpm = new TextView(this);
			textViewpm.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, 100,1));
			textViewpm.setGravity(Gravity.CENTER);
			textViewpm.setTextColor(csl);
			
			textViewam.setText(amtxt);
			textViewpm.setText(pmtxt);
			
			tableRow.addView(textViewam);
			tableRow.addView(tableBorder);
			tableRow.addView(textViewpm);
		}
		View horizontalline1 = new View(this);
		horizontalline1.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, 1));
		horizontalline1.setBackgroundColor(getResources().getColor(R.color.border_color));
		tableLayout.addView(tableRow);
		
		tableLayout.addView(horizontalline1);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only this key reloads, and only while "islogin" is true; every other key is ignored.
		if("current_child_position".equals(key) && mPref.getBoolean("islogin", false)){
			tvCurrentGroup.setText(SNSApplication.getCurrentChildName());
			// The running load is cancelled first so that only the new task reaches onPostExecute.
			if(task!=null && !task.isCancelled()) task.cancel(true);
			task = new GetTimeTableTask();
			task.execute();
		}
	}
	
	private class GetTimeTableTask extends AsyncTask<Void, Void, TaskResult> {
		
		/**
		 * Set only when an exception is caught; a null parse or an unknown return code also yields
		 * null with mReason left null.
		 */
		private Exception mReason;
		// Each task keeps its own answer, so a cancelled task that finishes late cannot replace
		// the one the newest task shows.
		private TimetableContent timetableContent;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is kept in the activity field, so each task shows into and later
			// dismisses the same shared slot.
			mProgressDialog = CommonUtil.showProgressDialog(TimeTableActivity.this, mProgressDialog);
		}

		@Override
		protected TaskResult doInBackground(Void... params) {
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("mod", "student"));
				nameValuePairs.add(new BasicNameValuePair("act", "coulist"));
				// Identity 3 sends its own user id; any other identity sends the current child's
				// id. With id 42, year Y and semester S, pv is "42|Y|S".
				if(SNSApplication.getUserIdentity() == 3){
					nameValuePairs.add(new BasicNameValuePair(
							"pv", 
							SNSApplication.getCurrentUserId() + "|" + SNSApplication.getYear() + "|" + SNSApplication.getSemester()
							));
				}else{//child
					nameValuePairs.add(new BasicNameValuePair(
							"pv",
							SNSApplication.getCurrentChild().getId() + "|" + SNSApplication.getYear() + "|" + SNSApplication.getSemester()
							));
				}
				nameValuePairs.add(new BasicNameValuePair("token", SNSApplication.getToken()));
				InputStream in = HttpApi.executeHttpRequestWithRetry(
						HttpApi.createHttpGet(nameValuePairs)
				);
				
				
				TimetableParser timetableParser = new TimetableParser();
				timetableContent = timetableParser.parse(in);
				// Return code 1 maps to OK, 0 to NULL_RECORD and -1 to NOT_LOGGED_IN; any other
				// code falls through to null.
				if(timetableContent != null && 1 == timetableContent.getReturnCode()){
					return TaskResult.OK;
				}else if(timetableContent != null && 0 == timetableContent.getReturnCode()){
					return TaskResult.NULL_RECORD;
				}else if(timetableContent != null && -1 == timetableContent.getReturnCode()){
					return TaskResult.NOT_LOGGED_IN;
				}
			} catch (Exception e) {
				mReason = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(TaskResult result) {
			super.onPostExecute(result);
			Log.i(TAG, "post");
			if(result == TaskResult.OK){  

				// Cap on the number of days filled, one per table in tableLayouts.
				int rownum = 7;
                // Fewer than five days is treated as bad data; the tables keep whatever rows they
                // already had.
                if(timetableContent.getWeekDays()==null || timetableContent.getWeekDays().size()<5 ){
                	MyToast.makeText(TimeTableActivity.this.getApplicationContext(),
                			MyToast.ToastType.TOAST_ERROR, "获取数据有误,请刷新重试", Toast.LENGTH_LONG).show();
                }else{
                	//一周七天的列表, 只填充返回了数据的天数
                	int dayCount = Math.min(rownum, timetableContent.getWeekDays().size());
    				// With 5 days returned, dayCount is min(7, 5) = 5, so Monday to Friday are
    				// rebuilt and Saturday and Sunday keep their earlier rows.
    				for (int i = 0; i < dayCount; i++) {
    					// A reload replaces the rows of the last load; the day's title stays first.
    					tableLayouts[i].removeViews(1, tableLayouts[i].getChildCount() - 1);
    					setRowView(tableLayouts[i], "上午", "下午", -1);
    					// courseStrs holds four morning slots at 0–3 and four afternoon slots at
    					// 4–7. Row j pairs j with j + 4, so row 2 shows courseStrs[2] beside
    					// courseStrs[6].
    					for (int j = 0; j < 4; j++) {
    						setRowView(tableLayouts[i], 
    								timetableContent.getWeekDays().get(i).courseStrs[j], 
    								timetableContent.getWeekDays().get(i).courseStrs[j + 4], j);
    					}
    				}
                }
				
			}else if(result == TaskResult.NULL_RECORD){
				// The last load's rows go, so none of them shows under this child; each day's title stays.
				for (TableLayout table : tableLayouts) table.removeViews(1, table.getChildCount() - 1);
				MyToast.makeText(TimeTableActivity.this.getApplicationContext(),
						MyToast.ToastType.TOAST_ALERT, "没有数据", Toast.LENGTH_LONG).show();
			}else if(result == TaskResult.NOT_LOGGED_IN){
				MyToast.makeText(TimeTableActivity.this.getApplicationContext(),
						MyToast.ToastType.TOAST_ERROR, "您需要重新登录", Toast.LENGTH_LONG).show();
				redirectToLogin();
			}else{
				// Reached for a null result, whether from an exception or an unrecognised reply,
				// so mReason may be null here.
				NotificationsUtil.ToastReasonForFailure(TimeTableActivity.this.getApplicationContext(), mReason);
			}

			// Runs after every branch above, so the dialog closes whatever the outcome.
			CommonUtil.dismissProgressDialog(mProgressDialog);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// The menu key toggles the shared sliding drawer, and true is returned so the key is
		// consumed.
		if(keyCode == KeyEvent.KEYCODE_MENU){
			slidingDrawer = CommonUtil.getSlidingDrawer();
			slidingDrawer.animateToggle();
		}else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {  
			finish();
        }else{
			result = super.onKeyDown(keyCode, event);
        }
		return result;
	}
	
	private void redirectToLogin(){
		// The login screen is started with NO_HISTORY, EXCLUDE_FROM_RECENTS and CLEAR_TOP. This
		// activity then finishes, and SNSApplication.finish() is called.
		Intent intent = new Intent(this, LoginActivity.class);      // 因为已经注销了
		intent.setAction(Intent.ACTION_MAIN);            
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
      		  .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
			  .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();   
		SNSApplication.finish();
	}
}
