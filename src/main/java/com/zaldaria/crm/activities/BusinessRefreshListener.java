/*
 * Bridges the list widget's pull-to-refresh start to the business screen, which reloads its list
 * through refreshList.
 */
package com.zaldaria.crm.activities;

import com.zaldaria.crm.widgets.zrclist.ListLoadListener;

class BusinessRefreshListener implements ListLoadListener
{   
	final BusinessActivity activity;
    
    BusinessRefreshListener(BusinessActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onStart()
    {
        activity.refreshList();
    }

}
