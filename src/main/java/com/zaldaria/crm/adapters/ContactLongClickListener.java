/*
 * Handles a long press by reporting the contact to the adapter's listener when one is set.
 * Returning false leaves the event unconsumed, so the view's default long-click handling still
 * runs.
 */
package com.zaldaria.crm.adapters;

import android.view.View;

import com.zaldaria.crm.model.LinkMan;

class ContactLongClickListener implements View.OnLongClickListener {

    final ContactListAdapter adapter;

    private final LinkMan contact;

    ContactLongClickListener(ContactListAdapter cla, LinkMan contact){
        adapter = cla;
        this.contact = contact;
    }

    @Override
    public boolean onLongClick(View view) {
        if (adapter.listener != null) {
            adapter.listener.onContactLongPress(contact);
        }
        return false;
    }
}
