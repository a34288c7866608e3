/*
 * Renders a list of stage maps as stacked trapezoids, one row per item, and reports taps on a row.
 * setChartData copies the list and the caller's total, and setChartSize can override the view's
 * own size for the layout maths. onDraw finds the largest count and gives each row a top edge from
 * getSegmentWidth, narrowing it to the next row's width. findSegment maps taps to rows by y alone,
 * and a click fires only when the finger goes down and up on the same row.
 */
package com.zaldaria.crm.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 销售漏斗：每个销售阶段一层，从上到下排列，宽度按机会数（数量最多的一层最宽），
 * 层内写阶段名、数量和占比。点击某一层回调 onChartItemClick(value_id, value_name)。
 */
public class FunnelView extends View {
	/**
	 * Rows take their colour by index modulo eight, so the ninth row reuses the first colour.
	 */
	private static final int[] COLORS = { 0xFF2196F3, 0xFF00BCD4, 0xFF009688, 0xFF4CAF50,
			0xFF8BC34A, 0xFFCDDC39, 0xFFFFC107, 0xFFFF9800 };

	private final List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	/**
	 * Sum supplied by the caller, used only as the percentage denominator; it is not checked
	 * against the row counts.
	 */
	private int total;
	/**
	 * Override sizes from setChartSize; zero or less falls back to the measured view size.
	 */
	private int chartWidth;
	private int chartHeight;
	private ContactCallback listener;
	/** 按下时所在的层，抬起时还在同一层才算点击 */
	private int touchIndex = -1;

	private final Paint segmentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	/**
	 * Vertical spacing between rows; half of it is taken from the top and half from the bottom of
	 * each row.
	 */
	private final float gap;

	public FunnelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
				context.getResources().getDisplayMetrics());
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13,
				context.getResources().getDisplayMetrics()));
	}

	/**
	 * 每项的 value_count、value_name、value_id 都是字符串；total 是数量之和。
	 */
	public void setChartData(List<Map<String, Object>> data, int total) {
		this.data.clear();
		this.data.addAll(data);
		this.total = total;
		invalidate();
	}

	public void setChartSize(int width, int height) {
		chartWidth = width;
		chartHeight = height;
		invalidate();
	}

	public void setOnChartItemClickListener(ContactCallback listener) {
		this.listener = listener;
	}

	private int getChartWidth() {
		return chartWidth > 0 ? chartWidth : getWidth();
	}

	private int getChartHeight() {
		return chartHeight > 0 ? chartHeight : getHeight();
	}

	private int getCount(int index) {
		try {
			// A missing key becomes the text "null" through String.valueOf and fails to parse, so
			// it counts as 0 like any non-integer text.
			return Integer.parseInt(String.valueOf(data.get(index).get("value_count")));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 第 index 层的宽度：按数量占最多一层的比例，至少留五分之一，数量为 0 的层也能点。
	 */
	private float getSegmentWidth(int index, int maxCount) {
		float full = getChartWidth() - getPaddingLeft() - getPaddingRight();
		float ratio = maxCount > 0 ? (float) getCount(index) / maxCount : 0;
		// Example: a 500 px width and a count of 30 against a maximum of 60 give 500 * (0.2 + 0.4)
		// = 300. A count of 0 gives 100, and when all counts are zero every row is 100 wide.
		return full * (0.2f + 0.8f * ratio);
	}

	private float getRowHeight() {
		// Rows share the padded height equally; an empty list gives 0, which makes findSegment
		// reject every touch.
		return data.isEmpty() ? 0 : (getChartHeight() - getPaddingTop() - getPaddingBottom()) / (float) data.size();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (data.isEmpty()) {
			return;
		}
		int maxCount = 0;
		for (int i = 0; i < data.size(); i++) {
			maxCount = Math.max(maxCount, getCount(i));
		}
		float rowHeight = getRowHeight();
		float centerX = getPaddingLeft() + (getChartWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		// Baseline offset that centres the text vertically on the y passed to drawText.
		float textOffset = -(textPaint.ascent() + textPaint.descent()) / 2;
		for (int i = 0; i < data.size(); i++) {
			// 梯形：上边是本层宽度，下边收到下一层的宽度（最后一层收窄一些）
			float topWidth = getSegmentWidth(i, maxCount);
			float bottomWidth = i + 1 < data.size() ? getSegmentWidth(i + 1, maxCount) : topWidth * 0.8f;
			// When the next row has a larger count, the clamp turns this row into a rectangle
			// rather than letting it widen downward.
			bottomWidth = Math.min(bottomWidth, topWidth);
			float top = getPaddingTop() + i * rowHeight + gap / 2;
			float bottom = getPaddingTop() + (i + 1) * rowHeight - gap / 2;
			path.reset();
			path.moveTo(centerX - topWidth / 2, top);
			path.lineTo(centerX + topWidth / 2, top);
			path.lineTo(centerX + bottomWidth / 2, bottom);
			path.lineTo(centerX - bottomWidth / 2, bottom);
			path.close();
			segmentPaint.setColor(COLORS[i % COLORS.length]);
			canvas.drawPath(path, segmentPaint);

			Map<String, Object> item = data.get(i);
			int count = getCount(i);
			String text = item.get("value_name") + "  " + count;
			if (total > 0) {
				// Integer division truncates, so 1 of 3 shows 33%.
				text += "（" + (count * 100 / total) + "%）";
			}
			// 放不下时文字写在层外，用深色
			boolean inside = textPaint.measureText(text) < bottomWidth;
			textPaint.setColor(inside ? 0xFFFFFFFF : 0xFF333333);
			canvas.drawText(text, centerX, (top + bottom) / 2 + textOffset, textPaint);
		}
	}

	/**
	 * 点中的层：按行高换算，点在该行的任何位置都算。
	 */
	private int findSegment(float y) {
		float rowHeight = getRowHeight();
		if (rowHeight <= 0 || y < getPaddingTop()) {
			return -1;
		}
		// Example: zero top padding and 50 px rows put y = 120 in row 2. Taps below the last row
		// give an index at or past the size and return -1; x is ignored.
		int index = (int) ((y - getPaddingTop()) / rowHeight);
		return index < data.size() ? index : -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touchIndex = findSegment(event.getY());
			// Returning false on a miss means the view does not receive the rest of that gesture.
			return touchIndex >= 0;
		case MotionEvent.ACTION_UP:
			int index = findSegment(event.getY());
			if (index >= 0 && index == touchIndex && listener != null) {
				Map<String, Object> item = data.get(index);
				// Both values go through String.valueOf, so a missing one arrives as "null".
				listener.onChartItemClick(String.valueOf(item.get("value_id")), String.valueOf(item.get("value_name")));
			}
			touchIndex = -1;
			return true;
		case MotionEvent.ACTION_CANCEL:
			touchIndex = -1;
			return true;
		}
		// MOVE and any other action are consumed, so the gesture stays with this view until it
		// ends.
		return true;
	}
}
