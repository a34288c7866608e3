package com.zaldaria.crm.widgets.zrclist;

import android.view.View;

/**
 * A row of a ZrcListView was tapped; position counts the header views.
 */
public interface ListItemClickListener {
	public void onItemClick(ZrcListView parent, View view, int position, long id);
}
