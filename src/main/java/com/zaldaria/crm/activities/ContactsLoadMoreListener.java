package com.zaldaria.crm.activities;

import com.zaldaria.crm.widgets.zrclist.ListLoadListener;

/**
 * Passes the contacts list's load-more event on and keeps no paging state of its own.
 */
class ContactsLoadMoreListener implements ListLoadListener {
  final ContactsActivity activity;

  ContactsLoadMoreListener(ContactsActivity activity) {
    this.activity = activity;
  }

  /**
   * Load-more hook of the contacts list, routed to loading more.
   */
  @Override
  public void onStart() {
    activity.onLoadMore();
  }
}
