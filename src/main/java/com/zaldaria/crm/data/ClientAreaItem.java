/*
 * A client area option, filled field by field by the sync callback or from a cursor row by column
 * name. Its label joins province and city.
 */
package com.zaldaria.crm.data;

import android.database.Cursor;

public class ClientAreaItem extends OptionItem {

	public String clientAreaId;
	public String province;
	public String city;
	public String date;
	public String userId;
	
	public ClientAreaItem() {
		super();
	}
	
	public ClientAreaItem(Cursor c) {
		clientAreaId = c.getString(c.getColumnIndex("client_area_id"));
		province = c.getString(c.getColumnIndex("client_area_province"));
		city = c.getString(c.getColumnIndex("client_area_city"));
		date = c.getString(c.getColumnIndex("client_area_date"));
		userId = c.getString(c.getColumnIndex("user_id"));
	}
	
	@Override
	public String getLabel() {
		// The label is empty when province is null. City is added only after a province, so "P"
		// and "C" give "P - C".
		String label = "";
		if (province != null) {
			label += province;
			if (city != null)
				label += " - " + city;
		}
		return label;
	}
}
