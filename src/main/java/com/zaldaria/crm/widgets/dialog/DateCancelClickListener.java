/*
 * Dismisses the DateDialog it was built with when its view is clicked.
 */
package com.zaldaria.crm.widgets.dialog;

import android.view.View;

class DateCancelClickListener implements View.OnClickListener {
	final DateDialog dateDialog;

	DateCancelClickListener(DateDialog dateDialog) {
		this.dateDialog = dateDialog;
	}

	@Override
	public void onClick(View v) {
		dateDialog.dismiss();
	}
}
