/*
 * User list screen: it hides the title bar's right button, sets the title, and wires the back and
 * add buttons to onClick. The add button opens EditUserActivity. The class issues no requests of
 * its own, so its response callbacks are left empty.
 */
package com.zaldaria.crm.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zaldaria.crm.R;
import com.zaldaria.crm.activities.base.BaseActivity;

import org.json.JSONObject;

/**
 * 用户列表
 */
public class UsersActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton backButton;
	private TextView titleText;
	private Button addButton;


	private void initViews() {
		// 右边按钮隐藏
		findViewById(R.id.right_btn).setVisibility(View.INVISIBLE);
		// 返回按钮
		backButton = (ImageButton) this.findViewById(R.id.back_btn);
		// 标题
		titleText = (TextView) this.findViewById(R.id.title_text);
		// Only the title text is set here; nothing is loaded into the screen.
		titleText.setText(R.string.users_list);

		addButton = (Button) this.findViewById(R.id.users_add_btn);

		backButton.setOnClickListener(this);
		addButton.setOnClickListener(this);

	}

	/**
	 * Empty, because this class never calls request and so has no response to handle.
	 */
	@Override
	public void onSuccess(int requestCode, JSONObject jsonData) {

	}

	@Override
	public void onError(int requestCode, int failCode) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.users_add_btn:
			// No extras are attached, so the edit screen is opened without any user data from this
			// list.
			Intent intent = new Intent(this, EditUserActivity.class);
			startActivity(intent);
			break;

		// Back goes through onBackPressed, the same path the system back key takes.
		case R.id.back_btn:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_users);
		this.initViews();
		
	}

}
