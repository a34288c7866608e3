/*
 * Handles the filter menu's show-all choice. A non-null title tag marks a narrowed list, so the
 * title, tag, scroll position and contents are reset. The menu closes either way.
 */
package com.zaldaria.crm.activities;

import android.view.View;

import com.zaldaria.crm.R;

class ClientAllFilterClickListener
        implements android.view.View.OnClickListener {

    ClientAllFilterClickListener(ClientActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        // A null tag means the full list is already showing, so no reload is made.
        if (activity.titleText.getTag() != null) {
            activity.titleText.setText(R.string.customer_management);
            activity.titleText.setTag(null);
            activity.listView.setSelection(0);
            activity.listView.refresh();
        }
        activity.filterMenu.dismiss();
    }

    final ClientActivity activity;
}
