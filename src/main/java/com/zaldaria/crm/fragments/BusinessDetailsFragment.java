/*
 * Loads one sales opportunity from the server and shows its fields; tapping the client panel opens
 * that client's details. onAttach builds the RequestHelper with this fragment as listener.
 * onActivityCreated restores the sales id, binds the views and sends the request, and the
 * RequestCallback methods write the response into those views. The paused and dropped flags link
 * the lifecycle callbacks to the responses: a response that arrives during a pause is ignored, and
 * onResume requests it again.
 */
package com.zaldaria.crm.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaldaria.crm.R;
import com.zaldaria.crm.activities.ClientDetailsActivity;
import com.zaldaria.crm.activities.base.BaseActivity;
import com.zaldaria.crm.model.Sale;
import com.zaldaria.crm.prefs.AccountPrefs;
import com.zaldaria.crm.prefs.ConfigPrefs;
import com.zaldaria.crm.util.PromptUtil;
import com.zaldaria.crm.util.RequestCallback;
import com.zaldaria.crm.util.RequestHelper;
import com.zaldaria.crm.widgets.CircleImageView;

import org.json.JSONObject;

/**
 * Shows one sales opportunity. setSalesId must be called before the activity is created, or it
 * throws; results that arrive while paused are dropped.
 */
public class BusinessDetailsFragment extends Fragment implements RequestCallback, View.OnClickListener{

	/**
	 * Cast in onAttach, so the fragment can only attach to a BaseActivity; any other activity
	 * throws ClassCastException.
	 */
	private BaseActivity host;
	private RequestHelper requestHelper;
	/**
	 * Set in onPause and cleared in onResume; responses that arrive meanwhile are dropped.
	 */
	private boolean paused = false;
	/**
	 * True when the last response came while paused and was dropped, so onResume asks again.
	 */
	private boolean dropped = false;
	
	private String salesId;
	private Sale details;

	private TextView nameView;
	private TextView moneyView;
	private TextView typeView;
	private TextView stageView;
	private TextView fromView;
	private TextView conversionRateView;
	private View clientPanel;
	private CircleImageView clientPhoto;
	private TextView clientNameView;
	private TextView nextView;
	private TextView descView;
	private TextView overDateView;
	private TextView dateView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_business_details, container, false);
	}

	@Override
	public void onError(int requestCode, int errorCode) {
		// Errors that arrive while paused also set dropped, so onResume retries after them too.
		// When not paused, the flag clears and a toast is shown.
		dropped = paused;
		if (!paused)
			PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.request_error_prompt);
	}

	@Override
	public void onSuccess(int requestCode, JSONObject response) {
		dropped = paused;
		if (!paused) {
			
			// If "result" is missing or not an object, only a toast is shown; the views and
			// details keep any earlier values.
			JSONObject jo = response.optJSONObject("result");
			if (jo == null) {	// 解析返回的JSON是否为空
				PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.request_error_prompt);
				return;
			}
			
			// details is replaced only by a response that has a result object, so onClick always
			// uses the latest good response.
			details	= new Sale(jo);
			details.readExtra(jo);
			
			// 加载客户头像
			ImageLoader.getInstance().displayImage(details.clientPhoto, clientPhoto);
			// 设置机会信息
			nameView.setText(textOrEmpty(details.salesName));
			typeView.setText(textOrEmpty(details.type));
			stageView.setText(textOrEmpty(details.stage));
			fromView.setText(textOrEmpty(details.clientFrom));
			conversionRateView.setText(textOrEmpty(details.conversionRate));
			// 设置关联客户
			clientNameView.setText(textOrEmpty(details.clientName));
			// 设置跟进和价值
			nextView.setText(textOrEmpty(details.nextStep));
			descView.setText(textOrEmpty(details.content));
			overDateView.setText(textOrEmpty(details.overDate));
			dateView.setText(textOrEmpty(details.date));
			// 设置金额
			try {
				// The view shows "￥" plus the raw money text only when that text parses as an int.
				// Text such as "12.5", or null, throws NumberFormatException and shows the empty
				// string resource.
				int num = Integer.parseInt(details.money);
				String moneyStr = "";
				if (num > 9999) {
					moneyStr += "￥" + (num / 10000) + "w";
				} else {
					moneyStr += "￥" + num;
				}
				moneyView.setText("￥" + details.money);
			} catch(NumberFormatException e) {
				moneyView.setText(R.string.empty);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		host = (BaseActivity) activity;
		// A new helper is built on each attach, so responses are always delivered to this fragment
		// instance.
		requestHelper = new RequestHelper(host);
		requestHelper.setListener(this);
	}

	/**
	 * Only stored here. It is read in onActivityCreated and saved in onSaveInstanceState, so it
	 * must be set before the activity is created.
	 */
	public void setSalesId(String salesId) {
		this.salesId = salesId;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that onActivityCreated can read the id back after the fragment is recreated.
		outState.putString("salesId", salesId);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A fragment restored after a recreate is built without its id, which it saved.
		if (savedInstanceState != null) {
			salesId = savedInstanceState.getString("salesId");
		}
		if (salesId == null) {
			throw new NullPointerException(this + " : SalesId is null");
		}
		// The views must be bound before the request goes out, because the response handlers write
		// into them.
		bindViews();
		loadDetails();
	}

	private void loadDetails() {
		// 请求销售机会详情
		host.showProgress();
		String url = ConfigPrefs.getServerPath() + "index.php?c=qiye&a=salesopportunities_detail";
		RequestParams params = new RequestParams();
		params.put("qiye_id",ConfigPrefs.getEnterpriseId());
		params.put("screat", ConfigPrefs.getSecret());
		params.put("usersId", AccountPrefs.getAccountId());
		params.put("salesId", salesId);
		// Request code 0 is the only one used, and neither callback checks it.
		requestHelper.request(0, url, params);
	}
	
	private View findView(int id) {
		return getView().findViewById(id);
	}
	
	private String textOrEmpty(String text) {
		// Blank or whitespace-only text becomes the empty string resource. Other text is returned
		// untrimmed, so " a " stays " a ". A null argument throws NullPointerException at trim.
		return "".equals(text.trim()) ? getString(R.string.empty) : text;
	}
	
	/**
	 * findView goes through getView, so this works only after onCreateView has returned the
	 * inflated layout.
	 */
	private void bindViews() {
		nameView = (TextView) findView(R.id.business_details_name);
		moneyView = (TextView) findView(R.id.business_details_money);
		typeView = (TextView) findView(R.id.business_details_type);
		stageView = (TextView) findView(R.id.business_details_stage);
		fromView = (TextView) findView(R.id.business_details_from);
		conversionRateView = (TextView) findView(R.id.business_details_conversion_rate);
		clientPanel = findView(R.id.client_panel);
		clientPhoto = (CircleImageView) findView(R.id.client_details_photo);
		clientNameView = (TextView) findView(R.id.client_details_name);
		nextView = (TextView) findView(R.id.business_details_next);
		descView = (TextView) findView(R.id.business_details_desc);
		overDateView = (TextView) findView(R.id.business_details_over_date);
		dateView = (TextView) findView(R.id.business_details_date);
		
		clientPanel.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		paused = false;
		// Reissues the request only if the last response was dropped during the pause.
		if (dropped) {
			loadDetails();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	public void onClick(View v) {
		// The client panel is the only view that registers this listener.
		switch(v.getId()) {
		case R.id.client_panel:
			// details is null until the first successful response, so a tap before that is
			// ignored.
			if (details == null)
				break;
			Intent i = new Intent(host, ClientDetailsActivity.class);
			// The client id and name from the latest response are passed under these extra keys.
			i.putExtra("Extra_Client_Id", details.clientId);
			i.putExtra("Extra_Client_Name", details.clientName);
			host.startActivity(i);
			break;
		}
	}
	
}
