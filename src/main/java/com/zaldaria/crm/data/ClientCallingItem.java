/*
 * A client calling option that can be read from a cursor row by column name. Its label is the name
 * alone; the id, date, user id and father values are only held.
 */
package com.zaldaria.crm.data;

import android.database.Cursor;

public class ClientCallingItem extends OptionItem {

	public String clientCallingId;
	public String name;
	public String date;
	public String userId;
	public String father;
	
	public ClientCallingItem() {
		super();
	}
	
	public ClientCallingItem(Cursor c) {
		clientCallingId = c.getString(c.getColumnIndex("client_calling_type_id"));
		name = c.getString(c.getColumnIndex("client_calling_name"));
		date = c.getString(c.getColumnIndex("client_calling_date"));
		userId = c.getString(c.getColumnIndex("user_id"));
		father = c.getString(c.getColumnIndex("client_calling_father"));
	}
	
	@Override
	public String getLabel() {
		return name;
	}
}
