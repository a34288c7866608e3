/*
 * Lists ClientFollow records as rows of title, client name, type and date. addAll drops the ten
 * oldest entries once 300 are held and then appends; both addAll and clear refresh the list. Rows
 * get no click handlers, and getView only binds text through a holder cached in the row's tag.
 */
package com.zaldaria.crm.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldaria.crm.R;
import com.zaldaria.crm.model.ClientFollow;

import java.util.ArrayList;

public class FollowListAdapter extends BaseAdapter {

    private ArrayList items;
    private LayoutInflater inflater;

    /**
     * The activity is used only to get its inflater and is not kept.
     */
    public FollowListAdapter(Activity activity){
        inflater = activity.getLayoutInflater();
        items = new ArrayList();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addAll(ArrayList data){

        // At 300 or more items, the ten oldest entries are removed before appending.
        if (items.size() >= 300){
            // With 305 held, removal leaves 295, and appending 20 gives 315; the trim runs once
            // per call.
            for (int i = 0; i < 10; i++){
                items.remove(0);
            }
        }

        items.addAll(data);
        notifyDataSetChanged();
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
        FollowViewHolder holder;
        if (view == null){
            holder = new FollowViewHolder(this);
            view = inflater.inflate(R.layout.item_follows, null);
            holder.nameView = (TextView) view.findViewById(R.id.follow_name);
            holder.contactView = (TextView) view.findViewById(R.id.follow_client_contact);
            holder.typeView = (TextView) view.findViewById(R.id.follow_type);
            holder.dateView = (TextView) view.findViewById(R.id.follow_date);
            view.setTag(holder);
        } else {
            holder = (FollowViewHolder) view.getTag();
        }

        // getItem reads from the same items list that the other methods use.
        ClientFollow follow = (ClientFollow) getItem(i);
        holder.nameView.setText(follow.followTitle);
        holder.contactView.setText(follow.clientName);
        holder.typeView.setText(follow.followType);
        holder.dateView.setText(follow.followDate);
        return view;
    }

}
