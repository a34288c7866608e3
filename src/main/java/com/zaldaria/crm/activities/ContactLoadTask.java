/*
 * Refills the import screen's contact list with phone contacts first and SIM contacts after,
 * without removing entries found in both. It then schedules ContactLoadCallback on the UI thread.
 */
package com.zaldaria.crm.activities;

class ContactLoadTask implements Runnable
{   
	final ImportContactActivity activity;

    ContactLoadTask(ImportContactActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.contacts.clear();
        activity.contacts.addAll(activity.loadPhoneContacts());
        activity.contacts.addAll(activity.loadSimContacts());
        
        activity.runOnUiThread(new ContactLoadCallback(this));
    }

}
