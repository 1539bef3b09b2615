/*
 * Shows a campus map picture fetched from the server and lets the user drag and pinch-zoom it,
 * drawing it through matrix, which maps picture coordinates to view coordinates. The constructor
 * starts getSchoolPic, which shows a loading dialog and requests the picture record over HTTP on a
 * background thread. On success the task loads the bitmap through the shared image loader and sets
 * the minimum scale so the picture covers the view. onTouchEvent rebuilds matrix from a snapshot
 * taken when each gesture starts, and matrixCheck then clamps its scale and shifts it so no gap
 * shows at the view's edges. onDraw paints the picture, optional red and blue paths with begin and
 * end markers and a current-position marker, and closes the dialog once the picture is there.
 */
package com.priravan.campus.schoolMap;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.priravan.campus.LoadingDialog;
import com.priravan.campus.R;
import com.priravan.campus.SNSApplication;
import com.priravan.campus.parsers.SchoolPicParser;
import com.priravan.campus.task.TaskResult;
import com.priravan.campus.types.InSchoolPoint;
import com.priravan.campus.types.SchoolPic;
import com.priravan.campus.ui.MyToast;
import com.priravan.campus.utils.AsyncImageLoader;
import com.priravan.campus.utils.HttpApi;
import com.priravan.campus.utils.ImageUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class InSchoolMapView extends View {
	private Bitmap mBackGround;
	Bitmap dstbmp;
	private Paint mPaint;

	float downX = 0;
	float downY = 0;

	/**
	 * Gesture state set by onTouchEvent: DRAG after the first finger goes down, ZOOM once a second
	 * finger is far enough away, NONE when any finger lifts.
	 */
	private int mode = NONE;
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	/**
	 * Lower scale bound; when the picture loads it is replaced by the scale at which the picture
	 * just covers the view.
	 */
	float MIN_SCALE = (float) 0.2;
	float MAX_SCALE = (float) 2.5;

	/**
	 * In this class only translations, scalings and writes of the scale entries are applied, so
	 * the perspective row stays identity and the two-row mappings below are exact.
	 */
	Matrix matrix = new Matrix();
	Matrix tempMatrix = new Matrix();
	Path ampath = new Path();
	Path pmpath = new Path();
	PointF current = new PointF();
	static InSchoolPoint currentpoint;

	PointF amstart = new PointF();
	PointF amend = new PointF();
	PointF pmstart = new PointF();
	PointF pmend = new PointF();

	float picW = 0;
	float picH = 0;
	/**
	 * View size in pixels. init reads it before layout, when getWidth and getHeight still return
	 * 0, and imageLoaded reads it again once the picture arrives.
	 */
	float sw = 0;
	float sh = 0;
	/**
	 * Static, so it holds the context of the most recently constructed view; the dialog and the
	 * toasts use it.
	 */
	private static Context context;

	private SchoolPic schoolpic;
	private getSchoolPic getSchoolPicTask;
	private static Dialog mProgressDialog;

	public InSchoolMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		InSchoolMapView.context = context;
		init();
	}

	private void init() {
		Log.i("gouzao:", "1");
		ampath = null;
		pmpath = null;
		current = null;
		sw = this.getWidth();
		sh = this.getHeight();

		// init runs only from the constructor, where getSchoolPicTask is still null, so the first
		// branch creates the task.
		if (getSchoolPicTask == null || getSchoolPicTask.isCancelled()) {
			getSchoolPicTask = new getSchoolPic();
		} else {
			getSchoolPicTask.cancel(true);
			getSchoolPicTask = new getSchoolPic();
		}
		getSchoolPicTask.execute();

		Log.i("gouzao:", "2");
		mPaint = new Paint();
		mPaint.setDither(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(4);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Log.i("onDraw:", "1");
		canvas.drawColor(0xFFFFFFFF);
		if (mBackGround != null) {
			canvas.save();
			Log.i("onDraw:", "2");
			canvas.drawBitmap(mBackGround, matrix, null);

			// init sets ampath, pmpath and current to null, so these branches draw only after
			// something assigns them.
			if (ampath != null) {
				Path ap = new Path();
				// The path is mapped into view coordinates and drawn on an untransformed canvas,
				// so it follows pan and zoom while the stroke stays 4 px wide.
				ampath.transform(matrix, ap);
				mPaint.setColor(0xFFFF0000);
				canvas.drawPath(ap, mPaint);

				PointF p1 = getpoint(amstart);
				Bitmap startmark = ImageUtil.drawableToBitmap(getResources()
						.getDrawable(R.drawable.iconmarkabegin));
				// Puts the marker's bottom centre on the point, nudged 3 px left: a 30x40 icon at
				// (100, 200) is drawn from (82, 160).
				int x1 = (int) (p1.x - startmark.getWidth() / 2) - 3;
				int y1 = (int) (p1.y - startmark.getHeight());
				canvas.drawBitmap(startmark, x1, y1, mPaint);

				PointF p2 = getpoint(amend);
				Bitmap endmark = ImageUtil.drawableToBitmap(getResources()
						.getDrawable(R.drawable.iconmarkaend));
				// The end marker is nudged 3 px right, so start and end markers at one point sit
				// side by side.
				int x2 = (int) (p2.x - endmark.getWidth() / 2) + 3;
				int y2 = (int) (p2.y - endmark.getHeight());
				canvas.drawBitmap(endmark, x2, y2, mPaint);
			}
			if (pmpath != null) {
				Path pp = new Path();
				pmpath.transform(matrix, pp);
				mPaint.setColor(0xFF0000FF);
				canvas.drawPath(pp, mPaint);

				PointF p1 = getpoint(pmstart);
				Bitmap startmark = ImageUtil.drawableToBitmap(getResources()
						.getDrawable(R.drawable.iconmarkabegin));
				// Same placement as for the red path, but with 6 px side offsets and 5 px lower.
				int x1 = (int) (p1.x - startmark.getWidth() / 2) - 6;
				int y1 = (int) (p1.y - startmark.getHeight()) + 5;
				canvas.drawBitmap(startmark, x1, y1, mPaint);

				PointF p2 = getpoint(pmend);
				Bitmap endmark = ImageUtil.drawableToBitmap(getResources()
						.getDrawable(R.drawable.iconmarkaend));
				int x2 = (int) (p2.x - endmark.getWidth() / 2) + 6;
				int y2 = (int) (p2.y - endmark.getHeight()) + 5;
				canvas.drawBitmap(endmark, x2, y2, mPaint);
			}
			if (current != null) {
				float[] values = new float[9];
				matrix.getValues(values);
				PointF p = new PointF();
				// The same affine mapping that getpoint performs.
				p.x = values[0] * current.x + values[1] * current.y + values[2];
				p.y = values[3] * current.x + values[4] * current.y + values[5];
				mPaint.setColor(0xFFFF0000);
				Bitmap currentmark = ImageUtil.drawableToBitmap(getResources()
						.getDrawable(R.drawable.currentmarka));
				int x = (int) (p.x - currentmark.getWidth() / 2);
				int y = (int) (p.y - currentmark.getHeight());
				canvas.drawBitmap(currentmark, x, y, mPaint);
			}

			canvas.restore();
			// The field is not cleared, so every draw with the picture calls dismiss again; the
			// first such draw closes the loading dialog.
			if (mProgressDialog != null)
				dismissProgressDialog();
		}

	}

	/**
	 * Maps a picture coordinate into view coordinates using matrix's scale, skew and translation
	 * entries.
	 */
	private PointF getpoint(PointF point) {
		float[] values = new float[9];
		matrix.getValues(values);
		PointF p1 = new PointF();
		p1.x = values[0] * point.x + values[1] * point.y + values[2];
		p1.y = values[3] * point.x + values[4] * point.y + values[5];
		return p1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_MASK strips the pointer index, so a second finger going down or up matches
		// POINTER_DOWN or POINTER_UP.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:
			mode = DRAG;
			// Snapshot of the transform at gesture start. Every drag move rebuilds matrix from it
			// plus the total offset since the finger went down.
			savedMatrix.set(matrix);
			startPoint.set(event.getX(), event.getY());

			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			startDis = spacing(event);
			// Zooming starts only past the 10 px minimum, which keeps the later endDis / startDis
			// from dividing by a near-zero distance; closer fingers keep the drag.
			if (startDis > 10f) {
				mode = ZOOM;
				midPoint = midPoint(event);
				// Zoom moves likewise rescale from this snapshot, not from the previous move's
				// result.
				savedMatrix.set(matrix);

			}
			break;

		case MotionEvent.ACTION_UP:
		// Lifting any finger ends the gesture; moves are then ignored until a new first-finger
		// down.
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			matrixCheck();
			break;

		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {

				float dx = event.getX() - startPoint.x;
				float dy = event.getY() - startPoint.y;
				matrix.set(savedMatrix);
				matrix.postTranslate(dx, dy);
				matrixCheck();

			} else if (mode == ZOOM) {

				float endDis = spacing(event);
				if (endDis > 10f) {

					// Ratio of the current to the starting finger distance. Fingers 100 px apart
					// at the start and 150 px now give 1.5, applied to savedMatrix about the
					// starting midpoint.
					float scale = endDis / startDis;
					float[] values = new float[9];
					matrix.getValues(values);
					// values[0] is the current scale. Zooming further out at the minimum, or
					// further in at the maximum, is refused; break only leaves the switch, so the
					// view is still invalidated.
					if (values[0] <= MIN_SCALE && scale < 1) {
						Log.i("*******scale min***********", "min");
						break;
					} else if (values[0] >= MAX_SCALE && scale > 1) {
						Log.i("*******scale max***********", "max");
						break;
					}

					matrix.set(savedMatrix);
					matrix.postScale(scale, scale, midPoint.x, midPoint.y);
					matrixCheck();
				}
			}
			break;
		}
		// Returning true keeps the later events of the gesture coming to this view.
		this.invalidate();
		return true;
	}

	/**
	 * Keeps the picture covering the view. It resets the scale when the picture has shrunk below
	 * the view or grown past MAX_SCALE, then shifts the picture so no gap shows at an edge.
	 */
	public void matrixCheck() {
		// nothing to check until the map picture is loaded
		if (mBackGround == null) {
			return;
		}
		float f[] = new float[9];
		matrix.getValues(f);
		// 图片4个顶点的坐标
		float x1 = f[0] * 0 + f[1] * 0 + f[2];
		float y1 = f[3] * 0 + f[4] * 0 + f[5];
		float x2 = f[0] * mBackGround.getWidth() + f[1] * 0 + f[2];
		float y2 = f[3] * mBackGround.getWidth() + f[4] * 0 + f[5];
		float x3 = f[0] * 0 + f[1] * mBackGround.getHeight() + f[2];
		float y3 = f[3] * 0 + f[4] * mBackGround.getHeight() + f[5];
		float x4 = f[0] * mBackGround.getWidth() + f[1]
				* mBackGround.getHeight() + f[2];
		float y4 = f[3] * mBackGround.getWidth() + f[4]
				* mBackGround.getHeight() + f[5];
		Log.i("******point1**********", x1 + "," + y1);
		Log.i("******point2**********", x2 + "," + y2);
		Log.i("******point3**********", x3 + "," + y3);
		Log.i("******point4**********", x4 + "," + y4);

		// 图片当前的宽度
		double width = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2)
				* (y1 - y2));
		// With no skew these edge lengths are the scale times the picture size: at scale 0.5 a
		// 960x1000 picture measures 480 by 500.
		double height = Math.sqrt((x1 - x3) * (x1 - x3) + (y1 - y3)
				* (y1 - y3));
		Log.i("******width**********", width + "");
		// 缩放比率的判断
		if (width < sw || height < sh) {
			// setValues keeps the translation entries; only the two scale entries are overwritten.
			f[Matrix.MSCALE_X] = MIN_SCALE;
			f[Matrix.MSCALE_Y] = MIN_SCALE;
			matrix.setValues(f);
		} else if (f[Matrix.MSCALE_X] > MAX_SCALE) {
			f[Matrix.MSCALE_X] = MAX_SCALE;
			f[Matrix.MSCALE_Y] = MAX_SCALE;
			matrix.setValues(f);
		}

		float PW = 0;
		float PH = 0;
		// The left edge wins over the right: with x1 = 20 the picture moves 20 px left. Otherwise
		// a right edge at x2 = 460 in a 480 px view moves it 20 px right. Top and bottom follow
		// the same rule.
		if (x1 > 0) {
			PW = 0 - x1;
			Log.i("*********x1 yue jie************", x1 + "");
		} else if (x2 < sw) {
			PW = sw - x2;
			Log.i("*********x2 yue jie************", x2 + "");
		}
		if (y1 > 0) {
			PH = 0 - y1;
			Log.i("*********y1 yue jie************", y1 + "");
		} else if (y3 < sh) {
			PH = sh - y3;
			Log.i("*********y3 yue jie************", y3 + "");
		}
		// Applied in view space after the current transform; PW and PH are both 0 when the picture
		// already covers the view.
		matrix.postTranslate(PW, PH);
	}

	private PointF startPoint = new PointF();
	private Matrix savedMatrix = new Matrix();

	private float startDis = 0;
	private PointF midPoint;

	// 计算两个手指间的距离
	private float spacing(MotionEvent event) {
		// Reads pointers 0 and 1, so it is only called while at least two fingers are down.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	// 计算两个手指间的中点
	private static PointF midPoint(MotionEvent event) {
		float midx = event.getX(1) + event.getX(0);
		float midy = event.getY(1) + event.getY(0);
		return new PointF(midx / 2, midy / 2);
	}

	private static Dialog showProgressDialog() {
		// Kept in the static field so onDraw and the failure branches can close it; it is built on
		// the static context.
		mProgressDialog = new LoadingDialog(context);
		mProgressDialog.show();
		return mProgressDialog;
	}

	private static void dismissProgressDialog() {
		// An IllegalArgumentException from dismiss is ignored, so a dialog whose window is already
		// gone doesn't crash the view.
		try {
			mProgressDialog.dismiss();
		} catch (IllegalArgumentException e) {
			// ignored
		}
	}

	/**
	 * onPreExecute shows the dialog on the UI thread, doInBackground fetches and parses the
	 * record, and onPostExecute loads the picture or reports the failure.
	 */
	private class getSchoolPic extends AsyncTask<String, Void, TaskResult> {
		private Exception mReason;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected TaskResult doInBackground(String... arg0) {
			try {
				// GET parameters: mod, act, the current user id as pv, and the session token.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("mod", "student"));
				nameValuePairs
						.add(new BasicNameValuePair("act", "getwithinpic"));
				nameValuePairs.add(new BasicNameValuePair("pv", SNSApplication
						.getCurrentUserId() + ""));
				nameValuePairs.add(new BasicNameValuePair("token",
						SNSApplication.getToken()));

				InputStream in = HttpApi.executeHttpRequestWithRetry(HttpApi
						.createHttpGet(nameValuePairs));
				schoolpic = new SchoolPicParser().parse(in);

				// Return code 1 means OK, 404 means no record and -1 means not logged in. Any
				// other code, and any exception in this block, ends in FAILED.
				if (schoolpic.getRetCode() == 1) {
					return TaskResult.OK;
				} else if (schoolpic.getRetCode() == 404) {
					return TaskResult.NULL_RECORD;
				} else if (schoolpic.getRetCode() == -1) {
					return TaskResult.NOT_LOGGED_IN;
				}

			} catch (Exception e) {
				e.printStackTrace();
				mReason = e;
			}
			return TaskResult.FAILED;
		}

		@Override
		protected void onPostExecute(TaskResult result) {
			super.onPostExecute(result);
			// On OK the progress dialog stays up; onDraw closes it once the picture is drawn.
			if (result == TaskResult.OK) {
				AsyncImageLoader.ImageCallback callback =
						new AsyncImageLoader.ImageCallback() {

							@Override
							public void imageLoaded(Bitmap imageBitmap,
									String imageUrl) {
								mBackGround = imageBitmap;
								picW = mBackGround.getWidth();
								picH = mBackGround.getHeight();
								postInvalidate();
								Log.i("mBackGround", mBackGround.toString());
								sw = InSchoolMapView.this.getWidth();
								sh = InSchoolMapView.this.getHeight();
								float minscalew = sw / mBackGround.getWidth();
								float minscaleh = sh / mBackGround.getHeight();
								// The larger ratio makes the picture cover both dimensions. A
								// 480x800 view and a 960x1000 picture give 0.5 and 0.8, so
								// MIN_SCALE is 0.8 and the picture shows at 768x800.
								if (minscalew > minscaleh) {
									MIN_SCALE = minscalew;
								} else {
									MIN_SCALE = minscaleh;
								}
								float s[] = new float[9];
								matrix.getValues(s);
								// Only the scale entries change, so the picture starts at the
								// minimum scale with its current offset.
								s[Matrix.MSCALE_X] = MIN_SCALE;
								s[Matrix.MSCALE_Y] = MIN_SCALE;
								matrix.setValues(s);

							}
						};
				// a picture loaded before comes back at once from the cache, and not to the callback
				Bitmap cached = SNSApplication.asyncImageLoader.loadBitmap(schoolpic.getSchoolPic(), callback);
				if (cached != null)
					callback.imageLoaded(cached, schoolpic.getSchoolPic());
			} else if (result == TaskResult.NULL_RECORD) {
				// The toasts say the map picture was not uploaded, that the user must log in
				// again, or that fetching the data failed. Each branch closes the dialog itself,
				// since onDraw does so only once a picture is drawn.
				MyToast.makeText(context.getApplicationContext(),
						MyToast.ToastType.TOAST_ALERT, "地图图片没有上传", Toast.LENGTH_LONG).show();
				dismissProgressDialog();
			} else if (result == TaskResult.NOT_LOGGED_IN) {
				MyToast.makeText(context.getApplicationContext(),
						MyToast.ToastType.TOAST_ERROR, "您需要重新登录", Toast.LENGTH_LONG).show();
				dismissProgressDialog();
			} else {
				MyToast.makeText(context.getApplicationContext(),
						MyToast.ToastType.TOAST_ERROR, "获取数据失败", Toast.LENGTH_LONG).show();
				dismissProgressDialog();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}

}
