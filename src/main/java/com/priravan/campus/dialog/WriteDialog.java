/*
 * A dialog for writing a post, comment, repost or reply: the type passed to the constructor picks
 * the title, button labels and extra controls in setUpText, then setUpListener wires the views.
 * Publishing hands the text to a WriteDialogOnClickListener, as do the picture, camera and delete
 * taps, so setOnClickListener must be called before any of those views is tapped. Every other type
 * starts a DealWeiboTask chosen by the exact class of the context. That task is kept in task, so a
 * new send or a dismiss can cancel the one still pending.
 */
package com.priravan.campus.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.campus.R;
import com.priravan.campus.WeiboActivity;
import com.priravan.campus.WeiboCollectActivity;
import com.priravan.campus.WeiboCommentActivity;
import com.priravan.campus.WeiboDetailsActivity;
import com.priravan.campus.task.TaskResult;
import com.priravan.campus.types.WeiBoInfo;
import com.priravan.campus.ui.MyToast;

public class WriteDialog extends Dialog {

	private Button yesButton;
	private Button noButton;
	private RelativeLayout iscomment;
	private CheckBox  iscomment_check_box;
	private TextView title;
	private EditText content;
	private TextView add_express;
	private TextView add_pic;
	private TextView take_phone;
	private RelativeLayout pic_layout;
	private ImageButton del_pic_btn;
	private ImageView weibo_pic;
	private TextView text_count;
	private Context mContext;
	String uname;
	int weiboid;
	private WriteDialogOnClickListener listener;
	/**
	 * The send task in flight; it is replaced on each send, cancelled first if still live, and
	 * cancelled again on dismiss.
	 */
	AsyncTask<String, Void, TaskResult> task;
	AsyncTask<String,Void,TaskResult> getweibotask;
	/**
	 * Callbacks for the publish mode and the picture controls; comment, repost and reply sends
	 * bypass it.
	 */
	public interface WriteDialogOnClickListener {
		public void onSendClicked(String content);

		public void openPicClicked();

		public void onDelBtnClicked();

		public void onCammerClicked();

		public void onPicClickeed();
	}

	public WriteDialog(Context context, int theme, int type ) {
		super(context, theme);
		mContext = context;
		this.type = type;
		
	}

	WeiBoInfo.WeiBo weibo;
	int type;
	public WriteDialog(Context context, int theme , int type, String uname)
	{
		super(context,theme);
		mContext = context;
		this.type = type;
		this.uname = uname;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_weibo_dialog);
		// Keeps the keyboard hidden on open and resizes the window when it appears, so the buttons
		// stay above it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		yesButton = (Button) findViewById(R.id.btn_yes);
		noButton = (Button) findViewById(R.id.btn_no);
		title = (TextView) findViewById(R.id.title);
		content = (EditText) findViewById(R.id.content);
		add_express = (TextView) findViewById(R.id.add_express);
		add_pic = (TextView) findViewById(R.id.add_pic);
		take_phone = (TextView) findViewById(R.id.take_phone);
		iscomment = (RelativeLayout) findViewById(R.id.iscomment_layout);
		iscomment_check_box = (CheckBox) findViewById(R.id.iscomment_check_box);
		text_count = (TextView) findViewById(R.id.text_count);
		pic_layout = (RelativeLayout) findViewById(R.id.pic_layout);
		del_pic_btn = (ImageButton) findViewById(R.id.del_pic_btn);
		weibo_pic = (ImageView) findViewById(R.id.weibo_pic);
		// Text setup runs after every view is found, since it touches the title, content and
		// buttons.
		setUpText();
		setUpListener();
	}

	private void setUpText() {
		// Comment mode only relabels; repost also shows the row with the comment check box, whose
		// state is passed to the task on send.
		if (type == WeiboActivity.COMMENT) {
			title.setText("评论");
			yesButton.setText("评论");
		} else if (type == WeiboActivity.RELAY ) {
			title.setText("转发");
			yesButton.setText("转发");
			iscomment.setVisibility(View.VISIBLE);
		}
		else if(type == WeiboActivity.PUBLISH)
		{
			title.setText("写微博");
			yesButton.setText("发表");
			
			take_phone.setVisibility(View.VISIBLE);
			add_pic.setVisibility(View.VISIBLE);
			// Publish caps input at 140 characters and keeps a live counter, e.g. when temp holds
			// 12 characters the counter shows 128.
			content.setFilters( new InputFilter[]{ new InputFilter.LengthFilter(140) } );
			this.text_count.setText("您还可以输入"+ (140) + "字");
			content.addTextChangedListener(new TextWatcher(){

				private CharSequence temp;
				private int editStart ;  
			    private int editEnd ; 
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					text_count.setText("您还可以输入"+ (140-temp.length()) + "字");
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					// Holds the text as seen before the change; onTextChanged and afterTextChanged
					// both read its length.
					temp = s;
				}

				@Override
				public void afterTextChanged(Editable s) {
					 editStart = content.getSelectionStart();  
		                editEnd = content.getSelectionEnd();  
		                // Over 140 characters, the range from one before the selection start to
		                // the selection end is deleted and the cursor is put back at editStart;
		                // e.g. a cursor at 141 removes the character at index 140.
		                if (temp.length() > 140) { 
		                	
		                    MyToast.makeText(mContext, MyToast.ToastType.TOAST_ALERT,
									"您的字数超出了限制", Toast.LENGTH_LONG).show();
		                    s.delete(editStart-1, editEnd); 
		                    int tempSelection = editStart;
		                    content.setText(s);  
		                    content.setSelection(tempSelection);  
		                }
				}});
		}
		else if(type == WeiboActivity.REPLY)
		{
			title.setText("回复");
			yesButton.setText("回复");
			// With an empty box, index 0 is not below length 0 but equals it, so the append branch
			// runs and the text becomes "@uname :".
			int index = content.getSelectionStart();
			Editable edit = content.getEditableText();
			if (index < 0 || index >= edit.length()) {
				edit.append("@" + uname + " :");
			} else
				edit.insert(index, "@" + uname + " :");
		}
		noButton.setText("取消");
	}

	private void setUpListener() {
		weibo_pic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onPicClickeed();
			}
		});

		del_pic_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				listener.onDelBtnClicked();
			}
		});
		add_pic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				listener.openPicClicked();
			}
		});

		take_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				listener.onCammerClicked();
			}
		});
		add_express.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Picking an expression closes that dialog and inserts the text at the cursor, or
				// appends it when the cursor is missing or at the end.
				ExpressionDialog dialog = new ExpressionDialog(mContext,
						R.style.MyDialog, new ExpressionDialog.Callbackinterface() {

							@Override
							public void callbackfun(ExpressionDialog dialog,
									String expression) {
								dialog.dismiss();
								int index = WriteDialog.this.content
										.getSelectionStart();
								Editable edit = WriteDialog.this.content
										.getEditableText();
								if (index < 0 || index >= edit.length()) {
									edit.append(expression);
								} else
									edit.insert(index, expression);
							}
						});
				WindowManager.LayoutParams lp;

				// Shifts the expression dialog up by half the screen height, e.g. -960 on a
				// 1920-pixel screen; the cast needs mContext to be an Activity.
				DisplayMetrics metric = new DisplayMetrics();
				lp = dialog.getWindow().getAttributes();
				((Activity) mContext).getWindowManager().getDefaultDisplay()
						.getMetrics(metric);
				lp.y = -metric.heightPixels / 2;
				dialog.show();
				
			}
		});
		yesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only an exactly empty string is rejected; text made only of spaces passes.
				if("".equals(content.getText().toString())){
					MyToast.makeText(mContext, MyToast.ToastType.TOAST_ALERT,
							"内容不能为空", Toast.LENGTH_LONG).show();
				}else{
				
				if(type==WeiboActivity.PUBLISH)
				{
					listener.onSendClicked(content.getText().toString());
				}
				else{
				// Cancels an earlier send that is still running, so only the newest send is left
				// uncancelled.
				if (task != null && !task.isCancelled()) {
					task.cancel(true);
				}
				
				// The match is on the exact runtime class, so a subclass of any listed activity
				// falls to the collect branch; the comment variant takes no check box flag.
				if(mContext.getClass().equals(WeiboActivity.class))
				{
					task = new WeiboActivity.DealWeiboTask(mContext, type, content.getText().toString(), iscomment_check_box.isChecked());
				}
				else if(mContext.getClass().equals(WeiboDetailsActivity.class))
				{
					task = new WeiboDetailsActivity.DealWeiboTask(mContext, type, content.getText().toString(), iscomment_check_box.isChecked());
					
				}
				else if(mContext.getClass().equals(WeiboCommentActivity.class))
				{
					task = new WeiboCommentActivity.DealWeiboTask(mContext, type, content.getText().toString());
					
				}
				else
				{
				
					
					task = new WeiboCollectActivity.DealWeiboTask(mContext, type, content.getText().toString(), iscomment_check_box.isChecked());
				}
				task.execute();
				
			
			}
				}
			}
		});
		noButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setOnClickListener(WriteDialogOnClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Requests cancellation of the pending send after closing the window.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		if (task != null && !task.isCancelled()) {
			task.cancel(true);
		}
	}

}
