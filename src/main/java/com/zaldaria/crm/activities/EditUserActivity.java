/*
 * Collects a new user's account, password, name, sex, phone and entry date from a form and posts
 * them to the server's add-user endpoint. The header's save button reads the fields, checkInput
 * validates them in a fixed order, and only after that does addUser send the request through the
 * inherited request method. The date field opens a DateDialog whose OK click comes back into
 * onClick, which copies the chosen date into the field. The inherited onSuccess and onError
 * callbacks turn the server's answer into a toast, and a success closes the screen.
 */
package com.zaldaria.crm.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zaldaria.crm.R;
import com.zaldaria.crm.activities.base.BaseActivity;
import com.zaldaria.crm.prefs.AccountPrefs;
import com.zaldaria.crm.prefs.ConfigPrefs;
import com.zaldaria.crm.util.PromptUtil;
import com.zaldaria.crm.widgets.dialog.DateDialog;

import org.json.JSONObject;

/**
 * 添加新用户
 * 
 * @see BaseActivity
 */
public class EditUserActivity extends BaseActivity implements View.OnClickListener {
	// 视图控件
	private ImageButton backButton, rightButton;
	private TextView titleText;
	private EditText accountEdit, passwordEdit, repasswordEdit, nameEdit,
			phoneEdit, entryDateEdit;
	private RadioGroup sexGroup;
	private DateDialog dateDialog;

	// 添加用户
	private void addUser(String account, String pwd, String name, String sex,
			String phone, String enDate) {
		showProgress(R.string.saving_data_prompt);

		String path = ConfigPrefs.getServerPath();
		String url = path + "index.php?c=qiye&a=add_user";
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		// Every request carries the enterprise id, secret and current account id from preferences
		// alongside the new user's own fields.
		params.put("qiye_id", ConfigPrefs.getEnterpriseId());
		params.put("screat", ConfigPrefs.getSecret());
		params.put("usersId", AccountPrefs.getAccountId());
		params.put("usersAccount", account);
		params.put("usersPassWord", pwd);
		params.put("usersName", name);
		params.put("userSex", sex);
		params.put("userPhone", phone);
		params.put("userOnDutyDate", enDate);
		params.put("userAdmin", "0"); // 不是管理员

		// Neither onError nor onSuccess here branches on requestType, so this screen uses the
		// single request type 0.
		request(0, url, params);
	}

	// 检验输入的数据
	private boolean checkInput(String account, String pwd, String name,
			String phone, String enDate) {
		// Checks run top to bottom and stop at the first failing field, which gets its own toast;
		// for example an empty name with matching passwords shows only the name message, and true
		// is returned only when every check passes.
		if (account == null || "".equals(account)) {
			PromptUtil.showIconMessageToast(PromptUtil.iconPrompt,
					R.string.username_not_have_net);
		} else if (pwd == null || "".equals(pwd)) {
			PromptUtil.showIconMessageToast(PromptUtil.iconPrompt,
					R.string.password_not_have_net);
		} else if (!pwd.equals(repasswordEdit.getText().toString())) {
			// Reached when the password differs from repasswordEdit's text, which is read here
			// rather than passed in; the compare is exact, so case and spaces count.
			PromptUtil.showIconMessageToast(PromptUtil.iconPrompt,
					R.string.password_repass_has_error);
		} else if (name == null || "".equals(name)) {
			PromptUtil.showIconMessageToast(PromptUtil.iconPrompt,
					R.string.name_not_have_net);
		} else if (phone == null || "".equals(phone)) {
			PromptUtil.showIconMessageToast(PromptUtil.iconPrompt,
					R.string.phone_not_have_net);
		} else if (enDate == null || "".equals(enDate)) {
			PromptUtil.showIconMessageToast(PromptUtil.iconPrompt,
					R.string.en_date_not_have_net);
		} else {
			return true;
		}
		return false;
	}

	// 初始化视图施控件
	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.back_btn);
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.add_user);
		rightButton = (ImageButton) findViewById(R.id.right_btn);
		rightButton.setImageResource(R.drawable.icon_save);

		accountEdit = (EditText) findViewById(R.id.create_user_account);
		passwordEdit = (EditText) findViewById(R.id.create_user_pass);
		repasswordEdit = (EditText) findViewById(R.id.create_user_again);
		nameEdit = (EditText) findViewById(R.id.create_user_name);
		phoneEdit = (EditText) findViewById(R.id.create_user_phone);
		entryDateEdit = (EditText) findViewById(R.id.create_user_entry_date);
		sexGroup = (RadioGroup) findViewById(R.id.create_user_sex);

		dateDialog = new DateDialog(this);
		// Registering this activity as the OK listener is what makes the dialog's OK button arrive
		// in onClick as R.id.dialog_ok.
		dateDialog.setOkListener(this);

		backButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		entryDateEdit.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_user);
		// Views are looked up only after setContentView, since findViewById needs the inflated
		// layout.
		initViews();
	}

	@Override
	public void onError(int requestType, int errorCode) {
		// Error codes 1 to 4 get specific messages; any other code falls through to the generic
		// request error.
		switch (errorCode) {
		case 1:
			PromptUtil.showIconMessageToast(PromptUtil.iconPrompt,
					R.string.login_status_error);
			break;
		case 2:
			PromptUtil.showIconMessageToast(PromptUtil.iconPrompt,
					R.string.no_jurisdiction);
			break;
		case 3:
			PromptUtil.showIconMessageToast(PromptUtil.iconPrompt, "最多只能添加10个用户");
			break;
		case 4:
			PromptUtil.showIconMessageToast(PromptUtil.iconPrompt, "该账号已存在");
			break;
		default:
			PromptUtil.showIconMessageToast(PromptUtil.iconPrompt,
					R.string.request_error_prompt);
			break;
		}
	}

	@Override
	public void onSuccess(int requestType, JSONObject source) {
		PromptUtil.showIconMessageToast(PromptUtil.iconRemind,
				R.string.create_new_user_success);
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.right_btn:
			String account = accountEdit.getText().toString();
			String pwd = passwordEdit.getText().toString();
			String name = nameEdit.getText().toString();
			// Sex is sent as "1" only when the male button is checked; a female choice or no
			// choice at all both give "0".
			String sex = sexGroup.getCheckedRadioButtonId() == R.id.create_user_sex_male ? "1"
					: "0";
			String phone = phoneEdit.getText().toString();
			String enDate = entryDateEdit.getText().toString();
			// Sex is left out of the check because it always resolves to "1" or "0"; nothing is
			// sent unless the other fields pass.
			if (checkInput(account, pwd, name, phone, enDate)) {
				addUser(account, pwd, name, sex, phone, enDate);
			}
			break;
		case R.id.create_user_entry_date:
			dateDialog.show();
			break;
		case R.id.dialog_ok:
			// The dialog's date text is copied before dismissing, and that string is sent
			// unchanged as the on-duty date.
			entryDateEdit.setText(dateDialog.getDate());
			dateDialog.dismiss();
			break;
		default:
			break;
		}
	}
}
