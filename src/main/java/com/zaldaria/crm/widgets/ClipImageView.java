/*
 * Lets the user pan and zoom an image under a centred square crop frame, then exports what lies
 * inside the frame. The package-visible matrix and scale bounds are shared with
 * TouchGestureListener, which receives every touch event. applyMatrix raises the scale back to
 * minScale and shifts the image until it covers the frame, then passes the matrix to ImageView.
 * resetMatrix recomputes the frame, the three scale steps and a centred start position whenever
 * the drawable or the view size changes. clip() replays the same matrix onto an offscreen canvas.
 */
package com.zaldaria.crm.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.zaldaria.crm.util.AndroidVersion;
import com.zaldaria.crm.util.ViewUtil;

/**
 * 头像裁剪：图片可拖动、双指缩放、双击缩放（TouchGestureListener、ZoomAnimator），
 * 中间的正方形是裁剪框，框外压暗；图片始终盖满裁剪框，clip() 取出框内的图。
 */
public class ClipImageView extends ImageView {
	final Matrix matrix = new Matrix();
	/** 最小缩放是刚好盖满裁剪框，双击依次到中、大 */
	float minScale = 1.0f;
	float midScale = 2.0f;
	float maxScale = 4.0f;

	private final TouchGestureListener listener;
	private final float[] matrixValues = new float[9];
	private final RectF frame = new RectF();
	private final RectF imageRect = new RectF();
	private final Paint shadePaint = new Paint();
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int frameMargin;

	public ClipImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// MATRIX scale type makes ImageView draw through setImageMatrix, which is how every change
		// to matrix reaches the screen.
		setScaleType(ScaleType.MATRIX);
		frameMargin = ViewUtil.dpToPx(context, 20);
		shadePaint.setColor(0x99000000);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setColor(0xFFFFFFFF);
		framePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
				context.getResources().getDisplayMetrics()));
		listener = new TouchGestureListener(this, context);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// ImageView 的构造方法也会调到这里，那时字段还没初始化
		if (frameMargin > 0) {
			resetMatrix();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetMatrix();
	}

	/**
	 * 裁剪框：居中的正方形，边长为较短一边减去两边留白。
	 */
	private void updateFrame() {
		// Example: a 1080x1920 view with a 60 px margin gives side 960 and frame
		// (60,480)-(1020,1440). Views smaller than both margins get an empty frame.
		float side = Math.max(0, Math.min(getWidth(), getHeight()) - frameMargin * 2);
		float left = (getWidth() - side) / 2f;
		float top = (getHeight() - side) / 2f;
		frame.set(left, top, left + side, top + side);
	}

	/**
	 * 新图或新大小：缩放到刚好盖满裁剪框并居中。
	 */
	private void resetMatrix() {
		Drawable drawable = getDrawable();
		if (drawable == null || getWidth() == 0 || getHeight() == 0
				|| drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		updateFrame();
		int dw = drawable.getIntrinsicWidth();
		int dh = drawable.getIntrinsicHeight();
		// Example: a 960 px frame and a 1920x1080 image give max(0.5, 0.889) = 0.889, so the image
		// is about 1707x960 and exactly covers the frame vertically.
		minScale = Math.max(frame.width() / dw, frame.height() / dh);
		midScale = minScale * 2;
		maxScale = minScale * 4;
		matrix.setScale(minScale, minScale);
		// Centring in the view is the same as centring on the frame, because the frame itself is
		// centred.
		matrix.postTranslate((getWidth() - dw * minScale) / 2f, (getHeight() - dh * minScale) / 2f);
		applyMatrix();
	}

	float getScale() {
		matrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}

	/**
	 * 限制缩放和位移，保证图片盖满裁剪框，然后应用到 ImageView。
	 */
	void applyMatrix() {
		Drawable drawable = getDrawable();
		if (drawable != null) {
			float scale = getScale();
			// Scaling about the frame centre keeps the crop area's focus in place while the zoom
			// is raised back to the floor.
			if (scale < minScale) {
				float factor = minScale / scale;
				matrix.postScale(factor, factor, frame.centerX(), frame.centerY());
			}
			imageRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			matrix.mapRect(imageRect);
			float dx = 0;
			float dy = 0;
			// Each axis corrects at most one side. Because the scale is at least minScale, the
			// image is no smaller than the frame, so pulling one edge onto the frame cannot
			// uncover the other. Example: imageRect.left 70 with frame.left 60 gives dx = -10.
			if (imageRect.left > frame.left) {
				dx = frame.left - imageRect.left;
			} else if (imageRect.right < frame.right) {
				dx = frame.right - imageRect.right;
			}
			if (imageRect.top > frame.top) {
				dy = frame.top - imageRect.top;
			} else if (imageRect.bottom < frame.bottom) {
				dy = frame.bottom - imageRect.bottom;
			}
			matrix.postTranslate(dx, dy);
		}
		setImageMatrix(matrix);
	}

	void postAnimation(View view, Runnable runnable) {
		if (AndroidVersion.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
			view.postOnAnimation(runnable);
		} else {
			// postOnAnimation exists only from API 16, so older versions approximate one frame
			// with a 16 ms delay.
			view.postDelayed(runnable, 16);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return listener.onTouch(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 框外四块压暗，再描出裁剪框
		int width = getWidth();
		int height = getHeight();
		// The top and bottom bands span the full width, while the left and right bands cover only
		// the frame's height, so no corner is shaded twice.
		canvas.drawRect(0, 0, width, frame.top, shadePaint);
		canvas.drawRect(0, frame.bottom, width, height, shadePaint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, shadePaint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, shadePaint);
		canvas.drawRect(frame, framePaint);
	}

	/**
	 * 按当前的缩放和位置取出裁剪框内的图，大小与屏幕上的裁剪框相同。
	 */
	public Bitmap clip() {
		// The frame is recomputed so it matches the current view size even if no resetMatrix has
		// run since a resize.
		updateFrame();
		// The output has the frame's on-screen pixel size and is at least 1x1, because
		// createBitmap rejects zero sizes.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) frame.width()), Math.max(1, (int) frame.height()),
				Bitmap.Config.ARGB_8888);
		Drawable drawable = getDrawable();
		if (drawable != null) {
			Canvas canvas = new Canvas(bitmap);
			// The drawable is mapped through matrix into view coordinates, then shifted so the
			// frame's top-left corner lands at the bitmap origin.
			canvas.translate(-frame.left, -frame.top);
			canvas.concat(matrix);
			drawable.draw(canvas);
		}
		return bitmap;
	}
}
