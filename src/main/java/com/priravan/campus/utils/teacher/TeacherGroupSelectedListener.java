/*
 * Handles picks in the header group dialog opened by HeadClickListener. For identity 3 it saves
 * the class index when it changed, shows the class name, restarts the student list task, resets
 * the student label and clears the student index to -1. Otherwise it saves the child index and
 * shows the child name. Either way the dialog is dismissed, and open and close flip the header
 * arrow.
 */
package com.priravan.campus.utils.teacher;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.priravan.campus.R;
import com.priravan.campus.SNSActivity;
import com.priravan.campus.SNSApplication;
import com.priravan.campus.task.teacher.StudentsTask;

class TeacherGroupSelectedListener implements SNSActivity.GroupDialogOnItemSelectedListener {
	
	final HeadClickListener outer;
	private final Context context;

	TeacherGroupSelectedListener(HeadClickListener o,Context context) {
		outer = o;
		this.context = context;
	}

	@Override
	public void onItemSelected(int position) {
		SharedPreferences.Editor editor = SNSApplication.mPref.edit();
		if(SNSApplication.getUserIdentity()==3){
			//如果选择的不是当前班级
			if(SNSApplication.getCurrentClsPosition()!=position){
				editor.putInt("current_class_position", position);
				editor.commit();
			}
			CommonUtil.tvCurrentGroup.setText(SNSApplication.getCurrentClsName());
			//更新学生列表
			if(CommonUtil.studentsTask!=null&&!CommonUtil.studentsTask.isCancelled()){
				// Cancelling before replacing the shared studentsTask keeps an earlier class's
				// load from running alongside the new one.
				CommonUtil.studentsTask.cancel(true);
			}
			CommonUtil.studentsTask = new StudentsTask(context);
			CommonUtil.studentsTask.execute();
			((TextView) ((Activity) context).findViewById(R.id.et_current_student)).setText("请选择");
			//清空学生索引
			SNSApplication.setCurrentStuPosition(-1);
		}
		else{
			//如果选择的不是当前孩子
			if(SNSApplication.getCurrentPosition()!=position){
				editor.putInt("current_child_position", position);
				editor.commit();
			}
			CommonUtil.tvCurrentGroup.setText(SNSApplication.getCurrentChildName());
		}
		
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
