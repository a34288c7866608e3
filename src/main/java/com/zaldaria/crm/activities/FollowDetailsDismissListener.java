package com.zaldaria.crm.activities;

import android.view.View;

/**
 * Confirm handler that deletes the follow-up and then closes the dialog.
 */
class FollowDetailsDismissListener implements View.OnClickListener
{   
	final FollowDetailsActivity activity;

    FollowDetailsDismissListener(FollowDetailsActivity activity)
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
