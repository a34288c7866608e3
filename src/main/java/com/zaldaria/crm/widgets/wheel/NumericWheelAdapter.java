/*
 * Supplies wheel items as the decimal strings of consecutive integers from minValue to maxValue
 * inclusive.
 */
package com.zaldaria.crm.widgets.wheel;

/**
 * 从 min 到 max（含）的整数项，第 i 项是 min + i。
 */
public class NumericWheelAdapter {
	private final int minValue;
	private final int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public int getItemsCount() {
		// Example: 1..12 gives 12 items.
		return maxValue - minValue + 1;
	}

	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		return String.valueOf(minValue + index);
	}

	/**
	 * 最长一项的字符数，用来估算滚轮宽度。
	 */
	public int getMaximumLength() {
		// Only the two ends are measured; for 1..12 the result is 2.
		return Math.max(String.valueOf(minValue).length(), String.valueOf(maxValue).length());
	}
}
