/*
 * Formats Unix timestamps in seconds for display, as relative text within the last day or as an
 * absolute date and minute beyond it.
 */
package com.priravan.campus.xmpp.common;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
	public static String converTime(long timeStampSec){
		String timeFormatText="";
		long currentTimeInLong=System.currentTimeMillis()/1000;	

		
		// For example, 7200 seconds elapsed gives "2小时前" and 90 gives "1分钟前"; 60 or less,
		// including future stamps with a negative interval, gives "刚刚", and exactly 86400 still
		// gives "24小时前" because each check is strictly greater.
		long intervalTime=currentTimeInLong-timeStampSec;
		if(intervalTime>24*3600){
			timeFormatText=getStandardTime(timeStampSec);
		}else{
			if(intervalTime>3600){
				timeFormatText=(intervalTime/3600)+"小时前";
			}else{
				if(intervalTime>60){
					timeFormatText=(intervalTime/60)+"分钟前";
				}else{	
					timeFormatText="刚刚";
				}
			}
			
		}
		return timeFormatText;
	}
	
	public static String getStandardTime(long timeStampSec){
		// The output uses the device's default time zone, and the seconds value is multiplied by
		// 1000 because Date takes milliseconds.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		long timeStampMill=timeStampSec*1000;
		Date date = new Date(timeStampMill);
		
		return sdf.format(date);
	}
	
	
	public static long getTimeStamp(){
		return System.currentTimeMillis()/1000;
	}
	
}
