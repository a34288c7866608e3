/*
 * A client type option, readable from a cursor row by column name. Its label is the name; the id,
 * date and user id are kept alongside it.
 */
package com.zaldaria.crm.data;

import android.database.Cursor;

public class ClientTypeItem extends OptionItem {

	public String clientTypeId;
	public String name;
	public String date;
	public String userId;
	
	public ClientTypeItem() {
		super();
	}
	
	public ClientTypeItem(Cursor c) {
		clientTypeId = c.getString(c.getColumnIndex("client_type_id"));
		name = c.getString(c.getColumnIndex("client_type_name"));
		date = c.getString(c.getColumnIndex("client_type_date"));
		userId = c.getString(c.getColumnIndex("user_id"));
	}
	
	@Override
	public String getLabel() {
		return name;
	}
}
