/*
 * Robolectric tests that drive the contacts screen through its list, dial and SMS buttons, add
 * dialog, client picker, delete chooser and import screen. Each test starts the main activity and
 * opens the screen from its contacts entry. The test then checks the rows, dialogs and toasts, and
 * reads the server's contact list back through TestSupport.post. The nested PhoneBook provider is
 * registered under both the contacts and the SIM authority, so picks and imports read fixed rows
 * rather than the device. Tests that wait on toasts reset ShadowToast first, so a stale toast
 * can't satisfy the wait.
 */
package com.zaldaria.crm.activities;

import static com.zaldaria.crm.TestSupport.string;
import static com.zaldaria.crm.TestSupport.waitFor;
import static com.zaldaria.crm.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaldaria.crm.R;
import com.zaldaria.crm.TestSupport;
import com.zaldaria.crm.adapters.ContactListAdapter;
import com.zaldaria.crm.model.LinkMan;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs 39-44: the contacts list, call/text, add typed, from the phone book or a client, delete, import. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	/**
	 * Main activity started fresh in setUp for every test; each test opens the contacts screen
	 * from it.
	 */
	private MainActivity main;

	/** The phone book: 张三 (id 7) with two numbers, 李四 (id 8) with one; the SIM holds 王五. */
	public static class PhoneBook extends TestSupport.TestProvider {
		/**
		 * Chooses its answer by the URI: the SIM authority, a single contact by id, or otherwise
		 * the phone rows.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Any URI under the SIM authority yields the one SIM entry, whatever its path or
			// selection.
			if ("icc".equals(uri.getAuthority())) {
				MatrixCursor sim = new MatrixCursor(new String[] { "name", "number" });
				sim.addRow(new Object[] { "王五", "13700000005" });
				return sim;
			}
			if (uri.getPath().startsWith("/contacts/")) {
				MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts._ID });
				c.addRow(new Object[] { "张三", uri.getLastPathSegment() });
				return c;
			}
			// Numbers are stored with dashes and spaces, so tests can check that the app strips
			// them (139-0000 0002 is expected back as 13900000002).
			MatrixCursor phones = new MatrixCursor(new String[] { "display_name", "data1", "contact_id" });
			Object[][] rows = { { "张三", "138-0000 0001", "7" }, { "张三", "139-0000 0002", "7" }, { "李四", "13700000004", "8" } };
			for (Object[] row : rows) {
				// With no selection args every phone row is returned (three rows, which the import
				// screen adds to the SIM entry for a total of four). Otherwise args[0] must equal
				// the contact_id, so contact 7 gets two numbers and contact 8 gets one.
				if (args == null || args[0].equals(row[2])) {
					phones.addRow(row);
				}
			}
			return phones;
		}
	}

	@Before
	public void setUp() throws Exception {
		main = TestSupport.startMain();
		// The same provider backs both authorities, and query tells them apart by authority.
		ShadowContentResolver.registerProviderInternal("com.android.contacts", new PhoneBook());
		ShadowContentResolver.registerProviderInternal("icc", new PhoneBook());
	}

	@After
	public void tearDown() {
		// Stops the shared test server so the next test starts against a fresh one.
		TestSupport.server.stop();
	}

	/**
	 * Clears toasts before opening so a later waitForToast only sees this screen's messages, then
	 * waits until the first load has filled rows or shown the empty picture.
	 */
	private ContactsActivity open() throws Exception {
		ShadowToast.reset();
		ContactsActivity contacts = TestSupport.clickAndFollow(main, main.findViewById(R.id.contact_tv), ContactsActivity.class);
		waitFor(() -> rows(contacts).getCount() > 0 || empty(contacts));
		return contacts;
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.activity_list_view);
	}

	/**
	 * The list wraps its adapter in a HeaderViewListAdapter for header and footer, so the contact
	 * rows are reached through getWrappedAdapter.
	 */
	private static ContactListAdapter rows(Activity a) {
		return (ContactListAdapter) ((HeaderViewListAdapter) list(a).getAdapter()).getWrappedAdapter();
	}

	private static boolean empty(Activity a) {
		return a.findViewById(R.id.no_has_list_result).getVisibility() == View.VISIBLE;
	}

	private static View row(Activity a, int i) {
		return rows(a).getView(i, null, list(a));
	}

	/**
	 * Reads the footer, which is the last view of the wrapping adapter: its second child is
	 * visible while a further page can be loaded.
	 */
	private static boolean loadMoreShown(ListView list) {
		ListAdapter all = list.getAdapter();
		return ((ViewGroup) all.getView(all.getCount() - 1, null, list)).getChildAt(1).getVisibility() == View.VISIBLE;
	}

	private static String name(Activity a, int i) {
		return ((LinkMan) rows(a).getItem(i)).getName();
	}

	/**
	 * Opens the title-bar popup, clicks the given item in it, then idles the main looper so the
	 * item's posted work runs. The latest popup is returned, which is the new one when the item
	 * opens a picker.
	 */
	private static PopupWindow menu(Activity a, int item) {
		a.findViewById(R.id.right_btn).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// May differ from the popup clicked above when the item opened its own window.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * Reads page 1 of the contact list straight from the server, so tests can check what a save
	 * actually stored.
	 */
	private static JSONArray linkmen() throws Exception {
		return new JSONObject(TestSupport.post("qiye", "linkman_list", TestSupport.auth("p=1"))).getJSONArray("result");
	}

	/**
	 * Matches on the end of the toast so any prefix before the resource text is allowed, and
	 * resets so the next expectation needs a new toast.
	 */
	private static void expectToast(int id) throws Exception {
		assertTrue(waitForToast().endsWith(string(id)));
		ShadowToast.reset();
	}

	/**
	 * Types both fields and submits at once; the dialog's own checks decide which toast follows.
	 */
	private static void fill(Dialog d, String name, String phone) {
		((EditText) d.findViewById(R.id.sk_contact_name_et)).setText(name);
		((EditText) d.findViewById(R.id.sk_contact_phone_et)).setText(phone);
		d.findViewById(R.id.sk_contact_submit_btn).performClick();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/**
	 * Eleven new contacts plus the one the server already holds make 12. Page 1 shows 10 with the
	 * newest first, and scrolling to the footer loads the remaining 2, ending with the
	 * pre-existing contact.
	 */
	@Test
	public void listPagesToTheEnd() throws Exception {
		for (int i = 1; i <= 11; i++) {
			TestSupport.post("qiye", "linkman_add", TestSupport.auth("linkmansName=联系人" + i + "&linkmansPhone=1350000000" + i));
		}
		ContactsActivity contacts = open();
		assertEquals(10, rows(contacts).getCount());
		assertEquals("联系人11", name(contacts, 0));
		ListView list = list(contacts);
		assertTrue(loadMoreShown(list));
		// Selecting the last position, the footer, triggers the next page; the 100 ms idle lets
		// that scroll be handled.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		waitFor(() -> rows(contacts).getCount() == 12);
		assertEquals("李明", name(contacts, 11));
		// Once all 12 are in, the footer's load-more child is hidden.
		assertFalse(loadMoreShown(list));
		assertFalse(empty(contacts));
		ClientsTest.refreshAnsweredEmpty((com.zaldaria.crm.widgets.zrclist.ZrcListView) list, contacts, 594654);
	}

	/**
	 * Row 0 is the server's pre-existing contact; its call and text buttons start dial and SMS
	 * intents on its number rather than placing a call.
	 */
	@Test
	public void callAndTextAContact() throws Exception {
		ContactsActivity contacts = open();
		row(contacts, 0).findViewById(R.id.sk_contact_name_call).performClick();
		Intent call = shadowOf(contacts).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:13900000001", call.getData().toString());
		row(contacts, 0).findViewById(R.id.sk_contact_name_send).performClick();
		Intent sms = shadowOf(contacts).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13900000001", sms.getData().toString());
	}

	/**
	 * Validation order: a blank-looking name is refused first, then an empty phone, and only then
	 * is the contact created.
	 */
	@Test
	public void addTypedContactChecksNameThenPhone() throws Exception {
		ContactsActivity contacts = open();
		menu(contacts, R.id.create_new_client);
		Dialog add = ShadowDialog.getLatestDialog();
		assertTrue(add.isShowing());
		// A name of a single space is refused, so the name is trimmed before it is checked.
		fill(add, " ", "13600000001");
		expectToast(R.string.contact_name_error);
		fill(add, "赵六", "");
		expectToast(R.string.contact_phonee_error);
		fill(add, "赵六", "13600000001");
		expectToast(R.string.contact_create_success);
		// On success the dialog closes and its fields are cleared for the next use, and the list
		// reloads to two rows with the new contact first.
		assertFalse(add.isShowing());
		assertEquals("", text(add, R.id.sk_contact_name_et));
		waitFor(() -> rows(contacts).getCount() == 2);
		assertEquals("赵六", name(contacts, 0));
		assertEquals("13600000001", ((LinkMan) rows(contacts).getItem(0)).getPhone());
	}

	/**
	 * Tapping the name area starts a contact pick. The picked contact 7 has two numbers, so a
	 * chooser lists both, and the tapped one fills the add dialog.
	 */
	@Test
	public void addFromThePhoneBookChoosesOneOfSeveralNumbers() throws Exception {
		ContactsActivity contacts = open();
		menu(contacts, R.id.create_new_client);
		Dialog add = ShadowDialog.getLatestDialog();
		add.findViewById(R.id.sk_contact_name_view).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(contacts).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.getData());
		// Hands back contact 7 as if the phone book had returned it, which makes the activity
		// query the PhoneBook provider.
		shadowOf(contacts).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		Dialog choose = ShadowDialog.getLatestDialog();
		assertEquals("张三", text(choose, R.id.dialog_title));
		LinearLayout numbers = (LinearLayout) choose.findViewById(R.id.choose_phone_number);
		assertEquals(2, numbers.getChildCount());
		// The second number appears without its dash and space.
		assertEquals("13900000002", ((TextView) numbers.getChildAt(1)).getText().toString());
		numbers.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("张三", text(add, R.id.sk_contact_name_et));
		assertEquals("13900000002", text(add, R.id.sk_contact_phone_et));
		add.findViewById(R.id.sk_contact_submit_btn).performClick();
		expectToast(R.string.contact_create_success);
		assertEquals("13900000002", linkmen().getJSONObject(0).getString("linkmansPhone"));
	}

	/**
	 * Picking one of my clients saves that client's name and phone as a contact at once, with no
	 * add dialog.
	 */
	@Test
	public void addFromOneOfMyClients() throws Exception {
		ContactsActivity contacts = open();
		PopupWindow picker = menu(contacts, R.id.choose_my_client);
		ListView clients = (ListView) picker.getContentView().findViewById(R.id.choose_client_list);
		waitFor(() -> clients.getAdapter().getCount() > 2);
		// Clicks the entry at position 1 of the picker list, passing 1 as both position and id.
		clients.performItemClick(clients.getAdapter().getView(1, null, clients), 1, 1);
		assertFalse(picker.isShowing());
		expectToast(R.string.contact_create_success);
		JSONObject added = linkmen().getJSONObject(0);
		assertEquals("广州星辰贸易有限公司", added.getString("linkmansName"));
		assertEquals("020-88880001", added.getString("linkmansPhone"));
		// The stored contact carries an empty clientsId, so it isn't linked to the client record.
		assertEquals("", added.getString("clientsId"));
		waitFor(() -> rows(contacts).getCount() == 2);
	}

	/**
	 * Two rows are shown, then the first is deleted on the server behind the screen. Deleting it
	 * from the screen therefore fails, while deleting the second row succeeds and the list reloads
	 * to empty.
	 */
	@Test
	public void deleteAStaleRowFailsThenDeleteReloadsToEmpty() throws Exception {
		TestSupport.post("qiye", "linkman_add", TestSupport.auth("linkmansName=孙七&linkmansPhone=13100000007"));
		ContactsActivity contacts = open();
		// Removes row 0's contact directly through the server, so the row on screen now refers to
		// a missing record.
		TestSupport.post("qiye", "linkman_del", TestSupport.auth("linkmansId=" + ((LinkMan) rows(contacts).getItem(0)).getId()));
		// Lets the main looper run for 100 ms so the list has child views for getChildAt below.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ListView list = list(contacts);
		// Child indexes skip the header views; i 0 is the stale row and i 1 is the pre-existing
		// contact.
		for (int i = 0; i < 2; i++) {
			list.getChildAt(list.getHeaderViewsCount() + i).performLongClick();
			Dialog choose = ShadowDialog.getLatestDialog();
			TextView delete = (TextView) ((LinearLayout) choose.findViewById(R.id.choose_phone_number)).getChildAt(0);
			assertEquals(string(R.string.contact_delete), delete.getText().toString());
			delete.performClick();
			assertFalse(choose.isShowing());
			expectToast(i == 0 ? R.string.contact_delete_failure : R.string.contact_delete_success);
		}
		// After the last delete the list shows the empty picture, which the code below checks was
		// made from pic_no_infos.
		waitFor(() -> empty(contacts));
		assertEquals(0, rows(contacts).getCount());
		assertEquals(0, linkmen().length());
		ImageView picture = (ImageView) contacts.findViewById(R.id.no_has_list_result);
		assertEquals(R.drawable.pic_no_infos, shadowOf(picture.getDrawable()).getCreatedFromResId());
		// Adding one contact after the empty state brings back a row and hides the picture.
		menu(contacts, R.id.create_new_client);
		fill(ShadowDialog.getLatestDialog(), "赵六", "13600000001");
		expectToast(R.string.contact_create_success);
		waitFor(() -> rows(contacts).getCount() == 1);
		assertFalse(empty(contacts));
	}

	/**
	 * The import screen lists three phone rows plus the SIM entry last. Filtering by name narrows
	 * the list, a tap on a row selects it, and the confirm popup imports only the selected ones.
	 */
	@Test
	public void importPhoneAndSimContacts() throws Exception {
		ContactsActivity contacts = open();
		menu(contacts, R.id.import_contact);
		ImportContactActivity in = TestSupport.follow(contacts, ImportContactActivity.class);
		// Waits for all four entries: three from the phone book and one from the SIM, the SIM
		// entry at index 3.
		waitFor(() -> in.adapter.getCount() == 4);
		assertEquals("王五", ((LinkMan) in.adapter.getItem(3)).getName());
		EditText filter = (EditText) in.findViewById(R.id.list_search_et);
		// No entry starts with this character, so the list empties and the empty view is shown.
		filter.setText("赵");
		waitFor(() -> in.emptyView.getVisibility() == View.VISIBLE);
		assertEquals(0, in.adapter.getCount());
		// Each filter leaves exactly one entry, and tapping it adds that entry to the selection,
		// which survives the next filter change.
		for (String name : new String[] { "李", "王" }) {
			filter.setText(name);
			waitFor(() -> in.adapter.getCount() == 1 && ((LinkMan) in.adapter.getItem(0)).getName().startsWith(name));
			in.adapter.getView(0, null, in.listView).performClick();
		}
		// Both selections are kept across filter changes, so the later filter doesn't clear the
		// earlier pick.
		assertEquals(2, in.selectedContacts.size());
		in.findViewById(R.id.right_btn).performClick();
		in.importMenu.getContentView().findViewById(R.id.popup_ok).performClick();
		expectToast(R.string.import_contacts_success);
		assertTrue(in.isFinishing());
		String names = linkmen().toString();
		assertTrue(names, names.contains("李四") && names.contains("13700000004") && names.contains("王五"));
	}
}
