/*
 * Forwards the list's refresh start to the popup, which resets pageNo to 1 and requests the first
 * page.
 */
package com.zaldaria.crm.widgets.popup;

import com.zaldaria.crm.widgets.zrclist.ListLoadListener;

/**
 * Sends the list's refresh start to ClientPickerPopup.refresh().
 */
class ClientPickerRefreshAction implements ListLoadListener {

	final ClientPickerPopup owner;
	
	ClientPickerRefreshAction(ClientPickerPopup owner){
		this.owner = owner;
	}
	
	@Override
	public void onStart() {
		owner.refresh();
	}
	
}
