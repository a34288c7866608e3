package com.zaldaria.crm.messages;

import com.zaldaria.crm.widgets.zrclist.ListLoadListener;

/**
 * List listener.
 */
class TaskRefreshListener implements ListLoadListener {
	/**
	 * Forwards pull-to-refresh to the task fragment.
	 */
	final TaskListFragment fragment;

	TaskRefreshListener(TaskListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onStart() {
		// Pull-to-refresh starts the task fragment's list request.
		fragment.requestList();
	}

}
