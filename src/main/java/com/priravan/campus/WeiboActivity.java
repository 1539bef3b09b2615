/*
 * Shows the signed-in user's weibo feed in a paged ListView and handles actions on single posts
 * and new posts. GetWeiBoTask loads pages of the feed, and DealWeiboTask sends comment, relay,
 * favorite, unfavorite, delete and publish requests. Both nested tasks are static and read and
 * write static fields of the activity: pageStart, list, adapter, weiboinfo, clickedweibo,
 * imageName, dialog and the footer views. onCreate resets paging, wires the header, footer and
 * listeners, and then starts the first load. Pictures for a new post come from the camera or
 * gallery through onActivityResult, are compressed and previewed in the write dialog, and are
 * uploaded before the publish request.
 */
package com.priravan.campus;

import static com.priravan.campus.ui.MyToast.ToastType.TOAST_ALERT;
import static com.priravan.campus.ui.MyToast.ToastType.TOAST_ERROR;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.campus.adapter.WeiBoListAdapter;
import com.priravan.campus.adapter.WeiboSlidingAdapter;
import com.priravan.campus.dialog.InstallDialog;
import com.priravan.campus.dialog.WriteDialog;
import com.priravan.campus.parsers.DealWeiBoParser;
import com.priravan.campus.parsers.WeiBoInfoParser;
import com.priravan.campus.popMenu.PopMenu;
import com.priravan.campus.task.TaskResult;
import com.priravan.campus.types.DealWeibo;
import com.priravan.campus.types.WeiBoInfo;
import com.priravan.campus.types.WeiBoInfo.WeiBo;
import com.priravan.campus.ui.MyToast;
import com.priravan.campus.utils.HttpApi;
import com.priravan.campus.utils.ImageUtil;
import com.priravan.campus.utils.NotificationsUtil;
import com.priravan.campus.utils.teacher.CommonUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicNameValuePair;

/**
 * 首页微博列表界面
 */
public class WeiboActivity extends Activity{
	
	/**
	 * Offset sent as the second pv field. It grows by each page's size, drops by one for each
	 * delete, and goes back to 0 for a full reload. While it is 0, GetWeiBoTask shows a blocking
	 * progress dialog and replaces the adapter instead of appending to it.
	 */
	public static int pageStart;//初始的微博条数
	/**
	 * Page size sent as the third pv field. GetWeiBoTask hides the footer when a page returns
	 * fewer than 10 items, a literal that equals this value.
	 */
	public static int pageSize = 10;
	/**
	 * Reused by each dialog opening to read the screen height; lp then receives a y offset of half
	 * that height.
	 */
	public static DisplayMetrics metric = new DisplayMetrics();;//全局变量,对话框的位置
	public static WindowManager.LayoutParams lp;
	/**
	 * Type codes passed to WriteDialog and DealWeiboTask. DealWeiboTask also accepts
	 * WeiboCollectActivity.CANCEL_COLLECT next to these.
	 */
	public static final int COMMENT = 0;//评论类型
	public static final int RELAY = 1;//转发类型
	public static final int COLLECTION = 2;//收藏类型
	public static final int DEL = 3;//删除类型
	public static final int REPLY = 4;//回复
	public static final int PUBLISH = 5;//发表
	static ImageView ivHandler;
	static SlidingDrawer slidingDrawer;
	static GridView slidingGrid;
	public static WeiBoListAdapter adapter;//全局的listview适配器
	static WeiboSlidingAdapter slidingAdaper;
	/**
	 * Shared by feed loads, publish requests and refreshItem reloads. Each new start cancels the
	 * running one with cancel(true), so AsyncTask calls onCancelled instead of onPostExecute for
	 * the old task.
	 */
	public static AsyncTask<String,Void,TaskResult> task;
	/**
	 * Holds favorite, unfavorite and delete requests, kept apart from task so these requests do
	 * not cancel a feed load.
	 */
	private AsyncTask<String,Void,TaskResult> dealtask;
	/**
	 * Built in setUpListener and handed to every new WeiBoListAdapter in
	 * GetWeiBoTask.onPostExecute.
	 */
	private static WeiBoListAdapter.DealweiboOnClickListener dealweiboListener;//评论，转发等监听器
	/**
	 * The most recently opened WriteDialog. DealWeiboTask.onPostExecute uses its context for
	 * COMMENT and RELAY toasts and dismisses it.
	 */
	private static WriteDialog dialog;//自定义对话框
	private static ProgressBar progressBar;//刷新进度条
	private static LinearLayout loadProgressBar;
	private static ListView weiboList;//微博列表
	/**
	 * The last parsed page. It is written on the background thread in doInBackground and read in
	 * onPostExecute.
	 */
	private static WeiBoInfo weiboinfo;//微博列表信息
	private static View pageview;
	private static TextView moreTextView;
	/**
	 * The same ArrayList the adapter holds, so item handlers can index it by row position.
	 */
	private static ArrayList<WeiBo> list = new ArrayList<WeiBo>();
	private ImageView write_weibo;//发表新微博按钮
	private RelativeLayout headLayout;//点击发表新微博
	private RelativeLayout pic_layout;
	private ImageView head_icon,ivIndicator;
	private TextView tvCurrentGroup;
	/**
	 * The post picked from the popup menu. DealWeiboTask reads its uid and id to build the request
	 * and updates its counters or favorite flag afterwards.
	 */
	private static WeiBo clickedweibo;
	private ImageView weibo_pic;
	/**
	 * Picture name put into the publish pv, taken from the upload response. takePhotos also writes
	 * the local file name here, and onSendClicked clears it before sending.
	 */
	private static String imageName;
	private static String route = "/jxh_sns/camera/";
	/**
	 * Target file for the camera; onActivityResult decodes the same path once the camera returns.
	 */
	private String imageFilePath;
	private Uri imgUri;
	/**
	 * Request codes that let onActivityResult tell a camera result from a gallery result.
	 */
	private int ACTIVITY_IMAGE_CAPTURE = 1;
	private int ACTIVITY_IMAGE_PIC = 2;
	private Bitmap myBitmap = null;
	/**
	 * Compressed copy of myBitmap, and null when no picture is attached to the post being written.
	 */
	private Bitmap compresedBmp = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: setupHead fills headLayout and progressBar, addPageMore needs weiboList,
		// and setUpListener needs pageview and headLayout, all before the task starts. Setting
		// pageStart to 0 makes the first load replace the list.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_list);
		pageStart = 0;
		setupHead();
		CommonUtil.setupWeiboSlidingDrawer(this);
		weiboList = (ListView)findViewById(R.id.weibo_listview);//微博列表
		addPageMore(this);//添加分页控件
		setUpListener();//添加监听器
		// A load still running from an earlier instance is cancelled, so only this instance's load
		// writes the shared fields.
		if(task != null && !task.isCancelled())task.cancel(true);
		task = new GetWeiBoTask(this);
		task.execute();

	}
	
	/**
	 * 初始化页头内容
	 */
	private void setupHead(){
		headLayout = (RelativeLayout) findViewById(R.id.head_layout);//导航栏
        head_icon = (ImageView) findViewById(R.id.head_icon);//图标
        ivIndicator = (ImageView) findViewById(R.id.group_indicator);
        tvCurrentGroup = (TextView) findViewById(R.id.current_group);//显示当前用户名称
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);//进度条
        write_weibo = (ImageView)findViewById(R.id.write_weibo);//发微博按钮
        // The group icon and indicator are hidden, the title shows the current user name and the
        // write button is shown.
        head_icon.setVisibility(View.INVISIBLE);
        ivIndicator.setVisibility(View.INVISIBLE);
        tvCurrentGroup.setText(SNSApplication.getCurrentUserName());
        write_weibo.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 添加listview的页脚
	 * @param context
	 */
	public void addPageMore(Context context){
		// The footer holds a "more" label and a loading bar, which GetWeiBoTask toggles. It is
		// added here, before GetWeiBoTask first sets the adapter.
		pageview = LayoutInflater.from(context).inflate(R.layout.list_page_load, null);
		moreTextView = (TextView)pageview.findViewById(R.id.more_id);
		loadProgressBar = (LinearLayout)pageview.findViewById(R.id.load_id);
		weiboList.addFooterView(pageview);
	}
	
	/**
	 * 添加监听器
	 */
	private void setUpListener(){
		
		pageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swaps the label for the spinner and loads the next page from the current
				// pageStart. Because pageStart is nonzero by then, the rows are appended.
				moreTextView.setVisibility(View.GONE);
				loadProgressBar.setVisibility(View.VISIBLE);
				if(task != null && !task.isCancelled())task.cancel(true);
				task = new GetWeiBoTask(WeiboActivity.this);
				task.execute();				
			}
		});
		
		// Used only by the publish dialog opened from headLayout. The comment and relay dialogs in
		// the popup menu are shown without a listener from this file.
		final WriteDialog.WriteDialogOnClickListener listener = new WriteDialog.WriteDialogOnClickListener() {

			@Override
			public void onCammerClicked() {
				// Both picture sources recycle the earlier full-size bitmap before a new one
				// replaces it.
				destroyBitmap(myBitmap);
				takePhotos();
			}

			@Override
			public void openPicClicked() {
				destroyBitmap(myBitmap);
				WeiboActivity.this.pickPhotoFromGallery();
			}

			@Override
			public void onDelBtnClicked() {
				pic_layout.setVisibility(View.GONE);
				// Clearing compresedBmp sends the next onSendClicked down the text-only path.
				compresedBmp = null;
			}

			@Override
			public void onPicClickeed() {
				Intent intent = new Intent();
				// ImageActivity receives the compressed bitmap as a "bitmap" extra.
				intent.putExtra("bitmap", compresedBmp);		
				intent.setClass(WeiboActivity.this, ImageActivity.class);
				startActivity(intent);
					
			}

			@Override
			public void onSendClicked(final String content) {
				dialog.dismiss();
				imageName = "";
				// With a picture, the upload runs first, off the UI thread, and publishing starts
				// only when it returns retCode 1. On 295 or any other result a toast is shown and
				// the text is not sent.
				if(compresedBmp!=null&&!"".equals(compresedBmp)){
					new AsyncTask<Bitmap,Void,DealWeibo>(){
						@Override
						protected DealWeibo doInBackground(Bitmap... bmp) {
							DealWeiBoParser parser = new DealWeiBoParser();
							return parser.parse(ImageUtil.uploadFile(bmp[0]));
						}

						@Override
						protected void onPostExecute(DealWeibo pic) {
							if(pic!=null&&pic.getRetCode()==1){
								// The description field of a successful upload becomes imageName,
								// which the PUBLISH request then carries in its pv.
								imageName = pic.getDes();
								if(task != null && !task.isCancelled())task.cancel(true);
								task = new DealWeiboTask(WeiboActivity.this,PUBLISH,content,false);
							    task.execute();
							    compresedBmp = null;
							    destroyBitmap(compresedBmp);
							}else if(pic!=null&&pic.getRetCode()==295){
								MyToast.makeText(dialog.getContext().getApplicationContext(),TOAST_ALERT, 
										"图片格式不正确", Toast.LENGTH_LONG).show();
							}else{
								MyToast.makeText(dialog.getContext().getApplicationContext(),TOAST_ALERT, 
										"图片上传失败", Toast.LENGTH_LONG).show();
							}
							// Logs imageName, which stays empty unless the upload returned retCode
							// 1.
							Log.i("upload result", imageName);
						}
					}.execute(compresedBmp);
					
				}else{
				    // Text-only path: publishes straight away with an empty imageName.
				    if(task != null && !task.isCancelled())task.cancel(true);
					task = new DealWeiboTask(WeiboActivity.this,PUBLISH,content,false);
				    task.execute();
				}
			}
		};
	
		headLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Clears any name left from an earlier photo before the publish dialog opens.
				imageName = "";
				dialog = new WriteDialog(WeiboActivity.this,R.style.MyDialog,WeiboActivity.PUBLISH);
				lp = dialog.getWindow().getAttributes();
				WeiboActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metric);//获取屏幕分辨率
				// For example, a 1280-pixel tall screen gives lp.y = 640.
				lp.y = metric.heightPixels/2;//设置y坐标
				dialog.show();
				// These views are looked up after show(). onActivityResult uses them to show the
				// picture preview inside this dialog.
				pic_layout = (RelativeLayout)dialog.findViewById(R.id.pic_layout);
				weibo_pic = (ImageView)dialog.findViewById(R.id.weibo_pic);
				dialog.setOnClickListener(listener);
			}
	    });
		
		dealweiboListener = new WeiBoListAdapter.DealweiboOnClickListener() {
			
			@Override
			public void onViewClicked(View view, int position,WeiBo weibo) {
				Log.i("OnItemClickListener","click");
				// Opens the details screen, passing only the post id.
				Intent intent = new Intent(getApplicationContext(), WeiboDetailsActivity.class);
				intent.putExtra("weiboid", weibo.getWeiboid());
				startActivity(intent);
			}
			
			@Override
			public void onImageClicked(View view, int position) {
				// Reads list by row position. This works because list is the adapter's own list.
				clickedweibo = list.get(position);
				Intent intent = new Intent();
				intent.putExtra("imageUrl", clickedweibo.getPicurl());		
				intent.setClass(WeiboActivity.this, ImageActivity.class);
				startActivity(intent);
			}

			@Override
			public void onClicked(View view, int position,final WeiBo weibo) {
				Log.i("deal_weibo","click");
				view.setFocusable(true);
				// The menu depends on whether the post's uid equals the stored ParentsUid and
				// whether favorite is 0 or 1. Own posts get a fourth "delete" entry, and the third
				// entry reads "favorite" or "cancel favorite". For example, someone else's post
				// with favorite 1 gives comment(n), relay(n), cancel favorite. A favorite value
				// other than 0 or 1 adds no items.
				clickedweibo = list.get(position);//获取点击条目
				final PopMenu popMenu = new PopMenu(WeiboActivity.this,120);
				//如果是用户本人的微博
				if(clickedweibo.getUid().equals(SNSApplication.mPref.
						getString("ParentsUid", ""))&&clickedweibo.getFavorite()==0){
					String[] items = new String[]{"评论("+clickedweibo.getComment()+")",
							"转发("+clickedweibo.getTranspond()+")","收藏","删除"};
					 popMenu.addItems(items);
				}else if(clickedweibo.getUid().equals(SNSApplication.mPref.getString("ParentsUid", ""))
						&&clickedweibo.getFavorite()==1){
					String[] items = new String[]{"评论("+clickedweibo.getComment()+")",
							"转发("+clickedweibo.getTranspond()+")","取消收藏","删除"};
					 popMenu.addItems(items);
				}else if(!clickedweibo.getUid().equals(SNSApplication.mPref.
						getString("ParentsUid", ""))&&clickedweibo.getFavorite()==0){
					String[] items = new String[]{"评论("+clickedweibo.getComment()+")",
							"转发("+clickedweibo.getTranspond()+")","收藏"};
					 popMenu.addItems(items);
				 }else if(!clickedweibo.getUid().equals(SNSApplication.mPref.
						getString("ParentsUid", ""))&&clickedweibo.getFavorite()==1){
					String[] items = new String[]{"评论("+clickedweibo.getComment()+")",
							"转发("+clickedweibo.getTranspond()+")","取消收藏"};
					 popMenu.addItems(items);
				 }
				 popMenu.showAsDropDown(view,-10,0);//相对view的水平和垂直偏移
				 
				 popMenu.setOnItemClickListener(new PopMenu.OnItemClickListener() {
						@Override
						public void onItemClick(int index) {
							// Indexes follow the item order: 0 comment, 1 relay, 2 favorite
							// toggle, 3 delete. Index 3 appears only for the user's own posts.
							switch(index){//处理popMenu的点击
								case 0:
									// Comment and relay dialogs use the same half-height placement
									// as the publish dialog.
									dialog = new WriteDialog(WeiboActivity.this,R.style.MyDialog,WeiboActivity.COMMENT);
									lp = dialog.getWindow().getAttributes();
									WeiboActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metric);//获取屏幕分辨率
									lp.y = metric.heightPixels/2;//设置y坐标
									dialog.show();
									break;
								case 1:
									dialog = new WriteDialog(WeiboActivity.this,R.style.MyDialog,WeiboActivity.RELAY);
									lp = dialog.getWindow().getAttributes();
									WeiboActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metric);//获取屏幕分辨率
									lp.y = metric.heightPixels/2;//设置y坐标
									dialog.show();
									break;
								case 2:
									if(dealtask != null && !dealtask.isCancelled())dealtask.cancel(true);
									// The favorite flag of the tapped row decides whether to
									// collect or cancel the collect.
									if(weibo.getFavorite()==0){
										dealtask = new DealWeiboTask(WeiboActivity.this,WeiboActivity.COLLECTION,null,false);
									}else{
										dealtask = new DealWeiboTask(WeiboActivity.this,WeiboCollectActivity.CANCEL_COLLECT,null,false);
									}
									dealtask.execute();
									break;
								case 3:
									// The delete request starts only after the user confirms with
									// yes; no only closes the dialog.
									final InstallDialog installDialog = new InstallDialog(WeiboActivity.this,R.style.MyDialog,1);
									installDialog.show();
									InstallDialog.InstallDialogOnClickListener listener= new InstallDialog.InstallDialogOnClickListener() {
										
										@Override
										public void onYesClicked() {
											if(dealtask != null && !dealtask.isCancelled())dealtask.cancel(true);
											dealtask = new DealWeiboTask(WeiboActivity.this,WeiboActivity.DEL,null,false);
											dealtask.execute();
											installDialog.dismiss();
										}
										
										@Override
										public void onNoClicked() {
											installDialog.dismiss();
										}
									};
									installDialog.setOnClickListener(listener);
									break;
								default:
									break;
							}
						}
					});
			}
		};
	}
	

    /////选择相册
	private void pickPhotoFromGallery(){
		// This intent pulls up an image browser
		Intent intent=new Intent(Intent.ACTION_GET_CONTENT, null);
		// Accepts any image type. The chosen content Uri comes back in onActivityResult under
		// ACTIVITY_IMAGE_PIC.
		intent.setType("image/*");
		startActivityForResult(intent,ACTIVITY_IMAGE_PIC);
	} 

	///////拍照
	private void takePhotos(){
		
		// ImageUtil.getName gives the file a new name on each capture.
		imageName = ImageUtil.getName();
		File sdcardPath = null;
		// Without mounted external storage, a toast is shown and the method returns before the
		// camera starts.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//判断sd卡是否存在					
			sdcardPath = Environment.getExternalStorageDirectory();
			// Makes sure the route directory exists under the storage root before the camera
			// writes into it.
			SNSApplication.createFiles(route);
			
		} else {
			MyToast.makeText(WeiboActivity.this,TOAST_ALERT, 
					"未检测到SD卡",Toast.LENGTH_LONG).show();
			return;
		}
		if (sdcardPath != null) {
			// For example, this gives <storage root>/jxh_sns/camera/<imageName>.
			imageFilePath = sdcardPath.toString() + route + imageName;
		}
		File imageFile = new File(imageFilePath);	
		imgUri = Uri.fromFile(imageFile);					
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);					
		// EXTRA_OUTPUT makes the camera write the full image to this file instead of returning a
		// small thumbnail in the result.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);				
		startActivityForResult(intent, ACTIVITY_IMAGE_CAPTURE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks do nothing, so an attached picture stays as it was.
		if (resultCode == RESULT_OK) { 
			ContentResolver cr = this.getContentResolver();
			if(requestCode == ACTIVITY_IMAGE_PIC){
				try {
					Uri uri = data.getData();
					// Gallery images are decoded from the returned content Uri through the
					// ContentResolver.
					myBitmap = BitmapFactory.decodeStream(cr.openInputStream(uri), null, null);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}else if(requestCode == ACTIVITY_IMAGE_CAPTURE){
				// Camera images are read back from the path chosen in takePhotos.
				File temp = new File(imageFilePath); 
				try {
					Uri uri = Uri.fromFile(temp);
					myBitmap = BitmapFactory.decodeStream(cr.openInputStream(uri), null, null);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			// Both sources are reduced through ImageUtil.compress. The compressed copy is the one that
			// is previewed, uploaded and passed to ImageActivity.
			compresedBmp = BitmapFactory.decodeStream(ImageUtil.compress(myBitmap), null,null);
			// The preview shows only when a dialog exists. It uses pic_layout and weibo_pic from
			// the last publish dialog.
			if(compresedBmp!=null&&dialog!=null){
				weibo_pic.setImageBitmap(compresedBmp);
				pic_layout.setVisibility(View.VISIBLE);
			}			
		}
	} 
	private void destroyBitmap(final Bitmap bmp) {
		// The guard against null and against an already-recycled bitmap makes repeated calls
		// harmless. System.gc only asks for a collection.
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
			System.gc();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("weiboactivity:","destory");
		// Cancels a feed load still running so its callbacks do not touch this screen's views.
		if(task != null && !task.isCancelled())task.cancel(true);
		destroyBitmap(myBitmap);
		
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The menu key toggles the sliding drawer set up by CommonUtil. Back finishes the
		// activity, and every other key gets default handling.
		if(keyCode == KeyEvent.KEYCODE_MENU){
			slidingDrawer = CommonUtil.getSlidingDrawer();
		    slidingDrawer.animateToggle();		
            result = true;
		}
		else if(keyCode == KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
			finish();
			result = true;
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * 获取用户微博列表的异步任务
	 */
	public static class GetWeiBoTask extends AsyncTask<String,Void,TaskResult>{

		/**
		 * Loads one page of the feed at pageStart and either replaces or appends to the shared
		 * list. mReason keeps a caught exception.
		 */
		private Dialog mProgressDialog;
		private Context mContext;
		private Exception mReason;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only the first page shows the blocking progress dialog; later pages rely on the
			// footer spinner.
			if(pageStart==0){
				mProgressDialog = CommonUtil.showProgressDialog(mContext,mProgressDialog);
			}
		}
		
		public GetWeiBoTask(Context context){
			mContext = context;
		}
		@Override
		protected TaskResult doInBackground(String... params) {
			try{
				// An empty token returns NOT_LOGGED_IN without sending any request.
				if("".equals(SNSApplication.getToken()))return TaskResult.NOT_LOGGED_IN;
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("mod","weibo"));
				nameValuePairs.add(new BasicNameValuePair("act","getweibolist"));
				// pv is "uid|offset|size". For example, uid 42 asking for the second page sends
				// "42|10|10".
				nameValuePairs.add(new BasicNameValuePair("pv",SNSApplication.mPref.
						getString("ParentsUid", "")+"|"+pageStart+"|"+pageSize));
				nameValuePairs.add(new BasicNameValuePair("token",SNSApplication.getToken()));
				HttpGet httpGet = HttpApi.createHttpGet(nameValuePairs);
				InputStream in = HttpApi.executeHttpRequestWithRetry(httpGet);
				WeiBoInfoParser parser = new WeiBoInfoParser();
				weiboinfo = parser.parse(in);
				// Maps the response: retCode 1 gives OK, -1 gives NOT_LOGGED_IN, and 589 or a null
				// list gives NULL_RECORD. Anything else, a null parse or an exception falls
				// through to FAILED.
				if(weiboinfo!=null&&weiboinfo.getRetCode()==1){
		    		   return TaskResult.OK;//微博列表查询成功
				}else if(weiboinfo!=null&&-1==weiboinfo.getRetCode()){
		    		  return TaskResult.NOT_LOGGED_IN;
				}else if((weiboinfo!=null&&weiboinfo.getRetCode()==589)||(weiboinfo!=null
						&&weiboinfo.getWeibolist()==null)){
		    		  return TaskResult.NULL_RECORD;
		    	}
			}catch(Exception e){
				mReason = e;
			}
		return TaskResult.FAILED;
		}
		
		@Override
		protected void onPostExecute(final TaskResult result){
			super.onPostExecute(result);
			if(result.equals(TaskResult.OK)){
				// The first page builds a new adapter over the server list. Later pages append to
				// the adapter's list and notify it.
				if(pageStart==0){
					adapter = new WeiBoListAdapter((Activity)mContext,dealweiboListener);
					list = weiboinfo.getWeibolist();
				    adapter.setList(list);
					weiboList.setAdapter(adapter);
				}else{
					list = adapter.getList();
					list.addAll(weiboinfo.getWeibolist());
					adapter.setList(list);
					adapter.notifyDataSetChanged();
				}
				// For example, offset 0 with 10 items moves to 10. A next page of 7 items moves it
				// to 17 and hides the footer, because 7 is less than 10.
				pageStart+=weiboinfo.getWeibolist().size();
				if(weiboinfo.getWeibolist().size()<10){//页脚不显示
				    pageview.setVisibility(View.INVISIBLE);
				}else{
					pageview.setVisibility(View.VISIBLE);
				}
			}else if(result== TaskResult.NOT_LOGGED_IN){
				MyToast.makeText(mContext, TOAST_ERROR,"您需要重新登录", Toast.LENGTH_LONG).show();
				redirectToLogin();
			}else if(result== TaskResult.NULL_RECORD){
				pageview.setVisibility(View.INVISIBLE);
				MyToast.makeText(mContext, TOAST_ALERT,"没有数据", Toast.LENGTH_LONG).show();
			}else if(result==TaskResult.FAILED){
				MyToast.makeText(mContext, TOAST_ERROR,"获取数据失败", Toast.LENGTH_LONG).show();
			}else{
				NotificationsUtil.ToastReasonForFailure(mContext,mReason);
			}
			if(mProgressDialog!=null){
			  CommonUtil.dismissProgressDialog(mProgressDialog);
			}
			// The label comes back and the spinner hides whatever the result was.
			moreTextView.setVisibility(View.VISIBLE);
			loadProgressBar.setVisibility(View.INVISIBLE);
	    }
		
	    public void redirectToLogin() {
			// Goes to login with a cleared back stack, kept out of history and recents. It then
			// finishes this activity and calls SNSApplication.finish.
			final Intent intent = new Intent(mContext,LoginActivity.class);
	        intent.setAction(Intent.ACTION_MAIN);
	        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        mContext.startActivity(intent);
	        ((Activity)mContext).finish();
	        SNSApplication.finish();
		}
	}
	
	/**
	 * 处理评论，转发等信息的异步任务
	 */
     public static class DealWeiboTask extends AsyncTask<String,Void,TaskResult>{

    	 /**
    	  * Sends one action, chosen by type, about clickedweibo or a new post, and then updates
    	  * the list through refreshItem.
    	  */
    	 private DealWeibo dealweibo;
    	 private Dialog mProgressDialog;
		 private Context mContext;
		 private int type;
		 private String content;
		 private int isComment;
		 private Exception mReason;
		 
		 
		 public DealWeiboTask(Context mContext,int type,
				 String content,boolean isComment){
			// isComment becomes 1 or 0 for the relay pv; every call in this file passes false.
			this.mContext = mContext;
			this.type = type;
			this.content = content;
			if(isComment){
				this.isComment = 1;
			}else{
				this.isComment = 0;
			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Every request shows the progress dialog, which onPostExecute dismisses for each
			// result.
			mProgressDialog = CommonUtil.showProgressDialog(mContext,mProgressDialog);
		}
		
		@Override
		protected TaskResult doInBackground(String... params) {
			try{
				// An empty token returns NOT_LOGGED_IN without sending any request.
				if("".equals(SNSApplication.getToken()))return TaskResult.NOT_LOGGED_IN;
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// pv formats: comment is "uid|ownerUid|0|weiboid|content", relay puts isComment
				// before content, collect, cancel collect and delete are "uid|weiboid", and
				// publish is "uid|imageName|content". For example, uid 7 commenting "hi" on post
				// 33 by uid 9 sends "7|9|0|33|hi".
				if(type==COMMENT){
					nameValuePairs.add(new BasicNameValuePair("mod","weibo"));
					nameValuePairs.add(new BasicNameValuePair("act","weibocomment"));
					nameValuePairs.add(new BasicNameValuePair("pv",SNSApplication.mPref.getString("ParentsUid", "")+
							"|"+clickedweibo.getUid()+"|"+"0"+"|"+clickedweibo.getWeiboid()+"|"+content));
					nameValuePairs.add(new BasicNameValuePair("token",SNSApplication.getToken()));
				}else if(type==RELAY){
					nameValuePairs.add(new BasicNameValuePair("mod","weibo"));
					nameValuePairs.add(new BasicNameValuePair("act","weiborelay"));
					nameValuePairs.add(new BasicNameValuePair("pv",SNSApplication.mPref.getString("ParentsUid", "")+
							"|"+clickedweibo.getUid()+"|"+"0"+"|"+
							clickedweibo.getWeiboid()+"|"+isComment+"|"+content));
					nameValuePairs.add(new BasicNameValuePair("token",SNSApplication.getToken()));
				}else if(type==COLLECTION){
					nameValuePairs.add(new BasicNameValuePair("mod","weibo"));
					nameValuePairs.add(new BasicNameValuePair("act","collectWeibo"));
					nameValuePairs.add(new BasicNameValuePair("pv",SNSApplication.mPref.getString("ParentsUid", "")+
							"|"+clickedweibo.getWeiboid()));
					nameValuePairs.add(new BasicNameValuePair("token",SNSApplication.getToken()));
				}else if(type==WeiboCollectActivity.CANCEL_COLLECT){
					nameValuePairs.add(new BasicNameValuePair("mod","weibo"));
					nameValuePairs.add(new BasicNameValuePair("act","delCollect"));
					nameValuePairs.add(new BasicNameValuePair("pv",SNSApplication.mPref.getString("ParentsUid", "")+
							"|"+clickedweibo.getWeiboid()));
					nameValuePairs.add(new BasicNameValuePair("token",SNSApplication.getToken()));
				}else if(type==DEL){
					nameValuePairs.add(new BasicNameValuePair("mod","weibo"));
					nameValuePairs.add(new BasicNameValuePair("act","weibodel"));
					nameValuePairs.add(new BasicNameValuePair("pv",SNSApplication.mPref.getString("ParentsUid", "")+
							"|"+clickedweibo.getWeiboid()));
					nameValuePairs.add(new BasicNameValuePair("token",SNSApplication.getToken()));
				}else if(type==PUBLISH){
					nameValuePairs.add(new BasicNameValuePair("mod","weibo"));
					nameValuePairs.add(new BasicNameValuePair("act","sendweibo"));
					nameValuePairs.add(new BasicNameValuePair("pv",
							SNSApplication.mPref.getString("ParentsUid", "")+"|"+imageName+"|"+content));
					nameValuePairs.add(new BasicNameValuePair("token",SNSApplication.getToken()));
				}
				HttpGet httpGet = HttpApi.createHttpGet(nameValuePairs);
				InputStream in = HttpApi.executeHttpRequestWithRetry(httpGet);
				DealWeiBoParser parser = new DealWeiBoParser();
				dealweibo = parser.parse(in);
				// Only retCode 1 gives OK and -1 gives NOT_LOGGED_IN. Everything else returns
				// FAILED, which shows no toast here.
				if(dealweibo!=null&&dealweibo.getRetCode()==1){
					return TaskResult.OK;
				}else if(dealweibo!=null&&-1==dealweibo.getRetCode()){
		    		return TaskResult.NOT_LOGGED_IN;
				}
				}catch(Exception e){
					mReason = e;
				}
				return TaskResult.FAILED;
		}
		
		@Override
		protected void onPostExecute(TaskResult result){
			super.onPostExecute(result);
			if(result.equals(TaskResult.OK)){
				// refreshItem runs first, then each type shows its toast and updates clickedweibo.
				// clickedweibo came from list, so the count or flag change lands on the object the
				// list already holds.
				refreshItem();
				if(type==COMMENT){
					MyToast.makeText(dialog.getContext().getApplicationContext(),TOAST_ALERT, 
							"评论成功", Toast.LENGTH_LONG).show();
					dialog.dismiss();
					clickedweibo.setComment(clickedweibo.getComment()+1);
				}else if(type==RELAY){
					MyToast.makeText(dialog.getContext().getApplicationContext(),TOAST_ALERT, 
							"转发成功", Toast.LENGTH_LONG).show();
					dialog.dismiss();
					clickedweibo.setTranspond(clickedweibo.getTranspond()+1);
				}else if(type==COLLECTION){
					refreshItem();
					MyToast.makeText(mContext, TOAST_ALERT, "收藏成功", Toast.LENGTH_LONG).show();
					clickedweibo.setFavorite(1);
				}else if(type==WeiboCollectActivity.CANCEL_COLLECT){
					refreshItem();
					MyToast.makeText(mContext, TOAST_ALERT, "取消收藏成功", Toast.LENGTH_LONG).show();
					clickedweibo.setFavorite(0);
				}else if(type==DEL){
					refreshItem();
					MyToast.makeText(mContext, TOAST_ALERT, "删除成功", Toast.LENGTH_LONG).show();
				}else if(type==PUBLISH){
					MyToast.makeText(mContext, TOAST_ALERT, "发表成功", Toast.LENGTH_LONG).show();
					// Clears the picture name after a successful publish so the next post does not
					// reuse it.
					imageName = "";
				}
			}else if(result.equals(TaskResult.NOT_LOGGED_IN)){
				MyToast.makeText(mContext,TOAST_ERROR, 
						"您需要重新登录", Toast.LENGTH_LONG).show();
				redirectToLogin();
			}
			CommonUtil.dismissProgressDialog(mProgressDialog);
        }
		
		private void redirectToLogin() {
			final Intent intent = new Intent(mContext,LoginActivity.class);
		    intent.setAction(Intent.ACTION_MAIN);
		    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    mContext.startActivity(intent);
		    ((Activity)mContext).finish();
		    SNSApplication.finish(); 
        }
		
		private void refreshItem() {
			// Publish and relay reload the whole feed from offset 0 through a new shared task.
			// Other types patch the loaded list in place.
			if (type == WeiboActivity.PUBLISH || type == WeiboActivity.RELAY) {

				WeiboActivity.pageStart = 0;
				if (WeiboActivity.task != null && !WeiboActivity.task.isCancelled())
					WeiboActivity.task.cancel(true);
				WeiboActivity.task = new GetWeiBoTask(mContext);
				WeiboActivity.task.execute();
			} else {
				// Finds the first row whose id matches clickedweibo. Delete removes that row and
				// lowers pageStart by one, so the next page stays aligned; for example, 20 loaded
				// rows with one deleted ask for offset 19. Other types put clickedweibo back at
				// the same index.
				WeiboActivity.list = WeiboActivity.adapter.getList();
				for (int i = 0; i < WeiboActivity.list.size(); i++) {
					WeiBo wb = WeiboActivity.list.get(i);
					if (wb.getWeiboid() == WeiboActivity.clickedweibo.getWeiboid()) {
						if (type == WeiboActivity.DEL) {
							WeiboActivity.list.remove(i);
							WeiboActivity.pageStart--;
						} else {
							WeiboActivity.list.set(i, WeiboActivity.clickedweibo);
						}
						break;
					}
				}
				WeiboActivity.adapter.setList(WeiboActivity.list);
				WeiboActivity.adapter.notifyDataSetChanged();
			}
		}
	}
}
