package com.zaldaria.crm.activities;

import android.view.View;

/**
 * Confirm handler that collects the client and then closes the dialog.
 */
class DetailsDismissListener implements View.OnClickListener
{   
	final FindClientDetailsAcitvity activity;

    DetailsDismissListener(final FindClientDetailsAcitvity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v)
    {
        activity.collectClient();
        activity.collectDialog.dismiss();
    }
}
