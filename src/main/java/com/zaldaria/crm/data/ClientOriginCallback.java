/*
 * Parses the client origin list reply and, when Status is 1, replaces the stored client_origin
 * rows through DatabaseDao with one ClientOriginItem per result entry. It then marks origins
 * loaded on the shared DataSync. A status other than 1, an HTTP failure or malformed JSON each end
 * in an error toast instead.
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

class ClientOriginCallback extends AsyncHttpResponseHandler {

	final DataSync sync;

	ClientOriginCallback(DataSync datasync) {
		sync = datasync;
	}

	@Override
	public void onSuccess(int statusCode, String content) {
		Log.v(DataSync.logTag, statusCode + "\n" + content);
		try {
			JSONObject jo = new JSONObject(content);
			// A missing Status reads as 0 and takes the error branch.
			if (1 == jo.optInt("Status")) {
				JSONArray arr = jo.optJSONArray("result");
				ArrayList items = new ArrayList();
				for (int index = 0; index < arr.length(); index++) {
					JSONObject obj = arr.optJSONObject(index);
					ClientOriginItem item = new ClientOriginItem();
					item.clientOriginId = obj.optString("clientsOriginId");
					item.name = obj.optString("clientsOriginName");
					items.add(item);
				}

				sync.dao.saveClientOrigins(items);
				// Reached only after saveClientOrigins returns, so an exception before this point
				// leaves the flag false.
				sync.clientOriginLoaded = true;
			} else {
				PromptUtil.showIconToast(PromptUtil.iconPrompt,
						R.string.request_client_origin_error_prompt);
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
				R.string.request_client_origin_error_prompt);
	}
}
