/*
 * Shows where a chosen student is, or the route they took in school, on a map view. The student
 * picker, the bottom drawer's grid and the date dialog each cancel any running historypoint query
 * and start a new one with a type code: 2 for the current position, 1 and 0 for the two stored
 * routes, 3 for both routes on a picked date. The query fetches and parses data into the shared
 * currentpoint field in the background. On the UI thread it then flips y values into view
 * coordinates, hands points and paths to the map view, and centres them with a translation matrix
 * before redrawing.
 */
package com.priravan.campus.schoolMap;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.campus.GroupDialog;
import com.priravan.campus.R;
import com.priravan.campus.SNSActivity;
import com.priravan.campus.SNSApplication;
import com.priravan.campus.adapter.MapSlidingAdapter;
import com.priravan.campus.parsers.InSchoolPointParser;
import com.priravan.campus.task.TaskResult;
import com.priravan.campus.task.teacher.StudentsTask;
import com.priravan.campus.types.InSchoolPoint;
import com.priravan.campus.ui.MyToast;
import com.priravan.campus.ui.YMDSetDialog;
import com.priravan.campus.utils.HttpApi;
import com.priravan.campus.utils.NotificationsUtil;
import com.priravan.campus.utils.teacher.CommonUtil;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SchoolMapActivity extends Activity {
	SlidingDrawer slidingDrawer;
	ImageView ivHandler;
	GridView slidingGrid;
	MapSlidingAdapter slidingAdaper;
	private YMDSetDialog ymddialog;
	InSchoolMapView mapview;
	InSchoolPoint currentpoint;
	StudentsTask studentsTask;
	ImageButton ibSet_stu;
	EditText etCurrentStu;
	TextView tvCurrentStu;
	ProgressBar progressBar;
	TextView tvCurrentGroup;
	/**
	 * The one query in flight; every new request cancels this before replacing it, so a slower
	 * earlier result cannot overwrite the newer one.
	 */
	historypoint hp;
 	/**
 	 * Map view size, read on the UI thread in onPreExecute and used in onPostExecute to centre the
 	 * chosen point.
 	 */
 	int width;
 	int height;
 	
 	/**
 	 * Today's date as yyyy-MM-dd, pushed into SNSApplication before every query except type 3.
 	 */
 	private String Curymd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_map);
		mapview=(InSchoolMapView) this.findViewById(R.id.mapview);
		View v=CommonUtil.setupHead(this);
		progressBar = (ProgressBar)v.findViewById(R.id.progress_bar);
		tvCurrentGroup = (TextView)v.findViewById(R.id.current_group);//班级
		
		// The dialog must exist before the drawer's fourth grid cell can show it.
		setupYearAndSemester();
		
		//学生任务
		studentsTask = new StudentsTask(this);
		studentsTask.execute();
		setUpStudent();//学生列表
 		
 		setupSlidingDrawer();	
 		
 		// 得到当前日期
 		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date curdate =new Date(System.currentTimeMillis());
		Curymd=format.format(curdate);
	}
	
	/**
	 * Maps the grid cell to a query type: cell 0 gives type 2, cell 1 gives type 1, cell 2 gives
	 * type 0, and cell 3 opens the date dialog instead of querying. Any other position only moves
	 * the focus.
	 */
	private void setupSlidingDrawer(){
		slidingDrawer = (SlidingDrawer)findViewById(R.id.sliding_drawer);//最下方的里的轨迹选择
		ivHandler = (ImageView)findViewById(R.id.iv_sliding_handle);
		slidingGrid = (GridView)findViewById(R.id.sliding_gridview);
		slidingAdaper = new MapSlidingAdapter(this, 2);
		 
		//设置滑动组件监听器
		slidingGrid.setAdapter(slidingAdaper);
		slidingGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Focus is updated before the switch, so the tapped cell is highlighted even when
				// it only opens the dialog.
				slidingAdaper.setFocus(position);
				slidingAdaper.notifyDataSetChanged();
				switch (position) {
				case 0:
				{
					if(hp!=null&&!hp.isCancelled()){
						hp.cancel(true);
					}
					
					hp=new historypoint(2);
					hp.execute();
					slidingDrawer.close();
					break;
				}
				case 1:
				{
					if(hp!=null&&!hp.isCancelled()){
						hp.cancel(true);
					}
					
					hp=new historypoint(1);
					hp.execute();
					slidingDrawer.close();
					break;
				}
				case 2:
				{
					if(hp!=null&&!hp.isCancelled()){
						hp.cancel(true);
					}
					
					hp=new historypoint(0);
					hp.execute();
					slidingDrawer.close();
					break;
				}
				case 3:{
					ymddialog.show();
					slidingDrawer.close();
					break;
				}
				
				}
			}
		});
		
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
			 
		})	;
		 
		
		// The handle image points down while the drawer is open and reverts when it closes.
		slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener()
		{
			@Override
			public void onDrawerOpened() {
				ivHandler.setImageResource(R.drawable.handle_down);		
			}
		});	
		slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener()
		{
			@Override
			public void onDrawerClosed() {
				ivHandler.setImageResource(R.drawable.handle);				
			}
		});	
				
	}
	
	private void setupYearAndSemester(){
		ymddialog = new YMDSetDialog(this);
		
		// Type 3 is the only query that keeps the date set through this dialog, because
		// onPreExecute resets the date to today for every other type.
		ymddialog.setOnOKBtnClickListener(new YMDSetDialog.OnOKBtnClickListener(){
			@Override
			public void onOKBtnClick() {
				if(hp != null && !hp.isCancelled()){
					hp.cancel(true);
				}
				hp = new historypoint(3);
				Log.v("test",SNSApplication.getYMD());
				hp.execute();
				ymddialog.dismiss();
			}
		});
	}
	
	//学生选择部分
	private void setUpStudent(){
		ibSet_stu = (ImageButton)findViewById(R.id.ib_set_student);
		tvCurrentStu = (TextView)findViewById(R.id.current_student);//学生
		etCurrentStu = (EditText)findViewById(R.id.et_current_student);
		etCurrentStu.setText("请选择");
		
		//设置学生选择监听器
		StudentListener1 sListener1 = new StudentListener1();
		ibSet_stu.setOnClickListener(sListener1);
		tvCurrentStu.setOnClickListener(sListener1);
	}
	
	
	/**
	 * Builds the route from the morning item list and returns its first point so the caller can
	 * centre on it. Each y is flipped against the picture height, so with picH 800 a y of 100
	 * becomes 700. The first point starts the path and becomes amstart, later points are joined by
	 * lines, and the last becomes amend. With a single point amend is left as it was. With a null
	 * list the path is empty and the returned start is (0,0).
	 */
	private PointF setAmPath(){
		PointF start = new PointF();
		Path path=new Path();
		if(currentpoint.getAmItems()!=null){
		for(int i=0;i<currentpoint.getAmItems().size();i++){
			float px=Float.parseFloat(currentpoint.getAmItems().get(i).getPointX());
			float py=mapview.picH-Float.parseFloat(currentpoint.getAmItems().get(i).getPointY());
			
			if(i==0){
				path.moveTo(px,py);
				start.set(px, py);
				mapview.amstart = start;
				Log.i("*******start*********",start.x+","+start.y);
			}
			else{
				path.lineTo(px, py);
				if(i==currentpoint.getAmItems().size()-1){
					PointF end=new PointF();
					end.set(px, py);
					mapview.amend=end;
				}
			}
			Log.i("point"+i+":",px+","+py);
		}
		}
		mapview.ampath=path;
		return start;
	}
	
	/**
	 * Same construction as setAmPath but over the afternoon items, filling pmstart, pmend and
	 * pmpath.
	 */
	private PointF setPmPath(){
		PointF start = new PointF();
		Path path=new Path();
		if(currentpoint.getPmItems()!=null){
		for(int i=0;i<currentpoint.getPmItems().size();i++){
			float px=Float.parseFloat(currentpoint.getPmItems().get(i).getPointX());
			float py=mapview.picH-Float.parseFloat(currentpoint.getPmItems().get(i).getPointY());
			
			if(i==0){
				path.moveTo(px,py);
				start.set(px, py);
				mapview.pmstart = start;
				Log.i("*******start*********",start.x+","+start.y);
			}
			else{
				path.lineTo(px, py);
				if(i==currentpoint.getPmItems().size()-1){
					PointF end=new PointF();
					end.set(px, py);
					mapview.pmend=end;
				}
			}
			Log.i("point"+i+":",px+","+py);
		}
		}
		mapview.pmpath=path;
		return start;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending tasks are cancelled so their callbacks do not reach a finished activity; the
		// query's dialog, which its callback would close, is closed here.
		if (hp != null && !hp.isCancelled()) {
			hp.cancel(true);
			CommonUtil.dismissProgressDialog(hp.mProgressDialog);
		}
		if(studentsTask != null && !studentsTask.isCancelled()){
			studentsTask.cancel(true);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// Menu and a first Back press are consumed here, so true is returned for them. Held-down
		// Back repeats and every other key go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			slidingDrawer.animateToggle();
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}else {
			handled = super.onKeyDown(keyCode, event); 
		}
		return handled;
	}
	
	//“学生”监听器
	 class StudentListener1 implements View.OnClickListener{
		 @Override
		 public void onClick(View v) {
			 // Shows the student list in a dialog only when names are present. Otherwise a toast
			 // says the class has no students yet.
			 final String[] stuNames = SNSApplication.getStuNames();
			 if(stuNames != null && !"".equals(stuNames)){
				final GroupDialog stuDialog = new GroupDialog(SchoolMapActivity.this, R.style.Theme_FloatingDialog_List, stuNames);
				stuDialog.setOnItemSelectedListener(new SNSActivity.GroupDialogOnItemSelectedListener(){

					@Override
					public void onItemSelected(int position) {
						SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						// The chosen position is written only when it differs from the stored one;
						// -1 stands for no student chosen yet.
						if(mPref.getInt("current_stu_position", -1) != position){
							SharedPreferences.Editor editor = mPref.edit();
							editor.putInt("current_stu_position", position);
							editor.commit();
						}
						
						Log.i("current_stu_name",SNSApplication.getCurrentStu().getName());
						etCurrentStu.setText(SNSApplication.getCurrentStu().getName());
						stuDialog.dismiss();
						// 异步加载显示数据
						if(hp != null && !hp.isCancelled()){
							hp.cancel(true);
						}
						// Picking a student always starts a current-position query (type 2) for
						// that student.
						hp=new historypoint(2);
						hp.execute();
					}

					@Override
					public void onOpen() {
						
					}

					@Override
					public void onClose() {
						
					}
				});
				stuDialog.show();
			 }else{
				 MyToast.makeText(getApplicationContext(), MyToast.ToastType.TOAST_ALERT, "该班级还未录入学生", Toast.LENGTH_LONG).show();
			 }
		 }
	}
	
	/**
	 * Fetches one student's location data of a given type. Its result lands in the activity's
	 * currentpoint field and is turned into map state when the task finishes.
	 */
	public class historypoint extends AsyncTask<String,Void,TaskResult>{
		private Dialog mProgressDialog;
		private Exception mReason;
		
		private int type;		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = CommonUtil.showProgressDialog(SchoolMapActivity.this, mProgressDialog);
			if (type != 3 ){
				SNSApplication.setYMD(Curymd);
			}
			// Size is captured before the background work starts, because onPostExecute centres on
			// these values rather than rereading the view.
			width=mapview.getWidth();
			height=mapview.getHeight();
		}
		
		public historypoint(int type){
			this.type=type;
		}

		@Override
		protected TaskResult doInBackground(String... params) {
			try{
				final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("mod", "student"));
				nameValuePairs.add(new BasicNameValuePair("act", "getwithinPosition"));
				int pos = SNSApplication.getCurrentStuPosition();
				// No student has been chosen, so the query is skipped and the user is asked to
				// pick one.
				if(pos == -1){
					return TaskResult.PARAMS_ERROR;
				}
				// The pv parameter joins the student id, the type code and the date with '|', for
				// example id|1|yyyy-MM-dd.
				nameValuePairs.add(new BasicNameValuePair("pv", SNSApplication.getCurrentStu().getId()+"|"+type+"|"+SNSApplication.getYMD()));
				nameValuePairs.add(new BasicNameValuePair("token", SNSApplication.getToken()));  
				final InputStream in = HttpApi.executeHttpRequestWithRetry(HttpApi.createHttpGet(nameValuePairs));//inputStream读取的数据
				
				currentpoint =new InSchoolPointParser().parse(in);
				// A return code of 1 with data gives OK and a return code of 1 without data gives
				// NULL_RECORD. Any other code, or any thrown exception, falls through to FAILED.
				if(currentpoint .getRetCode() == 1 && currentpoint.getHasData() == 1){
					return TaskResult.OK;
				}else if(currentpoint.getRetCode() == 1 && currentpoint.getHasData() == 0){
					return TaskResult.NULL_RECORD;
				}
			} catch (Exception e) {
				e.printStackTrace();
				mReason = e;
			}	
			return TaskResult.FAILED;
		}
		
		@Override
		protected void onPostExecute(TaskResult result) {
			super.onPostExecute(result);
			
			if(result==TaskResult.OK){
				Log.i("history","ok");
				// Each branch shifts the map so the point of interest lands mid-view. With a view
				// width of 480 and px 300, the x translation is 240-300 = -60.
				Matrix matrix=new Matrix();
				// Type 2 shows only the current position and clears both routes.
				if(type==2){
					float px=Float.parseFloat(currentpoint.getNowpathx());
					float py=mapview.picH-Float.parseFloat(currentpoint.getNowpathy());
					PointF currentPoint=new PointF();
					currentPoint.set(px, py);
					mapview.current=currentPoint;
					mapview.ampath=null;
					mapview.pmpath=null;	
 					matrix.postTranslate(width/2-px,height/2-py);
				}
				else if(type==0){
					PointF pmstart=setPmPath();
					matrix.postTranslate(width/2-pmstart.x, height/2-pmstart.y);	
 					mapview.ampath=null;
					mapview.current=null;	
				}
				else if(type==1){
					PointF amstart=setAmPath();
					matrix.postTranslate(width/2-amstart.x, height/2-amstart.y);	
					mapview.current=null;	
					mapview.pmpath=null;	
				}
				else{
					// Type 3 clears all markers and draws both routes, centring on the midpoint of
					// their two start points. For starts (100,200) and (300,400) the centre is
					// (200,300).
					if(currentpoint.getAmItems().size()==0&&currentpoint.getPmItems().size()==0){
						MyToast.makeText(SchoolMapActivity.this, MyToast.ToastType.TOAST_ALERT, "路径暂无", Toast.LENGTH_LONG).show();
					}
					else{
					mapview.current=null;	
					mapview.pmpath=null;	
					mapview.ampath=null;	
					PointF amstart=setAmPath();
					PointF pmstart=setPmPath();
					Log.i("mid point",(amstart.x+pmstart.x)/2+","+(amstart.y+pmstart.y)/2);
					matrix.postTranslate(width/2-(amstart.x+pmstart.x)/2, height/2-(amstart.y+pmstart.y)/2);
					}
				}
			 	// The matrix is set on the view before matrixCheck runs and the view is redrawn.
			 	mapview.matrix=matrix;
			 	mapview.matrixCheck();
				mapview.postInvalidate();
			}
			else if(result == TaskResult.FAILED){
				MyToast.makeText(getApplicationContext(), MyToast.ToastType.TOAST_ERROR, "获取数据失败", Toast.LENGTH_LONG).show();
			}else if(result == TaskResult.PARAMS_ERROR){
				MyToast.makeText(getApplicationContext(), MyToast.ToastType.TOAST_ALERT, "请选择学生", Toast.LENGTH_LONG).show();
			}else if(result == TaskResult.NULL_RECORD){
				MyToast.makeText(getApplicationContext(),MyToast.ToastType.TOAST_ALERT, "没有数据", Toast.LENGTH_LONG).show();
			} else {
				NotificationsUtil.ToastReasonForFailure(getApplicationContext(), mReason);
			}
			// The progress dialog is closed after every outcome, including failures.
			CommonUtil.dismissProgressDialog(mProgressDialog);
		}
	}

}
