/*
 * Creates a client record from a form. The form holds contact name and phone, client name and
 * phone, four dictionary choices (type, calling, origin, area), an address and a description. The
 * four choice popups are built in initViews from DatabaseDao lists. onItemSelected puts each
 * chosen item's label in its field's text and the item's id in the field's tag. The contact button
 * opens the system contact picker, and onActivityResult fills the contact name and, depending on
 * how many numbers the contact has, either the phone or a choice dialog. Saving checks eight
 * fields through validateInput and then calls saveClient, which sends the texts plus the four tag
 * ids as request 0.
 */
package com.zaldaria.crm.activities;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zaldaria.crm.R;
import com.zaldaria.crm.activities.base.BaseActivity;
import com.zaldaria.crm.adapters.ChooseListAdapter;
import com.zaldaria.crm.data.ClientAreaItem;
import com.zaldaria.crm.data.ClientCallingItem;
import com.zaldaria.crm.data.ClientOriginItem;
import com.zaldaria.crm.data.ClientTypeItem;
import com.zaldaria.crm.data.DatabaseDao;
import com.zaldaria.crm.prefs.AccountPrefs;
import com.zaldaria.crm.prefs.ConfigPrefs;
import com.zaldaria.crm.util.PromptUtil;
import com.zaldaria.crm.util.ViewUtil;
import com.zaldaria.crm.widgets.dialog.ChooseDialog;
import com.zaldaria.crm.widgets.popup.OnSpinnerItemSelectedListener;
import com.zaldaria.crm.widgets.popup.SpinnerPopup;

import java.util.ArrayList;

import org.json.JSONObject;

public class EditClientActivity extends BaseActivity implements
		OnSpinnerItemSelectedListener, View.OnClickListener {

	/**
	 * Must exist before initViews runs, because initViews reads all four popup lists from it.
	 */
	private DatabaseDao dictionary;

	private ImageButton backButton;
	private ImageButton saveButton;
	private TextView titleText;

	private EditText nameEdit;
	private EditText phoneEdit;
	private EditText contactNameEdit;
	/**
	 * Unlike the other fields, this one has package access rather than private.
	 */
	EditText contactPhoneEdit;
	private EditText typeEdit;
	private EditText callingEdit;
	private EditText originEdit;
	private EditText areaEdit;
	private EditText addressEdit;
	private EditText descEdit;

	private ImageButton contactButton;

	private SpinnerPopup typePopup;
	private SpinnerPopup callingPopup;
	private SpinnerPopup originPopup;
	private SpinnerPopup areaPopup;

	/**
	 * The checks run in the order contact name, contact phone, name, phone, type, calling, origin,
	 * area. Origin is checked before area even though the parameters list area first. Only the
	 * first empty field gets a toast; for example, with both origin and area empty, only
	 * choose_client_origin appears. Address and description are optional.
	 */
	private boolean validateInput(String contactName, String contactPhone,
			String name, String phone, String type, String calling,
			String area, String origin) {

		boolean isValidate = false;

		if (contactName == null || "".equals(contactName)) {
			PromptUtil.showIconToast(PromptUtil.iconPrompt,
					R.string.please_input_client_contact);
		} else if (contactPhone == null || "".equals(contactPhone)) {
			PromptUtil.showIconToast(PromptUtil.iconPrompt,
					R.string.please_input_client_phone);
		} else if (name == null || "".equals(name)) {
			PromptUtil.showIconToast(PromptUtil.iconPrompt,
					R.string.please_input_client_name);
		} else if (phone == null || "".equals(phone)) {
			PromptUtil.showIconToast(PromptUtil.iconPrompt,
					R.string.please_input_client_tel);
		} else if (type == null || "".equals(type)) {
			PromptUtil.showIconToast(PromptUtil.iconPrompt,
					R.string.choose_client_type);
		} else if (calling == null || "".equals(calling)) {
			PromptUtil.showIconToast(PromptUtil.iconPrompt,
					R.string.choose_client_calling);
		} else if (origin == null || "".equals(origin)) {
			PromptUtil.showIconToast(PromptUtil.iconPrompt,
					R.string.choose_client_origin);
		} else if (area == null || "".equals(area)) {
			PromptUtil.showIconToast(PromptUtil.iconPrompt,
					R.string.choose_client_area);
		} else {
			isValidate = true;
		}
		return isValidate;
	}

	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.back_btn);
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.create_new_client);

		saveButton = (ImageButton) findViewById(R.id.right_btn);
		saveButton.setImageResource(R.drawable.icon_save);

		nameEdit = (EditText) findViewById(R.id.input_client_name_et);
		phoneEdit = (EditText) findViewById(R.id.input_client_tel_et);
		contactNameEdit = (EditText) findViewById(R.id.input_contact_et);
		contactPhoneEdit = (EditText) findViewById(R.id.input_contact_phone_et);
		typeEdit = (EditText) findViewById(R.id.choose_client_type_et);
		callingEdit = (EditText) findViewById(R.id.choose_client_calling_et);
		originEdit = (EditText) findViewById(R.id.choose_client_origin_et);
		areaEdit = (EditText) findViewById(R.id.choose_area_et);
		addressEdit = (EditText) findViewById(R.id.input_client_address_et);
		descEdit = (EditText) findViewById(R.id.input_client_desc_et);

		contactButton = (ImageButton) findViewById(R.id.choose_contact);

		// All four popups are built up front. Each carries the spinner id that onItemSelected
		// switches on.
		typePopup = new SpinnerPopup(R.id.spinner_id_client_type, this, 0);
		typePopup
				.setAdapter(new ChooseListAdapter(getLayoutInflater(),
						dictionary.getClientTypes()));

		callingPopup = new SpinnerPopup(R.id.spinner_id_client_calling, this, 0);
		callingPopup.setAdapter(new ChooseListAdapter(getLayoutInflater(),
				dictionary.getClientCallings()));

		areaPopup = new SpinnerPopup(R.id.spinner_id_client_area, this, 0);
		areaPopup.setAdapter(new ChooseListAdapter(getLayoutInflater(),
				dictionary.getClientAreas()));

		originPopup = new SpinnerPopup(R.id.spinner_id_client_from, this, 0);
		originPopup.setAdapter(new ChooseListAdapter(getLayoutInflater(),
				dictionary.getClientOrigins()));

		typePopup.setListener(this);
		callingPopup.setListener(this);
		areaPopup.setListener(this);
		originPopup.setListener(this);

		contactButton.setOnClickListener(this);
		typeEdit.setOnClickListener(this);
		callingEdit.setOnClickListener(this);
		originEdit.setOnClickListener(this);
		areaEdit.setOnClickListener(this);
		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
	}

	@Override
	public void onItemSelected(int id, final int position, Object object) {
		switch (id) {
		case R.id.spinner_id_client_type:
			ClientTypeItem typeItem = (ClientTypeItem) object;
			typeEdit.setText(typeItem.name);
			typeEdit.setTag(typeItem.clientTypeId);
			break;
		case R.id.spinner_id_client_calling:
			ClientCallingItem callingItem = (ClientCallingItem) object;
			callingEdit.setText(callingItem.name);
			callingEdit.setTag(callingItem.clientCallingId);
			break;
		case R.id.spinner_id_client_area:
			ClientAreaItem areaItem = (ClientAreaItem) object;
			// The area label joins the province and the city with a hyphen. The tag keeps the
			// area's id, which is what saveClient sends.
			areaEdit.setText(new StringBuilder()
					.append(areaItem.province).append("-")
					.append(areaItem.city).toString());
			areaEdit.setTag(areaItem.clientAreaId);
			break;
		case R.id.spinner_id_client_from:
			ClientOriginItem originItem = (ClientOriginItem) object;
			originEdit.setText(originItem.name);
			originEdit.setTag(originItem.clientOriginId);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only resultCode is checked, and the contact pick is the only activity this screen starts
		// for a result. A cancelled pick leaves every field unchanged.
		if (resultCode == RESULT_OK) {
			ContentResolver resolver = getContentResolver();
			Uri contactData = data.getData();

			// The first row of the picked contact gives its display name and its _ID. That id is
			// then used to look up the contact's phone rows.
			Cursor cursor = managedQuery(contactData, null, null, null, null);
			cursor.moveToFirst();
			String contactName = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			String contactId = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts._ID));
			// Selects every phone row whose CONTACT_ID equals the picked id. Each row adds one
			// number, and repeated numbers are kept.
			Cursor phone = resolver.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
					new String[] { contactId }, null);

			ArrayList<String> numbers = new ArrayList<String>();
			while (phone.moveToNext()) {
				String phoneNumber = phone
						.getString(phone
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				numbers.add(phoneNumber);
			}
			phone.close();

			// With no numbers, only the name is filled and the phone field keeps whatever it held
			// before.
			if (numbers.size() == 0) {
				contactNameEdit.setText(contactName);
			} else if (numbers.size() == 1) {
				contactNameEdit.setText(contactName);
				contactPhoneEdit.setText(numbers.get(0));
			} else {
				// several numbers: let the user pick one in a dialog
				contactNameEdit.setText(contactName);
				// With two or more numbers, the dialog lists them. Its dismiss listener is given
				// both this activity and the dialog.
				ChooseDialog dialog = new ChooseDialog(this, contactName,
						numbers);
				dialog.setOnDismissListener(new EditClientDismissListener(this, dialog));
				dialog.show();
			}
		}
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.choose_client_type_et:
			// The popup opens under its field, lifted 9 dp so it overlaps the field's lower edge;
			// the next three cases do the same.
			typePopup.showAsDropDown(typeEdit, 0,
					-ViewUtil.dpToPx(this, 9.0F));
			break;
		case R.id.choose_client_calling_et:
			callingPopup.showAsDropDown(callingEdit, 0,
					-ViewUtil.dpToPx(this, 9.0F));
			break;
		case R.id.choose_client_origin_et:
			originPopup.showAsDropDown(originEdit, 0,
					-ViewUtil.dpToPx(this, 9.0F));
			break;
		case R.id.choose_area_et:
			areaPopup
					.showAsDropDown(areaEdit, 0, -ViewUtil.dpToPx(this, 9.0F));
			break;
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.right_btn:
			// Only the texts are validated here. saveClient later reads the ids from the four
			// tags.
			String contactName = contactNameEdit.getText().toString();
			String contactPhone = contactPhoneEdit.getText().toString();
			String name = nameEdit.getText().toString();
			String phone = phoneEdit.getText().toString();

			String type = typeEdit.getText().toString();
			String calling = callingEdit.getText().toString();
			String area = areaEdit.getText().toString();
			String origin = originEdit.getText().toString();

			boolean isValidate = validateInput(contactName, contactPhone, name,
					phone, type, calling, area, origin);

			if (isValidate) {
				saveClient(contactName, contactPhone, name, phone);
			}
			break;
		case R.id.choose_contact:
			// Opens the system contact list with request code 0, and the result arrives in
			// onActivityResult.
			Intent intent = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the four typed texts as parameters, plus the ids held in the type, calling, area and
	 * origin tags. Each getTag().toString() call needs that field to have been chosen from its
	 * popup first.
	 */
	public void saveClient(String contactName, String contactPhone, String name,
			String phone) {
		showProgress(R.string.saving_data_prompt);
		StringBuilder sb = new StringBuilder();
		sb.append(ConfigPrefs.getServerPath())
				.append("index.php?c=qiye&a=add_client");

		final RequestParams rp = new RequestParams();
		rp.put("qiye_id", ConfigPrefs.getEnterpriseId());
		rp.put("screat", ConfigPrefs.getSecret());
		rp.put("usersId", AccountPrefs.getAccountId());
		rp.put("clientLinkMan", contactName);
		rp.put("clientMobileTel", contactPhone);
		rp.put("clientsName", name);
		rp.put("clientsPhone", phone);
		rp.put("clientsType", (typeEdit.getTag()).toString());
		rp.put("clientsColling", (callingEdit.getTag()).toString());
		rp.put("clientsArea", (areaEdit.getTag()).toString());
		// Address and description are sent as they are, even when empty.
		rp.put("clientsAddress", addressEdit.getText().toString());
		rp.put("clientsContent", descEdit.getText().toString());
		rp.put("clientsOrigin", (originEdit.getTag()).toString());
		request(0, sb.toString(), rp);
		
	}

	@Override
	protected View[] taggedFields() {
		// These are the four fields whose tags hold the ids of the selected dictionary items.
		return new View[] { typeEdit, callingEdit, areaEdit, originEdit };
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_client);

		// Created before initViews, which builds the popups from this object's lists right away.
		dictionary = new DatabaseDao();

		initViews();
	}

	@Override
	public void onSuccess(int requestId, JSONObject data) {
		// The request id and the returned data are not used; the screen only confirms the save and
		// closes.
		PromptUtil.showIconToast(PromptUtil.iconRemind, R.string.create_client_success);
		finish();
	}

	@Override
	public void onError(int requestId, int errorCode) {
		switch (errorCode) {
		// 1: the login status is no longer valid
		case 1:
			PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.login_status_error);
			break;
		// Code 2 shows a toast about missing data, and any other code gets the generic
		// request-error toast.
		case 2:
			PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.create_client_no_data);
			break;
		default:
			PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.request_error_prompt);
			break;
		}
	}
}
