/*
 * Builds its galleries in onCreate from the lists SNSApplication supplies and preselects the
 * stored year and semester. The step buttons move a gallery one place. OK reads each gallery's
 * selected position back into the same arrays the adapters wrap, so arrays and adapters have to
 * stay in step.
 */
package com.priravan.campus.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.priravan.campus.R;
import com.priravan.campus.SNSApplication;

import java.util.Arrays;

/**
 * School year and semester picker with a gallery and step buttons for each, like YMDSetDialog.
 * OK stores the shown year and semester through SNSApplication.setYear/setSemester and then calls
 * the listener.
 */
public class YearSemesterSetDialog extends Dialog {

	/**
	 * Filled in onCreate and read by the OK handler; the same arrays back the gallery adapters, so
	 * a selected position indexes straight into them.
	 */
	String[] years;
	String[] semesters;
	Gallery yGallery;
	Gallery sGallery;

	private OnOKBtnClickListener listener;

	public YearSemesterSetDialog(Context context) {
		super(context, R.style.MyDialog);
	}

	public void setOnOKBtnClickListener(OnOKBtnClickListener l) {
		listener = l;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.year_semester_sel_dialog);
		// Taken once in onCreate, so the galleries show the lists as they were at that moment.
		years = SNSApplication.getYears();
		semesters = SNSApplication.getSemesters();
		yGallery = (Gallery) findViewById(R.id.y_gallery);
		sGallery = (Gallery) findViewById(R.id.s_gallery);
		yGallery.setAdapter(new MyGalleryAdapter(years));
		sGallery.setAdapter(new MyGalleryAdapter(semesters));
		// The stored choice is shown first; one no longer in the list falls back to the first.
		yGallery.setSelection(Math.max(0, Arrays.asList(years).indexOf(SNSApplication.getYear())));
		sGallery.setSelection(Math.max(0, Arrays.asList(semesters).indexOf(SNSApplication.getSemester())));
		// Each button moves its gallery by step places from the current selection, within the
		// range checked in setStep.
		setStep(R.id.imbtn_year_pre, yGallery, -1);
		setStep(R.id.imbtn_year_next, yGallery, 1);
		setStep(R.id.imbtn_semester_pre, sGallery, -1);
		setStep(R.id.imbtn_semester_next, sGallery, 1);

		findViewById(R.id.btn_OK).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position indexes years directly because the adapter wraps this same array;
				// e.g. with three years and the gallery on position 2, years[2] is stored.
				SNSApplication.setYear(years[yGallery.getSelectedItemPosition()]);
				SNSApplication.setSemester(semesters[sGallery.getSelectedItemPosition()]);
				listener.onOKBtnClick();
			}
		});
	}

	private void setStep(int buttonId, final Gallery gallery, final int step) {
		findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// E.g. on position 0 with step -1, the target is -1, which fails the range check,
				// so the press does nothing; a step past the last item is ignored the same way.
				int position = gallery.getSelectedItemPosition() + step;
				if (position >= 0 && position < gallery.getCount())
					gallery.setSelection(position);
			}
		});
	}

	/**
	 * Fired by OK after the year and semester are stored.
	 */
	public interface OnOKBtnClickListener {
		public void onOKBtnClick();
	}

	/**
	 * Adapts a String array to a gallery, one TextView per entry; the array is held by reference,
	 * not copied.
	 */
	private class MyGalleryAdapter extends BaseAdapter {
		private String[] items;

		public MyGalleryAdapter(String[] items) {
			this.items = items;
		}

		public int getCount() {
			return items.length;
		}

		public Object getItem(int position) {
			return items[position];
		}

		/**
		 * The position doubles as the id, since the items carry no id of their own.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Each item is a new TextView inflated from gallery_category, showing the array entry
			// at that position.
			TextView tv = (TextView) getLayoutInflater().inflate(R.layout.gallery_category, null);
			tv.setText(items[position]);
			return tv;
		}
	}
}
