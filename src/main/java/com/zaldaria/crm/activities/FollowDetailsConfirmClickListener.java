/*
 * Confirm button of the follow-up delete dialog: it asks the activity to delete the record, then
 * dismisses the dialog.
 */
package com.zaldaria.crm.activities;

import android.view.View;

class FollowDetailsConfirmClickListener implements View.OnClickListener
{   
	final FollowDetailsActivity activity;

    FollowDetailsConfirmClickListener(FollowDetailsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.deleteFollow();
        activity.deleteDialog.dismiss();
    }

}
