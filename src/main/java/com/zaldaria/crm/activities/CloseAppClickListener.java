/*
 * Closes the settings screen with result code 122 after hiding the logout dialog; the logout
 * button on the same dialog uses 121.
 */
package com.zaldaria.crm.activities;

import android.view.View;

class CloseAppClickListener implements View.OnClickListener
{   
	final SettingsActivity activity;

    CloseAppClickListener(final SettingsActivity mActivity)
    {
        this.activity = mActivity;
    }

    @Override
    public void onClick(final View v)
    {
        activity.logoutDialog.dismiss();
        // Must come before finish, or the starting activity would not receive this code.
        activity.setResult(122);
        activity.finish();
    }

}
