/*
 * Sends one cancel signal to registered observers: addTask registers an Observer, and cancelAll
 * notifies each one with CANCEL_ALL.
 */
package com.priravan.campus.task;

import android.util.Log;

import java.util.Observable;
import java.util.Observer;

/*
 * 可观察者模式
 * @see java.util.Observable
 */
public class TaskManager extends Observable {
	
	private static final String TAG = "TaskManager";
	private static final boolean DEBUG = true;

	public static final Integer CANCEL_ALL = 1;

	public void cancelAll() {
		if (DEBUG) Log.d(TAG, "All task cancelled");
		// notifyObservers does nothing unless the observable is marked changed first.
		setChanged();
		notifyObservers(CANCEL_ALL);
	}

	public void addTask(Observer task) {
		
		super.addObserver(task);
	}



}
