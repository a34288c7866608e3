/*
 * Shows the user's contacts in a pull-to-refresh list that loads page by page from the server, and
 * lets the user add, delete and import contacts. Every server call goes through the inherited
 * request method with a request code, and the reply comes back to onSuccess or onError, which
 * branch on that code. A refresh sets pageNumber back to 1 and replaces the adapter contents,
 * while load more increments pageNumber first and appends, so the page field and the list rows
 * must stay in step. New contacts come from the create dialog or the client picker, and both go
 * through saveContact; a contact returned to onActivityResult fills the create dialog.
 */
package com.zaldaria.crm.activities;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zaldaria.crm.R;
import com.zaldaria.crm.activities.base.BaseActivity;
import com.zaldaria.crm.adapters.ContactActionListener;
import com.zaldaria.crm.adapters.ContactListAdapter;
import com.zaldaria.crm.model.ClientDetail;
import com.zaldaria.crm.model.LinkMan;
import com.zaldaria.crm.prefs.AccountPrefs;
import com.zaldaria.crm.prefs.ConfigPrefs;
import com.zaldaria.crm.util.PromptUtil;
import com.zaldaria.crm.util.ViewUtil;
import com.zaldaria.crm.widgets.dialog.AddContactDialog;
import com.zaldaria.crm.widgets.dialog.ChooseDialog;
import com.zaldaria.crm.widgets.dialog.ContactSubmitListener;
import com.zaldaria.crm.widgets.popup.ActionMenuPopup;
import com.zaldaria.crm.widgets.popup.ClientPickerPopup;
import com.zaldaria.crm.widgets.popup.ClientSelectListener;
import com.zaldaria.crm.widgets.popup.MenuItem;
import com.zaldaria.crm.widgets.popup.OnMenuItemClickListener;
import com.zaldaria.crm.widgets.zrclist.ListFooterView;
import com.zaldaria.crm.widgets.zrclist.ListHeaderView;
import com.zaldaria.crm.widgets.zrclist.ZrcListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactsActivity extends BaseActivity implements View.OnClickListener, ContactActionListener,
		ContactSubmitListener, OnMenuItemClickListener, ClientSelectListener {
	private ImageButton rightButton, backButton;
	private TextView titleText;
	private ZrcListView listView;
	private ContactListAdapter adapter;
	/**
	 * Page last requested from the server. onRefresh sets it to 1 and onLoadMore increments it
	 * before each fetch, and onSuccess compares it with the server's page_nums to decide whether
	 * more pages remain.
	 */
	private int pageNumber = 1;
	private View emptyView;
	private ActionMenuPopup moreMenu;
	AddContactDialog createClientDialog;
	ChooseDialog deleteDialog;
	private ClientPickerPopup clientPickerPopup;

	/**
	 * Hides the empty view before every page request so an old "no results" state is not shown
	 * during loading; onSuccess shows it again only when a refresh returns no items. The
	 * requestCode decides whether the reply replaces or extends the list.
	 */
	private void fetchContacts(int requestCode) {
		emptyView.setVisibility(View.GONE);
		String url = ConfigPrefs.getServerPath() + "index.php?c=qiye&a=linkman_list";
		RequestParams params = new RequestParams();
		params.put("qiye_id", ConfigPrefs.getEnterpriseId());
		params.put("screat", ConfigPrefs.getSecret());
		params.put("usersId", AccountPrefs.getAccountId());
		params.put("p", "" + pageNumber);
		request(requestCode, url, params);
	}

	/**
	 * Uses request code 2, so the reply reaches the delete branches of onSuccess and onError; a
	 * successful delete reloads the list from the top.
	 */
	void deleteContact(String id) {
		showProgress(R.string.deleting);
		String url = ConfigPrefs.getServerPath() + "index.php?c=qiye&a=linkman_del";
		RequestParams params = new RequestParams();
		params.put("qiye_id", ConfigPrefs.getEnterpriseId());
		params.put("screat", ConfigPrefs.getSecret());
		params.put("usersId", AccountPrefs.getAccountId());
		params.put("linkmansId", id);
		request(2, url, params);
	}

	/**
	 * Both the create dialog and the client picker end here with request code 1. The client id is
	 * sent only when the LinkMan has a non-null tag.
	 */
	private void saveContact(LinkMan link) {
		showProgress(R.string.saving_data_prompt);
		String url = ConfigPrefs.getServerPath() + "index.php?c=qiye&a=linkman_add";
		RequestParams params = new RequestParams();
		params.put("qiye_id", ConfigPrefs.getEnterpriseId());
		params.put("screat", ConfigPrefs.getSecret());
		params.put("usersId", AccountPrefs.getAccountId());
		params.put("linkmansName", link.getName());
		params.put("linkmansPhone", link.getPhone());
		if (link.getTag() != null)
			params.put("clientsId", link.getTag());
		request(1, url, params);
	}

	/**
	 * The final refresh() starts the first page load through the refresh listener registered just
	 * above it, so the listeners must be set before it runs.
	 */
	private void initViews() {

		rightButton = (ImageButton) findViewById(R.id.right_btn);
		backButton = (ImageButton) findViewById(R.id.back_btn);
		titleText = (TextView) findViewById(R.id.title_text);

		titleText.setText(R.string.contacts);
		backButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);

		emptyView = findViewById(R.id.no_has_list_result);
		listView = (ZrcListView) findViewById(R.id.activity_list_view);
		View headerView = getLayoutInflater().inflate(R.layout.view_list_head, null);
		listView.addHeaderView(headerView);
		ListHeaderView header = new ListHeaderView(this);
		header.setTextColor(getResources().getColor(R.color.system));
		header.setCircleColor(getResources().getColor(R.color.system));
		listView.setHeadable(header);
		ListFooterView footer = new ListFooterView(this);
		footer.setCircleColor(getResources().getColor(R.color.system));
		listView.setFootable(footer);
		adapter = new ContactListAdapter(this);
		adapter.setListener(this);
		listView.setAdapter(adapter);
		listView.setOnRefreshStartListener(new ContactsRefreshListener(this));
		listView.setOnLoadMoreStartListener(new ContactsLoadMoreListener(this));
		listView.refresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.right_btn:
			// The menu is built on the first press and reused on later presses.
			if (moreMenu == null) {
				MenuItem[] items = new MenuItem[] {
						new MenuItem(R.id.create_new_client, R.string.add_contact_title,
								R.drawable.icon_action_menu_null),
						new MenuItem(R.id.choose_my_client, R.string.choose_client_contanct,
								R.drawable.icon_action_menu_null),
						new MenuItem(R.id.import_contact, R.string.import_contacts,
								R.drawable.icon_improt_by_contact) };
				moreMenu = new ActionMenuPopup(this, items);
				moreMenu.setListener(this);
			}
			// The negative vertical offset of 10.5 dp moves the drop-down up so it overlaps the
			// bottom of the button.
			moreMenu.showAsDropDown(v, 0, -ViewUtil.dpToPx(this, 10.5f));
			break;
		}
	}

	@Override
	public void onMenuItemClick(int id) {
		switch (id) {
		case R.id.create_new_client:
			if (createClientDialog == null) {
				createClientDialog = new AddContactDialog(this);
				createClientDialog.setSubmitListener(this);
			}
			createClientDialog.show();
			break;
		case R.id.choose_my_client:
			if (clientPickerPopup == null) {
				clientPickerPopup = new ClientPickerPopup(this, 0);
				clientPickerPopup.setListener(this);
			}
			clientPickerPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.import_contact:
			startActivity(new Intent(this, ImportContactActivity.class));
			break;
		}
	}

	// Request codes: 1 = create, 2 = delete, 594654 = refresh, 565454 = load more
	@Override
	public void onError(int requestCode, int errorCode) {
		// Create and delete failures only show a toast. A failed list request has to end the
		// header or footer state it started.
		if (requestCode == 1)
			PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.contact_create_failure);
		else if (requestCode == 2)
			PromptUtil.showIconToast(PromptUtil.iconRemind, R.string.contact_delete_failure);
		else if (requestCode == 594654)
			listView.setRefreshFail(getString(R.string.refresh_failure));
		else if (requestCode == 565454)
			listView.stopLoadMore();

	}

	@Override
	public void onSuccess(int requestCode, JSONObject data) {
		// After a create or delete, the list scrolls to the top and reloads from page 1. The
		// adapter is not changed in place.
		if (requestCode == 1) {
			PromptUtil.showIconToast(PromptUtil.iconRemind, R.string.contact_create_success);
			listView.setSelection(0);
			listView.refresh();
		} else if (requestCode == 2) {
			PromptUtil.showIconToast(PromptUtil.iconRemind, R.string.contact_delete_success);
			listView.setSelection(0);
			listView.refresh();
		} else {
			// Only the two list request codes reach this branch. A missing result array is handled
			// apart from an empty one.
			JSONArray array = data.optJSONArray("result");
			List<LinkMan> items = null;
			if (array != null) {
				items = new ArrayList<LinkMan>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.optJSONObject(i);
					items.add(new LinkMan(item));
				}
				// Only a refresh clears the adapter, so load more adds the new page below the rows
				// already shown.
				if (requestCode == 594654)
					adapter.clear();
				adapter.addAll(items);
				int pageNumbers = data.optInt("page_nums");
				if (requestCode == 594654) {
					listView.setRefreshSuccess(getString(R.string.refresh_success));
					if (items.size() == 0) {
						emptyView.setVisibility(View.VISIBLE);
					}
				} else if (requestCode == 565454)
					listView.setLoadMoreSuccess();
				// Example: with page_nums 3, load more stays enabled after pages 1 and 2 and stops
				// after page 3. If page_nums is missing, optInt gives 0 and loading stops.
				if (pageNumber < pageNumbers) {
					listView.startLoadMore();
				} else
					listView.stopLoadMore();

			} else {
				// When there is no result array, load more only stops. A refresh empties the list
				// and shows the empty view.
				if (requestCode == 565454)
					listView.stopLoadMore();
				else if (requestCode == 594654) {
					adapter.clear();
					listView.setRefreshSuccess(getString(R.string.refresh_success));
					emptyView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onSubmit(LinkMan link) {
		saveContact(link);
	}

	/**
	 * Reads the display name of the returned contact, then gets every phone number stored under
	 * that contact id. With no number only the name is filled in, and with one number the name and
	 * phone are filled in. With several numbers a ChooseDialog lists them, and its dismiss
	 * listener receives that dialog.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			ContentResolver resolver = getContentResolver();
			Uri uri = data.getData();
			Cursor c = managedQuery(uri, null, null, null, null);
			// Only the first row of the contact cursor is read.
			c.moveToFirst();
			String name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			String contactId = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
			Cursor phones = resolver.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = ?", new String[] { contactId },
					null);
			List<String> nums = new ArrayList<String>();
			while (phones.moveToNext()) {
				String pnum = phones.getString(phones.getColumnIndex(Phone.NUMBER));
				nums.add(pnum);
			}
			phones.close();
			if (nums.size() == 0)
				createClientDialog.setName(name);
			else if (nums.size() == 1) {
				createClientDialog.setName(name);
				createClientDialog.setPhone(nums.get(0));
			} else {
				createClientDialog.setName(name);
				ChooseDialog chooseContactDialog = new ChooseDialog(this, name, nums);
				chooseContactDialog.setOnDismissListener(new ContactsPopupDismissListener(this, chooseContactDialog));
				chooseContactDialog.show();
			}
		}
	}

	/**
	 * A new delete dialog is built on each long press, so its click listener holds the contact
	 * that was pressed.
	 */
	@Override
	public void onContactLongPress(LinkMan link) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("strid", R.string.contact_delete);
		data.put("listener", new ContactsDeleteClickListener(this, link));
		deleteDialog = new ChooseDialog(this, data);
		deleteDialog.show();
	}

	/**
	 * A refresh always starts again at page 1.
	 */
	public void onRefresh() {
		pageNumber = 1;
		fetchContacts(594654);
	}

	/**
	 * The page number is advanced before the fetch, so the request asks for the next page.
	 */
	public void onLoadMore() {
		pageNumber++;
		fetchContacts(565454);
	}

	/**
	 * The chosen client is saved as a contact at once, using its name and phone.
	 */
	@Override
	public void onSelected(Object item) {
		ClientDetail clientDetail = (ClientDetail) item;
		LinkMan link = new LinkMan(clientDetail.clientName, clientDetail.clientPhone);
		saveContact(link);
	}

	@Override
	protected void onStart() {
		// If the client picker is still open when the activity starts again, its content is
		// reloaded.
		if (clientPickerPopup != null && clientPickerPopup.isShowing()) {
			clientPickerPopup.refresh();
		}
		super.onStart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		initViews();
	}
}
