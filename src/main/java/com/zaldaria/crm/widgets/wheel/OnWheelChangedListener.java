/*
 * Contract for WheelView item changes, fired by scrolling and by setCurrentItem.
 */
package com.zaldaria.crm.widgets.wheel;

/**
 * 滚轮当前项改变时回调；oldValue、newValue 都是项的下标。
 */
public interface OnWheelChangedListener {
	public void onChanged(WheelView wheel, int oldValue, int newValue);
}
