package com.priravan.campus.types;

/** 周
 * 
 */
public class WeekDay implements ITypes {
	/**
	 * 课程信息
	 */
	public String[] courseStrs = new String[8];
	
	/**
	 * 前台周视图数据显示的记录
	 */
	public int index;
}
