/*
 * A sale stage option with an id and a name, readable from a cursor row. Its label is the name.
 */
package com.zaldaria.crm.data;

import android.database.Cursor;

public class SaleStageItem extends OptionItem {

	public String saleStageId;
	public String name;
	
	public SaleStageItem() {
		super();
	}
	
	public SaleStageItem(Cursor c) {
		saleStageId = c.getString(c.getColumnIndex("sale_stage_id"));
		name = c.getString(c.getColumnIndex("sale_stage_name"));
	}
	
	@Override
	public String getLabel() {
		return name;
	}
	
}
