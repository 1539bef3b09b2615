/*
 * Holds a return code that starts at 0, plus two strings, a school name and a schoolPic value,
 * each null until set.
 */
package com.priravan.campus.types;

public class SchoolPic implements ITypes {
	// 返回的信息代号
	private int retCode;
	private String schoolPic;

	private String Schoolname;

	public int getRetCode() {
		return retCode;
	}

	public void setRetCode(int ret) {
		this.retCode = ret;
	}

	public String getSchoolname() {
		return Schoolname;
	}

	public void setSchoolname(String schoolname) {
		// The assignment needs no this. because Schoolname and schoolname differ in case.
		Schoolname = schoolname;
	}

	public String getSchoolPic() {
		return schoolPic;
	}

	public void setSchoolPic(String schoolPic) {
		this.schoolPic = schoolPic;
	}

}
