/*
 * Confirm button of the collect dialog on the client details screen: it collects the client
 * through the activity, then dismisses the dialog.
 */
package com.zaldaria.crm.activities;

import android.view.View;

class FindClientDetailsConfirmClickListener implements View.OnClickListener
{   
	final FindClientDetailsAcitvity activity;

    FindClientDetailsConfirmClickListener(final FindClientDetailsAcitvity activity)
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
