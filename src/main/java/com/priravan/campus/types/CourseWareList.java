/*
 * Holds a server answer with a return code and a list of course files. Each CourseWare can be
 * written to a Parcel to pass between Android components: writeToParcel writes five fields in a
 * fixed order, and CREATOR reads them back in that same order into a new instance.
 */
package com.priravan.campus.types;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/** 课件列表 */
public class CourseWareList implements ITypes {
	/**
	 * Stays -1111 until setRetCode is called.
	 */
	private int retCode = -1111;
	private ArrayList<CourseWare> courseWares;

	public int getRetCode() {
		return retCode;
	}

	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}

	public ArrayList<CourseWare> getCourseWares() {
		return courseWares;
	}

	public void setCourseWares(ArrayList<CourseWare> courseWares) {
		this.courseWares = courseWares;
	}

	/** 一个课件,作为"courseware"传给DownloadActivity */
	public static class CourseWare implements Parcelable {
		private String name;
		private String downloadUrl;
		// 文件后缀,如"doc"
		private String suffix;
		// 字节数
		private long size;
		// 上传时间(毫秒)
		private long uploadTimeMills;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getDownloadUrl() {
			return downloadUrl;
		}

		public void setDownloadUrl(String downloadUrl) {
			this.downloadUrl = downloadUrl;
		}

		public String getSuffix() {
			return suffix;
		}

		public void setSuffix(String suffix) {
			this.suffix = suffix;
		}

		public long getSize() {
			return size;
		}

		public void setSize(long size) {
			this.size = size;
		}

		public long getUploadTimeMills() {
			return uploadTimeMills;
		}

		public void setUploadTimeMills(long uploadTimeMills) {
			this.uploadTimeMills = uploadTimeMills;
		}

		/**
		 * Returns 0 because no file descriptors are written, so no special content flags apply.
		 */
		public int describeContents() {
			return 0;
		}

		/**
		 * The order here must match createFromParcel exactly; a new field has to be written and
		 * read at the same position in both, or every later field is read into the wrong slot.
		 */
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(name);
			dest.writeString(downloadUrl);
			dest.writeString(suffix);
			dest.writeLong(size);
			dest.writeLong(uploadTimeMills);
		}

		/**
		 * Fills the fields of a fresh instance directly, not through the setters, reading two
		 * longs after three strings just as they were written.
		 */
		public static final Parcelable.Creator<CourseWare> CREATOR = new Parcelable.Creator<CourseWare>() {
			public CourseWare createFromParcel(Parcel in) {
				CourseWare cw = new CourseWare();
				cw.name = in.readString();
				cw.downloadUrl = in.readString();
				cw.suffix = in.readString();
				cw.size = in.readLong();
				cw.uploadTimeMills = in.readLong();
				return cw;
			}

			public CourseWare[] newArray(int size) {
				return new CourseWare[size];
			}
		};
	}
}
