/*
 * Confirm action for deleting one contact: closes the activity's delete dialog, then asks the
 * activity to delete the contact by the id of the LinkMan given at construction.
 */
package com.zaldaria.crm.activities;

import android.view.View;

import com.zaldaria.crm.model.LinkMan;

class ContactsDeleteClickListener implements android.view.View.OnClickListener {
    final ContactsActivity activity;
    private final LinkMan contact;

    ContactsDeleteClickListener(ContactsActivity activity, LinkMan contact) {
        this.activity = activity;
        this.contact = contact;
    }

    public void onClick(View view) {
        activity.deleteDialog.dismiss();
        activity.deleteContact(contact.getId());
    }
}
