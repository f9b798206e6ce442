/*
 * Shows a bitmap in a matrix-scaled ImageView that the user can drag and pinch-zoom under a
 * centred square frame, and cuts out the framed part. The frame is set in onSizeChanged.
 * resetMatrix runs both there and in setImageBitmap, so the starting position is applied by
 * whichever of the two happens last. Every change to mMatrix, from a pinch, a drag or a reset,
 * ends in fit(), which keeps the image covering the frame and pushes the matrix to the ImageView.
 * dispatchDraw dims everything outside the frame over the child, and clip() redraws the bitmap
 * through the same matrix.
 */
package com.norvefen.xysj.android.clipper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * An image that can be dragged and pinch-zoomed under a square clip frame; the image always covers
 * the frame, and clip() returns the part inside it.
 */
public class ClipImageLayout extends FrameLayout {

	private final ImageView mImageView;
	private final Matrix mMatrix = new Matrix();
	private final Rect mFrame = new Rect();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final ScaleGestureDetector mScaleDetector;
	private Bitmap mBitmap;
	/**
	 * Kept so that a later size change applies the caller's start matrix again instead of keeping
	 * the user's current zoom.
	 */
	private Matrix mStartMatrix;
	/**
	 * Centroid of the pointers and their count at the previous touch event. A drag moves the image
	 * only between two events with the same count.
	 */
	private float mLastX, mLastY;
	private int mLastCount;

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mImageView = new ImageView(context);
		mImageView.setScaleType(ImageView.ScaleType.MATRIX);
		addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setWillNotDraw(false);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = detector.getScaleFactor();
				mMatrix.postScale(scale, scale, detector.getFocusX(), detector.getFocusY());
				fit();
				return true;
			}
		});
	}

	/**
	 * @param matrix the image's starting matrix, or null to centre it so that it just covers the frame
	 */
	public void setImageBitmap(Bitmap bitmap, Matrix matrix) {
		mBitmap = bitmap;
		mStartMatrix = matrix;
		mImageView.setImageBitmap(bitmap);
		resetMatrix();
	}

	private void resetMatrix() {
		if (mBitmap == null || mFrame.isEmpty()) {
			return;
		}
		if (mStartMatrix != null) {
			mMatrix.set(mStartMatrix);
		} else {
			// The larger ratio makes the image cover the frame on both axes; the image is then
			// centred. For example, a 400x200 bitmap in a 300x300 frame gives max(0.75, 1.5) =
			// 1.5, so the image becomes 600x300 with its centre on the frame's centre.
			float scale = Math.max(mFrame.width() / (float) mBitmap.getWidth(),
					mFrame.height() / (float) mBitmap.getHeight());
			mMatrix.setScale(scale, scale);
			mMatrix.postTranslate(mFrame.centerX() - mBitmap.getWidth() * scale / 2,
					mFrame.centerY() - mBitmap.getHeight() * scale / 2);
		}
		fit();
	}

	/** Scales up and moves the image so that it covers the frame. */
	private void fit() {
		// Maps the bitmap's bounds through the matrix to find where the image lies on screen. A
		// scale above 1 means the image is narrower or shorter than the frame.
		RectF r = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		mMatrix.mapRect(r);
		float scale = Math.max(mFrame.width() / r.width(), mFrame.height() / r.height());
		if (scale > 1) {
			// Grows the image around its own centre, then maps the bounds again, because the
			// translation below needs the new edges.
			mMatrix.postScale(scale, scale, r.centerX(), r.centerY());
			r.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
			mMatrix.mapRect(r);
		}
		// Moves an edge that has come inside the frame back onto the frame's edge. Once the image
		// is at least as large as the frame, only one side per axis can be inside it.
		float dx = r.left > mFrame.left ? mFrame.left - r.left : r.right < mFrame.right ? mFrame.right - r.right : 0;
		float dy = r.top > mFrame.top ? mFrame.top - r.top : r.bottom < mFrame.bottom ? mFrame.bottom - r.bottom : 0;
		mMatrix.postTranslate(dx, dy);
		mImageView.setImageMatrix(mMatrix);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// For example, a 1080x1920 view at density 3 gives side 1080 - 120 = 960 and a frame of
		// (60, 480, 1020, 1440).
		int side = Math.min(w, h) - 2 * (int) (20 * getResources().getDisplayMetrics().density);
		mFrame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
		resetMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mBitmap == null || mFrame.isEmpty()) {
			return false;
		}
		// The detector sees every event first, and its onScale applies the zoom; the code below
		// handles only the drag.
		mScaleDetector.onTouchEvent(event);
		float x = 0, y = 0;
		int count = event.getPointerCount();
		for (int i = 0; i < count; i++) {
			x += event.getX(i) / count;
			y += event.getY(i) / count;
		}
		// When a finger goes down or up, the centroid jumps. That jump is only recorded as the new
		// start point, so the image does not leap.
		if (count == mLastCount && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			mMatrix.postTranslate(x - mLastX, y - mLastY);
			fit();
		}
		mLastX = x;
		mLastY = y;
		mLastCount = count;
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(0xaa000000);
		// Four rectangles around the frame darken the outside without painting over the frame
		// itself.
		canvas.drawRect(0, 0, getWidth(), mFrame.top, mPaint);
		canvas.drawRect(0, mFrame.bottom, getWidth(), getHeight(), mPaint);
		canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mPaint);
		canvas.drawRect(mFrame.right, mFrame.top, getWidth(), mFrame.bottom, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		mPaint.setColor(Color.WHITE);
		canvas.drawRect(mFrame, mPaint);
	}

	/** @return the part of the image inside the frame, at screen size, or null without an image */
	public Bitmap clip() {
		if (mBitmap == null || mFrame.isEmpty()) {
			return null;
		}
		Bitmap clipped = Bitmap.createBitmap(mFrame.width(), mFrame.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(clipped);
		// Shifting the canvas by the frame's origin puts the frame's top-left at (0,0), so drawing
		// with the view's matrix reproduces what the frame shows, at screen pixels.
		canvas.translate(-mFrame.left, -mFrame.top);
		canvas.drawBitmap(mBitmap, mMatrix, new Paint(Paint.FILTER_BITMAP_FLAG));
		return clipped;
	}
}
