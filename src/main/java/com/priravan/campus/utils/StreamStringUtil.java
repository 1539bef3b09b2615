/*
 * InputStream2String drains the reader in 4096-character chunks into one builder, and
 * String2InputStream wraps the string's bytes in a memory-backed stream, so text survives a round
 * trip unchanged.
 */
package com.priravan.campus.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/** UTF-8文本与流的相互转换,原样保留换行 */
public class StreamStringUtil {
	/** 读完并关闭流;读取出错时返回已读到的部分 */
	public static String InputStream2String(InputStream in) {
		StringBuilder sb = new StringBuilder();
		try {
			InputStreamReader reader = new InputStreamReader(in, "UTF-8");
			char[] buf = new char[4096];
			int n;
			while ((n = reader.read(buf)) != -1) {
				sb.append(buf, 0, n);
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	public static InputStream String2InputStream(String str) {
		try {
			return new ByteArrayInputStream(str.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this wrapper is not expected to fire.
			throw new RuntimeException(e);
		}
	}
}
