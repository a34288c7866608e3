/*
 * Turns the client type list reply into ClientTypeItem objects (id, name, date, user id). When
 * Status is 1 it passes them to DatabaseDao, which clears client_type and inserts them, and then
 * it flags client types loaded on DataSync. Other statuses, HTTP failures and JSON errors show a
 * toast and leave the flag unchanged.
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

class ClientTypeCallback extends AsyncHttpResponseHandler {

	final DataSync sync;

	ClientTypeCallback(DataSync datasync) {
		sync = datasync;
	}

	@Override
	public void onSuccess(int statusCode, String content) {
		Log.v(DataSync.logTag, statusCode + "\n" + content);
		try {
			JSONObject jo = new JSONObject(content);
			// optInt returns 0 for a missing or non-numeric Status, which takes the error toast
			// branch.
			if (1 == jo.optInt("Status")) {
				JSONArray arr = jo.optJSONArray("result");
				ArrayList items = new ArrayList();
				for (int index = 0; index < arr.length(); index++) {
					JSONObject obj = arr.optJSONObject(index);
					ClientTypeItem item = new ClientTypeItem();
					// Absent keys come back as empty strings rather than null.
					item.clientTypeId = obj.optString("clientTypeId");
					item.name = obj.optString("clientTypeName");
					item.date = obj.optString("clientTypeDate");
					item.userId = obj.optString("usersId");
					items.add(item);
				}

				sync.dao.saveClientTypes(items);
				sync.clientTypeLoaded = true;
			} else {
				PromptUtil.showIconToast(PromptUtil.iconPrompt,
						R.string.request_client_type_error_prompt);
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
				R.string.request_client_type_error_prompt);
	}
}
