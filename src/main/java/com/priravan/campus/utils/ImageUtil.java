package com.priravan.campus.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.priravan.campus.SNSApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicNameValuePair;

public class ImageUtil {
	private static final String TAG = "ImageUtil";

	public static Bitmap drawableToBitmap(Drawable drawable) {
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * A file name for a new camera picture, from the current time to the millisecond.
	 */
	public static String getName() {
		return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date()) + ".jpg";
	}

	/**
	 * The picture as a JPEG of at most about 100 KB, lowering the quality step by step.
	 */
	public static InputStream compress(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 90;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		while (baos.size() > 100 * 1024 && quality > 10) {
			baos.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		return new ByteArrayInputStream(baos.toByteArray());
	}

	/**
	 * Posts the picture as JPEG bytes to mod=weibo&act=uploadpic. The answer (read by
	 * DealWeiBoParser) holds ret and, on success, the stored name in des. Null when the request
	 * fails.
	 */
	public static InputStream uploadFile(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mod", "weibo"));
		params.add(new BasicNameValuePair("act", "uploadpic"));
		params.add(new BasicNameValuePair("token", SNSApplication.getToken()));
		try {
			HttpPost httpPost = new HttpPost(HttpApi.createHttpGet(params).getURI());
			ByteArrayEntity entity = new ByteArrayEntity(baos.toByteArray());
			entity.setContentType("image/jpeg");
			httpPost.setEntity(entity);
			return HttpApi.executeHttpRequestWithRetry(httpPost);
		} catch (Exception e) {
			Log.w(TAG, "upload failed", e);
			return null;
		}
	}
}
