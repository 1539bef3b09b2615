package com.priravan.campus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The check-in list of the checkin layouts.
 */
public class CheckInListView extends ListView {

	public CheckInListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
