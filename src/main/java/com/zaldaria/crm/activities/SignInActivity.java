/*
 * Daily sign-in screen. On creation it loads the month's sign-in record as request code 0 and
 * fills a calendar grid from it. Tapping the sign button waits for a location fix;
 * SignInLocationListener then calls signIn, which sends request code 1. Both responses arrive in
 * onSuccess or onError, which switch on that code, and the currentDay and weekOffset saved from
 * the record locate today's cell. Once today is signed, showSigned disables the button.
 */
package com.zaldaria.crm.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.zaldaria.crm.R;
import com.zaldaria.crm.activities.base.BaseActivity;
import com.zaldaria.crm.location.LocationHelper;
import com.zaldaria.crm.prefs.AccountPrefs;
import com.zaldaria.crm.prefs.ConfigPrefs;
import com.zaldaria.crm.util.PromptUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 签到页面
 */
public class SignInActivity extends BaseActivity implements View.OnClickListener {
	private TextView signTitle;
	private Button signButton;

	private SignDayAdapter dayAdapter;
	private GridView signGrid;

	/**
	 * Day of the month taken from the record's "month" value, counting from 1.
	 */
	private int currentDay;
	/**
	 * Number of blank cells placed before day one in the grid, read from the record's "week"
	 * field.
	 */
	private int weekOffset;

	/** 百度定位类 */
	LocationHelper locationHelper;

	/** 位置监听 */
	private SignInLocationListener locationListener;

	private void initViews() {
		this.findViewById(R.id.right_btn).setVisibility(View.INVISIBLE);
		this.findViewById(R.id.back_btn).setOnClickListener(this);
		((TextView) this.findViewById(R.id.title_text)).setText(R.string.sign);
		signTitle = (TextView) this.findViewById(R.id.popup_sign_title);
		signGrid = (GridView) this.findViewById(R.id.gridview);
		signButton = (Button) this.findViewById(R.id.sign_in_btn);
		signButton.setOnClickListener(this);
	}

	@Override
	public void onError(int requestCode, int errorCode) {
		switch (requestCode) {
		case 0: // 签到记录
			PromptUtil.showToast(R.string.request_error_prompt);
			break;
		case 1: // 签到
			// Under code 1, only error codes 1 and 2 give feedback. Code 2 also locks the button,
			// because the day is already signed.
			if (errorCode == 1) {
				PromptUtil.showToast("登录状态异常，请重新登录");
			} else if (errorCode == 2) {
				PromptUtil.showToast("今天已经签过到了");
				showSigned();
			}
			break;
		}
	}

	@Override
	public void onSuccess(int requestCode, JSONObject data) {
		super.onSuccess(requestCode, data);
		switch (requestCode) {
		case 0: // 签到记录
			JSONObject result = data.optJSONObject("result");

			String month = result.optString("month");
			// Example: for a value ending in "-17", the text before that last dash becomes the
			// title and currentDay becomes 17.
			String monthTitle = month.substring(0, month.lastIndexOf("-"));
			currentDay = Integer.parseInt(month.substring(month.lastIndexOf("-") + 1));
			weekOffset = result.optInt("week");

			// A comma list with one entry per day. It must hold at least currentDay entries, or
			// the today lookup below throws.
			String[] days = result.optString("sign_info").split(",");
			signTitle.setText(monthTitle);

			List dataList = new ArrayList();
			// Example: weekOffset 3 with 30 days gives 33 cells. The first three are "-1", and
			// cell i holds day i - 2.
			for (int i = 0; i < days.length + weekOffset; i++) {
				if (i < weekOffset) {
					dataList.add("-1");
				} else {
					dataList.add(days[i - weekOffset]);
				}
			}

			dayAdapter = new SignDayAdapter(this, dataList, weekOffset);
			signGrid.setAdapter(dayAdapter);

			// Today's cell: currentDay 17 with weekOffset 3 is index 19. A stored "1" there means
			// today is already signed.
			if (dataList.get(currentDay - 1 + weekOffset).equals("1")) {
				showSigned();
			}
			break;
		case 1: // 签到
			// This uses the same index as the check above, so currentDay and weekOffset must still
			// hold the values from the last record load. Without a loaded record there is no grid
			// to mark.
			if (dayAdapter != null) {
				dayAdapter.markSigned(currentDay - 1 + weekOffset);
			}
			showSigned();
			break;
		}
	}

	/**
	 * 签到
	 * 
	 * @param longitude
	 * @param latitude
	 */
	public void signIn(String longitude, String latitude) {
		this.showProgress("正在签到...");
		// Both requests send the enterprise id, secret and account id. The code passed to request
		// picks the branch in onSuccess and onError.
		String url = ConfigPrefs.getServerPath() + "index.php?c=qiye_more&a=sign_on";

		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		params.put("qiye_id", ConfigPrefs.getEnterpriseId());
		params.put("screat", ConfigPrefs.getSecret());
		params.put("usersId", AccountPrefs.getAccountId());
		// 签到类型
		params.put("signtype", "0");
		// Coordinates arrive as decimal strings from SignInLocationListener, longitude first.
		params.put("lon", longitude);
		params.put("lat", latitude);
		request(1, url, params);
	}

	/**
	 * 加载签到记录
	 */
	public void loadSignRecords() {
		this.showProgress();

		String url = ConfigPrefs.getServerPath() + "index.php?c=qiye_more&a=sign_record";

		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		params.put("qiye_id", ConfigPrefs.getEnterpriseId());
		params.put("screat", ConfigPrefs.getSecret());
		params.put("usersId", AccountPrefs.getAccountId());
		request(0, url, params);
	}

	/**
	 * 设置已签到状态
	 */
	public void showSigned() {
		// Both calls are made, so the button ignores taps and is also drawn as disabled.
		signButton.setText(R.string.signed);
		signButton.setClickable(false);
		signButton.setEnabled(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sign_in_btn:
			this.showProgress("正在获取当前位置...");
			// A new LocationHelper is created on every tap, and the earlier one is stopped. The
			// listener calls signIn only once a fix arrives and then stops this helper.
			if (locationHelper != null) {
				locationHelper.stop();
			}
			locationHelper = new LocationHelper(locationListener, 0);
			locationHelper.start();
			break;
		case R.id.back_btn:
			onBackPressed();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_sign_in);
		// 位置监听器
		locationListener = new SignInLocationListener(this);
		// Views are bound before loadSignRecords, so signTitle and signGrid exist when the record
		// response fills them. The listener above is likewise ready before any tap can use it.
		this.initViews();
		this.loadSignRecords();
	}

	@Override
	protected void onDestroy() {
		// A fix still pending when the screen closes is not waited for.
		if (locationHelper != null) {
			locationHelper.stop();
		}
		super.onDestroy();
	}

}
