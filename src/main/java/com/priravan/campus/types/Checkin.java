package com.priravan.campus.types;

import java.util.ArrayList;

/**
 * retCode stays -1111 until setRetCode runs. num is never checked against the size of
 * checkinItems.
 */
public class Checkin implements ITypes {
	private ArrayList<CheckinItem> checkinItems;
	// 返回的信息代号
	private int retCode = -1111;

	// 返回的数据数量
	private int num = 0;

	public ArrayList<CheckinItem> getCheckinItems() {
		return checkinItems;
	}

	public void setCheckinItems(ArrayList<CheckinItem> checkinItems) {
		this.checkinItems = checkinItems;
	}

	public int getRetCode() {
		return retCode;
	}

	public void setRetCode(int ret) {
		this.retCode = ret;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public static class CheckinItem {
		private String s1;
		private String s3;
		private String s5;
		private String s7;

		public String getS3() {
			return s3;
		}

		public void setS3(String s3) {
			this.s3 = s3;
		}

		public String getS7() {
			return s7;
		}

		public void setS7(String s7) {
			this.s7 = s7;
		}

		public String getS5() {
			return s5;
		}

		public void setS5(String s5) {
			this.s5 = s5;
		}

		public String getS1() {
			return s1;
		}

		public void setS1(String s1) {
			this.s1 = s1;
		}

		/**
		 * The order is s3, s7, s5, s1. Values a, b, c, d give "a--b--c--d", and an unset field
		 * prints as "null".
		 */
		@Override
		public String toString() {
			return s3 + "--" + this.s7 + "--" + this.s5 + "--"
					+ this.s1;
		}
	}
}
