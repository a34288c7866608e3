/*
 * Animates a ClipImageView's scale toward a target in fixed multiplicative steps around a pivot.
 * The step is 1.07 per frame when growing and 0.93 when shrinking. It reschedules itself through
 * postAnimation until the target is passed, then applies one final correction so the scale ends
 * exactly at the target.
 */
package com.zaldaria.crm.widgets;

/**
 * 
 * @ClassName: ZoomAnimator
 * @Description: 处理双击缩放效果
 */
class ZoomAnimator implements Runnable {
	final ClipImageView view;
	private final float scaleStep;
	private final float targetScale;
	private final float pivotX;
	private final float pivotY;

	public ZoomAnimator(final ClipImageView view, final float currentScale,
			final float targetScale, final float focalX, final float focalY) {
		this.view = view;
		this.targetScale = targetScale;
		this.pivotX = focalX;
		this.pivotY = focalY;

		if (currentScale < targetScale) {
			scaleStep = 1.07f;
		} else {
			scaleStep = 0.93f;
		}
	}

	@Override
	public void run() {
		view.matrix.postScale(scaleStep, scaleStep, pivotX, pivotY);
		view.applyMatrix();

		final float currentScale = view.getScale();
		final boolean needToZoomIn = scaleStep > 1.0f
				&& currentScale < targetScale;
		final boolean needToZoomOut = scaleStep < 1.0f
				&& targetScale < currentScale;

		if (needToZoomIn || needToZoomOut) {
			view.postAnimation(view, this);
		} else {
			// Undoes the overshoot. From scale 1 toward 2, eleven steps reach about 2.105, so
			// delta is about 0.95 and the scale ends at 2.
			final float delta = targetScale / currentScale;
			view.matrix.postScale(delta, delta, pivotX, pivotY);
			view.applyMatrix();
		}
	}
}
