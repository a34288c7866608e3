/*
 * Takes the business picked in a selection popup as a Sale, shows its name in the business field
 * and keeps its salesId as that field's tag.
 */
package com.zaldaria.crm.activities;

import com.zaldaria.crm.model.Sale;
import com.zaldaria.crm.widgets.popup.ClientSelectListener;

class EditFollowBusinessSelectedCallback implements ClientSelectListener {
    final EditFollowActivity activity;

    EditFollowBusinessSelectedCallback(EditFollowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelected(Object obj) {
        // Only a Sale can be passed here; any other object fails this cast.
        Sale sale = (Sale) obj;
        activity.businessEdit.setText(sale.salesName);
        activity.businessEdit.setTag(sale.salesId);
    }
}
