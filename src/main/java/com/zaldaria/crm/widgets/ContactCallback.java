package com.zaldaria.crm.widgets;

/**
 * Receives a picked contact's name and phone.
 */
public interface ContactCallback {
	public void onContact(String name, String phone);
}
