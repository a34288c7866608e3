/*
 * Parses the province response and stores it through the owning DataSync's dao. On Status 1, each
 * string in "result" becomes a ProvinceItem numbered by its position, and the owner's
 * provinceLoaded flag is set after saving. Other status values, JSON errors and HTTP failures log
 * the content, show a toast and leave the flag unchanged.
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

class ProvinceCallback extends AsyncHttpResponseHandler {

	final DataSync owner;
	
	ProvinceCallback(DataSync dataSync) {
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
				List<ProvinceItem> listData = new ArrayList<ProvinceItem>();
				
				// Order is kept, so ["X","Y"] gives X at index 0 and Y at index 1.
				for (int i=0; i<array.length(); i++) {
					ProvinceItem item = new ProvinceItem();
					item.index = i;
					item.name = array.optString(i);
					listData.add(item);
				}
				
				owner.dao.saveProvinces(listData);
				owner.provinceLoaded = true;
			} else {
				PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.request_province_error_prompt);
			}
		} catch (JSONException e) {
			Log.e(DataSync.logTag, e.toString());
			PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.system_error_prompt);
		}
	}

	@Override
	public void onFailure(Throwable error, String content) {
		Log.v(DataSync.logTag, content);
		PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.request_province_error_prompt);			
	}

}
