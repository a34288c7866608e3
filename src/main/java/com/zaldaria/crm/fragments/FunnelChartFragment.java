/*
 * Requests per-sale-stage counts and draws them as a funnel, and tapping a stage opens the
 * opportunities at that stage. onActivityCreated finds the views and sends the request. onSuccess
 * turns each entry into a map, sums the counts into a total, hands both to the FunnelView, and
 * registers a FunnelLayoutListener so the chart gets its size after layout. Responses that arrive
 * while paused are discarded.
 */
package com.zaldaria.crm.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.loopj.android.http.RequestParams;
import com.zaldaria.crm.R;
import com.zaldaria.crm.activities.BusinessActivity;
import com.zaldaria.crm.activities.base.BaseActivity;
import com.zaldaria.crm.prefs.AccountPrefs;
import com.zaldaria.crm.prefs.ConfigPrefs;
import com.zaldaria.crm.util.PromptUtil;
import com.zaldaria.crm.util.RequestCallback;
import com.zaldaria.crm.util.RequestHelper;
import com.zaldaria.crm.widgets.ContactCallback;
import com.zaldaria.crm.widgets.FunnelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 销售漏斗图
 *
 */
public class FunnelChartFragment extends Fragment implements RequestCallback, ContactCallback {

	private BaseActivity host;
	private RequestHelper requestHelper;
	private boolean paused = false;
	
	private View progressView;
	/**
	 * Package-private so that FunnelLayoutListener can read its size and set the chart size.
	 */
	FunnelView funnelView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_sschart, container, false);
	}
	
	private void loadFunnelData() {
		progressView.setVisibility(View.VISIBLE);
		String url = ConfigPrefs.getServerPath() + "index.php?c=qiye_more&a=sellstage_tj";
		RequestParams params = new RequestParams();
		params.put("qiye_id", ConfigPrefs.getEnterpriseId());
		params.put("screat", ConfigPrefs.getSecret());
		params.put("usersId", AccountPrefs.getAccountId());
		requestHelper.request(0, url, params);
	}
	
	private View findView(int id) {
		return getView().findViewById(id);
	}
	
	private void initChart() {
		progressView = findView(android.R.id.progress);
		funnelView = (FunnelView) findView(R.id.ss_chart);
		funnelView.setOnChartItemClickListener(this);
	}

	@Override
	public void onError(int requestCode, int errorCode) {
		// There is no paused check here, so the toast is shown even while paused.
		progressView.setVisibility(View.GONE);
		PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.request_error_prompt);
	}

	@Override
	public void onSuccess(int requestCode, JSONObject response) {
		// Hidden before the paused check, so the spinner does not stay up when a response is
		// discarded. onResume does not send the request again.
		progressView.setVisibility(View.GONE);
		if (paused)
			return;
		
		JSONArray ja = response.optJSONArray("result");
		
		if (ja == null) {
			PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.request_error_prompt);
			return;
		}
		
		List<Map<String, Object>> chartData = new ArrayList<Map<String, Object>>();
		// For example, counts 3, 5 and 2 give a total of 10, and each map keeps its own count as a
		// string.
		int total = 0;	// 销售阶段总数
		for (int i=0; i<ja.length(); i++) {
			JSONObject jo = ja.optJSONObject(i);
			total += jo.optInt("count");
			Map<String, Object> map = new HashMap<String, Object>();
			// The map keys value_count, value_name and value_id are what setChartData receives for
			// each stage.
			map.put("value_count", jo.optString("count"));
			map.put("value_name", jo.optString("salesStage"));
			map.put("value_id", jo.optString("saleStageId"));
			chartData.add(map);
		}
		
		// 传递给自定义View显示
		funnelView.setChartData(chartData, total);
		funnelView.setOnChartItemClickListener(this);
		// 图表在Layout完成之后才设置大小
		funnelView.getViewTreeObserver().addOnGlobalLayoutListener(new FunnelLayoutListener(this));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		host = (BaseActivity) activity;
		requestHelper = new RequestHelper(host);
		requestHelper.setListener(this);
	}


	@Override
	public void onChartItemClick(String salesStageId, String salesStageName) {
		// 销售阶段点击，打开该阶段的机会列表
		Intent i = new Intent(host, BusinessActivity.class);
		i.putExtra("Business_Stage_ID", salesStageId);
		i.putExtra("Business_Stage_Name", salesStageName);
		startActivity(i);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initChart();
		loadFunnelData();
	}

	@Override
	public void onResume() {
		super.onResume();
		paused = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		paused = true;
	}
}
