/*
 * Downloads the courseware passed in the starting intent into a fixed folder on external storage,
 * shows the percentage read, and once complete lets a tap on the layout open the file with a
 * viewer chosen by its suffix. onCreate builds the views, gives the private DownloadTask a
 * DownloadListener and starts it. The task reads the body on a background thread and publishes
 * byte counts, which onProgressUpdate turns into percentages for the listener. The running byte
 * count and the expected length are activity fields, written in the background and read on the UI
 * thread. A 404 answer ends in a not-found toast.
 */
package com.priravan.campus;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.campus.task.TaskResult;
import com.priravan.campus.types.CourseWareList;
import com.priravan.campus.ui.MyToast;
import com.priravan.campus.utils.IntentUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadActivity extends Activity {

	protected static final String TAG = "DownloadActivity";

	LinearLayout layout;
	TextView tvProgress, tvClickHint;
	ProgressBar pb;
	/**
	 * Folder of the downloads, built the same way as the folder in doInBackground, so path plus
	 * name, dot and suffix names exactly the file the task writes.
	 */
	String path;
	CourseWareList.CourseWare cw;
	/**
	 * Bytes read so far, summed across reads; in this code only doInBackground adds to it.
	 */
	int progress = 0;
	/**
	 * Expected body length in bytes from Content-Length; -1 or 0 keeps percentages off until the
	 * stream ends.
	 */
	int totalLength;
	DownloadTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download);
		TextView tvName = (TextView) findViewById(R.id.tv_down_cw_name);
		pb = (ProgressBar) findViewById(R.id.pb_download);
		tvProgress = (TextView) findViewById(R.id.tv_down_progress);
		tvClickHint = (TextView) findViewById(R.id.tv_down_hint_open);
		path = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "家校汇课件文件夹" + File.separator;
		// 取得要下载的CourseWare
		cw = (CourseWareList.CourseWare) getIntent().getParcelableExtra("courseware");
		Log.d(TAG, cw.toString());
		tvName.setText(cw.getName() + "." + cw.getSuffix());
		layout = (LinearLayout) findViewById(R.id.down_layout);
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The bar reaches 100 only when every byte was read, so the file cannot be opened
				// before that. A suffix with no known viewer opens nothing.
				if (pb.getProgress() == 100) {
					Intent intent = launchBySuffix(cw.getSuffix(), path + cw.getName()
							+ "." + cw.getSuffix());
					if (intent != null)
						startActivity(intent);
				}
			}
		});
		// 开始下载
		task = new DownloadTask();
		task.setDownloadListener(new DownloadListener() {

			@Override
			public void updateProgress(int num) {
				pb.setProgress(num);
				tvProgress.setText(num + "%");
				if (num == 100) {
					downloadDone();
				}
				Log.d(TAG, "progress : " + num);
			}

			@Override
			public void downloadStart() {
				tvProgress.setText("0%");
			}

			@Override
			public void downloadDone() {
				Toast.makeText(DownloadActivity.this.getApplicationContext(),
						"done", 1000).show();
				pb.setVisibility(View.GONE);
				tvClickHint.setVisibility(View.VISIBLE);
			}
		});
		task.execute();
	}

	/**
	 * 根据文件的后缀名，返回打开相应文件的intent
	 */
	private Intent launchBySuffix(String suffix, String fileName) {
		// Matching is exact and case-sensitive, so a suffix such as "PDF" or "Docx" falls through
		// and null is returned, and the click handler then starts nothing.
		Intent intent = null;
		if ("doc".equals(suffix) || "docx".equals(suffix)) {
			intent = IntentUtils.getWordFileIntent(fileName);
		} else if ("ppt".equals(suffix) || "pptx".equals(suffix)) {
			intent = IntentUtils.getPptFileIntent(fileName);
		} else if ("xls".equals(suffix) || "xlsx".equals(suffix)) {
			intent = IntentUtils.getExcelFileIntent(fileName);
		} else if ("pdf".equals(suffix)) {
			intent = IntentUtils.getPdfFileIntent(fileName);
		} else if ("txt".equals(suffix)) {
			intent = IntentUtils.getTextFileIntent(fileName, false);
		}
		return intent;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Only the first back event finishes the activity, and returning true marks it as handled;
		// held-key repeats and other keys go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			this.finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private class DownloadTask extends
			AsyncTask<Void, Integer, TaskResult> {

		DownloadListener listener;

		public void setDownloadListener(DownloadListener listener) {
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the UI thread before doInBackground, so 0% shows before any
			// byte arrives; the listener must be set before execute, as onCreate does.
			listener.downloadStart();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// getContentLength gives -1 when the server sends no length, so no percentage is shown
			// until the stream ends and doInBackground sends the bytes read as the length.
			if (values.length > 1)
				totalLength = values[1];
			// The product is a float, so large byte counts do not overflow an int; e.g. 512 bytes
			// read of 2048 gives 512 * 100 / 2048 = 25.
			if (totalLength > 0) {
				listener.updateProgress((int) (values[0].intValue() * 100f
						/ totalLength));
			}
		}

		@Override
		protected void onPostExecute(
				TaskResult result) {
			super.onPostExecute(result);
			if (result == TaskResult.NULL_RECORD) {
				MyToast.makeText(getApplicationContext(), MyToast.ToastType.TOAST_NORMAL,
			                "Sorry,您要找的文件不存在", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected TaskResult doInBackground(
				Void... params) {
			try {
				// 取得下载路径 (given without a scheme, host:port/path, as the app's other addresses)
				URL url = new URL("http://" + cw.getDownloadUrl());
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setRequestMethod("GET");
				// Allows 6000 ms to connect.
				conn.setConnectTimeout(5000 + 1000);
				Log.d(TAG, "response code : " + conn.getResponseCode());
				if (conn.getResponseCode() == 200) {
					InputStream ins = conn.getInputStream();
					// 获取文件大小
					totalLength = conn.getContentLength();
					String fpath = Environment.getExternalStorageDirectory()
							.getAbsolutePath()
							+ File.separator
							+ "家校汇课件文件夹"
							+ File.separator;
					File file = new File(fpath);
					if (!file.exists()) {
						// mkdir creates only the last folder level, so it relies on the storage
						// root already existing.
						file.mkdir();
					}
					String fileName = cw.getName() + "." + cw.getSuffix();
					File target = new File(fpath, fileName);
					// The file name comes from the courseware, so the resolved file must lie
					// inside the folder; a name that resolves outside it closes the stream and
					// returns null, writing nothing and showing no toast.
					if (!target.getCanonicalPath().startsWith(
							file.getCanonicalPath() + File.separator)) {
						ins.close();
						return null;
					}
					FileOutputStream fos = new FileOutputStream(target);
					byte[] buffer = new byte[1024];
					int len = -1;
					try {
						// A read of 0 or -1 ends the loop; each chunk publishes the running total,
						// and each publish becomes an onProgressUpdate call on the UI thread.
						while ((len = ins.read(buffer)) > 0) {
							fos.write(buffer, 0, len);
							progress += len;
							publishProgress(progress);
						}
					} finally {
						fos.close();
						ins.close();
					}
					// Without a length (a chunked answer) the file is whole once the stream ends.
					if (totalLength <= 0)
						publishProgress(progress, progress);
                    // Success returns null just like most failure paths, so onPostExecute singles
                    // out only NULL_RECORD, which comes from a 404.
                    return null;
				} else if (conn.getResponseCode() == 404) {
					return TaskResult.NULL_RECORD;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}// 各种异常
			// Any other status code, and any exception, ends here with null.
			return null;
		}

	}

	// 下载进度监听器
	public interface DownloadListener {

		/**
		 * Called on the UI thread with a percentage from 0 to 100.
		 */
		void updateProgress(int num);

		void downloadStart();

		void downloadDone();

	}

}
