/*
 * Callbacks for a GenericTask's lifecycle: pre-execute, progress, cancellation and final
 * TaskResult, plus a listener name.
 */
package com.priravan.campus.task;

public interface TaskListener {

	String getName();

	void onPreExecute(GenericTask task);

	void onProgressUpdate(GenericTask task, Object param);

	void onCancelled(GenericTask task);

	void onPostExecute(GenericTask task, TaskResult result);

}
