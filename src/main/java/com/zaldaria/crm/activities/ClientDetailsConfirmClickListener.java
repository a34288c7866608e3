/*
 * Confirm button of the delete dialog: asks the activity to delete the client, then dismisses the
 * dialog.
 */
package com.zaldaria.crm.activities;

import android.view.View;

class ClientDetailsConfirmClickListener
        implements android.view.View.OnClickListener {

    ClientDetailsConfirmClickListener(ClientDetailsActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        activity.deleteClient();
        activity.deleteDialog.dismiss();
    }

    final ClientDetailsActivity activity;
}
