/*
 * Passes the list widget's load-more start to the follow-up screen, which fetches its next page.
 */
package com.zaldaria.crm.activities;

import com.zaldaria.crm.widgets.zrclist.ListLoadListener;

class FollowLoadMoreListener implements ListLoadListener
{   
	final FollowActivity activity;

    FollowLoadMoreListener(FollowActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onStart()
    {
        activity.loadNextPage();
    }

}
