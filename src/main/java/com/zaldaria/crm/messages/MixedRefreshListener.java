/*
 * Forwards the list's refresh-start event to MixedMessageListFragment.requestList() for the
 * fragment it was built with.
 */
package com.zaldaria.crm.messages;

import com.zaldaria.crm.widgets.zrclist.ListLoadListener;

/**
 * List listener.
 */
class MixedRefreshListener implements ListLoadListener {
	final MixedMessageListFragment fragment;

	MixedRefreshListener(MixedMessageListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onStart() {
		fragment.requestList();
	}

}
