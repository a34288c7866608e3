/*
 * Handles the call button on a client row by opening the dialer with the client's phone number,
 * started from the owning ClientListAdapter's activity. If starting the dialer throws, the call
 * error toast is shown instead.
 */
package com.zaldaria.crm.adapters;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zaldaria.crm.R;
import com.zaldaria.crm.model.ClientDetail;
import com.zaldaria.crm.util.PromptUtil;

class ClientCallListener implements View.OnClickListener{

    final ClientListAdapter adapter;

    private final ClientDetail client;

    ClientCallListener(ClientListAdapter cla, ClientDetail client){
        this.adapter = cla;
        this.client = client;
    }

    @Override
    public void onClick(View view) {
        try {
            // The phone is concatenated as is, so a null number produces "tel:null".
            Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + client.clientPhone));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            adapter.activity.startActivity(intent);
        } catch (Exception e) {
            PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.call_error);
        }
    }
}
