/*
 * Subclasses supply the String-argument background work. Each callback hands the task itself to
 * the listener as the first argument. With no listener set, every step is skipped.
 */
package com.priravan.campus.task;

import android.os.AsyncTask;

import java.util.Observable;
import java.util.Observer;

/**
 * 通知TaskListener各阶段的任务;加入TaskManager后,收到CANCEL_ALL时取消自己。
 */
public abstract class GenericTask extends AsyncTask<String, Object, TaskResult> implements Observer {
	private TaskListener mListener;

	public void setListener(TaskListener listener) {
		mListener = listener;
	}

	@Override
	protected void onPreExecute() {
		if (mListener != null) mListener.onPreExecute(this);
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		// Only the first published value is forwarded, and publishProgress with no values gives
		// the listener null.
		if (mListener != null) mListener.onProgressUpdate(this, values.length > 0 ? values[0] : null);
	}

	@Override
	protected void onCancelled() {
		if (mListener != null) mListener.onCancelled(this);
	}

	@Override
	protected void onPostExecute(TaskResult result) {
		if (mListener != null) mListener.onPostExecute(this, result);
	}

	public void update(Observable o, Object arg) {
		// If cancel(true) lands before the work ends, AsyncTask calls onCancelled instead of
		// onPostExecute, so the listener hears one of the two.
		if (TaskManager.CANCEL_ALL.equals(arg)) cancel(true);
	}
}
