/*
 * A client origin option with an id and a name, readable from a cursor row. Its label is the name.
 */
package com.zaldaria.crm.data;

import android.database.Cursor;

public class ClientOriginItem extends OptionItem {

	public String clientOriginId;
	public String name;
		
	public ClientOriginItem() {
		super();
	}
	
	public ClientOriginItem(Cursor c) {
		clientOriginId = c.getString(c.getColumnIndex("client_origin_id"));
		name = c.getString(c.getColumnIndex("client_origin_name"));
	}
	
	@Override
	public String getLabel() {
		return name;
	}
}
