/*
 * Changes the password of the account stored in AccountPrefs. Three fields are checked locally,
 * then the old, new and repeated passwords are sent to the server's change_password action. A
 * success reply closes the screen with a toast, and an error reply has its status code mapped to a
 * message.
 */
package com.zaldaria.crm.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zaldaria.crm.R;
import com.zaldaria.crm.activities.base.BaseActivity;
import com.zaldaria.crm.prefs.AccountPrefs;
import com.zaldaria.crm.prefs.ConfigPrefs;
import com.zaldaria.crm.util.PromptUtil;

import org.json.JSONObject;

public class EditPasswordActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton backButton;
	private ImageButton rightButton;
	private TextView titleText;
	private EditText oldPasswordEdit;
	private EditText newPasswordEdit;
	private EditText rePasswordEdit;
	
	/**
	 * All three values are sent as entered, including the repeat that was already matched locally.
	 * Request type 0 is the only one used here.
	 */
	private void submitPasswordChange(String oldPassword, String newPassword, String rePassword) {
		showProgress();
		String url = ConfigPrefs.getServerPath() + "index.php?c=qiye_more&a=change_password";
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		params.put("qiye_id", ConfigPrefs.getEnterpriseId());
		params.put("screat", ConfigPrefs.getSecret());
		params.put("usersId", AccountPrefs.getAccountId());
		params.put("oldpassword", oldPassword);
		params.put("newpassword", newPassword);
		params.put("repassword", rePassword);
		request(0, url, params);
	}
	
	/**
	 * Stops at the first failure, checking the old password, then the new one, then the match. An
	 * empty repeat also fails the match check: new "abc" with a repeat of "abd" or "" shows the
	 * re-enter prompt.
	 */
	private boolean validatePasswords(String oldPassword, String newPassword, String rePassword) {
		if(oldPassword == null || "".equals(oldPassword)) {
			PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.please_input_old_pass);
		} else if(newPassword == null || "".equals(newPassword)) {
			PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.please_input_new_pass);
		} else if(!newPassword.equals(rePassword)) {
			PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.please_input_re_pass);
		} else {
			return true;
		}
		return false;
	}
	
	private void initViews() {
		backButton = (ImageButton)findViewById(R.id.back_btn);
		titleText = (TextView)findViewById(R.id.title_text);
		titleText.setText(R.string.edit_password);
		rightButton = (ImageButton)findViewById(R.id.right_btn);
		rightButton.setImageResource(R.drawable.icon_save);
		backButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		oldPasswordEdit = (EditText)findViewById(R.id.input_old_password);
		newPasswordEdit = (EditText)findViewById(R.id.input_new_password);
		rePasswordEdit = (EditText)findViewById(R.id.input_re_password);
	}

	@Override
	public void onError(int type, int status) {
		// Server status codes reuse the local prompts: 2 for a missing old password, 3 for a
		// missing new one, 4 and 5 for the repeat prompt, 6 for a wrong old password, and 1 for a
		// login error. Any other code gets the generic error.
		switch (status) {
		case 1:
			PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.login_status_error);
			break;
		case 2:
			PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.please_input_old_pass);
			break;
		case 6:
			PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.old_password_error);
			break;
		case 3:
			PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.please_input_new_pass);
			break;
		case 5:
		case 4:
			PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.please_input_re_pass);
			break;
		default:
			PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.request_error_prompt);
			break;
		}
	}

	@Override
	public void onSuccess(int type, JSONObject obj) {
		PromptUtil.showIconToast(PromptUtil.iconRemind, R.string.edit_password_success);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.right_btn:
			// The values are read once at tap time, so the same strings are both validated and
			// sent.
			String oldPasswd = oldPasswordEdit.getText().toString();
			String newPasswd = newPasswordEdit.getText().toString();
			String rePasswd = rePasswordEdit.getText().toString();
			if(validatePasswords(oldPasswd, newPasswd, rePasswd)) {
				submitPasswordChange(oldPasswd, newPasswd, rePasswd);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_password);
		initViews();
	}

}
