/*
 * Callbacks for MyDialog's two buttons, one method per button.
 */
package com.priravan.campus.ui;

public interface MyDialogOnClickListener {
	public void onButton1Clicked();
	public void onButton2Clicked();
}
