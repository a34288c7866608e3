/*
 * Forwards the list's load-more start to the popup, which advances pageNo and requests the next
 * page.
 */
package com.zaldaria.crm.widgets.popup;

import com.zaldaria.crm.widgets.zrclist.ListLoadListener;

/**
 * Sends the list's load-more start to ClientPickerPopup.loadMore().
 */
class ClientPickerLoadMoreAction implements ListLoadListener {

	final ClientPickerPopup owner;
	
	ClientPickerLoadMoreAction(ClientPickerPopup owner){
		this.owner = owner;
	}
	
	@Override
	public void onStart() {
		owner.loadMore();
	}
	
}
