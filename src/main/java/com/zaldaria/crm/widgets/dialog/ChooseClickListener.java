/*
 * Records the clicked row's tag as the ChooseDialog's selected value, then dismisses it.
 */
package com.zaldaria.crm.widgets.dialog;

import android.view.View;

class ChooseClickListener implements View.OnClickListener {
	final ChooseDialog chooseDialog;

	ChooseClickListener(ChooseDialog chooseDialog) {
		this.chooseDialog = chooseDialog;
	}

	@Override
	public void onClick(View v) {
		// The tag must be set. ChooseDialog's phone-list constructor sets it on each row.
		chooseDialog.selectedValue = v.getTag().toString();
		chooseDialog.dismiss();
	}
}
