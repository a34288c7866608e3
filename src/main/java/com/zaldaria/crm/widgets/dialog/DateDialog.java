/*
 * Date picker dialog made of three cyclic wheels for year, month and day, with each wheel's
 * position an index from zero. The year range runs from 1900 to ten years past the current year.
 * The wheels start on today's date. YearChangeListener and MonthChangeListener rebuild the day
 * wheel's range whenever the year or month wheel changes. getDate turns the three indices back
 * into a yyyy-MM-dd string. The cancel button dismisses the dialog; the OK action is supplied
 * through setOkListener.
 */
package com.zaldaria.crm.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

import com.zaldaria.crm.R;
import com.zaldaria.crm.widgets.wheel.NumericWheelAdapter;
import com.zaldaria.crm.widgets.wheel.OnWheelChangedListener;
import com.zaldaria.crm.widgets.wheel.WheelView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateDialog extends Dialog{
	private Button okButton;
	private Button cancelButton;
	private SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
	private int maxYear;
	/**
	 * Package-visible so the change listeners can turn a year index back into a year: index +
	 * minYear.
	 */
	int minYear;
	
	/**
	 * Package-visible so the change listeners can read and rebuild these wheels.
	 */
	WheelView yearWheel;
	WheelView monthWheel;
	WheelView dayWheel;
	

	public DateDialog(Context context) {
		super(context,R.style.custom_dialog);
		
		setContentView(R.layout.dialog_date);
		
        String dateString = yearFormat.format(new Date(System.currentTimeMillis()));
        try {
           maxYear = Integer.parseInt(dateString) + 10;
        } catch (Exception e) {
           // Fallback upper bound used only if the formatted year does not parse.
           maxYear = 2048;
        }
        
        minYear = 1900;      
        
        Calendar calendar = Calendar.getInstance();
	    int curYear = calendar.get(Calendar.YEAR);
	    int curMonth = calendar.get(Calendar.MONTH);
	    int curDate = calendar.get(Calendar.DAY_OF_MONTH);
	    
	    // 月份为固定值数组
	    String longMonths[] = { "1", "3", "5", "7", "8", "10", "12" };
	    // 月份为固定值数组
	    String shortMonths[] = { "4", "6", "9", "11"};
	    // The months are stored as strings, so lookups must pass String.valueOf(month) with months
	    // counted from 1.
	    List longMonthList = Arrays.asList(longMonths);// 对应成list，方便取
	    List shortMonthList = Arrays.asList(shortMonths);// 对应成list，方便取
	    
	  
	    
	    yearWheel = (WheelView)findViewById(R.id.year);
		yearWheel.setAdapter(new NumericWheelAdapter(minYear, maxYear));
		yearWheel.setCyclic(true);
		yearWheel.setLabel(context.getString(R.string.year));
		// A year's index is its offset from minYear, so 1900 is index 0.
		yearWheel.setCurrentItem(curYear - minYear);
		yearWheel.textSize = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 15, context.getResources().getDisplayMetrics());
	    
	    monthWheel = (WheelView)findViewById(R.id.month);
	    monthWheel.setAdapter(new NumericWheelAdapter(1, 12));
	    monthWheel.setCyclic(true);
	    monthWheel.setLabel(context.getString(R.string.month));
	    // Calendar.MONTH counts from 0, which matches the month wheel's index for months 1 to 12.
	    monthWheel.setCurrentItem(curMonth);
	    monthWheel.textSize = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 15, context.getResources().getDisplayMetrics());
	    
	    dayWheel = (WheelView)findViewById(R.id.day);
	    dayWheel.setCyclic(true);
	    
		// February gets 29 days in leap years: 2000 is leap because it divides by 400, 1900 is not
		// because it divides by 100 but not 400.
		if (longMonthList.contains(String.valueOf(curMonth + 1))) {
			dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (shortMonthList.contains(String.valueOf(curMonth + 1))) {
			dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
		} else {
			// 闰年
			if ((curYear % 4 == 0 && curYear % 100 != 0) || curYear % 400 == 0)
				dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
			else
				dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
		}
		dayWheel.setLabel(context.getString(R.string.day));
		// Day 1 is index 0, so the day of the month minus one selects it.
		dayWheel.setCurrentItem(curDate - 1);
		dayWheel.textSize = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 15, context.getResources().getDisplayMetrics());
	    
	    // Both listeners share the month lists and read the other wheels through this dialog.
	    YearChangeListener yearListener = new YearChangeListener(this, longMonthList, shortMonthList);
	    MonthChangeListener monthListener = new MonthChangeListener(this, longMonthList, shortMonthList);
	    yearWheel.addChangedListener(yearListener);
		monthWheel.addChangedListener(monthListener);
		
		cancelButton = (Button)super.findViewById(R.id.dialog_cancel);
		cancelButton.setOnClickListener(new DateCancelClickListener(this));
		
	}
	
	/**
	 * 获取日期（yyyy-MM-dd）
	 * @return
	 */
	public String getDate(){
		String date = ""; 
		try {
			DecimalFormat format = new DecimalFormat("00");
			// Each index is turned back into a value: year index plus 1900, and month or day index
			// plus one. Month and day are padded with "00", so month index 2 becomes "03".
			date = (yearWheel.getCurrentItem() + minYear) + "-";
			date += format.format(monthWheel.getCurrentItem() + 1) + "-";
			date += format.format(dayWheel.getCurrentItem() + 1);
		} catch ( Exception exception ) {
			
		} 
		return date;
	}
	
	/**
	 * The OK button is looked up on every call. Its listener must dismiss the dialog itself, since
	 * nothing else does.
	 */
	public void setOkListener(View.OnClickListener listener) {
		okButton = (Button)super.findViewById(R.id.dialog_ok);
		okButton.setOnClickListener(listener);
	}
}
