/*
 * Builds a form for recording a client follow-up and posts it to the server's clientfollow_add
 * action. Client, contact, business and stage are chosen through popups and are not typed. Each
 * picker field shows a name as its text and keeps the chosen id or value in its view tag. The
 * contact and business lists depend on the client tag, so those pickers will not open until a
 * client is set, and they reload when the client changes. Saving runs validateFollowInput first,
 * then saveFollow, and the reply arrives in onSuccess or onError.
 */
package com.zaldaria.crm.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zaldaria.crm.R;
import com.zaldaria.crm.activities.base.BaseActivity;
import com.zaldaria.crm.adapters.ChooseListAdapter;
import com.zaldaria.crm.data.DatabaseDao;
import com.zaldaria.crm.prefs.AccountPrefs;
import com.zaldaria.crm.prefs.ConfigPrefs;
import com.zaldaria.crm.util.PromptUtil;
import com.zaldaria.crm.util.ViewUtil;
import com.zaldaria.crm.widgets.popup.ClientPickerPopup;
import com.zaldaria.crm.widgets.popup.ClientSelectListener;
import com.zaldaria.crm.widgets.popup.ContactPopup;
import com.zaldaria.crm.widgets.popup.SpinnerPopup;

import java.util.HashMap;

import org.json.JSONObject;

public class EditFollowActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton backButton;
	private ImageButton rightButton;
	private TextView titleText;
	private EditText followTitleEdit;
	/**
	 * These fields are package-private, unlike the other views, so classes in this package can
	 * reach them, such as the selection callbacks created below.
	 */
	EditText clientEdit;
	EditText contactEdit;
	EditText businessEdit;
	EditText stageEdit;
	private EditText descEdit;
	
	private ClientPickerPopup clientPopup;
	private ClientSelectListener clientListener;
	private ClientPickerPopup businessPopup;
	private ClientSelectListener businessListener;
	private ContactPopup contactPopup;
	private ClientSelectListener contactListener;
	private SpinnerPopup salesStagePopup;
	/**
	 * Holds the client id that each list was last loaded for. It stays null until that popup first
	 * opens and is compared on every later open to decide whether to reload.
	 */
	private String lastContactClientId;
	private String lastBusinessClientId;

	/**
	 * Text fields are sent by value and picker fields by their tag, so each required picker must
	 * hold a tag by now. salesId is added only when a business was picked, because validation does
	 * not require that field. Request type 0 is the only one this activity sends.
	 */
	private void saveFollow(String title) {
		showProgress(R.string.saving_data_prompt);
		String url = ConfigPrefs.getServerPath() + "index.php?c=qiye&a=clientfollow_add";
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		params.put("qiye_id", ConfigPrefs.getEnterpriseId());
		params.put("screat", ConfigPrefs.getSecret());
		params.put("usersId", AccountPrefs.getAccountId());
		params.put("clientsFollowTitle", title);
		params.put("clientsId", clientEdit.getTag().toString());
		params.put("linkmansId", contactEdit.getTag().toString());
		if(businessEdit.getTag() != null) {
			params.put("salesId", businessEdit.getTag().toString());
		}
		params.put("clientsFollowType", stageEdit.getTag().toString());
		params.put("clientsFollowContent", descEdit.getText().toString());
		request(0, url, params);
	}
	
	private boolean validateFollowInput(String title, String client, String contact, String stage) {
		// Checks run in form order and stop at the first empty field, so only one toast shows. For
		// example, a title with no client reports the missing client even when contact and stage
		// are also blank.
		if(title == null || "".equals(title)) {
			PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.follow_title_has_not);
		} else if(client == null || "".equals(client)) {
			PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.choose_follow_client_has_not);
		} else if(contact == null || "".equals(contact)) {
			PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.choose_follow_contact_has_not);
		} else if(stage == null || "".equals(stage)) {
			PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.choose_advance_stage_has_not);
		} else {
			return true;
		}
		return false;
	}
	
	/**
	 * Prefills the client only when the caller passed a non-empty id. It sets the name as text and
	 * the id as tag, the same way a popup choice does.
	 */
	private void loadClientFromIntent() {
		Intent intent = getIntent();
		String clientId = intent.getStringExtra("Extra_Client_ID");
		String clientName = intent.getStringExtra("Extra_Client_Name");
		if(clientId != null && !"".equals(clientId)) {
			clientEdit.setText(clientName);
			clientEdit.setTag(clientId);
		}
	}
	
	private void initViews() {
		backButton = (ImageButton)findViewById(R.id.back_btn);
		titleText = (TextView)findViewById(R.id.title_text);
		titleText.setText(R.string.create_new_follow);
		rightButton = (ImageButton)findViewById(R.id.right_btn);
		rightButton.setImageResource(R.drawable.icon_save);
		backButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		followTitleEdit = (EditText)findViewById(R.id.follow_title_et);
		clientEdit = (EditText)findViewById(R.id.choose_follow_client_et);
		contactEdit = (EditText)findViewById(R.id.choose_follow_contact_et);
		businessEdit = (EditText)findViewById(R.id.choose_follow_business_et);
		stageEdit = (EditText)findViewById(R.id.choose_advance_stage_et);
		descEdit = (EditText)findViewById(R.id.input_follow_desc_et);
		clientEdit.setOnClickListener(this);
		contactEdit.setOnClickListener(this);
		businessEdit.setOnClickListener(this);
		stageEdit.setOnClickListener(this);
	}

	@Override
	public void onError(int type, int status) {
		// Status 1 gets its own login message; every other status shares the generic request
		// error.
		switch (status) {
		case 1:
			PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.login_status_error);
			break;
		default:
			PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.request_error_prompt);
			break;
		}
	}

	@Override
	public void onSuccess(int type, JSONObject obj) {
		// Any success response ends the screen; the JSON body is not read.
		PromptUtil.showIconToast(PromptUtil.iconRemind, R.string.create_follow_success);
		finish();
	}
	
	@Override
	public void onClick(View v) {
		String title;
		switch(v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.right_btn:
			title = followTitleEdit.getText().toString();
			if(validateFollowInput(title, 
								clientEdit.getText().toString(), 
								contactEdit.getText().toString(), 
								stageEdit.getText().toString())) {
				saveFollow(title);
			}
			break;
		case R.id.choose_follow_client_et:
			// Popups and their listeners are built on first use and then kept, so later taps reuse
			// the same list.
			if(clientPopup == null) {
				clientPopup = new ClientPickerPopup(this, 0);
				clientListener = new EditFollowCustomerSelectedCallback(this);
				clientPopup.setListener(clientListener);
			}
			clientPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.choose_follow_contact_et:
			// This check reads the client text, while the request parameter below reads the client
			// tag.
			if("".equals(clientEdit.getText().toString())) {
				PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.pleace_choose_client_first);
			} else {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("clientsId", clientEdit.getTag().toString());
				if(contactPopup == null) {
					contactPopup = new ContactPopup(this, params);
					contactListener = new EditFollowContactSelectedCallback(this);
					contactPopup.setListener(contactListener);
				}
				// On first open the popup was just built with this client's params, so recording
				// the id here avoids a reload. Example: opening for client 17 stores 17; after
				// switching to 42, the mismatch below resets the list and stores 42.
				if(lastContactClientId == null) {
					lastContactClientId = clientEdit.getTag().toString();
				}
				// Reload the contact list when another client was chosen
				if(!lastContactClientId.equals(clientEdit.getTag().toString())) {
					contactPopup.setExtraParams(params);
					contactPopup.resetList();
					lastContactClientId = clientEdit.getTag().toString();
				}
				contactPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.choose_follow_business_et:
			if("".equals(clientEdit.getText().toString())) {
				PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.pleace_choose_client_first);
			} else {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("clientsId", clientEdit.getTag().toString());
				if(businessPopup == null) {
					// Uses the same picker class as the client field, but with mode 1 and the
					// client filter passed at construction.
					businessPopup = new ClientPickerPopup(this, 1, params);
					businessListener = new EditFollowBusinessSelectedCallback(this);
					businessPopup.setListener(businessListener);
				}
				if(lastBusinessClientId == null) {
					lastBusinessClientId = clientEdit.getTag().toString();
				}
				// Reload the business list when another client was chosen
				if(!lastBusinessClientId.equals(clientEdit.getTag().toString())) {
					businessPopup.setExtraParams(params);
					businessPopup.resetList();
					lastBusinessClientId = clientEdit.getTag().toString();
				}
				businessPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.choose_advance_stage_et:
			if(salesStagePopup == null) {
				salesStagePopup = new SpinnerPopup(R.id.spinner_id_sales_stage, this, 0);
				// Stage choices are read from the local database once, when the popup is first
				// built, and are then reused.
				salesStagePopup.setAdapter(new ChooseListAdapter(getLayoutInflater(), new DatabaseDao().getSaleStages()));
				salesStagePopup.setListener(new EditFollowStageSelectedCallback(this));
			}
			// Anchored under the stage field and shifted up by 9 dp, converted to pixels for the
			// screen density.
			salesStagePopup.showAsDropDown(stageEdit, 0, -ViewUtil.dpToPx(this, 9.0F));
			break;
		}
	}

	@Override
	protected View[] taggedFields() {
		return new View[] { clientEdit, contactEdit, businessEdit, stageEdit };
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_follow);
		initViews();
		// Must run after initViews, because it writes into clientEdit.
		loadClientFromIntent();
	}

	@Override
	protected void onStart() {
		// Popups that were never opened are still null and are skipped. Any popup still showing
		// reloads its list before super.onStart runs.
		if(clientPopup != null && clientPopup.isShowing()) {
			clientPopup.resetList();
		}
		if(businessPopup != null && businessPopup.isShowing()) {
			businessPopup.resetList();
		}
		if(contactPopup != null && contactPopup.isShowing()) {
			contactPopup.resetList();
		}
		super.onStart();
	}

}
