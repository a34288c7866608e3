/*
 * Callback taking a message type and that type's total count.
 */
package com.zaldaria.crm.messages;

public interface MessageCountListener
{
	void onCountChanged(int type, int count);
}
