package com.zaldaria.crm.activities;

import android.view.View;

import com.zaldaria.crm.model.LinkMan;

class ContactsItemClickListener implements android.view.View.OnClickListener {
    final ContactsActivity activity;
    private final LinkMan contact;

    ContactsItemClickListener(ContactsActivity contactsactivity, LinkMan linkman) {
        activity = contactsactivity;
        contact = linkman;
    }

    /**
     * The dialog closes first, then the contact captured at construction is deleted by its id.
     */
    public void onClick(View view) {
        activity.deleteDialog.dismiss();
        activity.deleteContact(contact.getId());
    }
}
