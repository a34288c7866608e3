/*
 * Receives a broadcast carrying an address string and shows a shortened form of it in the settings
 * screen's current-location view. A leading "中国" is dropped, then everything up to and including
 * the first "省". A missing extra clears the view instead.
 */
package com.zaldaria.crm.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class AddressReceiver extends BroadcastReceiver
{   
	final SettingsActivity activity;

    AddressReceiver(SettingsActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String addrString = intent.getStringExtra("Extra_String_AddrStr");
        if (activity.currentLocationView != null && !"".equals(activity.currentLocationView))
        {
            if (addrString != null)
            {
                // Example: "中国AA省BB市" loses its first two characters and becomes "AA省BB市", and the
                // next step reduces it to "BB市".
                if (addrString.startsWith("中国"))
                {
                    addrString = addrString.substring(addrString.indexOf("中国") + 2);
                }

                // A "省" at index 0 is left in place, because only a match after the first
                // character is cut.
                if (addrString.indexOf("省") > 0)
                {
                    addrString = addrString.substring(addrString.indexOf("省") + 1);
                }

                activity.currentLocationView.setText(addrString);
            }
            else
            {
                activity.currentLocationView.setText("");
            }
        }
    }

}
