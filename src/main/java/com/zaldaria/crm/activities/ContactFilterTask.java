/*
 * Filters the loaded contacts by a keyword and hands the matches to ContactFilterCallback on the
 * UI thread, where the adapter and views may be touched.
 */
package com.zaldaria.crm.activities;

import java.util.ArrayList;

import com.zaldaria.crm.model.LinkMan;

class ContactFilterTask implements Runnable
{   
	final ImportContactActivity activity;

	private final String keyword;

    ContactFilterTask(ImportContactActivity activity, String keyword)
    {
        this.activity = activity;
        this.keyword = keyword;
    }

    @Override
    public void run()
    {
        final ArrayList list = new ArrayList();
        for (LinkMan contact : (ArrayList<LinkMan>) activity.contacts)
        {
            // Case-sensitive substring match on the name. An empty keyword matches every contact,
            // because every string contains "".
            if (contact.getName().contains(keyword))
            {
                list.add(contact);
            }
        }

        activity.runOnUiThread(new ContactFilterCallback(this, list));
    }

}
