/*
 * Handles the unread-message count response for the main screen and updates its badge view. Parse
 * errors and request failures are only printed.
 */
package com.zaldaria.crm.activities;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

class MessageTotalCallback extends com.loopj.android.http.AsyncHttpResponseHandler
{   
	final MainActivity activity;

    MessageTotalCallback(final MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, String response)
    {
        try
        {
            JSONObject jsonData = new JSONObject(response);
            int status = jsonData.optInt("Status");

            // Any status other than 1 leaves the badge as it was.
            if (1 == status)
            {
                // Example: a total of 150 shows "99" and 7 shows "7". A missing total reads as 0
                // and hides the badge.
                int msgCount = jsonData.optInt("total");
                if (msgCount > 0)
                {
                    activity.messageCountView.setText(msgCount > 99 ? "99" : "" + msgCount);
                    activity.messageCountView.setVisibility(View.VISIBLE);
                }
                else
                {
                    // INVISIBLE keeps the badge's layout space, so the views around it do not
                    // shift.
                    activity.messageCountView.setVisibility(View.INVISIBLE);
                }
            }
        }
        catch (JSONException e)
        {
            System.out.println(e);
        }
    }

    @Override
    public void onFailure(Throwable error, String content)
    {
        System.out.println(content);
    }

}
