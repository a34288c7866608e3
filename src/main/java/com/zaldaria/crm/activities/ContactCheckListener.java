/*
 * Handles a tap on a contact row: it flips the check box, stores the new state on the contact, and
 * keeps the import screen's selection list in step with it.
 */
package com.zaldaria.crm.activities;

import android.view.View;

import com.zaldaria.crm.model.LinkMan;

class ContactCheckListener implements View.OnClickListener
{   
	final ContactAdapter adapter;

	private final LinkMan contact;

	private final ContactViewHolder holder;

    ContactCheckListener(final ContactAdapter mAdapter, final LinkMan mContact, final ContactViewHolder mHolder)
    {
        this.adapter = mAdapter;
        this.contact = mContact;
        this.holder = mHolder;
    }

    @Override
    public void onClick(final View v)
    {
        // The new state comes from the check box, not from contact.selected, and both are set to
        // it, so they match after each tap.
        contact.selected = !holder.checkBox.isChecked();
        holder.checkBox.setChecked(contact.selected);
        // The contains checks keep a contact from being added twice, or removed when it is absent.
        if (contact.selected && !adapter.activity.selectedContacts.contains(contact))
        {
        	System.out.println("ADD");
        	System.out.println(contact.toString());
        	adapter.activity.selectedContacts.add(contact);
        }

        if (!contact.selected && adapter.activity.selectedContacts.contains(contact))
        {
        	System.out.println("REMOVE");
        	adapter.activity.selectedContacts.remove(contact);
        }
    }
}
