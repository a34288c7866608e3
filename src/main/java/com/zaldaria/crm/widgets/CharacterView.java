/*
 * Draws a filled circle centred in the padded area, with the circle's radius half the smaller
 * padded side. When titleText is not empty, the text is drawn on one line at the circle's centre.
 * The view asks for 48 dp square, with white text at 22 sp by default.
 */
package com.zaldaria.crm.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.zaldaria.crm.util.ViewUtil;

/**
 * 文字头像：实心圆里居中画一段文字，通常是名字的第一个字，也可以是一句提示。
 * 文字比圆宽时缩小字号画下。
 */
public class CharacterView extends View {
	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String titleText = "";
	private float titleSize;

	public CharacterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		titleSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22,
				context.getResources().getDisplayMetrics());
		circlePaint.setColor(0xFF2196F3);
		textPaint.setColor(0xFFFFFFFF);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTitleText(String text) {
		titleText = text != null ? text : "";
		invalidate();
	}

	public String getTitleText() {
		return titleText;
	}

	public void setTitleCharacter(char c) {
		setTitleText(String.valueOf(c));
	}

	/**
	 * 字号，单位 px。
	 */
	public void setTitleSize(float size) {
		titleSize = size;
		invalidate();
	}

	/**
	 * 设置的是圆的填充色，不是矩形背景。
	 */
	@Override
	public void setBackgroundColor(int color) {
		circlePaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = ViewUtil.dpToPx(getContext(), 48);
		// resolveSize keeps 48 dp when the parent leaves it free, caps it under an AT_MOST limit,
		// and takes an EXACTLY size as given.
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		float radius = Math.min(width, height) / 2f;
		canvas.drawCircle(cx, cy, radius, circlePaint);
		if (titleText.length() == 0) {
			return;
		}

		// 文字最多占直径的八成
		textPaint.setTextSize(titleSize);
		float textWidth = textPaint.measureText(titleText);
		float maxWidth = radius * 2 * 0.8f;
		// Shrinks in proportion: at radius 24 px the limit is 38.4 px, so text 48 px wide at size
		// 30 is drawn at 30 * 38.4 / 48 = 24. The size is reset to titleSize on each draw, so one
		// shrink does not carry over.
		if (textWidth > maxWidth && textWidth > 0) {
			textPaint.setTextSize(titleSize * maxWidth / textWidth);
		}
		// ascent is negative and descent positive, so subtracting their mean from cy puts the
		// text's vertical middle on the circle's centre.
		float baseline = cy - (textPaint.ascent() + textPaint.descent()) / 2;
		canvas.drawText(titleText, cx, baseline, textPaint);
	}
}
