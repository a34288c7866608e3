/*
 * Turns raw touches on a ClipImageView into pan, pinch-zoom and double-tap zoom by changing the
 * view's matrix and then calling applyMatrix. onTouch sends each event to the GestureDetector
 * first, which handles double taps, and then to the ScaleGestureDetector, which calls back into
 * onScale. Whatever is left is treated as a drag of the centroid of all pointers. lastX, lastY,
 * lastPointerCount and isDragging carry state between events. A touch sequence must begin with
 * ACTION_DOWN so the velocity tracker and the drag anchor are set up.
 */
package com.zaldaria.crm.widgets;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * 手势触摸事件
 * 
 * @ClassName: TouchGestureListener
 */
class TouchGestureListener extends GestureDetector.SimpleOnGestureListener implements
		ScaleGestureDetector.OnScaleGestureListener {
	final ClipImageView view;
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;
	private final float touchSlop;
	private float lastX;
	private float lastY;
	private float lastPointerCount;
	private VelocityTracker velocityTracker;
	private boolean isDragging;

	public TouchGestureListener(final ClipImageView view,
			final Context context) {

		this.view = view;

		// Both detectors use this object as their listener, so their callbacks land in the
		// overrides below.
		scaleDetector = new ScaleGestureDetector(context, this);
		gestureDetector = new GestureDetector(context, this);
		gestureDetector.setOnDoubleTapListener(this);

		// Smallest finger movement, in pixels, that counts as a drag rather than a tap.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public boolean onTouch(final MotionEvent event) {
		// If the gesture detector consumes the event, for example a double tap, it is not also
		// scaled or dragged.
		if (gestureDetector.onTouchEvent(event)) {
			return true;
		}

		scaleDetector.onTouchEvent(event);

		final int pointerCount = event.getPointerCount();
		// The drag point is the average of all pointers: fingers at (100,200) and (300,400) give
		// (200,300).
		float x = 0;
		float y = 0;
		for (int i = 0; i < pointerCount; i++) {
			x += event.getX(i);
			y += event.getY(i);
		}
		x = x / pointerCount;
		y = y / pointerCount;

		// When a finger is added or lifted, the centroid jumps. Resetting the anchor here stops
		// that jump from being applied as a pan.
		if (pointerCount != lastPointerCount) {
			isDragging = false;
			if (velocityTracker != null) {
				velocityTracker.clear();
			}
			lastX = x;
			lastY = y;
		}
		lastPointerCount = pointerCount;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (velocityTracker == null) {
				velocityTracker = VelocityTracker.obtain();
			} else {
				velocityTracker.clear();
			}
			velocityTracker.addMovement(event);

			lastX = x;
			lastY = y;
			isDragging = false;
			break;

		case MotionEvent.ACTION_MOVE:
			final float dx = x - lastX;
			final float dy = y - lastY;

			// Once dragging starts it stays on until the pointer count changes or a new down
			// arrives. For example, with a slop of 8, a move of (6,8) has length 10 and starts the
			// drag.
			if (!isDragging) {
				isDragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
			}

			if (isDragging) {
				if (view.getDrawable() != null) {
					view.matrix.postTranslate(dx, dy);
					view.applyMatrix();
				}
				// The anchor only advances while dragging, so small moves below the slop add up
				// from the down point until they cross it.
				lastX = x;
				lastY = y;

				if (velocityTracker != null) {
					velocityTracker.addMovement(event);
				}
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastPointerCount = 0;
			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			break;
		}
		return true;
	}

	@Override
	public boolean onDoubleTap(final MotionEvent event) {
		try {

			final float scale = view.getScale();
			final float x = view.getWidth() / 2;
			final float y = view.getHeight() / 2;

			// Double tap cycles through three levels. With min 1, mid 2 and max 3, a scale of 1.5
			// animates to 2, 2.5 animates to 3, and 3 animates back to 1. The pivot is always the
			// view centre.
			if (scale < view.midScale) {
				view.post(new ZoomAnimator(view, scale, view.midScale, x,
						y));
			} else if ((scale >= view.midScale) && (scale < view.maxScale)) {
				view.post(new ZoomAnimator(view, scale, view.maxScale, x,
						y));
			} else {
				view.post(new ZoomAnimator(view, scale, view.minScale,
						x, y));
			}
		} catch (final Exception e) {
		}

		return true;
	}

	@Override
	public boolean onScale(final ScaleGestureDetector detector) {
		final float scale = view.getScale();
		float scaleFactor = detector.getScaleFactor();

		// Scaling only happens when zooming in below maxScale or zooming out above minScale, so a
		// pinch at a limit does nothing.
		if ((view.getDrawable() != null)
				&& (((scale < view.maxScale) && (scaleFactor > 1.0f))
				|| ((scale > view.minScale) && (scaleFactor < 1.0f)))) {

			// The factor is clamped so the result lands exactly on a limit. For example, scale 2.8
			// with factor 1.2 and max 3 gives 3.36, so the factor becomes 3/2.8, about 1.071.
			if (scaleFactor * scale < view.minScale) {
				scaleFactor = view.minScale / scale;
			}

			if (scaleFactor * scale > view.maxScale) {
				scaleFactor = view.maxScale / scale;
			}
			// The pivot is the view centre, not the focus point of the gesture.
			view.matrix.postScale(scaleFactor, scaleFactor, view.getWidth() / 2,
					view.getHeight() / 2);
			view.applyMatrix();
		}

		return true;
	}

	@Override
	public boolean onScaleBegin(final ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public void onScaleEnd(final ScaleGestureDetector detector) {
	}
}
