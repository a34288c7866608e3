/*
 * Passes the list's load-more start event to ContactPopup.loadMore, which moves on to the next
 * page.
 */
package com.zaldaria.crm.widgets.popup;

import com.zaldaria.crm.widgets.zrclist.ListLoadListener;

class ContactLoadMoreAction implements ListLoadListener {

	final ContactPopup owner;
	
	ContactLoadMoreAction(ContactPopup owner){
		this.owner = owner;
	}
	
	@Override
	public void onStart() {
		owner.loadMore();
	}
	
}
