/*
 * Requests per-client-type counts and draws them as a column chart, one column per type. Tapping a
 * column opens the client list for that type. onActivityCreated finds the chart and sends the
 * request, and onSuccess builds the columns and axes. clientTypeIds runs parallel to the columns,
 * so onValueSelected can map a column index back to its type id. Responses that arrive while
 * paused are discarded.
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
import com.zaldaria.crm.activities.ClientActivity;
import com.zaldaria.crm.activities.base.BaseActivity;
import com.zaldaria.crm.prefs.AccountPrefs;
import com.zaldaria.crm.prefs.ConfigPrefs;
import com.zaldaria.crm.util.PromptUtil;
import com.zaldaria.crm.util.RequestCallback;
import com.zaldaria.crm.util.RequestHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.listener.ColumnChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.ColumnChartView;

import org.json.JSONArray;
import org.json.JSONObject;

public class ColumnChartFragment extends Fragment implements RequestCallback,
		ColumnChartOnValueSelectListener {

	private BaseActivity host;
	private RequestHelper requestHelper;

	private View progressView;
	private ColumnChartView columnChart;
	private ColumnChartData chartData;
	/**
	 * Raw list; position i holds the clientsType of column i, and it is rebuilt on each successful
	 * response.
	 */
	private List clientTypeIds;
	private boolean paused = false;

	/**
	 * Labels are shown on every column, because selectionEnabled is false and
	 * setHasLabelsOnlyForSelected therefore gets false.
	 */
	private boolean hasLabels = true;
	private boolean selectionEnabled = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.fragment_ctchart, container, false);
	}

	private View findView(int id) {
		return getView().findViewById(id);
	}

	private void initChart() {
		progressView = findView(android.R.id.progress);
		columnChart = (ColumnChartView) findView(R.id.ct_chart);
		// Passes false with the current flag, so touching a column does not keep it highlighted as
		// a selection.
		columnChart.setValueSelectionEnabled(selectionEnabled);
		columnChart.setZoomType(ZoomType.HORIZONTAL);
		columnChart.setOnValueTouchListener(this);
	}

	private void loadChartData() {
		progressView.setVisibility(View.VISIBLE);
		String url = ConfigPrefs.getServerPath() + "index.php?c=qiye_more&a=clienttype_tj";
		RequestParams params = new RequestParams();
		params.put("qiye_id", ConfigPrefs.getEnterpriseId());
		params.put("screat", ConfigPrefs.getSecret());
		params.put("usersId", AccountPrefs.getAccountId());
		requestHelper.request(0, url, params);
	}

	@Override
	public void onError(int requestCode, int errorCode) {
		// Unlike onSuccess, there is no paused check here, so the toast appears even while paused.
		progressView.setVisibility(View.GONE);
		PromptUtil
				.showIconToast(PromptUtil.iconPrompt, R.string.request_error_prompt);
	}

	@Override
	public void onSuccess(int requestCode, JSONObject response) {
		// Hidden before the paused check, so the spinner does not stay up when a response is
		// discarded. Nothing sends the request again after a resume.
		progressView.setVisibility(View.GONE);
		if (paused)
			return;

		JSONArray ja = response.optJSONArray("result");
		if (ja == null) {
			PromptUtil.showIconToast(PromptUtil.iconPrompt,
					R.string.request_error_prompt);
			return;
		}

		List<Column> columns = new ArrayList<Column>();
		List<AxisValue> axisValues = new ArrayList<AxisValue>();
		clientTypeIds = new ArrayList();
		// For example, one entry {count 5, clientTypeName "A", clientsType 3} gives column 0 with
		// height 5, axis label "A", and clientTypeIds[0] = 3.
		for (int i = 0; i < ja.length(); i++) {

			JSONObject jo = ja.optJSONObject(i);
			// 读取每条柱形的数值和名称
			float count = jo.optInt("count");
			char[] name = jo.optString("clientTypeName").toCharArray();
			// 生成描述
			AxisValue axisValue = new AxisValue(i, name);
			// 生成条目
			List<SubcolumnValue> values = new ArrayList<SubcolumnValue>();
			// Each column holds one subcolumn, with a color taken from ChartUtils.pickColor.
			values.add(new SubcolumnValue(count, ChartUtils.pickColor()));
			// 加入类型id和柱形集合
			clientTypeIds.add(jo.optInt("clientsType"));
			Column column = new Column(values);
			column.setHasLabels(hasLabels);
			column.setHasLabelsOnlyForSelected(selectionEnabled);
			columns.add(column);
			axisValues.add(axisValue);
		}
		// Chart data is rebuilt from scratch on each response rather than merged with earlier
		// data.
		chartData = new ColumnChartData(columns);

		Axis axisX = new Axis(axisValues);
		chartData.setAxisXBottom(axisX.setHasLines(true));

		Axis axisY = new Axis();
		chartData.setAxisYLeft(axisY.setHasLines(true));

		// 设置图集数据
		columnChart.setColumnChartData(chartData);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		host = (BaseActivity) activity;
		requestHelper = new RequestHelper(host);
		requestHelper.setListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initChart();
		loadChartData();
	}

	@Override
	public void onValueSelected(int columnIndex, int subcolumnIndex, SubcolumnValue value) {
		Intent i = new Intent(host, ClientActivity.class);
		// columnIndex indexes the parallel list, so the extra is that column's clientsType.
		i.putExtra("Client_Type_ID", (Serializable) clientTypeIds.get(columnIndex));
		startActivity(i);
	}

	@Override
	public void onValueDeselected() {
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume and onPause set or clear the paused flag that onSuccess checks.
		paused = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		paused = true;
	}
}
