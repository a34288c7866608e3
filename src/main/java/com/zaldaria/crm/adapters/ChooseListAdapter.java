/*
 * Shows a list of choices, one text row per OptionItem, using the label of each element in the
 * list passed to the constructor. The list is stored as given rather than copied, so the adapter
 * and its creator share the same contents.
 */
package com.zaldaria.crm.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldaria.crm.R;
import com.zaldaria.crm.data.OptionItem;

import java.util.ArrayList;

public class ChooseListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    ArrayList items;

    public ChooseListAdapter(LayoutInflater inflater, ArrayList items){
        this.inflater = inflater;
        this.items = items;
    }

    /**
     * Casts the stored element, so every element must be an OptionItem or this throws
     * ClassCastException.
     */
    public OptionItem getChoice(int position) {
        return (OptionItem) items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getChoice(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow positions rather than items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled row is reused unchanged; the root of the inflated layout must itself be a
        // TextView for the cast below to hold.
        if (convertView == null) {
            v = inflater.inflate(R.layout.item_choose_list_text, null);
        }
        TextView label = (TextView) v;
        label.setText(((OptionItem) items.get(position)).getLabel());
        return label;

    }
}
