/*
 * Passes the list's refresh start event to ContactPopup.refresh, which starts again from page one.
 */
package com.zaldaria.crm.widgets.popup;

import com.zaldaria.crm.widgets.zrclist.ListLoadListener;

class ContactRefreshAction implements ListLoadListener {

	final ContactPopup owner;
	
	ContactRefreshAction(ContactPopup owner){
		this.owner = owner;
	}
	
	@Override
	public void onStart() {
		owner.refresh();
	}
	
}
