/*
 * Converts a response stream to text and that text to a JSON object. When either step fails it
 * logs the error and returns a fallback instead of throwing.
 */
package com.priravan.campus.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class ParserUtil {
	public static String InputStreamToString(InputStream is) {
		String line = "";
		String result = "";
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "utf-8"));
			StringBuilder sb = new StringBuilder();
			// readLine strips each line ending, so "\r\n" and "\n" both come back as "\n". The
			// final added newline is removed below, so "a\r\nb" becomes "a\nb".
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			result = sb.toString();
			if (result.endsWith("\n")) {
				result = result.substring(0, result.length() - 1);
			}
		} catch (Exception e) {
			// On a read or decode error, any text read so far is dropped and the empty result is
			// returned.
			Log.e("ParserUtil", "Error converting result " + e.toString());
		} finally {
			try {
				// The stream is closed here on success and failure alike, so callers cannot reuse
				// it.
				is.close();
			} catch (IOException e) {
			}
		}
		return result;
	}

	public static JSONObject StrToJsonObj(String result) {
		JSONObject jObject = null;
		try {
			// 去掉UTF-8 BOM
			if (result != null && result.startsWith("\uFEFF"))
				result = result.substring(1);
			jObject = new JSONObject(result);
		} catch (JSONException e) {
			Log.e("ParserUtil", "Error converting result " + e.toString());
		}
		// Null when the text does not parse as a JSON object.
		return jObject;
	}
}
