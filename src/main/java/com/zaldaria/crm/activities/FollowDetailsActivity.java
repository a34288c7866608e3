/*
 * Shows one follow-up, whose id comes in the Extra_Follow_Id intent extra, and deletes it on
 * request. initViews reads the id once, gives it to a FollowDetailsFragment shown as the single
 * page of a view pager, and keeps it for deleteFollow. Deleting goes from the title-bar button to
 * a one-item drop-down menu, then to a confirm dialog whose OK listener holds this activity.
 */
package com.zaldaria.crm.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zaldaria.crm.R;
import com.zaldaria.crm.activities.base.BaseActivity;
import com.zaldaria.crm.adapters.FragmentTabsAdapter;
import com.zaldaria.crm.fragments.FollowDetailsFragment;
import com.zaldaria.crm.prefs.AccountPrefs;
import com.zaldaria.crm.prefs.ConfigPrefs;
import com.zaldaria.crm.util.PromptUtil;
import com.zaldaria.crm.util.ViewUtil;
import com.zaldaria.crm.widgets.dialog.ConfirmDialog;
import com.zaldaria.crm.widgets.popup.ActionMenuPopup;
import com.zaldaria.crm.widgets.popup.MenuItem;
import com.zaldaria.crm.widgets.popup.OnMenuItemClickListener;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Shows one follow-up's details and lets the user delete it.
 */
public class FollowDetailsActivity extends BaseActivity implements
		View.OnClickListener, OnMenuItemClickListener {
	
	private ViewPager pager;
	private ImageButton rightButton;
	private ImageButton backButton;
	private TextView titleView;
	private ActionMenuPopup actionMenu;
	ConfirmDialog deleteDialog;
	private String followId;
	
	private void initViews(){
		rightButton = (ImageButton) findViewById(R.id.right_btn);
		backButton = (ImageButton) findViewById(R.id.back_btn);
		titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText(R.string.follow_details);
		backButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		// May be null when the starting intent lacks the extra. The same value goes to the
		// fragment and to the delete request.
		followId = getIntent().getStringExtra("Extra_Follow_Id");
		FollowDetailsFragment fragment = new FollowDetailsFragment();
		fragment.setFollowId(followId);
		// A list holding just this fragment feeds the tab adapter, giving a pager with one page at
		// index 0.
		ArrayList fragments = new ArrayList();
		fragments.add(fragment);
		pager = (ViewPager) findViewById(R.id.business_details_viewpager);
		pager.setAdapter(new FragmentTabsAdapter(getSupportFragmentManager(), fragments));
		pager.setCurrentItem(0);
	}
	
	/**
	 * Sends with request id 0, the only request this screen makes, which is why onSuccess and
	 * onError ignore the id.
	 */
	final void deleteFollow(){
		showProgress(R.string.deleting);
		String url = ConfigPrefs.getServerPath() + "index.php?c=qiye&a=clientfollow_del";
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		params.put("qiye_id", ConfigPrefs.getEnterpriseId());
		params.put("screat", ConfigPrefs.getSecret());
		params.put("usersId", AccountPrefs.getAccountId());
		params.put("clientsFollowId", followId);
		request(0, url, params);
	}

	@Override
	public void onMenuItemClick(int itemId) {
		switch (itemId) {
		case R.id.delete_follow:
			if (deleteDialog == null){
				deleteDialog = new ConfirmDialog(this);
				deleteDialog.setTitle(R.string.delete_follow);
				deleteDialog.setMessage(getString(R.string.delete_follow_prompt));
				deleteDialog.setOkButton(0, new FollowDetailsConfirmClickListener(this));
			}
			deleteDialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onError(int requestId, int errorCode) {
		PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.request_error_prompt);
	}

	@Override
	public void onSuccess(int requestId, JSONObject response) {
		// Any success reply counts as deleted. The body is not inspected before leaving the
		// screen.
		PromptUtil.showIconToast(PromptUtil.iconRemind, R.string.delete_success);
		onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.right_btn:
			// The menu is built on the first tap and reused. showAsDropDown places it under the
			// button, raised by 10.5 dp.
			if (actionMenu == null){
				MenuItem[] menu = new MenuItem[]{ new MenuItem(R.id.delete_follow,
						R.string.delete_follow, R.drawable.icon_action_menu_null)};
				actionMenu = new ActionMenuPopup(this, menu);
				actionMenu.setListener(this);
			}
			actionMenu.showAsDropDown(v, 0, -ViewUtil.dpToPx(this, 10.5f));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same title bar and pager as the business details screen.
		setContentView(R.layout.activity_business_details);
		initViews();
	}

}
