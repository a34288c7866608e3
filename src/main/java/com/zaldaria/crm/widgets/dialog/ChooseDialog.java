/*
 * Dialog that lists one clickable text row per choice, each row two thirds of the screen wide. One
 * constructor builds rows from phone strings and, through ChooseClickListener, stores the picked
 * number in selectedValue before dismissing. The other builds rows from maps that each give a
 * string resource id and their own click listener, and hides the title.
 */
package com.zaldaria.crm.widgets.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldaria.crm.R;

import java.util.List;
import java.util.Map;

public class ChooseDialog extends Dialog{
	private View.OnClickListener clickListener = new ChooseClickListener(this);
	/**
	 * Stays null until a phone row is clicked. Rows built from maps never set it.
	 */
	String selectedValue;
	public ChooseDialog(Activity context,String title,List phoneList) {
		super(context,R.style.custom_dialog);		
		setContentView(R.layout.dialog_choose);
		setCanceledOnTouchOutside(false);
		DisplayMetrics d = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(d);
		LinearLayout linearLayout = (LinearLayout)super.findViewById(R.id.choose_phone_number);
		int padding = (int)TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());
		// Two thirds of the screen width: 1080 px gives 1080 - 360 = 720. One params object is
		// shared by every row.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(d.widthPixels - 
				d.widthPixels / 3, LinearLayout.LayoutParams.WRAP_CONTENT);
		// A 1 px top margin leaves a thin gap between rows.
		params.setMargins(0, 1, 0, 0);
		for (Object object : phoneList) {
			// Each element must be a String. Hyphens and spaces are removed, so "12-34 56" shows
			// and is tagged as "123456".
			String phone = ((String)object).replace("-", "").replace(" ", "");
			TextView textView = new TextView(context);
			textView.setLayoutParams(params);
			textView.setBackgroundResource(R.drawable.btn_white_selector);
			textView.setTextColor(context.getResources().getColor(R.color.black_transparent));
			textView.setPadding(padding, padding, padding, padding);
			textView.setText(phone);
   		    textView.setTag(phone);
			textView.setOnClickListener(clickListener);
			linearLayout.addView(textView);
		}
		((TextView)super.findViewById(R.id.dialog_title)).setText(title);
	}
	
	public ChooseDialog(Activity context,Map... maps) {
		super(context,R.style.custom_dialog);		
		setContentView(R.layout.dialog_choose);
		// Unlike the phone list, this menu can be cancelled by touching outside.
		setCanceledOnTouchOutside(true);
		DisplayMetrics d = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(d);
		LinearLayout linearLayout = (LinearLayout)super.findViewById(R.id.choose_phone_number);
		int padding = (int)TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(d.widthPixels - 
				d.widthPixels / 3, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 1, 0, 0);
		for (Map hashMap : maps) {
			TextView textView = new TextView(context);
			textView.setLayoutParams(params);
			textView.setBackgroundResource(R.drawable.btn_white_selector);
			textView.setTextColor(context.getResources().getColor(R.color.red));
			textView.setPadding(padding, padding, padding, padding);
			// Each map needs "strid", whose text parses as an int resource id, and "listener", a
			// View.OnClickListener. A missing key throws here or leaves the row without a
			// listener.
			textView.setText(Integer.parseInt(hashMap.get("strid").toString()));
			textView.setOnClickListener((View.OnClickListener) hashMap.get("listener"));
			linearLayout.addView(textView);
		}
		super.findViewById(R.id.dialog_title).setVisibility(View.GONE);
	}
	
    public String getSelectedValue() {
		return selectedValue;
	}

}
