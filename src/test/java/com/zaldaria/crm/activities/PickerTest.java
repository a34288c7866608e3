/*
 * Tests the client and contact picker popups of the follow-up form, opened directly for client 1
 * after logging in, without the main screen. Each picker is a ListView in the latest popup, and
 * its request callback is the popup itself. Rows are counted without the header, whose close
 * button ends a search.
 */
package com.zaldaria.crm.activities;

import static com.zaldaria.crm.activities.SalesUi.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.zaldaria.crm.R;
import com.zaldaria.crm.TestSupport;
import com.zaldaria.crm.adapters.ChooseContactAdapter;
import com.zaldaria.crm.model.LinkMan;
import com.zaldaria.crm.util.RequestCallback;
import com.zaldaria.crm.widgets.zrclist.ZrcListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

/** Job 38: the client and contact pickers' own search and paging, inside the follow-up form. */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {
	private EditFollowActivity form;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.login();
		// The client id and name extras fill the client field, so the contact picker has a client
		// to list for.
		Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), EditFollowActivity.class)
				.putExtra("Extra_Client_ID", "1").putExtra("Extra_Client_Name", "广州星辰贸易有限公司");
		form = Robolectric.buildActivity(EditFollowActivity.class, i).setup().get();
	}

	@After
	public void tearDown() {
		TestSupport.server.stop();
	}

	/** The popup shown last answers a refresh without a result array. */
	private static void answeredEmpty(ListView l) throws InterruptedException {
		Object picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ClientsTest.refreshAnsweredEmpty((ZrcListView) l, (RequestCallback) picker, 594654);
	}

	@Test
	public void clientPickerPagesAndSearches() throws Exception {
		// Ten new clients plus the existing one make 11, one more than the first page.
		for (int i = 1; i <= 10; i++)
			call("add_client", "clientsName=客户" + i);
		click(form, R.id.choose_follow_client_et);
		ListView l = popupList();
		waitRows(l, 10);
		loadMore(l);
		waitRows(l, 11);
		expectToast(R.string.please_input_keyword, () -> search(l, ""));
		// Only the existing client matches.
		EditText edit = search(l, "星辰");
		waitRows(l, 1);
		// The header at position 0 holds the close button, which ends the search and reloads the
		// first page.
		l.getAdapter().getView(0, null, l).findViewById(R.id.list_search_close).performClick();
		waitRows(l, 10);
		// Matches the first and tenth added clients, the only names containing that text.
		search(l, "客户1");
		waitRows(l, 2);
		edit.setText("");
		waitRows(l, 10);
		answeredEmpty(l);
	}

	@Test
	public void contactPickerSearchesTheClientsContacts() throws Exception {
		// One contact for this form's client and one for another client. The picker lists only
		// client 1's contacts, so its 2 rows are the seeded contact and the first one added.
		call("linkman_add", "clientsId=1&linkmansName=王五");
		call("linkman_add", "clientsId=2&linkmansName=王六");
		click(form, R.id.choose_follow_contact_et);
		ListView l = popupList();
		waitRows(l, 2);
		expectToast(R.string.please_input_keyword, () -> search(l, ""));
		// Only one of the two rows shown matches.
		EditText edit = search(l, "王");
		waitRows(l, 1);
		edit.setText("");
		waitRows(l, 2);
		// A contact the server sends without a name is drawn with an empty badge.
		ChooseContactAdapter contacts = (ChooseContactAdapter) ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
		// Appended after the two loaded contacts, so getView(2) draws it.
		contacts.addItems(new ArrayList<>(Collections.singletonList(new LinkMan("", "13800000000"))));
		contacts.getView(2, null, l);
		answeredEmpty(l);
	}
}
