/*
 * Forwards the list's refresh-start event to ContractListFragment.requestList() for the fragment
 * it was built with.
 */
package com.zaldaria.crm.messages;

import com.zaldaria.crm.widgets.zrclist.ListLoadListener;

/**
 * List listener.
 */
class ContractRefreshListener implements ListLoadListener {
	final ContractListFragment fragment;

	ContractRefreshListener(ContractListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onStart() {
		fragment.requestList();
	}

}
