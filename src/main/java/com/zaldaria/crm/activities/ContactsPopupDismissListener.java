/*
 * When the phone choice dialog closes, hands its selected value to the activity's create-client
 * dialog as the phone. This runs on every dismiss, with no check that a value was picked.
 */
package com.zaldaria.crm.activities;

import android.content.DialogInterface;

import com.zaldaria.crm.widgets.dialog.ChooseDialog;

class ContactsPopupDismissListener implements DialogInterface.OnDismissListener {
    final ContactsActivity activity;
    private final ChooseDialog dialog;

    ContactsPopupDismissListener(ContactsActivity activity, ChooseDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onDismiss(DialogInterface dialogInterface) {
        activity.createClientDialog.setPhone(dialog.getSelectedValue());
    }
}
