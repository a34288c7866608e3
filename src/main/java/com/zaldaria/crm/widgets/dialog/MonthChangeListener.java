/*
 * Keeps the day wheel's length in step with the month wheel. On each change it replaces the day
 * adapter with 31, 30 or 28 to 29 days.
 */
package com.zaldaria.crm.widgets.dialog;

import com.zaldaria.crm.widgets.wheel.NumericWheelAdapter;
import com.zaldaria.crm.widgets.wheel.OnWheelChangedListener;
import com.zaldaria.crm.widgets.wheel.WheelView;

import java.util.List;

class MonthChangeListener implements OnWheelChangedListener {
	final DateDialog dateDialog;
	private final List longMonthList;
	private final List shortMonthList;

	MonthChangeListener(DateDialog dateDialog, List longMonthList, List shortMonthList) {
		this.dateDialog = dateDialog;
		this.longMonthList = longMonthList;
		this.shortMonthList = shortMonthList;
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// The wheel index counts from 0, so index 1 is month 2.
		int month = newValue + 1;

		if (longMonthList.contains(String.valueOf(month))) {
			dateDialog.dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (shortMonthList.contains(String.valueOf(month))) {
			dateDialog.dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
		} else {
			// For February, the year is read from the year wheel's current index plus minYear,
			// then tested with the leap rule: divisible by 4 but not 100, or divisible by 400.
			if (((dateDialog.yearWheel.getCurrentItem() + dateDialog.minYear) % 4 == 0 && (dateDialog.yearWheel.getCurrentItem() + dateDialog.minYear)
					% 100 != 0)
					|| ((dateDialog.yearWheel.getCurrentItem() + dateDialog.minYear) % 400 == 0))
				dateDialog.dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
			else
				dateDialog.dayWheel.setAdapter(new NumericWheelAdapter(1, 28));

		}

	}
}
