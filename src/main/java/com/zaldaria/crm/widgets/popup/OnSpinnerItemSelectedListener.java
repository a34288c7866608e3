/*
 * Receives the spinner id, the header-adjusted position and the adapter item chosen in
 * SpinnerPopup.
 */
package com.zaldaria.crm.widgets.popup;

public interface OnSpinnerItemSelectedListener {

	public void onItemSelected(int spinnerId, int position, Object obj);
	
}
