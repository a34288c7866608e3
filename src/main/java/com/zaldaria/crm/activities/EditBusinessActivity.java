/*
 * Creates a sales opportunity from a form. The user picks a client, a source, a type and a stage
 * from popups, enters a name, an amount and a description, and sets a conversion rate with a seek
 * bar. Each popup reports its choice to onItemSelected or onSelected, which puts the label in the
 * field's text and, for client, source and stage, the item's id in the field's tag. Saving runs
 * validateInput over the texts and then saveBusiness, which sends the ids and values to the server
 * as request 0. onSuccess shows a toast and closes the screen, while onError only shows a toast.
 */
package com.zaldaria.crm.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zaldaria.crm.R;
import com.zaldaria.crm.activities.base.BaseActivity;
import com.zaldaria.crm.adapters.ChooseListAdapter;
import com.zaldaria.crm.data.ClientOriginItem;
import com.zaldaria.crm.data.DatabaseDao;
import com.zaldaria.crm.data.SaleStageItem;
import com.zaldaria.crm.model.ClientDetail;
import com.zaldaria.crm.prefs.AccountPrefs;
import com.zaldaria.crm.prefs.ConfigPrefs;
import com.zaldaria.crm.util.PromptUtil;
import com.zaldaria.crm.util.ViewUtil;
import com.zaldaria.crm.widgets.popup.ClientPickerPopup;
import com.zaldaria.crm.widgets.popup.ClientSelectListener;
import com.zaldaria.crm.widgets.popup.OnSpinnerItemSelectedListener;
import com.zaldaria.crm.widgets.popup.SpinnerPopup;

import org.json.JSONObject;

public class EditBusinessActivity extends BaseActivity implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener, OnSpinnerItemSelectedListener, ClientSelectListener {

	/**
	 * Supplies the client-origin and sale-stage lists. It is created in onCreate, before any click
	 * can open a popup that reads it.
	 */
	private DatabaseDao dictionary;

	private ImageButton backButton;
	private ImageButton saveButton;
	private TextView titleText;
	private EditText nameEdit;
	private EditText clientEdit;
	private EditText typeEdit;
	private EditText sourceEdit;
	private EditText stageEdit;
	private EditText moneyEdit;
	private EditText descEdit;

	private TextView conversionShow;
	private SeekBar conversionSeek;
	/**
	 * All four popups start as null. Each is built on the first click of its field and then
	 * reused, so each list is read only once per activity.
	 */
	private SpinnerPopup typePopup;
	private SpinnerPopup sourcePopup;
	private SpinnerPopup stagePopup;
	private ClientPickerPopup clientPopup;
	
	/**
	 * Client, source and stage are sent as the ids kept in their fields' tags. The type is sent as
	 * its displayed text, because the type field never gets a tag. Each getTag().toString() call
	 * needs that tag to have been set earlier, either by a popup selection or by readIntentExtras.
	 */
	private void saveBusiness(String name, String money, String type) {
		showProgress(R.string.saving_data_prompt);
		StringBuilder sb = new StringBuilder();
		sb.append(ConfigPrefs.getServerPath())
				.append("index.php?c=qiye&a=salesopportunities_add");

		RequestParams rp = new RequestParams();
		rp.put("qiye_id", ConfigPrefs.getEnterpriseId());
		rp.put("screat", ConfigPrefs.getSecret());
		rp.put("usersId", AccountPrefs.getAccountId());
		rp.put("salesName", name);
		rp.put("clientsId", clientEdit.getTag().toString());
		rp.put("salesType", type);
		rp.put("clientFrom", sourceEdit.getTag().toString());
		rp.put("salesMoney", money);
		rp.put("salesStage", stageEdit.getTag().toString());
		// Sends the number shown by the seek bar's label, for example "35" after the bar is
		// dragged to 35.
		rp.put("conversionRate", conversionShow.getText().toString());
		rp.put("salesContent", descEdit.getText().toString());
		
		// The id 0 is passed back to onSuccess and onError, but both ignore it because this screen
		// sends only one kind of request.
		request(0, sb.toString(), rp);
	}

	/**
	 * Checks the fields in a fixed order: client, source, name, type, stage, money. The first
	 * empty one shows its own toast and the method returns false, so each tap shows at most one
	 * toast. For example, a filled client with an empty source shows choose_clients_source and
	 * nothing is saved.
	 */
	private boolean validateInput(String customer, String source, String name,
			String type, String stage, String money) {
		
		boolean isValidate = false;
		
		if (customer == null || "".equals(customer)) {
			PromptUtil.showIconToast(PromptUtil.iconPrompt,
					R.string.choose_business_client);
		} else if (source == null || "".equals(source)) {
			PromptUtil.showIconToast(PromptUtil.iconPrompt,
					R.string.choose_clients_source);
		} else if (name == null || "".equals(name)) {
			PromptUtil.showIconToast(PromptUtil.iconPrompt,
					R.string.business_name_not_have_net);
		} else if (type == null || "".equals(type)) {
			PromptUtil.showIconToast(PromptUtil.iconPrompt,
					R.string.choose_business_type);
		} else if (stage == null || "".equals(stage)) {
			PromptUtil.showIconToast(PromptUtil.iconPrompt,
					R.string.choose_advance_stage);
		} else if (money == null || "".equals(money)) {
			PromptUtil.showIconToast(PromptUtil.iconPrompt,
					R.string.business_money_not_have_net);
		} else {
			isValidate = true;
		}
		
		return isValidate;

	}
	
	/**
	 * If the launching intent carries a non-empty client id, the client field shows the passed
	 * name and keeps the id as its tag, just as a picker selection would. Otherwise the field
	 * stays empty. This needs clientEdit, so it must run after initViews.
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		String clientId = intent.getStringExtra("Extra_Client_ID");
		String clientName = intent.getStringExtra("Extra_Client_Name");
		
		if (clientId != null && !"".equals(clientId)) {
			clientEdit.setText(clientName);
			clientEdit.setTag(clientId);
		}
	}

	/**
	 * The shared right-hand title button becomes the save button by taking the save icon. Name,
	 * money and description are plain inputs with no listener; only the picker fields and the two
	 * buttons get click handling.
	 */
	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.back_btn);
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.create_new_business);
		saveButton = (ImageButton) findViewById(R.id.right_btn);
		saveButton.setImageResource(R.drawable.icon_save);
		clientEdit = (EditText) findViewById(R.id.choose_client_et);
		nameEdit = (EditText) findViewById(R.id.input_business_name_et);
		typeEdit = (EditText) findViewById(R.id.choose_business_type_et);
		sourceEdit = (EditText) findViewById(R.id.choose_business_source_et);
		stageEdit = (EditText) findViewById(R.id.choose_advance_stage_et);
		moneyEdit = (EditText) findViewById(R.id.input_business_money_et);
		conversionShow = (TextView) findViewById(R.id.conversion_rate_show);
		conversionSeek = (SeekBar) findViewById(R.id.conversion_rate_seek);
		descEdit = (EditText) findViewById(R.id.input_client_desc_et);

		conversionSeek.setOnSeekBarChangeListener(this);
		backButton.setOnClickListener(this);
		clientEdit.setOnClickListener(this);
		typeEdit.setOnClickListener(this);
		sourceEdit.setOnClickListener(this);
		stageEdit.setOnClickListener(this);
		saveButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choose_client_et:
			if (clientPopup == null) {
				// The client picker reports its choice through onSelected and not through
				// onItemSelected.
				clientPopup = new ClientPickerPopup(this, 0);
				clientPopup.setListener(this);
			}
			// The picker is shown at the bottom of the whole window rather than under the field.
			clientPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.choose_business_source_et:
			if (sourcePopup == null) {
				sourcePopup = new SpinnerPopup(R.id.spinner_id_client_from,
						this, 0);
				sourcePopup.setAdapter(new ChooseListAdapter(getLayoutInflater(),
						dictionary.getClientOrigins()));
				sourcePopup.setListener(this);
			}
			// The negative y offset lifts the dropdown 9 dp, so it overlaps the lower edge of the
			// field.
			sourcePopup.showAsDropDown(sourceEdit, 0,
					-ViewUtil.dpToPx(this, 9.0F));
			break;
		case R.id.choose_business_type_et:
			if (typePopup == null) {
				typePopup = new SpinnerPopup(this, 0);
				// This popup is built without an id; the spinner id is passed through
				// setSpinnerId. The sales_type branch in onItemSelected must still receive
				// it.
				typePopup.setSpinnerId(R.id.spinner_id_sales_type);

				// The types come from a string-array resource with no ids, so a chosen type is
				// only ever stored as text.
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
						R.layout.item_choose_list_text);
				String[] typeList = getResources().getStringArray(
						R.array.sales_type);

				for (String type : typeList) {
					adapter.add(type);
				}

				typePopup.setAdapter(adapter);
				typePopup.setListener(this);
			}
			typePopup.showAsDropDown(typeEdit, 0,
					-ViewUtil.dpToPx(this, 9.0F));
			break;
		case R.id.choose_advance_stage_et:
			if (stagePopup == null) {
				stagePopup = new SpinnerPopup(R.id.spinner_id_sales_stage,
						this, 0);
				stagePopup.setAdapter(new ChooseListAdapter(getLayoutInflater(),
						dictionary.getSaleStages()));
				stagePopup.setListener(this);
			}
			stagePopup.showAsDropDown(stageEdit, 0,
					-ViewUtil.dpToPx(this, 9.0F));
			break;
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.right_btn:
			// Validation reads only the texts. The ids stay in the tags until saveBusiness reads
			// them.
			String customer = clientEdit.getText().toString();
			String source = sourceEdit.getText().toString();
			String name = nameEdit.getText().toString();
			String type = typeEdit.getText().toString();
			String stage = stageEdit.getText().toString();
			String money = moneyEdit.getText().toString();
			boolean isValidate = validateInput(customer, source, name, type,
					stage, money);

			if (isValidate) {
				saveBusiness(name, money, type);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected View[] taggedFields() {
		// These are the three fields whose tags hold the ids of the selected items.
		return new View[] { clientEdit, sourceEdit, stageEdit };
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_business);

		dictionary = new DatabaseDao();

		initViews();
		// This must run after initViews, because it writes to clientEdit.
		readIntentExtras();
	}

	@Override
	protected void onStart() {
		// If the client picker is still open when the activity starts again, its content is
		// refreshed before super.onStart runs.
		if (clientPopup != null) {
			if (clientPopup.isShowing()) {
				clientPopup.refresh();
			}
		}
		super.onStart();
	}

	@Override
	public void onItemSelected(int id, final int position, Object object) {
		// id is the spinner id given to each popup. object is the chosen adapter item: a String
		// for the type, a SaleStageItem for the stage, or a ClientOriginItem for the source.
		switch (id) {
		case R.id.spinner_id_sales_type:
			String type = object.toString();
			typeEdit.setText(type);
			break;
		case R.id.spinner_id_sales_stage:
			SaleStageItem stageItem = (SaleStageItem) object;
			stageEdit.setText(stageItem.name);
			stageEdit.setTag(stageItem.saleStageId);
			break;
		case R.id.spinner_id_client_from:
			ClientOriginItem originItem = (ClientOriginItem) object;
			sourceEdit.setText(originItem.name);
			sourceEdit.setTag(originItem.clientOriginId);
			break;
		default:
			break;
		}
	}

	@Override
	public void onSelected(Object object) {
		// The picker's item is cast to ClientDetail. Its name goes to the text and its id goes to
		// the tag that saveBusiness sends.
		ClientDetail client = (ClientDetail) object;
		clientEdit.setText(client.clientName);
		clientEdit.setTag(client.clientId);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Turns the int progress into the label text, so progress 35 becomes "35".
		conversionShow.setText(new StringBuilder().append(progress).toString());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onSuccess(int requestId, JSONObject data) {
		// Both requestId and data are ignored, because a saved opportunity only needs confirming
		// before the screen closes.
		PromptUtil.showIconToast(PromptUtil.iconRemind, R.string.create_business_success);
		finish();
	}

	@Override
	public void onError(int requestId, int errorCode) {
		switch (errorCode) {
		// 1: the login status is no longer valid
		case 1:
			PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.login_status_error);
			break;
		default:
			// Every code other than 1 falls back to the generic request-error toast.
			PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.request_error_prompt);
			break;
		}
	}
	
}
