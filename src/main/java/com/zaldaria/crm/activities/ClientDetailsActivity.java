/*
 * Shows one client's details across four tabs: details, opportunities, follow-ups and after-sale.
 * The tabs live in a ViewPager mirrored by a RadioGroup, with an indicator line animated under the
 * selected tab. The pager and the group drive each other. onPageSelected moves the line, updates
 * currentTab and checks the matching button. onCheckedChanged moves the pager only when the tab
 * differs, which ends the loop. The client id and name from the intent go to every fragment and to
 * the create screens opened from the header menu, whose delete entry asks for confirmation before
 * sending a delete request that closes the screen when it succeeds.
 */
package com.zaldaria.crm.activities;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zaldaria.crm.R;
import com.zaldaria.crm.activities.base.BaseActivity;
import com.zaldaria.crm.adapters.FragmentTabsAdapter;
import com.zaldaria.crm.fragments.AfterServiceListFragment;
import com.zaldaria.crm.fragments.ClientDetailFragment;
import com.zaldaria.crm.fragments.ClientFollowListFragment;
import com.zaldaria.crm.fragments.OpportunityListFragment;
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

public class ClientDetailsActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener, OnMenuItemClickListener {

	/**
	 * Pager index 0 to 3. It is the start point of the next indicator animation and is updated
	 * only in onPageSelected.
	 */
	private int				currentTab;

	private RadioGroup		tabGroup;

	private ImageView		indicatorLine;

	private ImageButton		backButton;

	private ImageButton		rightButton;

	private TextView		titleText;

	private ViewPager		viewPager;

	private ActionMenuPopup	actionMenu;

	/**
	 * A quarter of the screen width, one slot per tab.
	 */
	private int				tabWidth	= 0;

	private int				screenWidth;

	private String			clientId;
	
	private String			clientName;
	
	// 删除客户弹出框
	ConfirmDialog		deleteDialog;



	/**
	 * 初始化视图
	 */
	private void initViews() {
		// 初始化头部
		rightButton = (ImageButton) findViewById(R.id.right_btn);
		backButton = (ImageButton) findViewById(R.id.back_btn);
		titleText = (TextView) findViewById(R.id.title_text);

		titleText.setText(R.string.client_detals);

		backButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);

		// 客户详细信息选项卡
		tabGroup = (RadioGroup) findViewById(R.id.tab_client_details_group);
		tabGroup.setOnCheckedChangeListener(this);

		// 视图引导符
		indicatorLine = (ImageView) findViewById(R.id.line);

		// 获取屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		// Integer division by the four tabs; a 1080 px wide screen gives 270 px per tab.
		tabWidth = screenWidth / 4;

		// 获取视图左右间距
		int margin = ViewUtil.dpToPx(this, 12f);

		// 引导线宽度为选项卡宽度减去左右间距
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) indicatorLine.getLayoutParams();
		// With 12dp = 36 px at density 3 and tabWidth 270, the line is 198 px wide, inset 36 px
		// from the tab's left edge.
		params.width = tabWidth - margin * 2;
		params.height = ViewUtil.dpToPx(this, 2f);
		params.setMargins(margin, 0, 0, 0);
		indicatorLine.setLayoutParams(params);

		// 引导线起始位置
		Matrix matrix = new Matrix();
		// This only sets the image matrix; the visible movement between tabs comes from the
		// TranslateAnimation in onPageSelected.
		matrix.postTranslate(tabWidth, 0);
		indicatorLine.setImageMatrix(matrix);

		// 获取客户id
		clientId = getIntent().getStringExtra("Extra_Client_Id");
		// getStringExtra returns null for an absent extra, and a null id or name is forwarded as
		// it is.
		clientName = getIntent().getStringExtra("Extra_Client_Name");

		// 客户详情页
		ClientDetailFragment detailFragment = new ClientDetailFragment();
		detailFragment.setClientId(clientId);
		// 商机列表页
		OpportunityListFragment businessFragment = new OpportunityListFragment();
		businessFragment.setClientId(clientId);
		// 跟进列表页
		ClientFollowListFragment followFragment = new ClientFollowListFragment();
		followFragment.setClientId(clientId);
		// 售后列表页
		AfterServiceListFragment saleAfterFragment = new AfterServiceListFragment();
		saleAfterFragment.setClientId(clientId);

		// 客户详细页面列表
		ArrayList fragments = new ArrayList();
		fragments.add(detailFragment);
		fragments.add(businessFragment);
		fragments.add(followFragment);
		fragments.add(saleAfterFragment);

		// 初始化选项卡分页中的视图
		viewPager = (ViewPager) findViewById(R.id.client_details_viewpager);
		FragmentTabsAdapter tabsAdapter = new FragmentTabsAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(tabsAdapter);
		viewPager.setOnPageChangeListener(this);
		viewPager.setCurrentItem(currentTab);
	}



	/**
	 * 删除客户
	 */
	final void deleteClient() {
		// 请求删除客户
		showProgress(R.string.deleting);
		String urlString = ConfigPrefs.getServerPath() + "index.php?c=qiye&a=client_del";

		RequestParams params = new RequestParams();
		params.put("qiye_id", ConfigPrefs.getEnterpriseId());
		params.put("screat", ConfigPrefs.getSecret());
		params.put("usersId", AccountPrefs.getAccountId());
		params.put("clientsId", clientId);
		
		// 请求删除
		request(0, urlString, params);
	}

	


	@Override
	public void onMenuItemClick(int menuId) {
		Intent intent;
		switch (menuId) {
		// 新建商机
		case R.id.create_new_business:
			intent = new Intent(this, EditBusinessActivity.class);
			intent.putExtra("Extra_Client_ID", clientId);
			intent.putExtra("Extra_Client_Name", clientName);
			startActivity(intent);
			break;
		// 新建售后
		case R.id.create_sale_after:
			intent = new Intent(this, EditSaleAfterActivity.class);
			intent.putExtra("Extra_Client_ID", clientId);
			intent.putExtra("Extra_Client_Name", clientName);
			startActivity(intent);
			break;
		// 新建跟进
		case R.id.create_new_follow:
			intent = new Intent(this, EditFollowActivity.class);
			intent.putExtra("Extra_Client_ID", clientId);
			intent.putExtra("Extra_Client_Name", clientName);
			startActivity(intent);
			break;
		// 删除客户
		case R.id.delete_client:
			// The dialog is built on first use and reused for later deletes.
			if (deleteDialog == null) {
				deleteDialog = new ConfirmDialog(this);
				deleteDialog.setTitle(R.string.delete_client);
				deleteDialog.setMessage(getString(R.string.delete_client_prompt));
				deleteDialog.setOkButton(0, new ClientDetailsConfirmClickListener(this));
			}
			deleteDialog.show();
			break;
		}
	}



	@Override
	public void onPageScrollStateChanged(int state) {
		// viewpager滚动状态改变
	}



	@Override
	public void onPageSelected(int position) {
		// 计算引导线移动距离，并开启动画
		int fromX = currentTab * tabWidth;
		int toX = position * tabWidth;
		TranslateAnimation animation = new TranslateAnimation(fromX, toX, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(300);
		indicatorLine.startAnimation(animation);

		// 更改当前的选项卡
		currentTab = position;

		// 选中对应的选项卡
		switch (currentTab) {
		// The check fires onCheckedChanged, which finds currentTab already equal to the page and
		// leaves the pager alone.
		case 0:
			tabGroup.check(R.id.tab_client_details);
			break;
		case 1:
			tabGroup.check(R.id.tab_client_business);
			break;
		case 2:
			tabGroup.check(R.id.tab_client_follow);
			break;
		case 3:
			tabGroup.check(R.id.tab_client_sale_after);
			break;
		}
	}



	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}



	@Override
	public void onError(int requestId, int statusCode) {
		// Any failure gives one generic toast, and the screen stays open.
		PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.request_error_prompt);
	}



	/**
	 * 删除客户的响应回调
	 */
	@Override
	public void onSuccess(int requestId, JSONObject response) {
		// The response body is not inspected; reaching this callback counts as a successful delete
		// and the screen closes.
		PromptUtil.showIconToast(PromptUtil.iconRemind, R.string.delete_success);
		onBackPressed();
	}



	/**
	 * 切换选项卡
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// RadioGroup.check() also reports the button it unchecks; acting on that one would send
		// the pager back to the old tab and reload it.
		if (!((RadioButton) group.findViewById(checkedId)).isChecked()) {
			return;
		}
		switch (checkedId) {
		case R.id.tab_client_details:
			// This guard stops a check made by onPageSelected from setting the pager to the page
			// it is already on.
			if (currentTab != 0) {
				viewPager.setCurrentItem(0);
			}
			break;
		case R.id.tab_client_business:
			if (currentTab != 1) {
				viewPager.setCurrentItem(1);
			}
			break;
		case R.id.tab_client_follow:
			if (currentTab != 2) {
				viewPager.setCurrentItem(2);
			}
			break;
		case R.id.tab_client_sale_after:
			if (currentTab != 3) {
				viewPager.setCurrentItem(3);
			}
			break;
		}
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.right_btn:
			// The menu is built on first tap and reused afterwards.
			if (actionMenu == null) {
				MenuItem[] menuItems = new MenuItem[] { new MenuItem(R.id.create_new_business, R.string.create_new_business, R.drawable.icon_action_menu_null),
						new MenuItem(R.id.create_new_follow, R.string.create_new_follow, R.drawable.icon_action_menu_null),
						new MenuItem(R.id.create_sale_after, R.string.create_new_sale_after, R.drawable.icon_action_menu_null),
						new MenuItem(R.id.delete_client, R.string.delete_client, R.drawable.icon_action_menu_null)
				};
				actionMenu = new ActionMenuPopup(this, menuItems);
				actionMenu.setListener(this);
			}

			// The popup is lifted 10.5dp so it sits against the header button.
			actionMenu.showAsDropDown(v, 0, -ViewUtil.dpToPx(this, 10.5f));
			break;
		}
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_client_details);

		// This must follow setContentView, because initViews looks up views in that layout.
		initViews();
	}
}
