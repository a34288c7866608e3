/*
 * Builds a dropdown menu popup with one icon-and-text button for each MenuItem and passes the
 * tapped item's id to an OnMenuItemClickListener. The constructor sizes the window from the
 * activity's display, inflates the panel and adds the buttons in array order. Each button takes
 * the item's id as its view id, so onClick can pass v.getId() straight to the listener.
 * setListener must be called before the first tap.
 */
package com.zaldaria.crm.widgets.popup;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zaldaria.crm.R;

/****
 * 菜单弹出框,可以显示图标
 */
public class ActionMenuPopup extends PopupWindow implements View.OnClickListener{

	private OnMenuItemClickListener listener;
	
	public ActionMenuPopup(Activity activity, MenuItem[] menuItems){
		final LayoutInflater li = activity.getLayoutInflater();
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Half the screen width plus 15 px, e.g. 1080/2 + 15 = 555 px.
		setWidth(metric.widthPixels/2+15);
		setHeight(LayoutParams.WRAP_CONTENT);
		View contentView = li.inflate(R.layout.popup_menu, null);
		setContentView(contentView);
		setFocusable(true);
		setTouchable(true);
		// PopupWindow needs a background drawable for outside touches to dismiss it on older
		// platform versions.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		contentView.setFocusableInTouchMode(true);
		
		LinearLayout btnPanel = (LinearLayout)contentView.findViewById(R.id.popup_menu_panel);
		for(int i=0,count=menuItems.length;i<count;i++){
			MenuItem item = menuItems[i];
			Button button = (Button)li.inflate(R.layout.widget_popbtn, null);
			// The view id carries the menu item id back through onClick, so two items with the
			// same id look the same to the listener.
			button.setId(item.id);
			button.setText(item.text);
			button.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(item.iconRes), null, null, null);
			button.setOnClickListener(this);
			btnPanel.addView(button);
		}
	}
	
	public void setListener(OnMenuItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		if(this.listener != null){
			this.listener.onMenuItemClick(v.getId());
			// The popup closes only after the listener has returned.
			dismiss();
		}else{
			throw new NullPointerException("com.zaldaria.crm.widgets.popup.OnMenuItemClickListener is null,You must call the setListener()");
		}
	}
	
}
