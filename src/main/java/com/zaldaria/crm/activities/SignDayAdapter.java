/*
 * Grid adapter for the monthly sign-in calendar. Each list entry is a string: "-1" is a blank cell
 * before the first day, "1" is a signed day, and any other value is an unsigned day. Day numbers
 * come from the position minus the blank-cell offset. markSigned changes one entry in place and
 * redraws.
 */
package com.zaldaria.crm.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldaria.crm.R;

import java.text.DecimalFormat;
import java.util.List;

class SignDayAdapter extends BaseAdapter
{   
	final SignInActivity activity;

	private List days;
 
    /**
     * Count of leading "-1" cells, so position offset holds day one.
     */
    private int offset;

    private DecimalFormat dayFormat;

    public SignDayAdapter(SignInActivity activity, List dataList, int offset)
    {
        super();
        this.activity = activity;
        this.offset = offset;

        days = dataList;
        dayFormat = new DecimalFormat("00");
    }

    public void markSigned(int pos)
    {
        // Writes into the list passed to the constructor, which its creator still holds.
        days.set(pos, "1");
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return days.size();
    }

    @Override
    public Object getItem(int position)
    {
        return days.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        SignDayViewHolder holder;
        if (convertView == null)
        {
            holder = new SignDayViewHolder(this);
            convertView = activity.getLayoutInflater().inflate(R.layout.item_day, null);
            holder.signIcon = (ImageView) convertView.findViewById(R.id.item_day_sign_iv);
            holder.dayText = (TextView) convertView.findViewById(R.id.item_day_num_tv);
            convertView.setTag(holder);
        }
        else
        {
            holder = (SignDayViewHolder) convertView.getTag();
        }

        // Every branch sets the text, background and icon, so a recycled convertView carries
        // nothing over from its last position.
        if ("-1".equals(days.get(position)))
        {
            holder.dayText.setText("");
            convertView.setBackgroundResource(R.color.white);
        }
        else
        {
            // Example: with offset 3, position 3 shows "01" and position 12 shows "10". The "00"
            // format pads single digits.
            holder.dayText.setText(dayFormat.format(position - offset + 1) + "");
            convertView.setBackgroundResource(R.color.light_02);
        }

        if ("1".equals(days.get(position)))
        {
            holder.signIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.signIcon.setVisibility(View.GONE);
        }

        return convertView;
    }
}
