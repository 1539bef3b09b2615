/*
 * Dialog that lists an array of strings. Tapping a row reports its position to the listener, and
 * showing or hiding the dialog calls the listener's onOpen and onClose. onStart, onStop and item
 * clicks call the listener without a null check, so setOnItemSelectedListener must be called
 * before the dialog is shown. A touch-down that reaches the dialog itself cancels it. The inner
 * adapter inflates a fresh row for each position, and with more than five entries it caps the
 * list's height at 60% of the display.
 */
package com.priravan.campus;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class GroupDialog extends Dialog {
	private SNSActivity.GroupDialogOnItemSelectedListener listener;
	private ListView mChildListView;
	public GroupDialogAdapter mAdapter;
	private String[] childArray;
	private Context mContext;
	private TextView mTextChildName;

    public GroupDialog(Context context, int theme, String[] groupArray) {
        super(context, theme);
        this.mContext = context;
        childArray = groupArray;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.group_list);
		mChildListView = (ListView) this.findViewById(R.id.group_listview);
		mAdapter = new GroupDialogAdapter(childArray);
		mChildListView.setAdapter(mAdapter);
		mChildListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the array passed to the constructor, so listeners can look the
				// chosen string up there.
				listener.onItemSelected(position);				
			}
		});
    }
    
    public void setOnItemSelectedListener(SNSActivity.GroupDialogOnItemSelectedListener listener){
        this.listener = listener;
    }
    
    @Override
    protected void onStart(){
    	super.onStart();
    	listener.onOpen();
    }
    
    @Override
    protected void onStop(){
    	super.onStop();
    	listener.onClose();
    }
    /**
     * Dialog.onTouchEvent only receives touches that the window's views did not consume, so a down
     * press outside the rows cancels the dialog. Cancelling also leads to onStop and therefore to
     * listener.onClose.
     */
    @Override
	public boolean onTouchEvent(MotionEvent event){
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			cancel();
			return true;
		}
		return false;			
	}
    
	public class GroupDialogAdapter extends BaseAdapter{
		private String[] childArray;
		LayoutInflater inflater;
		
		public GroupDialogAdapter(String[] childs) {
			 childArray = childs;
		}
		@Override
		public int getCount() {	
			return childArray == null ? 0 : childArray.length;
		}
		@Override
		public Object getItem(int i) {	
			return childArray == null ? 0 : childArray[i];
		}
		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			
			// With six or more rows, the parent's layout height is set in place to 0.6 of the
			// display height. For example, a 1280 px display gives 768. This runs on every getView
			// call.
			if(childArray.length>5){
				WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
				int height = wm.getDefaultDisplay().getHeight();
				ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
				layoutParams.height = (int) (height * 0.6);
			}		
			inflater = GroupDialog.this.getLayoutInflater();
			view = inflater.inflate(R.layout.group_list_item, parent, false);
			// mTextChildName is shared by all rows and only refers to the row built most recently.
			mTextChildName = (TextView) view.findViewById(R.id.group_list_child_name);	
			mTextChildName.setText(childArray[position]);
			return view;
		}
	}
}
