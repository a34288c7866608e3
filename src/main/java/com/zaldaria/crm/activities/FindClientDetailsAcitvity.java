/*
 * Loads one client's details for the id given in the com_client_id extra and fills a page of text
 * fields with them, plus a collect button and two buttons that open the phone dialer. Two requests
 * share the inherited request method and are told apart by type: 0 loads the details from
 * onCreate, 1 collects the client after the user confirms a dialog. Empty values are shown as the
 * R.string.empty text, and both dial handlers compare against that same text to tell that no
 * number is present. The link man's mobile number is kept in the link man view's tag rather than
 * shown.
 */
package com.zaldaria.crm.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zaldaria.crm.R;
import com.zaldaria.crm.activities.base.BaseActivity;
import com.zaldaria.crm.prefs.AccountPrefs;
import com.zaldaria.crm.prefs.ConfigPrefs;
import com.zaldaria.crm.util.PromptUtil;
import com.zaldaria.crm.widgets.dialog.ConfirmDialog;

import org.json.JSONObject;

/**
 * 客户资料界面
 * 
 * @see BaseActivity
 * @see View.OnClickListener
 */
public class FindClientDetailsAcitvity extends BaseActivity implements
		View.OnClickListener {
	// 视图控件
	private ImageButton backButton, rightButton;
	private TextView titleText, nameText, telText, faxText, emailText,
			areaText, addressText, qqText, callingText, capitalText,
			beginTimeText, classText, modeText, prodText, linkManText;
	private View callOfficeView, callLinkManView;
	/**
	 * Created on the first tap of the collect button and reused on later taps.
	 */
	ConfirmDialog collectDialog;

	// 其它对象
	private String clientId;

	// 内容为空时显示R.string.empty
	private String valueOrEmpty(String value) {
		// Blank or whitespace-only values become the empty text, others are returned untrimmed, so
		// " A " stays " A "; value must not be null, and optString gives "" for a missing key.
		return "".equals(value.trim()) ? getString(R.string.empty) : value;
	}

	// 初始化视图控件
	private void initViews() {
		rightButton = (ImageButton) findViewById(R.id.right_btn);
		rightButton.setImageResource(R.drawable.icon_head_collect);
		backButton = (ImageButton) findViewById(R.id.back_btn);
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.client_material);

		nameText = (TextView) findViewById(R.id.find_client_name);
		telText = (TextView) findViewById(R.id.find_client_tel);
		faxText = (TextView) findViewById(R.id.find_client_faxes);
		emailText = (TextView) findViewById(R.id.find_client_email);
		areaText = (TextView) findViewById(R.id.find_client_area);
		addressText = (TextView) findViewById(R.id.find_client_address);
		qqText = (TextView) findViewById(R.id.find_client_qq);
		linkManText = (TextView) findViewById(R.id.find_link_man);
		callingText = (TextView) findViewById(R.id.find_client_calling);
		capitalText = (TextView) findViewById(R.id.find_client_capital);
		beginTimeText = (TextView) findViewById(R.id.find_client_begintime);
		classText = (TextView) findViewById(R.id.find_client_class);
		modeText = (TextView) findViewById(R.id.find_client_mode);
		prodText = (TextView) findViewById(R.id.find_client_prod);

		callOfficeView = findViewById(R.id.call_office_tel);
		callLinkManView = findViewById(R.id.call_find_link_man);

		backButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		callOfficeView.setOnClickListener(this);
		callLinkManView.setOnClickListener(this);
	}

	// 请求客户资料
	private void loadDetails() {
		showProgress();

		String path = ConfigPrefs.getServerPath();
		String url = path + "index.php?c=sktqysearch&a=search_client_detail";
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		params.put("qiye_id", ConfigPrefs.getEnterpriseId());
		params.put("screat", ConfigPrefs.getSecret());
		params.put("usersId", AccountPrefs.getAccountId());
		params.put("clientId", clientId);

		// Type 0 marks the details load, whose success fills the fields.
		request(0, url, params);
	}

	// 收藏客户
	final void collectClient() {
		showProgress();

		String path = ConfigPrefs.getServerPath();
		String url = path + "index.php?c=sktqysearch&a=collect_search_client";
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		params.put("qiye_id", ConfigPrefs.getEnterpriseId());
		params.put("screat", ConfigPrefs.getSecret());
		params.put("usersId", AccountPrefs.getAccountId());
		params.put("clientId", clientId);

		// Type 1 marks the collect request; its error code 3 gets its own message in onError.
		request(1, url, params);
	}

	// 处理请求失败事件。
	@Override
	public void onError(int requestType, int errorCode) {
		switch (requestType) {
		case 0:
			PromptUtil.showIconMessageToast(PromptUtil.iconPrompt,
					R.string.request_error_prompt);
			break;
		case 1:
			// Only the collect request singles out error code 3; every other collect failure, and
			// any failure of the details load, shows the generic error toast.
			if (errorCode == 3) {
				PromptUtil.showIconMessageToast(PromptUtil.iconPrompt,
						R.string.collot_sktcliented);
			} else {
				PromptUtil.showIconMessageToast(PromptUtil.iconPrompt,
						R.string.request_error_prompt);
			}
			break;
		default:
			break;
		}
	}

	// 处理请求成功事件。
	@Override
	public void onSuccess(int requestType, JSONObject source) {
		switch (requestType) {
		case 0:
			JSONObject obj = source.optJSONObject("result");
			// Without a result object the fields are left untouched and the link man tag stays
			// null.
			if (obj == null) {
				PromptUtil.showIconMessageToast(PromptUtil.iconPrompt,
						R.string.request_error_prompt);
				return;
			}

			nameText.setText(valueOrEmpty(obj.optString("clientsName")));

			telText.setText(valueOrEmpty(obj.optString("clientsPhone")));

			faxText.setText(valueOrEmpty(obj.optString("clientsFaxes")));

			emailText.setText(valueOrEmpty(obj.optString("clientsEmail")));

			areaText.setText(valueOrEmpty(obj.optString("clientsArea")));

			addressText.setText(valueOrEmpty(obj.optString("clientsAddress")));

			qqText.setText(valueOrEmpty(obj.optString("clientQQ")));

			linkManText.setText(valueOrEmpty(obj.optString("clientLinkMan")));
			// The mobile number is stored in the tag for the link man dial button; an empty number
			// is stored as the empty text so the same check there catches it.
			linkManText.setTag(valueOrEmpty(obj.optString("clientMobileTel")));

			callingText
					.setText(valueOrEmpty(obj.optString("clientsColling")));

			capitalText.setText(valueOrEmpty(obj.optString("clientCapital")));

			beginTimeText
					.setText(valueOrEmpty(obj.optString("clientsBeginTime")));

			classText.setText(valueOrEmpty(obj.optString("clientsClass")));

			modeText.setText(valueOrEmpty(obj.optString("clientsMode")));

			// The tab-and-space prefix is added before the blank check, which trims it away, so an
			// empty product still shows the empty text while a real one keeps the indent.
			prodText.setText(valueOrEmpty("\t\t  "
					+ obj.optString("clientProd")));

			break;
		case 1:
			// The collect success only toasts; the details on screen are not reloaded.
			PromptUtil.showIconMessageToast(PromptUtil.iconRemind,
					R.string.add_client_success);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.right_btn:
			if (collectDialog == null) {
				collectDialog = new ConfirmDialog(this);
				collectDialog.setTitle(R.string.collot_sktclient);
				collectDialog
						.setMessage(getString(R.string.collot_sktclient_prompt));
				// The OK button goes through FindClientDetailsConfirmClickListener, which is given this activity.
				collectDialog.setOkButton(0, new FindClientDetailsConfirmClickListener(this));
			}
			collectDialog.show();
			break;
		case R.id.call_office_tel:
			String tel = telText.getText().toString();
			// telText holds the empty text when the server sent no phone, so equality with that
			// string means there is no number; any other text is dialled.
			if (tel.equals(getString(R.string.empty))) {
				PromptUtil.showIconMessageToast(PromptUtil.iconPrompt,
						R.string.no_tel_call_error);
			} else {
				try {
					// ACTION_DIAL opens the dialer with the number filled in without placing the
					// call; any exception from startActivity, such as no app handling it, becomes
					// a call error toast.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri
							.parse("tel:" + tel));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} catch (Exception e) {
					PromptUtil.showIconMessageToast(PromptUtil.iconPrompt,
							R.string.call_error);
				}
			}
			break;
		case R.id.call_find_link_man:
			// 资料未加载成功时没有联系人电话
			Object tag = linkManText.getTag();
			// A null tag falls back to the empty text, so the check below treats it like a missing
			// number.
			String linkManTel = tag == null ? getString(R.string.empty) : tag
					.toString();
			if (linkManTel.equals(getString(R.string.empty))) {
				PromptUtil.showIconMessageToast(PromptUtil.iconPrompt,
						R.string.no_tel_call_error);
			} else {
				try {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri
							.parse("tel:" + linkManTel));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} catch (Exception e) {
					PromptUtil.showIconMessageToast(PromptUtil.iconPrompt,
							R.string.call_error);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_client_details);

		// clientId must be set before loadDetails sends it, and initViews runs before the request
		// so the callbacks find their views.
		clientId = getIntent().getStringExtra("com_client_id");

		initViews();
		loadDetails();
	}
}
