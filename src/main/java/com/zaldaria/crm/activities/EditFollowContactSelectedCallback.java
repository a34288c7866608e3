/*
 * Fills the follow-up screen's contact field from a picked LinkMan. The name becomes the visible
 * text and the id goes into the field's tag, so shown text and chosen id are held apart.
 */
package com.zaldaria.crm.activities;

import com.zaldaria.crm.model.LinkMan;
import com.zaldaria.crm.widgets.popup.ClientSelectListener;

class EditFollowContactSelectedCallback implements ClientSelectListener {
    final EditFollowActivity activity;

    EditFollowContactSelectedCallback(EditFollowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelected(Object obj) {
        LinkMan linkman = (LinkMan) obj;
        activity.contactEdit.setText(linkman.getName());
        activity.contactEdit.setTag(linkman.getId());
    }
}
