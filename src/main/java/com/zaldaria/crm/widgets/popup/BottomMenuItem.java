/*
 * Holds a button's view id and text resource id for BottomMenuPopup.
 */
package com.zaldaria.crm.widgets.popup;

public class BottomMenuItem {

	public int id, text;
	
	public BottomMenuItem(int id, int text) {
		this.id = id;
		this.text = text;
	}

}
