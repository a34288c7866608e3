/*
 * Turns the location service on or off from the settings switch, using an implicit intent that
 * carries the service's action name.
 */
package com.zaldaria.crm.activities;

import android.content.Intent;
import android.widget.CompoundButton;

import com.zaldaria.crm.location.LocationService;

class LocationToggleListener implements CompoundButton.OnCheckedChangeListener
{   
	final SettingsActivity activity;

    LocationToggleListener(SettingsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        if (isChecked)
        {
            // Starts the service only when it reports that it is not running, so repeated checks
            // send no extra start.
            if (!LocationService.isRunning())
            {
                activity.startService(new Intent("com.zaldaria.crm.location.LocationService"));
            }
        }
        else
        {
            activity.stopService(new Intent("com.zaldaria.crm.location.LocationService"));
            // Clears the address that was shown while the service was on.
            activity.currentLocationView.setText("");
        }
    }

}
