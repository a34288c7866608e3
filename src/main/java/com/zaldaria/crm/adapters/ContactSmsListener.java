/*
 * Handles the SMS button by starting an ACTION_SENDTO intent addressed to "smsto:" plus the
 * contact's phone, from the adapter's activity. If starting it throws, the SMS error toast is
 * shown.
 */
package com.zaldaria.crm.adapters;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zaldaria.crm.R;
import com.zaldaria.crm.model.LinkMan;
import com.zaldaria.crm.util.PromptUtil;

class ContactSmsListener implements View.OnClickListener {
    final ContactListAdapter adapter;

    private final LinkMan contact;

    ContactSmsListener(ContactListAdapter cla, LinkMan contact){
        this.adapter = cla;
        this.contact = contact;
    }

    @Override
    public void onClick(View view) {
        try {
            // Unlike the call listeners, no NEW_TASK flag is set here, and a null phone becomes
            // "smsto:null".
            Intent intent = new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:" + contact.getPhone()));
            adapter.activity.startActivity(intent);
        } catch (Exception e) {
            PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.sms_error);
        }
    }
}
