/*
 * Switches the client list to the search filter, marked by the title tag "-1". It reloads from the
 * top only when that filter is not already active, and the menu closes either way.
 */
package com.zaldaria.crm.activities;

import android.view.View;

import com.zaldaria.crm.R;

class ClientSearchFilterClickListener
        implements android.view.View.OnClickListener {

    ClientSearchFilterClickListener(ClientActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        // The null test comes first so equals is never called on a missing tag.
        if (activity.titleText.getTag() == null || !activity.titleText.getTag().equals("-1")) {
            activity.titleText.setText(R.string.client_by_search);
            activity.titleText.setTag("-1");
            activity.listView.setSelection(0);
            activity.listView.refresh();
        }

        activity.filterMenu.dismiss();
    }

    final ClientActivity activity;
}
