/*
 * Applies a client picked on the after-sale edit screen. Its name is shown and its clientId is
 * tagged on the client field.
 */
package com.zaldaria.crm.activities;

import com.zaldaria.crm.model.ClientDetail;
import com.zaldaria.crm.widgets.popup.ClientSelectListener;

class EditSaleAfterCustomerSelectedCallback implements ClientSelectListener {
    final EditSaleAfterActivity activity;

    EditSaleAfterCustomerSelectedCallback(EditSaleAfterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelected(Object obj) {
        ClientDetail clientdetail = (ClientDetail) obj;
        activity.clientEdit.setText(clientdetail.clientName);
        activity.clientEdit.setTag(clientdetail.clientId);
        // The contact field is emptied of both text and tag, since any chosen contact was picked
        // under the previous client.
        activity.contactEdit.setText("");
        activity.contactEdit.setTag(null);
    }
}
