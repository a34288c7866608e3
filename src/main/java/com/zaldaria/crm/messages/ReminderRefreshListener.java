package com.zaldaria.crm.messages;

import com.zaldaria.crm.widgets.zrclist.ListLoadListener;

/**
 * List listener.
 */
class ReminderRefreshListener implements ListLoadListener {
	/**
	 * Forwards pull-to-refresh to the reminder fragment.
	 */
	final ReminderListFragment fragment;

	ReminderRefreshListener(ReminderListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onStart() {
		fragment.requestList();
	}

}
