package com.zaldaria.crm.widgets.zrclist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldaria.crm.util.ViewUtil;

/**
 * 下拉刷新头部：左边一个圆圈，右边一行状态文字。
 * ZrcListView 自己画它（不是列表的子项），所以它不占列表的位置。
 */
public class ListHeaderView extends LinearLayout {
	private final LoadingCircle circle;
	private final TextView textView;

	public ListHeaderView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		int padding = ViewUtil.dpToPx(context, 15);
		setPadding(0, padding, 0, padding);

		circle = new LoadingCircle(context);
		int size = ViewUtil.dpToPx(context, 24);
		addView(circle, new LayoutParams(size, size));

		textView = new TextView(context);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		textView.setTextColor(0xFF666666);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = ViewUtil.dpToPx(context, 8);
		addView(textView, lp);
		showPull(0f, false);
	}

	public void setTextColor(int color) {
		textView.setTextColor(color);
	}

	public void setCircleColor(int color) {
		circle.setColor(color);
	}

	/**
	 * 下拉中：圆圈按拉动比例画出，超过阈值后提示松开。
	 */
	void showPull(float progress, boolean release) {
		circle.setVisibility(VISIBLE);
		circle.setProgress(progress);
		textView.setText(release ? "松开立即刷新" : "下拉刷新");
	}

	void showRefreshing() {
		circle.setVisibility(VISIBLE);
		circle.setProgress(-1f);
		textView.setText("正在刷新...");
	}

	/**
	 * 刷新结束，显示结果文字；圆圈只隐藏不移除，头部高度不变。
	 */
	void showResult(String msg) {
		circle.setVisibility(INVISIBLE);
		textView.setText(msg);
	}

	/**
	 * 加载圆圈：progress 在 0~1 之间时画出相应长度的圆弧，小于 0 时一直转动。
	 */
	static class LoadingCircle extends View {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final RectF oval = new RectF();
		private float progress;

		LoadingCircle(Context context) {
			super(context);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(ViewUtil.dpToPx(context, 2));
			paint.setColor(0xFF2196F3);
		}

		void setColor(int color) {
			paint.setColor(color);
			invalidate();
		}

		void setProgress(float progress) {
			this.progress = progress;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float half = paint.getStrokeWidth() / 2;
			oval.set(getPaddingLeft() + half, getPaddingTop() + half,
					getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
			if (progress < 0) {
				// 转动：每秒一圈，画完后再请求下一帧
				float start = (SystemClock.uptimeMillis() % 1000) * 360f / 1000;
				canvas.drawArc(oval, start, 270, false, paint);
				postInvalidateDelayed(16);
			} else {
				canvas.drawArc(oval, -90, 360 * Math.min(progress, 1f), false, paint);
			}
		}
	}
}
