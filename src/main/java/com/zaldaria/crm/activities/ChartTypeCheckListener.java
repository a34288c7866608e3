/*
 * Swaps the chart shown in the chart screen's container when the user picks a chart type, reusing
 * the two fragment instances the activity holds.
 */
package com.zaldaria.crm.activities;

import android.widget.RadioGroup;

import com.zaldaria.crm.R;

class ChartTypeCheckListener implements RadioGroup.OnCheckedChangeListener
{   
	final ChartActivity activity;

    ChartTypeCheckListener(ChartActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        android.support.v4.app.FragmentTransaction transaction = activity.fragmentManager.beginTransaction();
        switch (checkedId)
        {
            case R.id.chart_client_type:
                transaction.replace(R.id.container, activity.clientTypeChartFragment);
                break;
            case R.id.chart_sale_stage:
                transaction.replace(R.id.container, activity.saleStageChartFragment);
                break;

            // Any other id leaves the transaction empty, so committing it changes nothing on
            // screen.
            default:
                break;
        }
        transaction.commit();

    }

}
