/*
 * Shows a full-width bottom sheet of text buttons plus a cancel control. It passes the chosen
 * BottomMenuItem id to an OnBottomMenuItemClickListener and then closes. Buttons are added in
 * array order, each with an 8 dp bottom margin, and each uses item.id as its view id so onClick
 * can map a tap back to its item. Cancel only dismisses the popup; every other button needs
 * setListener to have been called first.
 */
package com.zaldaria.crm.widgets.popup;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zaldaria.crm.R;
import com.zaldaria.crm.util.ViewUtil;

public class BottomMenuPopup extends PopupWindow implements View.OnClickListener {

	private OnBottomMenuItemClickListener listener;

	public BottomMenuPopup(Activity activity, BottomMenuItem[] menuItems) {
		final LayoutInflater li = activity.getLayoutInflater();
		View contentView = li.inflate(R.layout.popup_bottom_menu, null);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setContentView(contentView);
		setAnimationStyle(R.style.pop_anim_style);
		setFocusable(true);
		setTouchable(true);
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		contentView.setFocusableInTouchMode(true);

		contentView.findViewById(R.id.bottom_menu_cancel).setOnClickListener(this);
		LinearLayout btnPanel = (LinearLayout) contentView.findViewById(R.id.bottom_menu_btn_panel);
		// All buttons share this one LayoutParams instance, so each gets the same full width and
		// bottom margin.
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		llp.setMargins(0, 0, 0, ViewUtil.dpToPx(activity, 8.0F));
		for (int i = 0, count = menuItems.length; i < count; i++) {
			BottomMenuItem item = menuItems[i];
			Button button = (Button) li.inflate(R.layout.widget_bottom_menu_btn, null);
			button.setLayoutParams(llp);
			button.setId(item.id);
			button.setText(item.text);
			button.setOnClickListener(this);
			btnPanel.addView(button);
		}
	}

	public void setListener(OnBottomMenuItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Cancel is checked first, so an item whose id equals R.id.bottom_menu_cancel would close
		// the popup instead of reaching the listener.
		case R.id.bottom_menu_cancel:
			dismiss();
			break;
		default:
			if (this.listener != null) {
				this.listener.onMenuItemClick(v.getId());
				dismiss();
			} else {
				throw new NullPointerException("com.zaldaria.crm.widgets.popup.OnBottomMenuItemClickListener is null,You must call the setListener()");
			}
			break;
		}
	}

}
