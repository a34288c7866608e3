/*
 * Lets the user import contacts from the phone's contacts provider and from the SIM card.
 * loadPhoneContacts and loadSimContacts share one query helper. toImportJson and uploadContacts
 * turn a LinkMan list into the linkmans parameter and post it. onCreate starts a ContactLoadTask
 * thread behind a progress indicator, each search edit starts a ContactFilterTask thread, and the
 * bottom popup's import button goes to ImportClickListener. Those helpers receive this activity,
 * and the list, selection and view fields are package-visible. A successful upload closes the
 * screen, and a failure only shows a toast.
 */
package com.zaldaria.crm.activities;

import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zaldaria.crm.R;
import com.zaldaria.crm.activities.base.BaseActivity;
import com.zaldaria.crm.model.LinkMan;
import com.zaldaria.crm.prefs.AccountPrefs;
import com.zaldaria.crm.prefs.ConfigPrefs;
import com.zaldaria.crm.util.PromptUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Imports contacts chosen from the phone and the SIM card into the enterprise contacts.
 */
public class ImportContactActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

	ArrayList contacts = new ArrayList();
	List<LinkMan> selectedContacts = new ArrayList<LinkMan>();
	ContactAdapter adapter;
	ListView listView;
	View emptyView;
	PopupWindow importMenu;

	private void initViews() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.right_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.title_text)).setText(R.string.import_contacts);
		EditText searchEdit = (EditText) findViewById(R.id.list_search_et);
		searchEdit.setHint(R.string.search_client);
		searchEdit.addTextChangedListener(this);
		emptyView = findViewById(R.id.no_has_list_result);
		listView = (ListView) findViewById(R.id.import_contact_list);
		// An empty adapter until the load finishes, so a filter started before that has one.
		adapter = new ContactAdapter(this);
		listView.setAdapter(adapter);
	}

	ArrayList<LinkMan> loadPhoneContacts() {
		return queryContacts(Phone.CONTENT_URI, Phone.DISPLAY_NAME, Phone.NUMBER);
	}

	ArrayList<LinkMan> loadSimContacts() {
		// The SIM provider's columns are plain name and number, not the Phone constants used for
		// the phone's contacts.
		return queryContacts(Uri.parse("content://icc/adn"), "name", "number");
	}

	/**
	 * A provider that is missing answers null, which gives an empty list.
	 */
	private ArrayList<LinkMan> queryContacts(Uri uri, String nameColumn, String phoneColumn) {
		ArrayList<LinkMan> list = new ArrayList<LinkMan>();
		// Only the two columns are projected, in name-then-phone order, so getString(0) is the
		// name and getString(1) the phone. Every row is kept, duplicates and null values included.
		Cursor cursor = getContentResolver().query(uri, new String[] { nameColumn, phoneColumn }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				list.add(new LinkMan(cursor.getString(0), cursor.getString(1)));
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * Builds [{"linkmansName":..,"linkmansPhone":..}, ..] for the linkmans parameter.
	 */
	String toImportJson(List<LinkMan> links) {
		JSONArray array = new JSONArray();
		for (LinkMan link : links) {
			JSONObject json = new JSONObject();
			// A put that throws is only printed, and the object is still added, so the array keeps
			// one entry per contact.
			try {
				json.put("linkmansName", link.getName());
				json.put("linkmansPhone", link.getPhone());
			} catch (JSONException e) {
				System.out.println(e);
			}
			array.put(json);
		}
		return array.toString();
	}

	void uploadContacts(String json) {
		String url = ConfigPrefs.getServerPath() + "index.php?c=qiye&a=linkman_import";
		RequestParams params = new RequestParams();
		params.put("qiye_id", ConfigPrefs.getEnterpriseId());
		params.put("screat", ConfigPrefs.getSecret());
		params.put("usersId", AccountPrefs.getAccountId());
		params.put("linkmans", json);
		// Request id 0 is the only one this screen sends, so the callbacks ignore it.
		request(0, url, params);
	}

	@Override
	public void onError(int requestCode, int errorCode) {
		PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.import_contacts_failure);
	}

	@Override
	public void onSuccess(int requestCode, JSONObject data) {
		PromptUtil.showIconToast(PromptUtil.iconRemind, R.string.import_contacts_success);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.right_btn:
			// The import button sits in a bottom popup, as the upload button of CutLogoActivity.
			if (importMenu == null) {
				View view = getLayoutInflater().inflate(R.layout.popup_ok, null);
				importMenu = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				importMenu.setAnimationStyle(R.style.pop_anim_style);
				importMenu.setFocusable(true);
				importMenu.setBackgroundDrawable(new BitmapDrawable());
				importMenu.setOutsideTouchable(true);
				Button importButton = (Button) view.findViewById(R.id.popup_ok);
				importButton.setText(R.string.import_contacts);
				importButton.setOnClickListener(new ImportClickListener(this));
			}
			importMenu.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_import_contact);
		initViews();
		showProgress();
		// Reading the providers on a plain thread keeps the queries off the UI thread.
		new Thread(new ContactLoadTask(this)).start();
	}

	/**
	 * Every change filters the loaded contacts by name; an empty box shows them all.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// Each change starts its own thread with a snapshot of the text, so several filters can be
		// in flight while the user types.
		new Thread(new ContactFilterTask(this, s.toString())).start();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
