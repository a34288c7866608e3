package com.zaldaria.crm.activities;

import android.content.DialogInterface;

import com.zaldaria.crm.widgets.dialog.ChooseDialog;

class EditClientDismissListener implements DialogInterface.OnDismissListener {
    final EditClientActivity activity;
    private final ChooseDialog item;

    EditClientDismissListener(EditClientActivity editclientactivity, ChooseDialog chooseDialog) {
        activity = editclientactivity;
        item = chooseDialog;
    }

    /**
     * On close, copies the chosen value into the contact phone field, replacing any typed text.
     */
    public void onDismiss(DialogInterface dialogInterface) {
        activity.contactPhoneEdit.setText(item.getSelectedValue());
    }
}
