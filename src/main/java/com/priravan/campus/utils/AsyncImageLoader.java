package com.priravan.campus.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads pictures off the main thread and keeps them in a soft cache. A load returns the cached
 * picture at once, or null and later hands the picture to the callback on the main thread. A
 * picture that cannot be loaded reaches no callback.
 */
public class AsyncImageLoader {
	private static final String TAG = "AsyncImageLoader";

	private Map<String, SoftReference<Bitmap>> imageCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
	private Handler handler = new Handler(Looper.getMainLooper());

	public Bitmap loadBitmap(String imageUrl, ImageCallback imageCallback) {
		return load(imageUrl, false, imageCallback);
	}

	/**
	 * The same picture with rounded corners, for avatars.
	 */
	public Bitmap loadRoundBitmapFromUrl(String imageUrl, ImageCallback imageCallback) {
		return load(imageUrl, true, imageCallback);
	}

	private Bitmap load(final String imageUrl, final boolean round, final ImageCallback imageCallback) {
		if (imageUrl == null || imageUrl.length() == 0)
			return null;
		final String key = (round ? "round:" : "") + imageUrl;
		SoftReference<Bitmap> reference = imageCache.get(key);
		Bitmap cached = reference == null ? null : reference.get();
		if (cached != null)
			return cached;
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = loadFromUrl(imageUrl);
				if (bitmap == null)
					return;
				final Bitmap result = round ? toRoundCorner(bitmap) : bitmap;
				imageCache.put(key, new SoftReference<Bitmap>(result));
				handler.post(new Runnable() {
					@Override
					public void run() {
						imageCallback.imageLoaded(result, imageUrl);
					}
				});
			}
		}.start();
		return null;
	}

	/**
	 * Addresses without a scheme (as CommonUtil.replaceIp gives them) are taken as http.
	 */
	private static Bitmap loadFromUrl(String imageUrl) {
		try {
			URLConnection connection = new URL(imageUrl.contains("://") ? imageUrl : "http://" + imageUrl).openConnection();
			connection.setConnectTimeout(5 * 1000);
			connection.setReadTimeout(10 * 1000);
			InputStream in = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.w(TAG, "load failed: " + imageUrl, e);
			return null;
		}
	}

	private static Bitmap toRoundCorner(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 8f;
		canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}

	public interface ImageCallback {
		void imageLoaded(Bitmap imageBitmap, String imageUrl);
	}
}
