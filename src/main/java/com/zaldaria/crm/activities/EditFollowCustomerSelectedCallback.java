/*
 * Applies a client picked for a follow-up: the client field shows the name and holds the clientId
 * as its tag. The contact and business fields are then emptied.
 */
package com.zaldaria.crm.activities;

import com.zaldaria.crm.model.ClientDetail;
import com.zaldaria.crm.widgets.popup.ClientSelectListener;

class EditFollowCustomerSelectedCallback implements ClientSelectListener {
    final EditFollowActivity activity;

    EditFollowCustomerSelectedCallback(EditFollowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelected(Object obj) {
        ClientDetail clientdetail = (ClientDetail) obj;
        activity.clientEdit.setText(clientdetail.clientName);
        activity.clientEdit.setTag(clientdetail.clientId);
        // Clearing text and tag drops any contact or business chosen under the previously picked
        // client.
        activity.contactEdit.setText("");
        activity.contactEdit.setTag(null);
        activity.businessEdit.setText("");
        activity.businessEdit.setTag(null);
    }
}
