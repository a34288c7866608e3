/*
 * Opens the dialer prefilled with the number shown in the holder's phone view, read at click time
 * so a recycled row dials its current number. It starts from the adapter's activity in a new task,
 * and any failure shows a call error toast.
 */
package com.zaldaria.crm.adapters;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zaldaria.crm.R;
import com.zaldaria.crm.util.PromptUtil;

class DialClickListener implements View.OnClickListener
{
	final ClientContactAdapter adapter;
	private final ContactViewHolder holder;
    
    DialClickListener(ClientContactAdapter adapter, ContactViewHolder holder)
    {
      this.adapter = adapter;
      this.holder = holder;
    }
    
    @Override
    public void onClick(View view)
    {
      try
      {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + this.holder.phoneView.getText().toString()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.adapter.activity.startActivity(intent);
      }
      catch (Exception e)
      {
    	  PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.call_error);
      }
    }
}
