/*
 * Handles picks in the child group dialog opened by HeadNoStuClickListener: it saves the chosen
 * index under "current_child_position" when it differs from the current one, shows the child name
 * in the header and closes the dialog, while open and close flip the header arrow.
 */
package com.priravan.campus.utils.teacher;

import android.content.SharedPreferences;

import com.priravan.campus.R;
import com.priravan.campus.SNSActivity;
import com.priravan.campus.SNSApplication;

class ChildGroupSelectedListener implements SNSActivity.GroupDialogOnItemSelectedListener {
	
	final HeadNoStuClickListener outer;

	ChildGroupSelectedListener(HeadNoStuClickListener o) {
		outer = o;
	}

	@Override
	public void onItemSelected(int position) {
		SharedPreferences.Editor editor = SNSApplication.mPref.edit();

		//如果选择的不是当前孩子
		if(SNSApplication.getCurrentPosition()!=position){
			editor.putInt("current_child_position", position);
			editor.commit();
		}
		CommonUtil.tvCurrentGroup.setText(SNSApplication.getCurrentChildName());
		CommonUtil.groupDialog.dismiss();
		
	}

	@Override
	public void onOpen() {
		CommonUtil.ivIndicator.setImageResource(R.drawable.grouplist_title_arrow_up);
	}

	@Override
	public void onClose() {
		CommonUtil.ivIndicator.setImageResource(R.drawable.grouplist_title_arrow_down);
		CommonUtil.groupDialog.dismiss();
	}
}
