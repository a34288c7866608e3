/*
 * Opens the follow-up details screen for a visit-reminder message, sending its follow id as
 * Extra_Follow_Id. MessageAdapter attaches it to kind 1 rows, and the adapter's activity starts
 * the screen.
 */
package com.zaldaria.crm.adapters2;

import android.content.Intent;
import android.view.View;

import com.zaldaria.crm.activities.FollowDetailsActivity;
import com.zaldaria.crm.model.FeedItem;
import com.zaldaria.crm.model.FollowItem;

class VisitRemindClickListener implements View.OnClickListener {
	
	final MessageAdapter adapter;
	private final FeedItem message;
	
	VisitRemindClickListener(MessageAdapter adapter, FeedItem message){
		this.adapter = adapter;
		this.message = message;
	}

	@Override
	public void onClick(View v) {
		// Requires the kind 1 message to be a FollowItem; any other subtype makes this cast throw
		// when the row is tapped.
		FollowItem item = (FollowItem) message;
		Intent intent = new Intent(adapter.activity, FollowDetailsActivity.class);
		intent.putExtra("Extra_Follow_Id", item.followId);
		adapter.activity.startActivity(intent);
	}

}
