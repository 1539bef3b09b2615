/*
 * Shows one error toast chosen by the kind of exception a failed request produced. The chain of
 * instanceof tests runs top to bottom and the first match wins, so a more specific type must stay
 * above its supertype. A null exception and any unmatched type get the same generic message.
 */
package com.priravan.campus.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.priravan.campus.error.MyCredentialsException;
import com.priravan.campus.error.MyException;
import com.priravan.campus.ui.MyToast;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class NotificationsUtil {
	private final static String TAG = "NotificationsUtil";
	/**
	 * Constant true, so every call logs the exception at debug level.
	 */
	private final static boolean DEBUG = true;

	public static void ToastReasonForFailure(Context context, Exception e) {

		if (DEBUG)
			Log.d(TAG, "Toasting for exception: ", e);
		if (e == null) {

			MyToast.makeText(context, MyToast.ToastType.TOAST_ERROR,
					"\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\uff01",
					Toast.LENGTH_SHORT).show();
			if (DEBUG) {
				Log.v("test",
						"Exception is null ,A surprising new problem has occured. Try again!");
			}
		} else if (e instanceof SocketTimeoutException) {
			// SocketTimeoutException and SocketException are both IOException subclasses. These
			// two branches must stay above the IOException branch, or they would never be reached.
			MyToast.makeText(context, MyToast.ToastType.TOAST_ERROR,
					"\u670d\u52a1\u8bf7\u6c42\u8d85\u65f6",
					Toast.LENGTH_SHORT).show();

		} else if (e instanceof SocketException) {

			MyToast.makeText(context, MyToast.ToastType.TOAST_ERROR,
					"\u670d\u52a1\u672a\u54cd\u5e94",
					Toast.LENGTH_SHORT).show();

		} else if (e instanceof IOException) {

			MyToast.makeText(context, MyToast.ToastType.TOAST_ERROR,
					"\u7f51\u7edc\u7e41\u5fd9\u6216\u4e0d\u53ef\u7528",
					Toast.LENGTH_SHORT).show();
		} else if (e instanceof MyCredentialsException) {

			// Tested before the MyException branch, so a credentials failure keeps its own message
			// whatever the relation between the two types.
			MyToast.makeText(context, MyToast.ToastType.TOAST_ERROR,
					"\u6388\u6743\u5931\u8d25", Toast.LENGTH_SHORT).show();
		} else if (e instanceof MyException) {
			String msg;
			int length;
			// A MyException without a message shows a fixed text for the short duration. One with
			// a message shows that message for the long duration.
			if (e.getMessage() == null) {
				msg = "\u65e0\u6548\u7684\u8bf7\u6c42";
				length = Toast.LENGTH_SHORT;
			} else {
				msg = e.getMessage();
				length = Toast.LENGTH_LONG;
			}
			MyToast.makeText(context, MyToast.ToastType.TOAST_ERROR, msg, length)
					.show();

		} else {
			MyToast.makeText(context, MyToast.ToastType.TOAST_ERROR,
					"\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\uff01",
					Toast.LENGTH_SHORT).show();
		}
	}
}
