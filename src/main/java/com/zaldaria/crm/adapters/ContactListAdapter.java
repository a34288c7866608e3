/*
 * Lists LinkMan contacts, showing an avatar letter, the name, the number, and buttons to send an
 * SMS or call. addAll and clear change the data and both refresh the list; there is no size cap. A
 * long press on a row passes the contact to the optional ContactActionListener set through
 * setListener, which ContactLongClickListener reads from the package-visible field.
 */
package com.zaldaria.crm.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zaldaria.crm.R;
import com.zaldaria.crm.model.LinkMan;
import com.zaldaria.crm.widgets.CharacterView;

import java.util.ArrayList;
import java.util.List;

public class ContactListAdapter extends BaseAdapter {

    private ArrayList items;
    private LayoutInflater inflater;
    Activity activity;

    public ContactListAdapter(Activity activity){
        this.activity = activity;
        inflater = activity.getLayoutInflater();
        items = new ArrayList();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends without trimming, so the list grows with every call.
     */
    public void addAll(List data){
        items.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Package-visible so ContactLongClickListener can read it. It may be null, in which case a
     * long press reports nothing.
     */
    ContactActionListener listener;

    public void setListener(ContactActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ContactListViewHolder holder;
        if (view == null){
            holder = new ContactListViewHolder(this);
            view = inflater.inflate(R.layout.item_souke_contact, null);
            holder.avatar = (CharacterView) view.findViewById(R.id.sk_contact_name_view);
            holder.nameView = (TextView) view.findViewById(R.id.sk_contact_name);
            holder.numberView = (TextView) view.findViewById(R.id.sk_contact_number);
            holder.sendButton = (ImageButton) view.findViewById(R.id.sk_contact_name_send);
            holder.callButton = (ImageButton) view.findViewById(R.id.sk_contact_name_call);
            view.setTag(holder);
        } else {
            holder = (ContactListViewHolder) view.getTag();
        }

        // The avatar color follows position: even rows are teal and odd rows blue, so a position
        // keeps its color across redraws.
        if (i%2 == 0) {
            holder.avatar.setBackgroundColor(activity.getResources().getColor(R.color.teal_500));
        } else {
            holder.avatar.setBackgroundColor(activity.getResources().getColor(R.color.blue_500));
        }
        LinkMan contact = (LinkMan) items.get(i);
        // A null or empty name clears the avatar title, so a recycled row drops the previous
        // contact's letter.
        if (contact.getName() != null && contact.getName().length() > 0) {
            holder.avatar.setTitleText(contact.getName().substring(0, 1));
        } else {
            holder.avatar.setTitleText("");
        }
        holder.nameView.setText(contact.getName());
        holder.numberView.setText(contact.getPhone());

        // Fresh listeners are built on every bind so a recycled row acts on the contact it shows
        // now.
        ContactSmsListener sender = new ContactSmsListener(this, contact);
        holder.sendButton.setOnClickListener(sender);

        ContactCallListener caller = new ContactCallListener(this, contact);
        holder.callButton.setOnClickListener(caller);

        // The row itself gets only a long-click listener; plain taps on it have no handler here.
        view.setOnLongClickListener(new ContactLongClickListener(this, contact));

        return view;
    }
}
