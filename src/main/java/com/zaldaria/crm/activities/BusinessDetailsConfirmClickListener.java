/*
 * Confirm button of the business delete dialog: it runs the delete on the activity first, then
 * closes the dialog that holds the button.
 */
package com.zaldaria.crm.activities;

import android.view.View;

class BusinessDetailsConfirmClickListener implements View.OnClickListener
{   
	final BusinessDetailsActivity activity;

    BusinessDetailsConfirmClickListener(final BusinessDetailsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v)
    {
        activity.deleteBusiness();
        activity.deleteDialog.dismiss();
    }
}
