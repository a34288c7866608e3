/*
 * When the phone choice dialog closes, writes its selected value into the edit screen's contact
 * phone field. This runs on every dismiss, with no check that a value was picked.
 */
package com.zaldaria.crm.activities;

import android.content.DialogInterface;

import com.zaldaria.crm.widgets.dialog.ChooseDialog;

class EditClientDismissListener implements DialogInterface.OnDismissListener {
    final EditClientActivity activity;
    private final ChooseDialog dialog;

    EditClientDismissListener(EditClientActivity activity, ChooseDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onDismiss(DialogInterface dialogInterface) {
        activity.contactPhoneEdit.setText(dialog.getSelectedValue());
    }
}
