/*
 * Shows a year, month and day picker built from three Gallery rows, each backed by a string-array
 * adapter, with arrow buttons that step the selection. onCreate fills the arrays, preselects today
 * from a GMT+8 clock and wires the listeners. Gallery listeners write the chosen strings into
 * year, moon and day, and the index fields that the arrows read. Choosing a month calls daychange,
 * which swaps the day adapter for a 28-, 30- or 31-entry list. OK stores "year-moon-day" through
 * SNSApplication.setYMD and then notifies the listener.
 */
package com.priravan.campus.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.TextView;

import com.priravan.campus.R;
import com.priravan.campus.SNSApplication;

public class YMDSetDialog extends Dialog {

	/**
	 * These hold the last strings recorded by the galleries' listeners and stay null until a
	 * listener fires. OK joins them exactly as they are.
	 */
	String year;
	String moon;
	String day;
	Time time;
	/**
	 * years gets three ascending entries, from two years back through the current year.
	 */
	String[] years;		
	String[] moons;
	/**
	 * days_1, days_2 and days_3 hold 28, 30 and 31 zero-padded day strings. Each shorter list is a
	 * prefix of days_3, so a day position names the same day in any of them.
	 */
	String[] days_1;
	String[] days_2;
	String[] days_3;
	ImageButton btnYearPre;
	ImageButton btnYearNext;
	ImageButton btnMoonPre;
	ImageButton btnMoonNext;
	ImageButton btnDayPre;
	ImageButton btnDayNext;
	
	Gallery yGallery;
	Gallery mGallery;
    Gallery dGallery;
    Button btnOK;
    
    /**
     * These indices mirror each gallery's position and bound the arrow buttons' steps. The gallery
     * listeners overwrite them on every pick.
     */
    private int currentYearIndex=0;
    private int currentMoonIndex=0;
	private int currentDayIndex=0;
	
	private Context context;
	
	/**
	 * OK calls this after the date string is stored, and its handler has no null check, so it must
	 * be set before OK is pressed.
	 */
	private OnOKBtnClickListener listener;
	
	public YMDSetDialog(Context context) {
		super(context,R.style.MyDialog);
		this.context = context;
	}
	public void setOnOKBtnClickListener(OnOKBtnClickListener l){
		listener=l;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ymd_sel_dialog);
		
		time=new Time("GMT+8");
		time.setToNow();//取得系统时间。
		
		//年月日的初始化
        years=new String[]{String.valueOf(time.year-2),String.valueOf(time.year-1),String.valueOf(time.year)};
    	// Time.month is zero-based, hence the +1, while monthDay is already 1-based. Both strings
    	// are unpadded, e.g. "3" rather than "03", so the loops below match them against
    	// String.valueOf(i) rather than against moons or the day arrays.
    	String initmoon=String.valueOf(time.month+1);
    	String initday = String.valueOf(time.monthDay);
    	// Months are zero-padded, so the stored date reads like "-04-" rather than "-4-".
    	moons = new String[12];
        moons[0] ="01";
        moons[1] ="02";
        moons[2] ="03";
        moons[3] ="04";
        moons[4] ="05";
        moons[5] ="06";
        moons[6] ="07";
        moons[7] ="08";
        moons[8] ="09";
        moons[9] ="10";
        moons[10] ="11";
        moons[11] ="12";
        //这里的三种月份天数作为以后月份对应天数的类别
    	days_1 = new String[28];
        days_1[0] ="01";
        days_1[1] ="02";
        days_1[2] ="03";
        days_1[3] ="04";
        days_1[4] ="05";
        days_1[5] ="06";
        days_1[6] ="07";
        days_1[7] ="08";
        days_1[8] ="09";
        days_1[9] ="10";
        days_1[10] ="11";;
        days_1[11] ="12";;
        days_1[12] ="13";;
        days_1[13] ="14";;
        days_1[14] ="15";;
        days_1[15] ="16";;
        days_1[16] ="17";;
        days_1[17] ="18";;
        days_1[18] ="19";;
        days_1[19] ="20";;
        days_1[20] ="21";
        days_1[21] ="22";
        days_1[22] ="23";
        days_1[23] ="24";
        days_1[24] ="25";
        days_1[25] ="26";
        days_1[26] ="27";
        days_1[27] ="28";
        
        days_2 = new String[30];
        days_2[0] ="01";
        days_2[1] ="02";
        days_2[2] ="03";
        days_2[3] ="04";
        days_2[4] ="05";
        days_2[5] ="06";
        days_2[6] ="07";
        days_2[7] ="08";
        days_2[8] ="09";
        days_2[9] ="10";
        days_2[10] ="11";;
        days_2[11] ="12";;
        days_2[12] ="13";;
        days_2[13] ="14";;
        days_2[14] ="15";;
        days_2[15] ="16";;
        days_2[16] ="17";;
        days_2[17] ="18";;
        days_2[18] ="19";;
        days_2[19] ="20";;
        days_2[20] ="21";
        days_2[21] ="22";
        days_2[22] ="23";
        days_2[23] ="24";
        days_2[24] ="25";
        days_2[25] ="26";
        days_2[26] ="27";
        days_2[27] ="28";
        days_2[28] ="29";
        days_2[29] ="30";
        days_3 = new String[31];
        days_3[0] ="01";
        days_3[1] ="02";
        days_3[2] ="03";
        days_3[3] ="04";
        days_3[4] ="05";
        days_3[5] ="06";
        days_3[6] ="07";
        days_3[7] ="08";
        days_3[8] ="09";
        days_3[9] ="10";
        days_3[10] ="11";
        days_3[11] ="12";
        days_3[12] ="13";
        days_3[13] ="14";
        days_3[14] ="15";
        days_3[15] ="16";
        days_3[16] ="17";
        days_3[17] ="18";
        days_3[18] ="19";
        days_3[19] ="20";
        days_3[20] ="21";
        days_3[21] ="22";
        days_3[22] ="23";
        days_3[23] ="24";
        days_3[24] ="25";
        days_3[25] ="26";
        days_3[26] ="27";
        days_3[27] ="28";
        days_3[28] ="29";
        days_3[29] ="30";
        days_3[30] ="31";
        
        btnYearPre = (ImageButton)findViewById(R.id.imbtn_year_pre);
        btnYearNext = (ImageButton)findViewById(R.id.imbtn_year_next);
        btnMoonPre = (ImageButton)findViewById(R.id.imbtn_moon_pre);
        btnMoonNext = (ImageButton)findViewById(R.id.imbtn_moon_next);
        btnDayPre = (ImageButton)findViewById(R.id.imbtn_day_pre);
        btnDayNext = (ImageButton)findViewById(R.id.imbtn_day_next);
        
        //初始化Gallery组件
        yGallery =  (Gallery) findViewById(R.id.y_gallery);
        mGallery =  (Gallery) findViewById(R.id.m_gallery);
        dGallery =  (Gallery) findViewById(R.id.d_gallery);
        
       
        MyGalleryAdapter adapterYear = new MyGalleryAdapter(years);
        MyGalleryAdapter adapterMoon = new MyGalleryAdapter(moons);
        // The day gallery starts on the 31-entry list so that any day of the month can be
        // preselected. The month's selection then swaps the list through daychange.
        MyGalleryAdapter adapterDay = new MyGalleryAdapter(days_3);
        
        //同setAdapter(SpinnerAdapter adapter)
        yGallery.setAdapter(adapterYear);
        // Index 2 is the last entry of years, the current year.
        yGallery.setSelection(2);
        mGallery.setAdapter(adapterMoon);

        Log.v("moon", initmoon);
        //这个是初始moongallery的位置---------------------------------------------------------------
    	for(int i=1;i<=12;i++){
    		// For example, initmoon "3" matches i = 3 and selects index 2, which is "03".
    		if(initmoon.equals(String.valueOf(i)))
    			mGallery.setSelection(i-1);
    	} 
    	
    	dGallery.setAdapter(adapterDay); 
    	
        //这个是初始daygallery位置-----------------------------------------------------------------------------
    	for(int i=1;i<=31;i++){
    		// The day gallery is preselected after its adapter is set. For example, initday "15"
    		// selects index 14, which is "15".
    		if(initday.equals(String.valueOf(i))){
    			dGallery.setSelection(i-1);
    			Log.v("day", initday);
    		}
    			
    	}
    	
    	//这个是年、月、日的gallery的触发的处理函数
    	yGallery.setOnItemClickListener(
    			new Gallery.OnItemClickListener(){
    				public void onItemClick(AdapterView<?> parent,View view,int position,long id){
    					currentYearIndex = position;
    					// The click and selection listeners write the same fields, so tapping an
    					// item and scrolling to it give the same result.
    					YMDSetDialog.this.year =YMDSetDialog.this.years[position];
    			
    				}
    			}
    	);
    	
    	yGallery.setOnItemSelectedListener(
    			new Gallery.OnItemSelectedListener(){
    				public void onItemSelected(AdapterView<?> parent,View view,int position,long id){
    					currentYearIndex = position;
    					YMDSetDialog.this.year =YMDSetDialog.this.years[position];
    				}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
    			}
    	);

    	
    	mGallery.setOnItemClickListener(
    			new Gallery.OnItemClickListener(){
    				public void onItemClick(AdapterView<?> parent,View view,int position,long id){
    					currentMoonIndex = position;
    					YMDSetDialog.this.moon =YMDSetDialog.this.moons[position];
    					// Each month pick rebuilds the day list for that month, and daychange
    					// keeps the shown day within the new list's length.
    					daychange(position);
    				}
    			}
    	);
		
	    	mGallery.setOnItemSelectedListener(
	    			new Gallery.OnItemSelectedListener(){
	    				public void onItemSelected(AdapterView<?> parent,View view,int position,long id){
	    					currentMoonIndex = position;
	    					YMDSetDialog.this.moon =YMDSetDialog.this.moons[position];	
	    					daychange(position);
	    				}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
	    			}
    	);
		dGallery.setOnItemClickListener(
    			new Gallery.OnItemClickListener(){
    				public void onItemClick(AdapterView<?> parent,View view,int position,long id){
    					currentDayIndex = position;
    					// Reading days_3 works for every month because the shorter lists share its
    					// prefix; for example, position 27 is "28" in all three.
    					YMDSetDialog.this.day =YMDSetDialog.this.days_3[position];
    			
    				}
    			}
    	);
    	dGallery.setOnItemSelectedListener(
    			new Gallery.OnItemSelectedListener(){
    				public void onItemSelected(AdapterView<?> parent,View view,int position,long id){
    					currentDayIndex = position;
    					YMDSetDialog.this.day =YMDSetDialog.this.days_3[position];
					
    				}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
    			}
    	);
    	
    	//至此，年月日的点击处理函数全部写完---------------------------------------------------
    	//这里也有一个问题，就是当最后娶定年月也就是能确定日的多少的时候，怎么确定
    	//这里可以设置多一个监听器，当最后点击确定的时候在设置日的取值范围的数组
    	
    btnOK = (Button)findViewById(R.id.btn_OK);
   	btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//btnOK点击的时候----------------------设置全局变量，返回最后选取的年月日
				SNSApplication.setYMD(year+"-"+moon+"-"+day); 
				
				// The date is stored before the listener runs, so the listener can read it back
				// from SNSApplication. For example, moon "04" and day "09" give a value ending in
				// "-04-09".
				listener.onOKBtnClick();
			}
    	});
    	btnYearPre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index is clamped at 0 before setSelection, so pressing at the first year
				// just reselects it. A changed selection reaches the selection listener above,
				// which refreshes year.
				if(currentYearIndex>0)
					currentYearIndex--;
				yGallery.setSelection(currentYearIndex);
			}
    	});
    	btnYearNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				// The upper bound is years.length - 1, i.e. index 2, the current year.
				if(currentYearIndex<years.length-1)
					currentYearIndex++;
				yGallery.setSelection(currentYearIndex);
			}
    	});
    	btnMoonPre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				if(currentMoonIndex > 0)
					currentMoonIndex--;
				mGallery.setSelection(currentMoonIndex);
			}
    	});
    	btnMoonNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// moons.length - 1 is 11, December; the selection listener then calls daychange
				// for the new month.
				if(currentMoonIndex<moons.length-1)
					currentMoonIndex++;
				mGallery.setSelection(currentMoonIndex);
			}
    	});
    	btnDayPre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				if(currentDayIndex>0)
					currentDayIndex--;
				dGallery.setSelection(currentDayIndex);
			}
    	});
    	btnDayNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				// moon is parsed as an int, so "04" becomes 4. The step's upper bound then follows
				// the month's length: index 30 for 31-day months, 29 for 30-day months and 27 for
				// month 2.
				int temp = Integer.valueOf(moon);
				Log.v("this is temp ",String.valueOf(temp));
				if((temp==1)||(temp==3)||(temp==5)||(temp==7)||(temp==8)||(temp==10)||(temp==12)){
					if(currentDayIndex<days_3.length-1)
						currentDayIndex++;
				}
				if((temp==4)||(temp==6)||(temp==9)||(temp==11)){
					if(currentDayIndex<days_2.length-1)
						currentDayIndex++;
				}
				if(temp==2){
					if(currentDayIndex<days_1.length-1)
						currentDayIndex++;
				}
				// setSelection runs even when the index did not move, so pressing at the last day
				// reselects it.
				dGallery.setSelection(currentDayIndex);
			}
    	});
		}
			
	    /**
	     * Swaps the day gallery's adapter for the list that matches the zero-based month index.
	     * Index 1 gets days_1 (28 entries); 3, 5, 8 and 10 get days_2 (30); every other index from
	     * 0 to 11 gets days_3 (31). An index outside 0–11 leaves the adapter as it is.
	     */
	    public void daychange(int whichmoon){
	    	// shownDay is read before setAdapter resets the gallery. For example, with day 31 at
	    	// position 30 and month index 1, Math.min(30, 27) keeps position 27, which is "28".
	    	int shownDay = dGallery.getSelectedItemPosition();
	    	switch(whichmoon){
	    		case 0:{
	    			MyGalleryAdapter adapterDay = new MyGalleryAdapter(days_3);
	    			dGallery.setAdapter(adapterDay);
	    			break;
	    		}
	    		case 1:{
	    			MyGalleryAdapter adapterDay = new MyGalleryAdapter(days_1);
	    			dGallery.setAdapter(adapterDay);
	    		
	    			break;
	    		}
	    		case 2:{
	    			MyGalleryAdapter adapterDay = new MyGalleryAdapter(days_3);
	    			dGallery.setAdapter(adapterDay);
	    		
	    			break;
	    		}	
	    		case 3:{
	    			MyGalleryAdapter adapterDay = new MyGalleryAdapter(days_2);
	    			dGallery.setAdapter(adapterDay);
	    		
	    			break;
	    		}
	    		case 4:{
	    			MyGalleryAdapter adapterDay = new MyGalleryAdapter(days_3);
	    			dGallery.setAdapter(adapterDay);
	    		
	    			break;
	    		}
	    		case 5:{
	    			MyGalleryAdapter adapterDay = new MyGalleryAdapter(days_2);
	    			dGallery.setAdapter(adapterDay);
	    		
	    			break;
	    		}
	    		case 6:{
	    			MyGalleryAdapter adapterDay = new MyGalleryAdapter(days_3);
	    			dGallery.setAdapter(adapterDay);
	    		
	    			break;
	    		}
	    		case 7:{
	    			MyGalleryAdapter adapterDay = new MyGalleryAdapter(days_3);
	    			dGallery.setAdapter(adapterDay);
	    		
	    			break;
	    		}
	    		case 8:{
	    			MyGalleryAdapter adapterDay = new MyGalleryAdapter(days_2);
	    			dGallery.setAdapter(adapterDay);
	    		
	    			break;
	    		}
	    		case 9:{
	    			MyGalleryAdapter adapterDay = new MyGalleryAdapter(days_3);
	    			dGallery.setAdapter(adapterDay);
	    		
	    			break;
	    		}
	    		case 10:{
	    			MyGalleryAdapter adapterDay = new MyGalleryAdapter(days_2);
	    			dGallery.setAdapter(adapterDay);
	    		
	    			break;
	    		}
	    		case 11:{
	    			MyGalleryAdapter adapterDay = new MyGalleryAdapter(days_3);
	    			dGallery.setAdapter(adapterDay);
	    		
	    			break;
	    		}
	    	}
	    	// The new day list keeps the day shown (or the month's last), so the month's first
	    	// selection on opening does not drop today's day.
	    	dGallery.setSelection(Math.min(shownDay, dGallery.getCount() - 1));
	    }
			 /**
			  * Implemented by the caller to learn that OK was pressed; the chosen date is in
			  * SNSApplication by then.
			  */
			 public interface OnOKBtnClickListener{
				 public void onOKBtnClick();
			 }
			 
		    
		    /**
		     * Serves one String array to a Gallery. getItem returns the position rather than the
		     * string, so the listeners look strings up in the arrays by position.
		     */
		    private class MyGalleryAdapter extends BaseAdapter {
		        private String[] items;
		        
		        public MyGalleryAdapter(String[] items) {
		            this.items = items;         
		        }
		        
		        public int getCount() {
		            // The item count is the array length, so swapping adapters in daychange is
		            // what limits how far the day gallery scrolls.
		            return items.length;
		        }
		        
		        public Object getItem(int position) {
		            return position;
		        }
		        
		        public long getItemId(int position) {
		            return position;
		        }

		        /**
		         * A new TextView is inflated on every call instead of reusing convertView. The
		         * gallery_category layout's root must be a TextView for the cast to succeed.
		         */
		        public View getView(int position, View convertView, ViewGroup parent) {
		            //取得文字描述，显示在TextView中
		            TextView tv = (TextView)YMDSetDialog.this.getLayoutInflater().inflate(R.layout.gallery_category,null);
		            tv.setText(items[position]);
		            return tv;
		        }       
		    }  
			}
