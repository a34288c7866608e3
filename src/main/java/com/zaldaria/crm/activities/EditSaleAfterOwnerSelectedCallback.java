package com.zaldaria.crm.activities;

import com.zaldaria.crm.model.LinkMan;
import com.zaldaria.crm.widgets.popup.ClientSelectListener;

class EditSaleAfterOwnerSelectedCallback implements ClientSelectListener {
    final EditSaleAfterActivity activity;

    EditSaleAfterOwnerSelectedCallback(EditSaleAfterActivity editsaleafteractivity) {
        activity = editsaleafteractivity;
    }

    /**
     * Expects a LinkMan; the tag keeps its id and the text shows its name.
     */
    @Override
    public void onSelected(Object obj) {
        LinkMan linkman = (LinkMan) obj;
        activity.contactEdit.setText(linkman.getName());
        activity.contactEdit.setTag(linkman.getId());
    }
}
