/*
 * Shows a chart screen with a back button in the header and a radio group for picking between a
 * column chart fragment and a funnel chart fragment. onCreate sets the layout and then calls
 * initViews. initViews hides the header's right button, creates the support fragment manager and
 * both fragments, and then hooks up the group's listener. Only after that does it check the
 * client-type button.
 */
package com.zaldaria.crm.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zaldaria.crm.R;
import com.zaldaria.crm.activities.base.BaseActivity;
import com.zaldaria.crm.fragments.ColumnChartFragment;
import com.zaldaria.crm.fragments.FunnelChartFragment;

public class ChartActivity extends BaseActivity implements View.OnClickListener {

	android.support.v4.app.FragmentManager			fragmentManager;

	com.zaldaria.crm.fragments.ColumnChartFragment		clientTypeChartFragment;

	com.zaldaria.crm.fragments.FunnelChartFragment		saleStageChartFragment;

	private ImageButton		backButton;

	private TextView		titleText;

	private RadioGroup		chartGroup;



	/**
	 * 初始化视图
	 */
	private void initViews() {

		// 初始化头部
		findViewById(R.id.right_btn).setVisibility(View.INVISIBLE);

		backButton = (ImageButton) findViewById(R.id.back_btn);
		backButton.setOnClickListener(this);

		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.table_management);

		// 初始化图表Fragment
		fragmentManager = getSupportFragmentManager();
		clientTypeChartFragment = new ColumnChartFragment();
		saleStageChartFragment = new FunnelChartFragment();

		// 图形选择切换
		chartGroup = (RadioGroup) findViewById(R.id.chart_group);
		// The listener is registered before the client-type button is checked below, so that first
		// check reaches it as an ordinary selection change.
		chartGroup.setOnCheckedChangeListener(new ChartTypeCheckListener(this));
		((RadioButton) findViewById(R.id.chart_client_type)).setChecked(true);
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chart);

		initViews();
	}
}
