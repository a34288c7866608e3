package com.zaldaria.crm.activities;

import android.content.DialogInterface;

import com.zaldaria.crm.widgets.dialog.ChooseDialog;

class ContactsPopupDismissListener implements DialogInterface.OnDismissListener {
    final ContactsActivity activity;
    private final ChooseDialog item;

    ContactsPopupDismissListener(ContactsActivity contactsactivity, ChooseDialog chooseDialog) {
        activity = contactsactivity;
        item = chooseDialog;
    }

    /**
     * Whatever value the choose dialog holds when it closes becomes the phone of the create-client
     * dialog.
     */
    public void onDismiss(DialogInterface dialogInterface) {
        activity.createClientDialog.setPhone(item.getSelectedValue());
    }
}
