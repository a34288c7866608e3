package com.zaldaria.crm.adapters;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zaldaria.crm.R;
import com.zaldaria.crm.util.PromptUtil;

/**
 * Click handler that opens the dialer with the number currently shown in the row's phone view.
 */
class DialClickListener implements View.OnClickListener
{
	final ClientContactAdapter adapter;
	private final ContactViewHolder holder;
    
    DialClickListener(ClientContactAdapter clientcontactadapter, ContactViewHolder contactviewholder)
    {
      this.adapter = clientcontactadapter;
      this.holder = contactviewholder;
    }
    
    @Override
    public void onClick(View paramView)
    {
      try
      {
        // Reads the phone text at click time, so a recycled row dials whatever number it shows
        // now.
        Intent localIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + this.holder.phoneView.getText().toString()));
        localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.adapter.activity.startActivity(localIntent);
        return;
      }
      catch (Exception localException)
      {
    	  // Any failure to start the dialer, such as no app handling DIAL, ends in an error toast.
    	  PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.call_error);
      }
    }
}
