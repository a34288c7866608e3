/*
 * Handles the call button on an after-sales row by opening the dialer with the record's phone,
 * started from the adapter's activity. If starting the dialer throws, the call error toast is
 * shown.
 */
package com.zaldaria.crm.adapters;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zaldaria.crm.R;
import com.zaldaria.crm.model.AfterService;
import com.zaldaria.crm.util.PromptUtil;

class SalesAfterCallListener implements View.OnClickListener {

    final SalesAfterAdapter adapter;

    private final AfterService salesAfter;

    SalesAfterCallListener(SalesAfterAdapter salesAfterAdapter, AfterService salesAfter) {
        adapter = salesAfterAdapter;
        this.salesAfter = salesAfter;
    }

    @Override
    public void onClick(View view) {
        try {
            // The phone is concatenated as is, so a null value becomes "tel:null".
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + salesAfter.phone));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            adapter.activity.startActivity(intent);
        } catch (Exception e) {
            PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.call_error);
        }
    }
}
