/*
 * Draws the view's drawable as a center-cropped disc inside the padded content area. onDraw works
 * out a source key (the bitmap for a BitmapDrawable, otherwise the drawable itself) and the
 * content size. It calls updateShader only when either differs from the cached shaderSource,
 * shaderWidth and shaderHeight. updateShader gets a bitmap from toBitmap and installs a clamped,
 * scaled BitmapShader on the shared paint, and onDraw then fills one circle with that paint.
 */
package com.zaldaria.crm.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片按中心裁剪后画在内切圆里。
 * 无论图片来自 setImageBitmap、setImageDrawable、setImageResource 还是图片加载器，
 * 绘制时发现图片或大小变了就重新生成着色器。
 */
public class CircleImageView extends ImageView {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();
	/** 生成着色器时的图片：BitmapDrawable 记位图（ImageView 会复用同一个 drawable 换位图），其它记 drawable */
	private Object shaderSource;
	/**
	 * Content size the current shader was built for; any change forces a rebuild on the next draw.
	 */
	private int shaderWidth;
	private int shaderHeight;

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// The cache is left untouched here, so a later draw with a drawable and a real size
		// rebuilds the shader if needed.
		if (drawable == null || width <= 0 || height <= 0) {
			return;
		}
		Object source = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : drawable;
		if (source != shaderSource || width != shaderWidth || height != shaderHeight) {
			// Without a usable bitmap nothing is drawn, and shaderSource keeps its old value, so
			// the rebuild is tried again on the next frame.
			if (!updateShader(drawable, width, height)) {
				return;
			}
			shaderSource = source;
		}
		// The radius comes from the shorter content side: 120x80 content gives radius 40, centred
		// in the padded area.
		float radius = Math.min(width, height) / 2f;
		canvas.drawCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f, radius, paint);
	}

	private boolean updateShader(Drawable drawable, int width, int height) {
		Bitmap bitmap = toBitmap(drawable, width, height);
		if (bitmap == null) {
			return false;
		}
		shaderWidth = width;
		shaderHeight = height;

		// 中心裁剪：短边缩放到直径，长边居中
		float diameter = Math.min(width, height);
		// Taking the larger ratio makes the shorter image side fill the diameter. A 200x100 bitmap
		// in 80x80 content gives max(0.4, 0.8) = 0.8, so the image becomes 160x80 and is shifted
		// by (80-160)/2 = -40 horizontally.
		float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
		shaderMatrix.setScale(scale, scale);
		shaderMatrix.postTranslate(getPaddingLeft() + (width - bitmap.getWidth() * scale) / 2f,
				getPaddingTop() + (height - bitmap.getHeight() * scale) / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(shaderMatrix);
		paint.setShader(shader);
		return true;
	}

	/**
	 * BitmapDrawable 直接取位图，其它图片（颜色、过渡动画等）按自身大小或控件大小画成位图。
	 */
	private Bitmap toBitmap(Drawable drawable, int width, int height) {
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
				return bitmap;
			}
			return null;
		}
		// Drawables with no intrinsic size, such as a plain colour, report a non-positive value
		// and are rendered at the content size instead.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
		// A new bitmap is allocated only on a rebuild, which happens when the source or size
		// changes.
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
