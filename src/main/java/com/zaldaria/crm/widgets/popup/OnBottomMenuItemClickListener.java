/*
 * Receives the id of the tapped BottomMenuPopup button before the popup dismisses.
 */
package com.zaldaria.crm.widgets.popup;

public interface OnBottomMenuItemClickListener {

	public void onMenuItemClick(int id);

}
