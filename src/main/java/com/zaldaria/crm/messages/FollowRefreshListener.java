/*
 * Forwards the list's refresh-start event to FollowListFragment.requestList() for the fragment it
 * was built with.
 */
package com.zaldaria.crm.messages;

import com.zaldaria.crm.widgets.zrclist.ListLoadListener;

/**
 * List listener.
 */
class FollowRefreshListener implements ListLoadListener {
	final FollowListFragment fragment;

	FollowRefreshListener(FollowListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onStart() {
		fragment.requestList();
	}

}
