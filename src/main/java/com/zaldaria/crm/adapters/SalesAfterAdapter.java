/*
 * Lists AfterService records with title, contact name and phone, date, a colored state label and a
 * call button. A row click goes to SalesAfterClickListener. addAll appends with no size limit and
 * clear empties the list; both refresh it. Every bind creates new listeners, so a recycled row
 * acts on the record it shows now.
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
import com.zaldaria.crm.model.AfterService;

import java.util.ArrayList;

public class SalesAfterAdapter extends BaseAdapter {

    private ArrayList items;
    private LayoutInflater inflater;
    Activity activity;

    public SalesAfterAdapter(Activity activity) {
        this.activity = activity;
        inflater = activity.getLayoutInflater();
        items = new ArrayList();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addAll(ArrayList data){
        items.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        SalesAfterViewHolder holder;
        if (view == null){
            holder = new SalesAfterViewHolder(this);
            view = inflater.inflate(R.layout.item_sales_after, null);

            holder.nameView = (TextView) view.findViewById(R.id.sale_after_name);
            holder.contactView = (TextView) view.findViewById(R.id.sale_after_contact_contact);
            holder.dateView = (TextView) view.findViewById(R.id.sale_after_date);
            holder.stateView = (TextView) view.findViewById(R.id.sale_after_state);
            holder.callButton = (ImageButton) view.findViewById(R.id.sale_after_contact_call);

            view.setTag(holder);
        } else {
            holder = (SalesAfterViewHolder) view.getTag();
        }

        AfterService salesAfter = (AfterService) items.get(position);
        holder.nameView.setText(salesAfter.title);
        // Name and phone are joined with a full-width colon, and a null part appears as the text
        // "null".
        holder.contactView.setText(salesAfter.linkmanName + "：" + salesAfter.phone);
        holder.dateView.setText(salesAfter.date);
        holder.stateView.setText(salesAfter.state);
        // Only that exact state string gets the integral_o color; any other state, null included,
        // gets gray. The color is set on every bind, so recycled rows are reset.
        if ("进行中".equals(salesAfter.state)) {
            holder.stateView.setTextColor(activity.getResources().getColor(R.color.integral_o));
        } else {
            holder.stateView.setTextColor(activity.getResources().getColor(R.color.gary));
        }

        SalesAfterCallListener call = new SalesAfterCallListener(this, salesAfter);
        holder.callButton.setOnClickListener(call);

        SalesAfterClickListener click = new SalesAfterClickListener(this, salesAfter);
        view.setOnClickListener(click);

        return view;
    }
}
