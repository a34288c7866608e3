/*
 * Handles the call button on a contact row by opening the dialer with the contact's phone, started
 * from the adapter's activity. If launching throws, the call error toast is shown.
 */
package com.zaldaria.crm.adapters;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zaldaria.crm.R;
import com.zaldaria.crm.model.LinkMan;
import com.zaldaria.crm.util.PromptUtil;

class ContactCallListener implements View.OnClickListener {
    final ContactListAdapter adapter;

    private final LinkMan contact;

    ContactCallListener(ContactListAdapter cla, LinkMan contact){
        this.adapter = cla;
        this.contact = contact;
    }

    @Override
    public void onClick(View view) {
        try {
            // getPhone() is concatenated as is, so a null phone becomes "tel:null".
            Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + contact.getPhone()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            adapter.activity.startActivity(intent);
        } catch (Exception e) {
            PromptUtil.showIconToast(PromptUtil.iconPrompt,R.string.call_error);
        }
    }
}
