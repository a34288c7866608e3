/*
 * Parses the client area response and stores it through the owning DataSync's dao. On Status 1,
 * each object in "result" becomes a ClientAreaItem, and the owner's clientAreaLoaded flag is set
 * after saving. Any other status, a JSON parse error or an HTTP failure logs the content and shows
 * a toast, and the flag stays unchanged.
 */
package com.zaldaria.crm.data;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zaldaria.crm.R;
import com.zaldaria.crm.util.PromptUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ClientAreaCallback extends AsyncHttpResponseHandler {

	final DataSync owner;
	
	ClientAreaCallback(DataSync dataSync) {
		owner = dataSync;
	}
	
	@Override
	public void onSuccess(int statusCode, String content) {
		
		Log.v(DataSync.logTag, statusCode + "\n" + content);
		
		try {
			
			JSONObject jo = new JSONObject(content);
			int status = jo.optInt("Status");
			if (1 == status) {
				JSONArray array = jo.optJSONArray("result");
				List<ClientAreaItem> data = new ArrayList<ClientAreaItem>();
				for (int i=0; i<array.length(); i++) {
					JSONObject item = array.optJSONObject(i);
					ClientAreaItem caItem = new ClientAreaItem();
					// optString returns an empty string for a missing key, so an absent field
					// gives "" rather than null.
					caItem.clientAreaId = item.optString("clientareatypeId");
					caItem.province = item.optString("provinceName");
					// The server's clientareatypeProvince field fills city, while provinceName
					// fills province.
					caItem.city = item.optString("clientareatypeProvince");
					caItem.date = item.optString("clientareatypeDate");
					caItem.userId = item.optString("usersId");
					data.add(caItem);
				}
				owner.dao.saveClientAreas(data);
				// The flag is set only after saveClientAreas returns, so a thrown exception leaves
				// it false.
				owner.clientAreaLoaded = true;
			} else {
				PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.request_client_area_error_prompt);
			}
		} catch (JSONException e) {
			Log.e(DataSync.logTag, e.toString());
			PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.system_error_prompt);
		}
	}


	@Override
	public void onFailure(Throwable error, String content) {
		Log.v(DataSync.logTag, content);
		PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.request_client_area_error_prompt);			
	}

}
