/*
 * Home screen of the app: it wires the six navigation entries, the search box and the avatar, runs
 * a quick login when the launch intent asks for one, and starts a DataSync. Each time it becomes
 * visible it asks the server for the unread message total, which is handled by
 * MessageTotalCallback, and reloads the avatar. A quick-login reply is stored in AccountPrefs and
 * ConfigPrefs, and a failure sends the user to LoginActivity. Child activities that finish with
 * result code 121 or 122 either sign the user out to the login screen or shut the whole process
 * down. Back press moves to the device home screen instead of closing.
 */
package com.zaldaria.crm.activities;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaldaria.crm.R;
import com.zaldaria.crm.activities.base.BaseActivity;
import com.zaldaria.crm.data.DataSync;
import com.zaldaria.crm.prefs.AccountPrefs;
import com.zaldaria.crm.prefs.ConfigPrefs;
import com.zaldaria.crm.util.HttpUtils;
import com.zaldaria.crm.util.PromptUtil;
import com.zaldaria.crm.util.ViewUtil;
import com.zaldaria.crm.widgets.CircleImageView;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements OnClickListener, OnEditorActionListener {

	private CircleImageView userLogo;
	private EditText searchEdit;
	TextView messageCountView;

	/**
	 * <p>Title: initViews</p>
	 * <p>Description: 初始化控件</p>
	 */
	private void initViews() {
		userLogo = (CircleImageView) findViewById(R.id.main_user_logo);
		userLogo.setOnClickListener(this);
		messageCountView = (TextView) findViewById(R.id.message_count);
		// All six navigation entries share this activity as their listener, and onClick tells them
		// apart by view id.
		findViewById(R.id.client_tv).setOnClickListener(this);
		findViewById(R.id.business_tv).setOnClickListener(this);
		findViewById(R.id.follow_tv).setOnClickListener(this);
		findViewById(R.id.contact_tv).setOnClickListener(this);
		findViewById(R.id.message_tv).setOnClickListener(this);
		findViewById(R.id.table_tv).setOnClickListener(this);
		searchEdit = (EditText) findViewById(R.id.search_et);
		// Search submissions from this box arrive in onEditorAction.
		searchEdit.setOnEditorActionListener(this);
	}

	/**
	 * <p>Title: handleSplashIntent</p>
	 * <p>Description: 处理启动页传来的快速登录请求</p>
	 */
	private void handleSplashIntent() {
		Intent intent = getIntent();
		String extra = intent.getStringExtra("SplashActivity");
        // Only the exact value "GO_FAST_LOGIN" under the key "SplashActivity" triggers quick
        // login; a missing extra yields null, which equals() treats as no match.
        if ("GO_FAST_LOGIN".equals(extra)) {
        	requestQuickLogin();
        }
        (new DataSync()).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initViews();
		// initViews must run before handleSplashIntent, because a quick-login success writes the
		// avatar into userLogo.
		handleSplashIntent();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every return to the foreground, so the unread count is refreshed after other
		// screens are visited; the reply goes to MessageTotalCallback, not to onSuccess.
		requestMessageTotal();
		// Reloaded here so that a photo changed elsewhere, or saved by quick login, shows up.
		ImageLoader.getInstance().displayImage(AccountPrefs.getPhoto(), userLogo);
	}

	private void requestQuickLogin() {
		showProgress(R.string.logining_prompt);
		String url = ConfigPrefs.getServerPath() + "index.php?c=qiye&a=qlogin";
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		params.put("screat", ConfigPrefs.getSecret());
		// Request code 0 is the value that onSuccess and onError switch on to recognise the
		// quick-login reply.
		request(0, url, params);
	}
	
	/**
	 * <p>Title: requestMessageTotal</p>
	 * <p>Description: 请求未读消息数量</p>
	 */
	private void requestMessageTotal() {
		String url = ConfigPrefs.getServerPath() + "index.php?c=qiye_more&a=message_total";
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		params.put("qiye_id", ConfigPrefs.getEnterpriseId());
		params.put("screat", ConfigPrefs.getSecret());
		params.put("usersId", AccountPrefs.getAccountId());
		HttpUtils.post(url, params, new MessageTotalCallback(this));
	}
	

	@Override
	public void onError(int requestCode, int errorCode) {
		// Only the quick-login request (code 0) is handled; errors for any other code are ignored.
		switch (requestCode) {
		case 0:
			// Error code 1 gets its own prompt, and every other code gets the generic
			// error-and-relogin prompt. Both paths then replace this screen with LoginActivity.
			if (errorCode == 1) PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.login_pass_overdue_prompt);
			else PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.request_error_prompt_and_relogin);
			startActivity(new Intent(MainActivity.this, LoginActivity.class));
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	public void onSuccess(int requestCode, JSONObject obj) {
		JSONObject result = obj.optJSONObject("result");
        // A reply without a "result" object is treated as a failure whatever the request code.
        if (result == null) {
        	hideProgress();
        	PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.request_error_prompt);
        } else {
        	switch (requestCode) {
			case 0:// 快速登录
				// The whole result is saved first, so the getPhoto and getAccountId calls below
				// read the newly logged-in account. The enterprise id and screat value from the
				// server replace the stored ones for later requests.
				AccountPrefs.save(result);
				ConfigPrefs.setEnterpriseId(result.optString("qiye_id"));
				ConfigPrefs.setSecret(result.optString("screat"));
				ViewUtil.startIconDownload(AccountPrefs.getPhoto(), AccountPrefs.getAccountId());
				ImageLoader.getInstance().displayImage(AccountPrefs.getPhoto(), userLogo);
				break;

			default:
				break;
			}
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code, not the request code, so any child activity that finishes
		// with 121 or 122 triggers these actions.
		switch (resultCode) {
		case 121:// 切换用户
			// Stops the location service, clears the stored screat value and the account data,
			// then opens LoginActivity in place of this screen.
			stopService(new Intent("com.zaldaria.crm.location.LocationService"));
			ConfigPrefs.clearSecret();
			AccountPrefs.clear();
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
			break;
			
		case 122:// 退出应用
			stopService(new Intent("com.zaldaria.crm.location.LocationService"));
			finish();
			// After finishing, the background processes of this package are killed and the VM
			// exits, which ends the app outright.
			ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			activityManager.killBackgroundProcesses(getPackageName());
			System.exit(0);
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Launching the home screen leaves this activity alive in its task, where the default back
		// handling would destroy it.
		Intent intent = new Intent(Intent.ACTION_MAIN);
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    intent.addCategory(Intent.CATEGORY_HOME);
	    startActivity(intent);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		
		case R.id.main_user_logo:// 个人设置
			Intent setting = new Intent(this, SettingsActivity.class);
			// Started for a result (request code 200) so that its result code reaches
			// onActivityResult.
			startActivityForResult(setting, 200);
			break;
			
		case R.id.client_tv:// 客户
			Intent client = new Intent(this, ClientActivity.class);
			startActivity(client);
			break;
			
		case R.id.business_tv:// 商机
			Intent business = new Intent(this, BusinessActivity.class);
			startActivity(business);
			break;
			
		case R.id.follow_tv:// 回访
			Intent follow = new Intent(this, FollowActivity.class);
			startActivity(follow);
			break;
			
		case R.id.message_tv:// 消息
			Intent message = new Intent(this, MessageAcitivty.class);
			startActivity(message);
			break;
			
		case R.id.contact_tv:// 通讯录
			Intent contact = new Intent(this, ContactsActivity.class);
			startActivity(contact);
			break;
			
		case R.id.table_tv:// 报表
			Intent table = new Intent(this, ChartActivity.class);
			startActivity(table);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Fires for the keyboard's search action or for any key event that carries the Enter key
		// code.
		if (actionId == EditorInfo.IME_ACTION_SEARCH 
				|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			String keyword = searchEdit.getText().toString();
			// An empty keyword only shows a prompt; nothing is launched.
			if (keyword == null || "".equals(keyword)) {
				PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.please_input_keyword);
			} else {
				Intent intent =  new Intent(this, FindClientActivity.class);
				intent.putExtra("Keyword_Extra", keyword);
				startActivity(intent);
				// The box is cleared after launching, so the next search starts empty.
				searchEdit.setText("");
			}
        }
		// Returning false leaves the event unconsumed, so default editor handling still runs.
		return false;
	}
}
