/*
 * Detail screen for one after-service record, whose id arrives in the intent extra
 * "Extra_Sales_After_ID". onCreate fetches the record with request code 0, and onSuccess fills the
 * views from an AfterService parsed from the reply. Until that reply arrives saleAfterDetail stays
 * null, and the client and call actions do nothing. The header menu offers deletion, confirmed in
 * a ConfirmDialog whose OK button goes to SalesDetailsConfirmClickListener. The delete request
 * uses code 1, and a success leaves the screen.
 */
package com.zaldaria.crm.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaldaria.crm.R;
import com.zaldaria.crm.activities.base.BaseActivity;
import com.zaldaria.crm.model.AfterService;
import com.zaldaria.crm.prefs.AccountPrefs;
import com.zaldaria.crm.prefs.ConfigPrefs;
import com.zaldaria.crm.util.PromptUtil;
import com.zaldaria.crm.util.ViewUtil;
import com.zaldaria.crm.widgets.CircleImageView;
import com.zaldaria.crm.widgets.dialog.ConfirmDialog;
import com.zaldaria.crm.widgets.popup.ActionMenuPopup;
import com.zaldaria.crm.widgets.popup.MenuItem;
import com.zaldaria.crm.widgets.popup.OnMenuItemClickListener;

import org.json.JSONObject;

public class SalesAfterDateilsActivity extends BaseActivity implements OnClickListener, OnMenuItemClickListener {
	
	private ImageButton rightButton;
	private ImageButton backButton;
	private TextView titleView;
	private ActionMenuPopup actionMenu;
	/**
	 * Record id, sent as afterServiceID by both the detail and the delete request.
	 */
	private String saleAfterId;
	private View clientView;
	private CircleImageView photoView;
	private TextView clientNameView;
	private TextView saleNameView;
	private TextView stateView;
	private TextView bargainView;
	private View callLinkManView;
	private TextView linkManView;
	private TextView linkPhoneView;
	private TextView descView;
	private TextView odateView;
	private TextView dateView;
	/**
	 * Null until the detail reply is parsed; onClick checks it before using client or phone data.
	 */
	private AfterService saleAfterDetail;
	ConfirmDialog deleteDialog;
	
	private void initViews() {
		rightButton = (ImageButton) findViewById(R.id.right_btn);
		backButton = (ImageButton) findViewById(R.id.back_btn);
		titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText(R.string.sale_after_details);
		backButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		
		clientView = findViewById(R.id.safter_client);
		photoView = (CircleImageView) findViewById(R.id.sale_after_details_photo);
		clientNameView = (TextView) findViewById(R.id.sale_after_details_client_name);
		saleNameView = (TextView) findViewById(R.id.sale_after_details_name);
		stateView = (TextView) findViewById(R.id.sale_after_details_state);
		bargainView = (TextView) findViewById(R.id.sale_after_bargain);
		callLinkManView = findViewById(R.id.call_find_link_man);
		linkManView = (TextView) findViewById(R.id.client_details_link_man);
		linkPhoneView = (TextView) findViewById(R.id.client_details_link_phone);
		descView = (TextView) findViewById(R.id.sale_after_details_desc);
		odateView = (TextView) findViewById(R.id.sale_after_odate);
		dateView = (TextView) findViewById(R.id.sale_after_details_date);
		
		clientView.setOnClickListener(this);
		callLinkManView.setOnClickListener(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safter_details);
		// The id is read before loadDetail runs, because loadDetail sends it.
		saleAfterId = getIntent().getStringExtra("Extra_Sales_After_ID");
		initViews();
		loadDetail();
	}
	
	private void loadDetail() {
		showProgress();
		String url = ConfigPrefs.getServerPath() + "index.php?c=qiye&a=afterservice_detail";
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		params.put("qiye_id", ConfigPrefs.getEnterpriseId());
		params.put("screat", ConfigPrefs.getSecret());
		params.put("usersId", AccountPrefs.getAccountId());
		params.put("afterServiceID", saleAfterId);
		// Code 0 marks the detail fetch in onSuccess.
		request(0, url, params);
	}
	
	/**
	 * Package-visible, unlike loadDetail, so other classes in this package can call it. It posts
	 * the same identifying parameters as loadDetail to the delete endpoint, with code 1.
	 */
	final void deleteSaleAfter() {
		showProgress(R.string.deleting);
		String url = ConfigPrefs.getServerPath() + "index.php?c=qiye&a=afterservice_del";
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		params.put("qiye_id", ConfigPrefs.getEnterpriseId());
		params.put("screat", ConfigPrefs.getSecret());
		params.put("usersId", AccountPrefs.getAccountId());
		params.put("afterServiceID", saleAfterId);
		request(1, url, params);
	}
	
	@Override
	public void onMenuItemClick(int menuId) {
		switch (menuId) {
		case R.id.delete_sale_after:
			// The confirmation dialog is built on first use and reused for later deletions.
			if (deleteDialog == null) {
				deleteDialog = new ConfirmDialog(this);
				deleteDialog.setTitle(R.string.delete_sale_after);
				deleteDialog.setMessage(getString(R.string.delete_sale_after_prompt));
				deleteDialog.setOkButton(0, new SalesDetailsConfirmClickListener(this));
			}
			deleteDialog.show();
			break;
			
		default:
			break;
		}
		
	}
	
	@Override
	public void onError(int requestCode, int errorCode) {
		// Both request codes share one generic error prompt, and the screen stays open either way.
		PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.request_error_prompt);
	}

	@Override
	public void onSuccess(int requestCode, JSONObject obj) {
		switch (requestCode) {
		case 0:// 拉取详情
			JSONObject result = obj.optJSONObject("result");
            if (result == null) {
            	PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.request_error_prompt);
            } else {
            	saleAfterDetail = new AfterService(result);
            	// The object is built from the result, and readExtra then reads further fields
            	// from the same JSON before any view is filled.
            	saleAfterDetail.readExtra(result);
            	ImageLoader.getInstance().displayImage(saleAfterDetail.clientPhoto, photoView);
            	clientNameView.setText(saleAfterDetail.clientName);
            	saleNameView.setText(saleAfterDetail.title);
            	stateView.setText(saleAfterDetail.state);
            	// An empty bargain name is shown as a fixed placeholder text instead of a blank
            	// field.
            	bargainView.setText(saleAfterDetail.bargainName.length()==0?"尚未签署":saleAfterDetail.bargainName);
            	linkManView.setText(saleAfterDetail.linkmanName);
            	linkPhoneView.setText(saleAfterDetail.phone);
            	descView.setText(saleAfterDetail.content);
            	odateView.setText(saleAfterDetail.serviceDate);
            	dateView.setText(saleAfterDetail.date);
            }
			break;
			
		case 1://删除

			PromptUtil.showIconToast(PromptUtil.iconRemind, R.string.delete_success);
			// After a successful delete the screen is closed through the back path, because the
			// record no longer exists.
			onBackPressed();
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.safter_client:
			// Ignored until the detail reply has arrived; the record's client id and name are then
			// passed to ClientDetailsActivity.
			if (saleAfterDetail != null) {
				intent = new Intent(this, ClientDetailsActivity.class);
				intent.putExtra("Extra_Client_Id", saleAfterDetail.clientId);
				intent.putExtra("Extra_Client_Name", saleAfterDetail.clientName);
				startActivity(intent);
			}
			break;
		
		case R.id.back_btn:
			onBackPressed();
			break;

		case R.id.right_btn:
			// The one-item menu popup is built on the first tap and reused.
			if (actionMenu == null) {
				MenuItem[] itmes = new MenuItem[] {
					new MenuItem(R.id.delete_sale_after, R.string.delete_sale_after, R.drawable.icon_action_menu_null)
				};
				actionMenu = new ActionMenuPopup(this, itmes);
				actionMenu.setListener(this);
			}
			// Shown below the header button and shifted up by 10.5 dp, converted to pixels.
			actionMenu.showAsDropDown(v, 0, -ViewUtil.dpToPx(this, 10.5f));
			break;
			
		case R.id.call_find_link_man:
			if (saleAfterDetail != null) {
				// A null or empty phone only shows a prompt.
				if (saleAfterDetail.phone == null || "".equals(saleAfterDetail.phone))
					PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.call_client_tel_error);
				else {
					try {
						// ACTION_DIAL opens the dialler with the number filled in rather than
						// placing the call. Any failure to start it, for example when no dialler
						// app exists, is caught and reported by a toast.
						intent = new Intent(Intent.ACTION_DIAL, 
					    		   Uri.parse(new StringBuilder("tel:").append(saleAfterDetail.phone).toString()));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    startActivity(intent);
					} catch (Exception e) {
						PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.call_error);
					}
				}
			}
			
			break;

		default:
			break;
		}
	}
}
