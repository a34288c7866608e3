/*
 * Dismisses the ConfirmDialog it was built with when its view is clicked.
 */
package com.zaldaria.crm.widgets.dialog;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
	final ConfirmDialog dialog;

	CancelClickListener(ConfirmDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
