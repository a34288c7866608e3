/*
 * Forwards the list's refresh-start event to SalesAfterListFragment.requestList() for the fragment
 * it was built with.
 */
package com.zaldaria.crm.messages;

import com.zaldaria.crm.widgets.zrclist.ListLoadListener;

/**
 * List listener.
 */
class SalesAfterRefreshListener implements ListLoadListener {
	final SalesAfterListFragment fragment;

	SalesAfterRefreshListener(SalesAfterListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onStart() {
		fragment.requestList();
	}

}
