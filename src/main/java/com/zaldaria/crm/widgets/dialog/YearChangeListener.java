/*
 * Rebuilds the day wheel's range when the year wheel changes, using the month wheel's current
 * month. Only February's length depends on the year, but the adapter is replaced for every month.
 */
package com.zaldaria.crm.widgets.dialog;

import com.zaldaria.crm.widgets.wheel.NumericWheelAdapter;
import com.zaldaria.crm.widgets.wheel.OnWheelChangedListener;
import com.zaldaria.crm.widgets.wheel.WheelView;

import java.util.List;

class YearChangeListener implements OnWheelChangedListener {
	final DateDialog dateDialog;
	private final List longMonthList;
	private final List shortMonthList;

	YearChangeListener(DateDialog dateDialog, List longMonthList, List shortMonthList) {
		this.dateDialog = dateDialog;
		this.longMonthList = longMonthList;
		this.shortMonthList = shortMonthList;
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// The new index plus minYear gives the year, so index 100 is 2000.
		int year = dateDialog.minYear + newValue;

		if (longMonthList.contains(String.valueOf(dateDialog.monthWheel.getCurrentItem() + 1))) {
			dateDialog.dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (shortMonthList.contains(String.valueOf(dateDialog.monthWheel.getCurrentItem() + 1))) {
			dateDialog.dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
		} else {
			// 闰年
			if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
				dateDialog.dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
			else
				dateDialog.dayWheel.setAdapter(new NumericWheelAdapter(1, 28));

		}

	}
}
