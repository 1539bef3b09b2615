package com.priravan.campus.utils.teacher;

import android.content.Context;
import android.view.View;

import com.priravan.campus.GroupDialog;
import com.priravan.campus.R;

/**
 * Opens the child picker for setupHead_no_stuTask.
 */
class HeadNoStuClickListener implements View.OnClickListener {
		private final Context context;

		HeadNoStuClickListener(Context context) {
			this.context = context;
		}

		@Override
		public void onClick(View v) {
			// A new dialog is built on each click from the current groupNames. It is kept in the
			// static field so the selection listener can dismiss it.
			CommonUtil.groupDialog = new GroupDialog(context, R.style.Theme_FloatingDialog_List,
					CommonUtil.groupNames);
			CommonUtil.groupDialog.setOnItemSelectedListener(new ChildGroupSelectedListener(this));
			CommonUtil.groupDialog.show();
		}
	}
