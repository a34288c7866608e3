package com.zaldaria.crm.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.zaldaria.crm.R;
import com.zaldaria.crm.activities.base.BaseActivity;
import com.zaldaria.crm.prefs.AccountPrefs;
import com.zaldaria.crm.prefs.ConfigPrefs;
import com.zaldaria.crm.util.PromptUtil;
import com.zaldaria.crm.util.ViewUtil;

import org.json.JSONObject;

/**
 * Logs in with account and password; the server path and enterprise id are set in the "unable to
 * log in" popup.
 */
public class LoginActivity extends BaseActivity implements OnClickListener {

	private EditText accountEdit;
	private EditText passwordEdit;
	private View maskView;

	private void initViews() {
		accountEdit = (EditText) findViewById(R.id.login_account_et);
		passwordEdit = (EditText) findViewById(R.id.login_password_et);
		maskView = findViewById(R.id.mask);
		findViewById(R.id.login_btn).setOnClickListener(this);
		findViewById(R.id.unable_login_tv).setOnClickListener(this);
	}

	private void showServerSettings() {
		getServerSettingsPopup(maskView).showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Checks, in order: account, password, then the server settings, which open in the popup when
	 * either is missing.
	 */
	private void login() {
		String account = accountEdit.getText().toString();
		String password = passwordEdit.getText().toString();
		// Only an exactly empty string is rejected, so text of only spaces still goes to the
		// request.
		if ("".equals(account)) {
			PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.username_not_have_net);
		} else if ("".equals(password)) {
			PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.password_not_have_net);
		} else if ("".equals(ConfigPrefs.getServerPath()) || "".equals(ConfigPrefs.getEnterpriseId())) {
			showServerSettings();
		} else {
			showProgress(R.string.logining_prompt);
			// index.php is appended directly, so a path ending in "/crm/" yields
			// ".../crm/index.php?c=qiye&a=login".
			String url = ConfigPrefs.getServerPath() + "index.php?c=qiye&a=login";
			com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
			params.put("qiye_id", ConfigPrefs.getEnterpriseId());
			params.put("usersAccount", account);
			params.put("usersPassWord", password);
			// No secret is sent, because this request is the one that obtains it.
			request(0, url, params);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initViews();
	}

	@Override
	public void onError(int requestCode, int errorCode) {
		// Error code 1 means a wrong account or password.
		if (errorCode == 1) PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.login_account_error);
		else PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.request_error_prompt);
	}

	@Override
	public void onSuccess(int requestCode, JSONObject obj) {
		JSONObject result = obj.optJSONObject("result");
		// A reply without a "result" object counts as a failure, as in MainActivity's quick login.
		if (result == null) {
			PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.request_error_prompt);
		} else {
			// Stores what MainActivity's quick login stores; the main screen opens without the
			// GO_FAST_LOGIN extra, so it does not log in again.
			AccountPrefs.save(result);
			// The reply's enterprise id and secret replace the stored ones and are sent with later
			// requests.
			ConfigPrefs.setEnterpriseId(result.optString("qiye_id"));
			ConfigPrefs.setSecret(result.optString("screat"));
			ViewUtil.startIconDownload(AccountPrefs.getPhoto(), AccountPrefs.getAccountId());
			startActivity(new Intent(this, MainActivity.class));
			// Finished so that back from the main screen does not return to the login screen.
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			login();
			break;
		case R.id.unable_login_tv:
			showServerSettings();
			break;
		default:
			break;
		}
	}
}
