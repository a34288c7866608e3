/*
 * Puts a picked LinkMan into the after-sale edit screen's contact field, showing the name and
 * keeping the id as the field's tag.
 */
package com.zaldaria.crm.activities;

import com.zaldaria.crm.model.LinkMan;
import com.zaldaria.crm.widgets.popup.ClientSelectListener;

class EditSaleAfterContactSelectedCallback implements ClientSelectListener {
    final EditSaleAfterActivity activity;

    EditSaleAfterContactSelectedCallback(EditSaleAfterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelected(Object obj) {
        LinkMan linkman = (LinkMan) obj;
        activity.contactEdit.setText(linkman.getName());
        activity.contactEdit.setTag(linkman.getId());
    }
}
