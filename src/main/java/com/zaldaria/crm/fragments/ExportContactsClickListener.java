/*
 * Handles the export dialog's OK button. It passes the loaded client's link man, mobile number and
 * email to exportContacts, then dismisses the dialog.
 */
package com.zaldaria.crm.fragments;

import android.view.View;

/**
 * 导出联系人的监听
 */
class ExportContactsClickListener implements View.OnClickListener{

    final ClientDetailFragment detailFragment;

    ExportContactsClickListener(ClientDetailFragment fragment) {
        detailFragment = fragment;
    }

    @Override
    public void onClick(View view) {
        detailFragment.exportContacts(detailFragment.client.linkMan, detailFragment.client.mobileTel, detailFragment.client.email);
        detailFragment.exportDialog.dismiss();
    }
}
