/*
 * Lists Company entries, showing each office's name, a phone number and the contact person. addAll
 * trims the oldest entries once 300 are held and then appends, and clear empties the list; both
 * refresh it. getView reuses a holder kept in the row's tag, then attaches a DialClickListener to
 * the call button and an OpenClientDetailsListener to the row.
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
import com.zaldaria.crm.model.Company;

import java.util.ArrayList;

public class ClientContactAdapter extends BaseAdapter {

    private ArrayList items;
    private LayoutInflater inflater;
    Activity activity;

    public ClientContactAdapter(Activity activity) {
        this.activity = activity;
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
            // The trim runs once per call. For example, with 300 held and 5 arriving, the list
            // drops to 290 and ends at 295, but a large batch can still push the size well past
            // 300.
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
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ContactViewHolder holder;
        // Only a newly inflated row looks up its child views; a recycled row reuses the holder
        // from its tag.
        if (view == null){
            holder = new ContactViewHolder(this);
            view = inflater.inflate(R.layout.item_sktclient, null);
            holder.nameView = (TextView) view.findViewById(R.id.client_office_name);
            holder.phoneView = (TextView) view.findViewById(R.id.client_contact_phone);
            holder.linkmanView = (TextView) view.findViewById(R.id.client_contact_name);
            holder.callButton = (ImageButton) view.findViewById(R.id.client_phone);
            view.setTag(holder);
        } else {
            holder = (ContactViewHolder) view.getTag();
        }

        Company office = (Company) items.get(position);
        holder.nameView.setText(office.name);
        // A non-empty phone wins; otherwise mobileTel is shown even if empty, and either way the
        // recycled row's old number is overwritten.
        if(office.phone!=null&&!office.phone.equals("")) holder.phoneView.setText(office.phone);
        else holder.phoneView.setText(office.mobileTel);
        holder.linkmanView.setText(office.linkman);

        // New listeners are built on every bind so a recycled row acts on the item it shows now.
        DialClickListener listener = new DialClickListener(this, holder);
        holder.callButton.setOnClickListener(listener);

        OpenClientDetailsListener open = new OpenClientDetailsListener(this, office);
        view.setOnClickListener(open);

        return view;
    }
}
