/*
 * Holds sale records for a list view and renders each row with name, client, optional stage, date
 * and a compact money figure. Single items come through add and batches through addItems; both
 * trim the oldest entries from the front once 300 are held, and only addItems and clear tell the
 * list to redraw. Rows reuse recycled views through a holder kept in the view tag.
 */
package com.zaldaria.crm.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldaria.crm.R;
import com.zaldaria.crm.model.Sale;

import java.util.ArrayList;

public class SalesListAdapter extends BaseItemAdapter
{
    private LayoutInflater inflater;
    private ArrayList items;
    
    public SalesListAdapter(Activity activity)
    {
      this.inflater = activity.getLayoutInflater();
      this.items = new ArrayList();
    }
    
    @Override
    public void add(Object object)
    {
      // At 300 items the oldest is removed before appending, so single adds keep the size at 300
      // at most.
      if (this.items.size() >= 300) {
        this.items.remove(0);
      }
      this.items.add((Sale)object);
    
    }
    
    public void addItems(ArrayList data)
    {
      // drop the ten oldest entries once the list is full
      if (this.items.size() >= 300) {
        // Only ten are removed whatever the batch size, so 300 items plus a batch of 50 leaves
        // 340; the size can pass 300 this way.
        for (int i = 0; i < 10; i++) {
          this.items.remove(0);
        }
      }
      this.items.addAll(data);
      notifyDataSetChanged();
    }
    
    @Override
    public void clear()
    {
      this.items.clear();
      notifyDataSetChanged();
    }
    
    @Override
    public int getCount()
    {
      return this.items.size();
    }
    
    @Override
    public Object getItem(int position)
    {
      return this.items.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
      return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      SalesViewHolder holder;
      if (convertView == null)
      {
    	holder = new SalesViewHolder(this);
        convertView = this.inflater.inflate(R.layout.item_sales, null);
        holder.nameView = ((TextView)convertView.findViewById(R.id.business_name));
        holder.moneyView = ((TextView)convertView.findViewById(R.id.business_money));
        holder.clientView = ((TextView)convertView.findViewById(R.id.business_client_contact));
        holder.stageView = ((TextView)convertView.findViewById(R.id.business_stage));
        holder.dateView = ((TextView)convertView.findViewById(R.id.business_date));
        convertView.setTag(holder);
      }
      else
      {
        holder = (SalesViewHolder)convertView.getTag();
      }
      Sale sale = (Sale)getItem(position);
      holder.nameView.setText(sale.salesName);
      holder.clientView.setText(sale.clientName);
      // An empty stage hides the view; a null stage would throw here.
      if (sale.stage.length() > 0) {
        holder.stageView.setVisibility(View.VISIBLE);
        holder.stageView.setText(sale.stage);
      } else {
        holder.stageView.setVisibility(View.GONE);
      }
      holder.dateView.setText(sale.date);
      // Money is shortened by size: above 9999 it is shown in units of ten thousand with w, above
      // 999 in thousands with k, and otherwise as it is, all to two decimals; for example 12345
      // gives ￥1.23w, 1500 gives ￥1.50k and 500 gives ￥500.00.
      try
      {
        float f = Float.parseFloat(sale.money);
        String s = "￥";
        if (f > 9999.0F) {
          s = s + String.format("%.2f", f / 10000.0F) + "w";
        } else if (f > 999.0F){
      	  s = s + String.format("%.2f", f / 1000.0F) + "k";
        } else {
      	  s = s + String.format("%.2f", f); 
        }
        holder.moneyView.setText(s);
      }
      catch (NumberFormatException e) {
        // Text that does not parse as a number, including an empty string, makes the money view
        // show the string resource named empty.
        holder.moneyView.setText(R.string.empty);
      }
      return convertView;
    }
}
