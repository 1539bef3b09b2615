package com.priravan.campus.utils;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Intents that open a downloaded file in a viewer for its type.
 */
public class IntentUtils {

	private static Intent getFileIntent(String path, String type) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(path)), type);
		return intent;
	}

	public static Intent getWordFileIntent(String path) {
		return getFileIntent(path, "application/msword");
	}

	public static Intent getPptFileIntent(String path) {
		return getFileIntent(path, "application/vnd.ms-powerpoint");
	}

	public static Intent getExcelFileIntent(String path) {
		return getFileIntent(path, "application/vnd.ms-excel");
	}

	public static Intent getPdfFileIntent(String path) {
		return getFileIntent(path, "application/pdf");
	}

	/**
	 * @param isUrl true when the text is a URL, false when it is a file path
	 */
	public static Intent getTextFileIntent(String path, boolean isUrl) {
		Intent intent = getFileIntent(path, "text/plain");
		if (isUrl)
			intent.setDataAndType(Uri.parse(path), "text/plain");
		return intent;
	}
}
