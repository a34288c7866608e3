package com.zaldaria.crm.activities;

import com.zaldaria.crm.data.SaleStageItem;
import com.zaldaria.crm.widgets.popup.OnSpinnerItemSelectedListener;

class EditFollowStageSelectedCallback implements OnSpinnerItemSelectedListener {
    final EditFollowActivity activity;

    EditFollowStageSelectedCallback(EditFollowActivity editfollowactivity) {
        activity = editfollowactivity;
    }

    /**
     * The two int arguments are ignored; only the selected SaleStageItem is used.
     */
    @Override
    public void onItemSelected(int i, int j, Object obj) {
        SaleStageItem salestageitem = (SaleStageItem) obj;
        // The stage name is displayed and its saleStageId is kept in the tag.
        activity.stageEdit.setText(salestageitem.name);
        activity.stageEdit.setTag(salestageitem.saleStageId);
    }
}
