/*
 * Callback that ContactListAdapter reports to when a contact row is long-pressed.
 */
package com.zaldaria.crm.adapters;

import com.zaldaria.crm.model.LinkMan;

public interface ContactActionListener {

    void onContactLongPress(LinkMan contact);
}
