/*
 * Clears the business list filter from the filter menu, and always closes that menu afterwards.
 */
package com.zaldaria.crm.activities;

import android.view.View;

import com.zaldaria.crm.R;

class BusinessFilterResetListener implements View.OnClickListener
{   
	final BusinessActivity activity;

    BusinessFilterResetListener(BusinessActivity activity)
    {
        this.activity = activity;
    }


    @Override
    public void onClick(View v)
    {
        // A non-null tag on the title marks an active filter. With none set, the title and the
        // list are left alone.
        if (activity.titleView.getTag() != null)
        {
            activity.titleView.setText(R.string.business_management);
            activity.titleView.setTag(null);

            // Scrolls to the top before refreshing, so the reloaded list starts from its first
            // row.
            activity.listView.setSelection(0);
            activity.listView.refresh();
        }

        activity.filterMenu.dismiss();
    }

}
