/*
 * Reads the app's own version name from the package manager; the checked exception from
 * getPackageInfo passes on to the caller.
 */
package com.priravan.campus.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class CurrentVersion {

	/**
	 * The versionName of the manifest, e.g. "1.0.0".
	 */
	public static String getVerName(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	}
}
