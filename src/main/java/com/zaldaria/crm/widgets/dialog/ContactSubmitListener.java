/*
 * Callback that receives the contact AddContactDialog builds on submit.
 */
package com.zaldaria.crm.widgets.dialog;

import com.zaldaria.crm.model.LinkMan;

public interface ContactSubmitListener {
	public void onSubmit(LinkMan linkMan);
}
