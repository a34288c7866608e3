/*
 * Runs on the UI thread with the filter's matches: it shows them in the adapter and shows the
 * empty view exactly when nothing matched.
 */
package com.zaldaria.crm.activities;

import android.view.View;

import java.util.ArrayList;

class ContactFilterCallback implements Runnable
{   
	final ContactFilterTask filterTask;

	private final ArrayList matches;

    ContactFilterCallback(ContactFilterTask filterTask, ArrayList list)
    {
        this.filterTask = filterTask;
        this.matches = list;
    }

    @Override
    public void run()
    {
        // Passed even when empty, so rows from the previous filter are cleared.
        filterTask.activity.adapter.setContacts(matches);
        if (matches.size() > 0)
        {
            filterTask.activity.emptyView.setVisibility(View.GONE);
        }
        else
        {
            filterTask.activity.emptyView.setVisibility(View.VISIBLE);
        }
    }

}
