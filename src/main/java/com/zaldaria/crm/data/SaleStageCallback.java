/*
 * Turns the sale stage response into SaleStageItems and saves them through the owning DataSync's
 * dao. When Status is 1, each object in "result" gives an id and a name, and salesStageLoaded is
 * set on the owner after saving. Any other status, a JSON parse error or an HTTP failure logs the
 * content and shows a toast, and the flag is left unchanged.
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

// 销售阶段的JSON数据解析
class SaleStageCallback extends AsyncHttpResponseHandler {

	final DataSync owner;
	
	SaleStageCallback(DataSync dataSync) {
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
				List<SaleStageItem> listData = new ArrayList<SaleStageItem>();
				for (int i=0; i<array.length(); i++) {
					JSONObject item = array.optJSONObject(i);
					SaleStageItem ssItem = new SaleStageItem();
					// optString turns a missing key into "", so an incomplete entry is still
					// saved.
					ssItem.saleStageId = item.optString("saleStageId");
					ssItem.name = item.optString("saleStageName");
					listData.add(ssItem);
				}
				owner.dao.saveSaleStages(listData);
				owner.salesStageLoaded = true;
			} else {
				PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.request_sale_stage_error_prompt);
			}
		} catch (JSONException e) {
			Log.e(DataSync.logTag, e.toString());
			PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.system_error_prompt);
		}
	}


	@Override
	public void onFailure(Throwable error, String content) {
		Log.v(DataSync.logTag, content);
		PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.request_sale_stage_error_prompt);
	}

}
