/*
 * Builds a form for logging an after-sales service record and posts it to the afterservice_add
 * action. Client and contact come from popups that keep the chosen id in each field's tag. The
 * date comes from a DateDialog, and the state comes from a radio group turned into a string. The
 * contact picker depends on the client tag, so it will not open before a client is set and it
 * reloads when the client changes. Saving runs validateSaleAfterInput first, then saveSaleAfter,
 * whose reply is handled by onSuccess or onError.
 */
package com.zaldaria.crm.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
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
import com.zaldaria.crm.widgets.popup.ClientPickerPopup;
import com.zaldaria.crm.widgets.popup.ClientSelectListener;
import com.zaldaria.crm.widgets.popup.ContactPopup;

import java.util.HashMap;

import org.json.JSONObject;

public class EditSaleAfterActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton backButton;
	private ImageButton rightButton;
	private TextView titleText;
	private EditText titleEdit;
	/**
	 * These fields are package-private, so classes in this package can reach them, such as the
	 * selection callbacks built below.
	 */
	EditText clientEdit;
	EditText contactEdit;
	private EditText phoneEdit;
	private EditText odateEdit;
	private EditText descEdit;
	private RadioGroup stateGroup;
	
	private DateDialog dateDialog;
	private ClientPickerPopup clientPopup;
	private ClientSelectListener clientListener;
	private ContactPopup contactPopup;
	private ClientSelectListener contactListener;
	/**
	 * Holds the client id that the contact list was last loaded for; it stays null until the
	 * contact popup first opens.
	 */
	private String lastContactClientId;

	/**
	 * Client and contact are sent by tag and the rest as text. The state arrives already resolved
	 * to a string by onClick, and the date is the text that the dialog wrote into its field.
	 */
	private void saveSaleAfter(String title, String phone, String state, String odate) {
		showProgress(R.string.saving_data_prompt);
		String url = ConfigPrefs.getServerPath() + "index.php?c=qiye&a=afterservice_add";
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		params.put("qiye_id", ConfigPrefs.getEnterpriseId());
		params.put("screat", ConfigPrefs.getSecret());
		params.put("usersId", AccountPrefs.getAccountId());
		params.put("afterServiceTitle", title);
		params.put("clientsId", clientEdit.getTag().toString());
		params.put("linkmansId", contactEdit.getTag().toString());
		params.put("afterServicePhone", phone);
		params.put("afterServiveOdate", odate);
		params.put("afterServiceState", state);
		params.put("afterServiceContent", descEdit.getText().toString());
		request(0, url, params);
	}
	
	/**
	 * Description and state are not checked, so the description may be empty. The first empty
	 * field among title, client, contact, phone and date shows one toast and returns false.
	 */
	private boolean validateSaleAfterInput(String title, String client, String contact, String phone, String odate) {
		if(title == null || "".equals(title)) {
			PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.sale_after_title_has_not);
		} else if(client == null || "".equals(client)) {
			PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.choose_sale_after_client_has_not);
		} else if(contact == null || "".equals(contact)) {
			PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.choose_follow_contact_has_not);
		} else if(phone == null || "".equals(phone)) {
			PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.phone_not_have_net);
		} else if(odate == null || "".equals(odate)) {
			PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.choose_sale_after_odate_has_not);
		} else {
			return true;
		}
		return false;
	}
	
	/**
	 * Prefills the client the same way a popup choice does, with the name as text and the id as
	 * tag, but only for a non-empty id.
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
		titleText.setText(R.string.create_new_sale_after);
		rightButton = (ImageButton)findViewById(R.id.right_btn);
		rightButton.setImageResource(R.drawable.icon_save);
		backButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		titleEdit = (EditText)findViewById(R.id.sale_after_title_et);
		clientEdit = (EditText)findViewById(R.id.choose_sale_after_client_et);
		contactEdit = (EditText)findViewById(R.id.choose_sale_after_contact_et);
		phoneEdit = (EditText)findViewById(R.id.sale_after_phone_et);
		odateEdit = (EditText)findViewById(R.id.choose_sale_after_odate_et);
		descEdit = (EditText)findViewById(R.id.input_sale_after_desc_et);
		stateGroup = (RadioGroup)findViewById(R.id.sale_after_state);
		clientEdit.setOnClickListener(this);
		contactEdit.setOnClickListener(this);
		odateEdit.setOnClickListener(this);
		// The dialog reports its OK button through this activity's onClick, where the dialog_ok
		// case handles it.
		dateDialog = new DateDialog(this);
		dateDialog.setOkListener(this);
	}

	@Override
	public void onError(int type, int status) {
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
		PromptUtil.showIconToast(PromptUtil.iconRemind, R.string.create_sale_after_success);
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.right_btn:
			String title = titleEdit.getText().toString();
			String client = clientEdit.getText().toString();
			String contact = contactEdit.getText().toString();
			String phone = phoneEdit.getText().toString();
			// Only the sale_after_state_ing button yields the ing string. Any other checked id,
			// including -1 when nothing is checked, yields ed.
			String state = stateGroup.getCheckedRadioButtonId() == R.id.sale_after_state_ing? getString(R.string.ing) : getString(R.string.ed);
			String odate = odateEdit.getText().toString();
			if(validateSaleAfterInput(title, client, contact, phone, odate)) {
				saveSaleAfter(title, phone, state, odate);
			}
			break;
		case R.id.choose_sale_after_client_et:
			if(clientPopup == null) {
				clientPopup = new ClientPickerPopup(this, 0);
				clientListener = new EditSaleAfterCustomerSelectedCallback(this);
				clientPopup.setListener(clientListener);
			}
			clientPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.choose_sale_after_contact_et:
			if("".equals(clientEdit.getText().toString())) {
				PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.pleace_choose_client_first);
			} else {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("clientsId", clientEdit.getTag().toString());
				if(contactPopup == null) {
					contactPopup = new ContactPopup(this, params);
					contactPopup.setExtraParams(params);
					contactListener = new EditSaleAfterContactSelectedCallback(this);
					contactPopup.setListener(contactListener);
				}
				// Recording the id on first open avoids reloading the list the popup was just
				// built for. Example: the first open for client 5 stores 5; switching to client 8
				// then resets the list and stores 8.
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
		case R.id.choose_sale_after_odate_et:
			dateDialog.show();
			break;
		case R.id.dialog_ok:
			// Copies the picked date into the field, which is the value that validation and saving
			// read.
			odateEdit.setText(dateDialog.getDate());
			dateDialog.dismiss();
			break;
		}
	}

	@Override
	protected View[] taggedFields() {
		// Only the client and contact fields carry tags here; the date and state are plain values.
		return new View[] { clientEdit, contactEdit };
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_saleafter);
		initViews();
		// Must run after initViews, which looks up clientEdit.
		loadClientFromIntent();
	}
	
	@Override
	protected void onStart() {
		// Reloads the list of any picker still showing when the activity starts again. Popups that
		// were never opened are null and are skipped.
		if(clientPopup != null && clientPopup.isShowing()) {
			clientPopup.resetList();
		}
		if(contactPopup != null && contactPopup.isShowing()) {
			contactPopup.resetList();
		}
		super.onStart();
	}

}
