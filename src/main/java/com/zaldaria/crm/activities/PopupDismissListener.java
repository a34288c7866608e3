/*
 * Hides the settings screen's mask view whenever its popup window closes, however the popup was
 * dismissed.
 */
package com.zaldaria.crm.activities;

import android.view.View;
import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener
{   
	final SettingsActivity activity;

    PopupDismissListener(SettingsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onDismiss()
    {
        this.activity.maskView.setVisibility(View.GONE);
    }

}
