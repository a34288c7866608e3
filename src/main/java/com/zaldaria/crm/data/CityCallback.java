/*
 * Parses the city list response and stores it through the owning DataSync's dao. On Status 1, the
 * "result" array of arrays becomes flat CityItems, and the owner's cityLoaded flag is set once
 * they are saved. Other status values, JSON parse errors and HTTP failures log the content, show a
 * toast and leave the flag untouched.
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

class CityCallback extends AsyncHttpResponseHandler {

	final DataSync owner;
	
	CityCallback(DataSync dataSync) {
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
				List<CityItem> listData = new ArrayList<CityItem>();
				for (int i=0; i<array.length(); i++) {
					JSONArray jArray = array.optJSONArray(i);
					
					// Each inner array is one group, so [["A","B"],["C"]] gives (group 0, index 0,
					// A), (0, 1, B) and (1, 0, C).
					for (int k=0; k<jArray.length(); k++) {
						CityItem item = new CityItem();
						item.groupIndex = i;
						item.index = k;
						item.text = jArray.optString(k);
						listData.add(item);
					}
				}
				owner.dao.saveCities(listData);
				owner.cityLoaded = true;
			} else {
				PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.request_city_error_prompt);
			}
		} catch (JSONException e) {
			Log.e(DataSync.logTag, e.toString());
			PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.system_error_prompt);
		}
	}

	@Override
	public void onFailure(Throwable error, String content) {
		Log.v(DataSync.logTag, content);
		PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.request_city_error_prompt);
	}

}
