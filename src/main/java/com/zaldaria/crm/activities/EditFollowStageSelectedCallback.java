/*
 * Handles a pick in the sale-stage spinner on the follow-up screen. The item is cast to
 * SaleStageItem, its name fills the stage field and its saleStageId becomes that field's tag.
 * spinnerId and position are not used.
 */
package com.zaldaria.crm.activities;

import com.zaldaria.crm.data.SaleStageItem;
import com.zaldaria.crm.widgets.popup.OnSpinnerItemSelectedListener;

class EditFollowStageSelectedCallback implements OnSpinnerItemSelectedListener {
    final EditFollowActivity activity;

    EditFollowStageSelectedCallback(EditFollowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(int spinnerId, int position, Object item) {
        SaleStageItem stageItem = (SaleStageItem) item;
        activity.stageEdit.setText(stageItem.name);
        activity.stageEdit.setTag(stageItem.saleStageId);
    }
}
