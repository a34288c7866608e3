/*
 * Holds a button's view id, text resource and left icon resource for ActionMenuPopup.
 */
package com.zaldaria.crm.widgets.popup;

public class MenuItem {

	public int id, text, iconRes;
	
	public MenuItem(int id, int text, int iconRes){
		this.id = id;
		this.text = text;
		this.iconRes = iconRes;
	}
	
}
