/*
 * Vertical number wheel that shows NumericWheelAdapter items around a centre slot and reports
 * index changes to its listeners. Dragging feeds y deltas to scrollItems. scrollItems accumulates
 * scrollOffset and moves currentItem each time the offset passes half an item, wrapping when
 * cyclic and stopping at the ends otherwise. On release, a fast gesture starts a Scroller fling
 * and a slow one starts a snap. scrollAction steps the Scroller every 16 ms and feeds its deltas
 * to scrollItems, and when a fling ends it chains into snap, which scrolls the leftover offset
 * back to zero. onDraw places each row at its slot plus scrollOffset, so the offset gives smooth
 * motion between index changes.
 */
package com.zaldaria.crm.widgets.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：上下拖动或甩动切换当前项，中间一栏为选中项，右边显示单位（年、月、日）。
 */
public class WheelView extends View {
	/**
	 * Five rows set the measured height; onDraw also draws one extra row on each side so rows
	 * sliding in during a scroll appear.
	 */
	private static final int VISIBLE_ITEMS = 5;
	private static final int SNAP_DURATION = 200;

	/** 文字大小（px），由调用方按实例设置 */
	public int textSize;

	private NumericWheelAdapter adapter;
	private boolean cyclic;
	private String label;
	/**
	 * Index into the adapter, kept in range by setAdapter, setCurrentItem and scrollItems.
	 */
	private int currentItem;
	private final List<OnWheelChangedListener> changedListeners = new ArrayList<OnWheelChangedListener>();

	/** 当前项相对中间位置的偏移（px），正数表示内容往下移 */
	private float scrollOffset;
	private float lastTouchY;
	private VelocityTracker velocityTracker;
	private final Scroller scroller;
	/**
	 * Scroller reports absolute positions, so the previous one is kept to turn each step into a
	 * delta for scrollItems.
	 */
	private int lastScrollerY;
	/** 当前滚动是对齐中间一栏，而不是甩动 */
	private boolean snapping;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;

	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Runnable scrollAction = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				int y = scroller.getCurrY();
				// 非循环时滚到头就停下
				if (scrollItems(y - lastScrollerY)) {
					scroller.forceFinished(true);
				}
				lastScrollerY = y;
			}
			// The runnable reposts itself every 16 ms until the Scroller finishes. A finished
			// fling (snapping false) then starts a snap, and a finished snap clears the flag and
			// the offset.
			if (!scroller.isFinished()) {
				postDelayed(this, 16);
			} else if (!snapping) {
				snap();
			} else {
				snapping = false;
				// Zeroing here drops the fraction left by snap's rounded distance.
				scrollOffset = 0;
				invalidate();
			}
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
				context.getResources().getDisplayMetrics());
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

		itemPaint.setColor(0xFF999999);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setColor(0xFF333333);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(0xFF2196F3);
		linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
				context.getResources().getDisplayMetrics()));
	}

	/**
	 * 换数据时把当前项限制在新范围内（例如 31 日切到 2 月变为 28 或 29 日）。
	 */
	public void setAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		int count = adapter.getItemsCount();
		// Only a shrinking range moves the item, and listeners are not notified here. Example:
		// item 30 (day 31) with a new count of 28 becomes 27.
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter != null) {
			// Before an adapter is set, the index is stored without clamping.
			index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		}
		// The offset is dropped, so the wheel jumps straight to the item without animation.
		scrollOffset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChanged(old, index);
		}
		invalidate();
	}

	public void addChangedListener(OnWheelChangedListener listener) {
		changedListeners.add(listener);
	}

	private void notifyChanged(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changedListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private int getItemHeight() {
		// Example: 30 px text gives 60 px rows; the floor of 1 keeps every division by the item
		// height valid.
		return Math.max(1, textSize * 2);
	}

	/**
	 * 按 dy 滚动，越过半项就换当前项并通知监听；返回是否在非循环的两端被挡住。
	 */
	private boolean scrollItems(float dy) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			// A missing or empty adapter reports blocked, so a running fling stops at once.
			return true;
		}
		int count = adapter.getItemsCount();
		int itemHeight = getItemHeight();
		boolean blocked = false;
		int index = currentItem;
		scrollOffset += dy;
		// Example: 60 px items, offset 10 and dy 50 give 60 > 30, so the index drops by one and
		// the offset becomes 0. Content moving down brings the previous item to the centre.
		while (scrollOffset > itemHeight / 2f) {
			index--;
			scrollOffset -= itemHeight;
		}
		while (scrollOffset < -itemHeight / 2f) {
			index++;
			scrollOffset += itemHeight;
		}
		if (cyclic) {
			// The double modulo keeps negative values in range: -1 with 12 items becomes 11.
			index = ((index % count) + count) % count;
		} else if (index < 0) {
			// At either end the offset is zeroed, so content cannot be dragged past the first or
			// last item.
			index = 0;
			scrollOffset = 0;
			blocked = true;
		} else if (index >= count) {
			index = count - 1;
			scrollOffset = 0;
			blocked = true;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChanged(old, index);
		}
		invalidate();
		return blocked;
	}

	/** 把当前项滚回中间一栏 */
	private void snap() {
		// Scroller steps add up to distance, so the offset returns to zero within rounding.
		// Example: offset 12.4 gives distance -12, and the remaining 0.4 is cleared when the snap
		// ends.
		int distance = Math.round(-scrollOffset);
		if (distance == 0) {
			scrollOffset = 0;
			invalidate();
			return;
		}
		snapping = true;
		lastScrollerY = 0;
		scroller.startScroll(0, 0, 0, distance, SNAP_DURATION);
		post(scrollAction);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops any fling or snap that is still running.
			scroller.forceFinished(true);
			removeCallbacks(scrollAction);
			snapping = false;
			lastTouchY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			scrollItems(y - lastTouchY);
			lastTouchY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Units of 1000 give pixels per second, capped at the system maximum fling speed.
			velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			if (Math.abs(velocity) > minFlingVelocity) {
				snapping = false;
				lastScrollerY = 0;
				// The bounds are effectively unlimited; the real stop at the ends comes from
				// scrollItems returning blocked.
				scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				post(scrollAction);
			} else {
				snap();
			}
			break;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		itemPaint.setTextSize(textSize);
		// Width is the digit width times the longest item length (2 when there is no adapter),
		// plus the label and half the text size, plus one text size of margin on each side.
		int length = adapter != null ? adapter.getMaximumLength() : 2;
		float width = itemPaint.measureText("0") * length;
		if (label != null) {
			width += itemPaint.measureText(label) + textSize / 2;
		}
		int desiredWidth = (int) width + textSize * 2 + getPaddingLeft() + getPaddingRight();
		int desiredHeight = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
				resolveSize(desiredHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		itemPaint.setTextSize(textSize);
		valuePaint.setTextSize(textSize);
		int itemHeight = getItemHeight();
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float textOffset = -(itemPaint.ascent() + itemPaint.descent()) / 2;

		// 中间选中栏的上下两条线
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}

		// 数字一栏居中，给右边的单位留出位置
		float labelWidth = label != null ? valuePaint.measureText(label) + textSize / 4f : 0;
		float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - labelWidth) / 2f;
		int count = adapter.getItemsCount();
		// With five visible rows the range is 3, so seven rows from -3 to +3 are drawn.
		int range = VISIBLE_ITEMS / 2 + 1;
		for (int i = -range; i <= range; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollOffset;
			float distance = Math.abs(y - centerY);
			// Only the row within half an item of the centre uses the selected style.
			if (distance < itemHeight / 2f) {
				canvas.drawText(adapter.getItem(index), centerX, y + textOffset, valuePaint);
			} else {
				// 离中间越远越淡
				float fade = Math.max(0f, 1f - distance / (range * itemHeight));
				itemPaint.setAlpha((int) (255 * fade));
				canvas.drawText(adapter.getItem(index), centerX, y + textOffset, itemPaint);
			}
		}
		if (label != null) {
			// The label sits just right of the current value on the centre line and does not move
			// with the scroll; alignment is restored afterwards so later draws stay centred.
			float valueWidth = valuePaint.measureText(adapter.getItem(currentItem));
			valuePaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(label, centerX + valueWidth / 2 + textSize / 4f, centerY + textOffset, valuePaint);
			valuePaint.setTextAlign(Paint.Align.CENTER);
		}
	}
}
