/*
 * Finishes a contact load on the UI thread. It hides the progress indicator, then either shows the
 * loaded contacts in a newly built adapter or shows the empty view.
 */
package com.zaldaria.crm.activities;

import android.view.View;

class ContactLoadCallback implements Runnable
{   
	final ContactLoadTask task;

    ContactLoadCallback(ContactLoadTask task)
    {
        this.task = task;
    }

    @Override
    public void run()
    {
        task.activity.hideProgress();
        if (task.activity.contacts.size() > 0)
        {
            task.activity.emptyView.setVisibility(View.GONE);
            // A new adapter is built on each load. With no contacts, the list's current adapter is
            // left as it was.
            task.activity.adapter = new ContactAdapter(task.activity);
            task.activity.adapter.setContacts(task.activity.contacts);
            task.activity.listView.setAdapter(task.activity.adapter);
        }
        else
        {
            task.activity.emptyView.setVisibility(View.VISIBLE);
        }

    }

}
