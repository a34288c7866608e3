/*
 * Backs the client list: it holds ClientDetail rows and draws each with a one-letter avatar in a
 * rotating color, the name, phone, an area line and a call button. Row clicks go to
 * ClientOpenListener. add appends one item without notifying observers, while addAll and clear do
 * notify; both adding paths drop the oldest entries once 300 are held. colorIndex is shared state
 * that advances on every getView call and is reset by clear, so a row's color depends on draw
 * order rather than on its position.
 */
package com.zaldaria.crm.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zaldaria.crm.R;
import com.zaldaria.crm.model.ClientDetail;
import com.zaldaria.crm.widgets.CharacterView;

import java.util.ArrayList;

public class ClientListAdapter extends BaseItemAdapter {

    private ArrayList items;
    private LayoutInflater inflater;
    Activity activity;

    public ClientListAdapter(Activity activity){
        this.activity = activity;
        inflater = activity.getLayoutInflater();
        items = new ArrayList();
    }

    @Override
    public void clear() {
        // Restarts the color rotation so the next fill begins with the first color.
        colorIndex = 0;
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public void add(Object object) {

        // Only one entry is dropped per add, so once full the list stays at 300: at 300 the oldest
        // goes and the new one brings it back to 300.
        if (items.size() >= 300){
            items.remove(0);
        }

        // The cast rejects anything but a ClientDetail with ClassCastException.
        items.add((ClientDetail) object);
    }

    public void addAll(ArrayList data){
        // When 300 or more items are held, the ten oldest entries are removed before appending.
        if (items.size() >= 300){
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

    /**
     * Rotated through by getView using colorIndex.
     */
    private int[] colorIds = { R.color.md_green, R.color.md_blue, R.color.md_lime, R.color.md_cyan };
    private int colorIndex = 0;

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ClientViewHolder holder;
        if (view == null){
            holder = new ClientViewHolder(this);
            view = inflater.inflate(R.layout.item_client, null);
            holder.avatar = (CharacterView) view.findViewById(R.id.sk_client_name_view);
            holder.nameView = (TextView) view.findViewById(R.id.client_name);
            holder.phoneView = (TextView) view.findViewById(R.id.client_phone);
            holder.areaView = (TextView) view.findViewById(R.id.client_area);
            holder.callButton = (ImageButton) view.findViewById(R.id.client_call);
            view.setTag(holder);
        } else {
            holder = (ClientViewHolder) view.getTag();
        }

        ClientDetail client = (ClientDetail) items.get(i);

        // clientName must be non-null and non-empty, or substring throws.
        holder.avatar.setTitleText(client.clientName.substring(0, 1));
        // Wraps the index: after the four colors at 0 to 3 it returns to 0.
        if (colorIndex >= colorIds.length){
            colorIndex = 0;
        }
        holder.avatar.setBackgroundColor(activity.getResources().getColor(colorIds[colorIndex]));
        colorIndex++;
        holder.nameView.setText(client.clientName);
        holder.phoneView.setText(client.clientPhone);

        // Builds "province-city" when both are set, and only the province or only the city when
        // just one is; when neither is set the view is hidden. For example, province A and city B
        // give "A-B".
        String area = "";
        if (client.province != null && !"".equals(client.province)) {
            holder.areaView.setVisibility(View.VISIBLE);
            area = area + client.province;
            if (client.city != null && !"".equals(client.city)){
                area = area + "-" + client.city;
            } else {
                area = client.province;
            }
        } else if (client.city != null && !"".equals(client.city)){
            holder.areaView.setVisibility(View.VISIBLE);
            area = area + client.city;
        } else {
            holder.areaView.setVisibility(View.GONE);
        }

        // Text is set even when the view is hidden, so a recycled row loses its previous area.
        holder.areaView.setText(area);

        // The call button shows only for a non-empty phone, and only then gets a listener for this
        // client.
        if (client.clientPhone != null && !"".equals(client.clientPhone)) {
            holder.callButton.setVisibility(View.VISIBLE);
            ClientCallListener listener = new ClientCallListener(this, client);
            holder.callButton.setOnClickListener(listener);
        } else {
            holder.callButton.setVisibility(View.GONE);
        }

        ClientOpenListener listener = new ClientOpenListener(this, client);
        view.setOnClickListener(listener);

        return view;
    }
}
