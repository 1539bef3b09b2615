/*
 * Stand-in for the map view of the Baidu map SDK (com.baidu.mapapi), which no registry here serves.
 * The SDK's renderer and its map tiles are not rebuilt: this view draws the marks and lines it is
 * given over a plain background, at a fixed street-level scale (north up) around its centre, which a
 * finger drags.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	/** Pixels per degree (about 10 m a pixel). */
	private static final float SCALE = 10000f;
	private static final int BACKGROUND = 0xFFEEEEE0;

	private final List<GeoPoint> mMarkPoints = new ArrayList<GeoPoint>();
	private final List<Drawable> mMarks = new ArrayList<Drawable>();
	private final List<List<GeoPoint>> mLines = new ArrayList<List<GeoPoint>>();
	private final List<Integer> mLineColors = new ArrayList<Integer>();
	private GeoPoint mCenter = new GeoPoint(0, 0);
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mLastX, mLastY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(4);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	/** Removes every mark and line. */
	public void clear() {
		mMarkPoints.clear();
		mMarks.clear();
		mLines.clear();
		mLineColors.clear();
		invalidate();
	}

	/** A mark centred on the point. */
	public void addMark(GeoPoint point, Drawable mark) {
		mMarkPoints.add(point);
		mMarks.add(mark);
		invalidate();
	}

	/** A line through the points in their order. */
	public void addLine(List<GeoPoint> points, int color) {
		mLines.add(new ArrayList<GeoPoint>(points));
		mLineColors.add(color);
		invalidate();
	}

	/** Moves the map so the point is in the middle of the view. */
	public void setCenter(GeoPoint center) {
		mCenter = center;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			setCenter(new GeoPoint(mCenter.mLatitudeE6 + (int) ((event.getY() - mLastY) / SCALE * 1E6),
					mCenter.mLongitudeE6 - (int) ((event.getX() - mLastX) / SCALE * 1E6)));
		}
		mLastX = event.getX();
		mLastY = event.getY();
		return true;
	}

	private float x(GeoPoint p) {
		return getWidth() / 2f + (p.mLongitudeE6 - mCenter.mLongitudeE6) / 1E6f * SCALE;
	}

	private float y(GeoPoint p) {
		return getHeight() / 2f - (p.mLatitudeE6 - mCenter.mLatitudeE6) / 1E6f * SCALE;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(BACKGROUND);
		for (int i = 0; i < mLines.size(); i++) {
			Path path = new Path();
			List<GeoPoint> line = mLines.get(i);
			for (int j = 0; j < line.size(); j++) {
				if (j == 0) {
					path.moveTo(x(line.get(j)), y(line.get(j)));
				} else {
					path.lineTo(x(line.get(j)), y(line.get(j)));
				}
			}
			mPaint.setColor(mLineColors.get(i));
			canvas.drawPath(path, mPaint);
		}
		for (int i = 0; i < mMarks.size(); i++) {
			Drawable mark = mMarks.get(i);
			int w = mark.getIntrinsicWidth() > 0 ? mark.getIntrinsicWidth() : 16;
			int h = mark.getIntrinsicHeight() > 0 ? mark.getIntrinsicHeight() : 16;
			int left = (int) x(mMarkPoints.get(i)) - w / 2;
			int top = (int) y(mMarkPoints.get(i)) - h / 2;
			mark.setBounds(left, top, left + w, top + h);
			mark.draw(canvas);
		}
	}
}
