/*
 * Confirm button of the after-sales delete dialog: it asks the activity to delete the record, then
 * dismisses the dialog.
 */
package com.zaldaria.crm.activities;

import android.view.View;

class SalesDetailsConfirmClickListener implements View.OnClickListener
{   
	final SalesAfterDateilsActivity activity;

    SalesDetailsConfirmClickListener(SalesAfterDateilsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.deleteSaleAfter();
        activity.deleteDialog.dismiss();
    }

}
