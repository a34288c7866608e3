/*
 * Bridges the list widget's load-more event to the business screen: each start asks the activity
 * for its next page.
 */
package com.zaldaria.crm.activities;

import com.zaldaria.crm.widgets.zrclist.ListLoadListener;

class BusinessLoadMoreListener implements ListLoadListener
{   
	final BusinessActivity activity;

    BusinessLoadMoreListener(BusinessActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onStart()
    {
        activity.loadNextPage();
    }

}
