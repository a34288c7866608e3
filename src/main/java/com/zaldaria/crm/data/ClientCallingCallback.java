/*
 * Handles the server reply for the client calling list. It parses the JSON body and, when Status
 * is 1, turns each entry of result into a ClientCallingItem and hands the batch to DatabaseDao,
 * which replaces the stored table. Any other outcome only shows an error toast.
 */
package com.zaldaria.crm.data;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zaldaria.crm.R;
import com.zaldaria.crm.util.PromptUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ClientCallingCallback extends AsyncHttpResponseHandler {

	final DataSync sync;

	ClientCallingCallback(DataSync datasync) {
		sync = datasync;
	}

	@Override
	public void onSuccess(int statusCode, String content) {
		Log.v(DataSync.logTag, statusCode + "\n" + content);
		try {
			JSONObject jo = new JSONObject(content);
			// optInt gives 0 when Status is absent, so a missing flag counts as failure.
			if (1 == jo.optInt("Status")) {
				JSONArray arr = jo.optJSONArray("result");
				ArrayList items = new ArrayList();
				for (int index = 0; index < arr.length(); index++) {
					JSONObject obj = arr.optJSONObject(index);
					ClientCallingItem item = new ClientCallingItem();
					// optString yields an empty string for absent keys, so incomplete entries are
					// still stored.
					item.clientCallingId = obj.optString("clientCallingtypeId");
					item.name = obj.optString("clientCallingName");
					item.date = obj.optString("clientCallingDate");
					item.userId = obj.optString("usersId");
					item.father = obj.optString("clientCallingFather");
					items.add(item);
				}

				sync.dao.saveClientCallings(items);
				// Set only after the save has finished, so a true flag means the table holds this
				// reply.
				sync.clientCallingLoaded = true;
			} else {
				PromptUtil.showIconToast(PromptUtil.iconPrompt,
						R.string.request_client_calling_error_prompt);
			}
		} catch (JSONException e) {
			Log.e(DataSync.logTag, e.toString());
			PromptUtil.showIconToast(PromptUtil.iconPrompt,
					R.string.system_error_prompt);
		}
	}

	@Override
	public void onFailure(Throwable error, String content) {
		Log.v(DataSync.logTag, content);
		PromptUtil.showIconToast(PromptUtil.iconPrompt,
				R.string.request_client_calling_error_prompt);
	}
}
