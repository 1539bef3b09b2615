/*
 * Holds a return code and a list of ItemType entries, each an id and a name. The id is write-only
 * here, so readers of the list see only names.
 */
package com.priravan.campus.types;

import java.util.ArrayList;

/** 考试类型或科目的列表 */
public class ExamTypeAndCourse implements ITypes {
	/**
	 * Stays -1111 until setRetCode is called.
	 */
	private int retCode = -1111;
	private ArrayList<ItemType> itemlist;

	public int getRetCode() {
		return retCode;
	}

	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}

	public ArrayList<ItemType> getItemlist() {
		return itemlist;
	}

	public void setItemlist(ArrayList<ItemType> itemlist) {
		this.itemlist = itemlist;
	}

	/** 一个考试类型或一门科目 */
	public static class ItemType {
		private String id;
		private String name;

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
