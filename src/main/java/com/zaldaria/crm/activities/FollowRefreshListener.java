/*
 * Passes the list widget's refresh start to the follow-up screen, which reloads its list through
 * refreshList.
 */
package com.zaldaria.crm.activities;

import com.zaldaria.crm.widgets.zrclist.ListLoadListener;

class FollowRefreshListener implements ListLoadListener
{   
	final FollowActivity activity;

    FollowRefreshListener(FollowActivity activity)
    {
        this.activity = activity;
    }


    @Override
    public void onStart()
    {
        activity.refreshList();
    }

}
