/*
 * Closes the settings screen with result code 121 after hiding the logout dialog; the close-app
 * button on the same dialog uses 122.
 */
package com.zaldaria.crm.activities;

import android.view.View;

class LogoutClickListener implements View.OnClickListener
{   
	final SettingsActivity activity;

    LogoutClickListener(final SettingsActivity mActivity)
    {
        this.activity = mActivity;
    }

    @Override
    public void onClick(final View v)
    {
        activity.logoutDialog.dismiss();
        // Must come before finish, or the starting activity would not receive this code.
        activity.setResult(121);
        activity.finish();
    }

}
