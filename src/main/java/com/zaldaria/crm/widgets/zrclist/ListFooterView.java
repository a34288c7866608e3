package com.zaldaria.crm.widgets.zrclist;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldaria.crm.util.ViewUtil;

/**
 * 加载更多的底部：转动的圆圈加一行文字。它作为列表的 footer 一直在列表里，
 * 关闭加载更多时只隐藏内容，高度变为 0。
 */
public class ListFooterView extends LinearLayout {
	private final ListHeaderView.LoadingCircle circle;
	private final TextView textView;

	public ListFooterView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);

		circle = new ListHeaderView.LoadingCircle(context);
		circle.setProgress(-1f);
		int size = ViewUtil.dpToPx(context, 20);
		LayoutParams circleParams = new LayoutParams(size, size);
		int margin = ViewUtil.dpToPx(context, 12);
		circleParams.topMargin = margin;
		circleParams.bottomMargin = margin;
		addView(circle, circleParams);

		textView = new TextView(context);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		textView.setTextColor(0xFF999999);
		textView.setText("正在加载...");
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = ViewUtil.dpToPx(context, 8);
		addView(textView, lp);
	}

	public void setCircleColor(int color) {
		circle.setColor(color);
	}

	/**
	 * 显示或隐藏底部内容；隐藏时子项全为 GONE，footer 在列表里不占高度。
	 */
	void setShown(boolean shown) {
		int visibility = shown ? VISIBLE : GONE;
		circle.setVisibility(visibility);
		textView.setVisibility(visibility);
	}
}
