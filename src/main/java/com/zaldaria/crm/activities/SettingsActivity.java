/*
 * Profile and settings screen that shows the signed-in account from AccountPrefs. The photo is
 * changed through a bottom menu that opens CutLogoActivity, and buttons link to sign-in, password
 * editing, the user list and a logout-or-close choice. A broadcast receiver for
 * "android.location.current.action" is registered in onCreate and unregistered in onDestroy. A
 * toggle reflects, and changes, whether LocationService runs. onStart reloads every profile field
 * and the photo, so changes made on screens opened from here show on return.
 */
package com.zaldaria.crm.activities;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaldaria.crm.R;
import com.zaldaria.crm.activities.base.BaseActivity;
import com.zaldaria.crm.location.LocationService;
import com.zaldaria.crm.prefs.AccountPrefs;
import com.zaldaria.crm.widgets.dialog.ChooseDialog;
import com.zaldaria.crm.widgets.popup.BottomMenuItem;
import com.zaldaria.crm.widgets.popup.BottomMenuPopup;
import com.zaldaria.crm.widgets.popup.OnBottomMenuItemClickListener;

import java.util.HashMap;

public class SettingsActivity extends BaseActivity implements OnClickListener, OnBottomMenuItemClickListener {
	View maskView;
	private ImageView logoView;
	private TextView nameView;
	private TextView deptView;
	private TextView jobView;
	private TextView jobStageView;
	private ImageView sexView;
	private BottomMenuPopup photoMenu;
	/**
	 * Created with the activity and registered for this screen's whole life; its handling lives in
	 * AddressReceiver.
	 */
	private BroadcastReceiver locationReceiver = new AddressReceiver(SettingsActivity.this);
	private ToggleButton locationToggle;
	ChooseDialog logoutDialog;
	TextView currentLocationView;
	
	private void registerLocationReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.location.current.action");
		// Must stay paired with the unregisterReceiver call in onDestroy, because unregistering a
		// receiver that was never registered throws IllegalArgumentException.
		registerReceiver(locationReceiver, filter);
	}
	
	/**
	 * <p>Title: initViews</p>
	 * <p>Description: 初始化控件</p>
	 */
	private void initViews() {
		findViewById(R.id.right_btn).setVisibility(View.INVISIBLE);
		findViewById(R.id.back_btn).setOnClickListener(this);
		TextView titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText(R.string.settings_info);
		logoView = (ImageView) findViewById(R.id.pop_main_user_logo);
		nameView = (TextView) findViewById(R.id.pop_main_user_name);
		sexView = (ImageView) findViewById(R.id.pop_main_user_sex);
		deptView = (TextView) findViewById(R.id.pop_main_user_dept);
		jobView = (TextView) findViewById(R.id.pop_main_user_job);
		jobStageView = (TextView) findViewById(R.id.pop_main_user_job_stu);
		maskView = findViewById(R.id.mask);
		// The photo path is kept as the view's tag; the image itself is loaded in onStart.
		logoView.setTag(AccountPrefs.getPhoto());
		nameView.setText(AccountPrefs.getName());
		// A sex value of 1 shows the male icon, and any other value shows the female icon.
		sexView.setImageResource(AccountPrefs.getSex()==1?R.drawable.icon_male:R.drawable.icon_female);
		deptView.setText(AccountPrefs.getBranch());
		jobView.setText(AccountPrefs.getJob());
		jobStageView.setText(AccountPrefs.getEstate());
		logoView.setOnClickListener(this);
		findViewById(R.id.btn_sign).setOnClickListener(this);
		findViewById(R.id.btn_edit_pass).setOnClickListener(this);
		findViewById(R.id.btn_users).setOnClickListener(this);
		findViewById(R.id.btn_exit).setOnClickListener(this);
		
		currentLocationView = (TextView) findViewById(R.id.current_location);
		locationToggle = (ToggleButton) findViewById(R.id.location_toggle);
		// The initial state is set before the listener is attached, so this setChecked does not
		// trigger LocationToggleListener.
		if (LocationService.isRunning())
			locationToggle.setChecked(true);
		else locationToggle.setChecked(false);
		locationToggle.setOnCheckedChangeListener(new LocationToggleListener(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		// Registered once per instance, before initViews, matching the single unregister in
		// onDestroy.
		registerLocationReceiver();
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(locationReceiver);
	}

	@Override
	public void onMenuItemClick(int menuId) {
		switch (menuId) {
		case R.id.photograph:
			Intent camera = new Intent(SettingsActivity.this, CutLogoActivity.class);
			// GetLogoAction tells CutLogoActivity the source: 0 for the photograph item, 1 for
			// choosing a picture.
			camera.putExtra("GetLogoAction", 0);
			startActivity(camera);
			break;
			
		case R.id.choose_pic:
			Intent album = new Intent(SettingsActivity.this, CutLogoActivity.class);
			album.putExtra("GetLogoAction", 1);
			startActivity(album);
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {//修改头像
		case R.id.pop_main_user_logo:
			// Built on the first tap and reused. The mask is shown before the popup, and
			// PopupDismissListener is set for when the popup closes.
			if (photoMenu == null) {
				BottomMenuItem[] items = new BottomMenuItem[] {
						new BottomMenuItem(R.id.photograph, R.string.photograph),
						new BottomMenuItem(R.id.choose_pic, R.string.choose_pic)
				};
				photoMenu = new BottomMenuPopup(SettingsActivity.this, items);
				photoMenu.setListener(this);
				photoMenu.setOnDismissListener(new PopupDismissListener(this));
			}
	        maskView.setVisibility(View.VISIBLE);
	        photoMenu.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			break;
			
		case R.id.btn_sign:// 外勤签到
			Intent intent = new Intent(this, SignInActivity.class);
			startActivity(intent);
			break;
			
		case R.id.btn_edit_pass:// 修改密码
			intent = new Intent(this, EditPasswordActivity.class);
			startActivity(intent);
			break;
			
		case R.id.btn_users:// 用户列表
			startActivity(new Intent(this, UsersActivity.class));
			break;
			
		case R.id.btn_exit:
			if (logoutDialog == null) {
				// ChooseDialog takes one map per button, each with a "strid" label resource and a
				// "listener". The first map holds the unlogin option and the second the close-app
				// option.
				HashMap<String, Object> map_apply = new HashMap<>();
				map_apply.put("strid", R.string.unlogin);
				map_apply.put("listener", new LogoutClickListener(this));
				
				HashMap<String, Object> map_cancel = new HashMap<>();
				map_cancel.put("strid", R.string.close_app);
				map_cancel.put("listener", new CloseAppClickListener(this));
				
				logoutDialog = new ChooseDialog(this, map_apply, map_cancel);
			}
			logoutDialog.show();
			break;
			
		case R.id.back_btn:
			onBackPressed();
			break;

		default:
			break;
		}
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Every field is rewritten on each start, not only in initViews, so account changes made
		// elsewhere appear when the user returns.
		ImageLoader.getInstance().displayImage(AccountPrefs.getPhoto(), logoView);
		logoView.setTag(AccountPrefs.getPhoto());
		nameView.setText(AccountPrefs.getName());
		sexView.setImageResource(AccountPrefs.getSex() == 1?R.drawable.icon_male:R.drawable.icon_female);
		deptView.setText(AccountPrefs.getBranch());
		jobView.setText(AccountPrefs.getJob());
		jobStageView.setText(AccountPrefs.getEstate());
	}
}
