/*
 * Formats a byte count as B, KB or M text. For example, 1536 gives "1.50KB" and 5242880 gives
 * "5.00M", while a negative size gives "n/a".
 */
package com.priravan.campus.utils;

import java.text.DecimalFormat;

public class FileSizeUtils {

	public static String getFineFileSizeByByte(long size) {
		if (size < 0)
			return "n/a";
		if (size < 1024L)// B
			return size + "B";
		else if (size < 1024L * 1024L)// KB
			return new DecimalFormat("#.00").format(size / 1024.0F) + "KB";
		else
			return new DecimalFormat("#.00").format(size / 1024.0F / 1024.0F)
					+ "M";
	}
}
