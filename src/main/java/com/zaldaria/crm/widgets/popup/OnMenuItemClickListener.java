/*
 * Receives the id of the tapped ActionMenuPopup button before the popup dismisses.
 */
package com.zaldaria.crm.widgets.popup;

public interface OnMenuItemClickListener {

	public void onMenuItemClick(int id);
	
}
