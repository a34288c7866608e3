/*
 * Handles a row click by starting SalesAfterDateilsActivity with the record's id under the extra
 * key Extra_Sales_After_ID. That key string has to match wherever the extra is read.
 */
package com.zaldaria.crm.adapters;

import android.content.Intent;
import android.view.View;

import com.zaldaria.crm.activities.SalesAfterDateilsActivity;
import com.zaldaria.crm.model.AfterService;

class SalesAfterClickListener implements View.OnClickListener {

    final SalesAfterAdapter adapter;

    private final AfterService salesAfter;

    SalesAfterClickListener(SalesAfterAdapter salesAfterAdapter, AfterService salesAfter) {
        adapter = salesAfterAdapter;
        this.salesAfter = salesAfter;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(adapter.activity, SalesAfterDateilsActivity.class);
        intent.putExtra("Extra_Sales_After_ID", salesAfter.id);
        adapter.activity.startActivity(intent);
    }
}
