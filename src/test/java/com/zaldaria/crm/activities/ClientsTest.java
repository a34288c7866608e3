/*
 * Tests of the client list (pull refresh, paging, filtering, search, call button) and of creating
 * a client. The static helpers here are also imported by other tests. A refresh counts as finished
 * when TestSupport reports the requests answered and ZrcListView's private header, read through
 * reflection, shows refresh_success. Rows are read from the adapter wrapped inside
 * HeaderViewListAdapter, so the list's search header and load-more footer are never counted. Tests
 * post to the server directly to shape data, then drive touches, scrolls, popup menus, dialogs and
 * activity results, and check rows, intents, toasts and the fields the server stored.
 */
package com.zaldaria.crm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldaria.crm.R;
import com.zaldaria.crm.TestSupport;
import com.zaldaria.crm.adapters.ClientContactAdapter;
import com.zaldaria.crm.adapters.ClientListAdapter;
import com.zaldaria.crm.data.DatabaseDao;
import com.zaldaria.crm.model.ClientDetail;
import com.zaldaria.crm.model.Company;
import com.zaldaria.crm.widgets.dialog.ChooseDialog;
import com.zaldaria.crm.widgets.zrclist.ZrcListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** Jobs 13-17: the client list (paging, filter, search, call) and creating a client. */
@RunWith(RobolectricTestRunner.class)
public class ClientsTest {

	@After
	public void tearDown() {
		TestSupport.server.stop();
	}

	/** Main › client_tv, once MainActivity's sync has filled the lookup tables. */
	static ClientActivity openClients() throws Exception {
		MainActivity main = TestSupport.startMain();
		DatabaseDao dao = new DatabaseDao();
		TestSupport.waitFor(() -> dao.getClientTypes().size() == 3 && dao.getClientCallings().size() == 3
				&& dao.getClientOrigins().size() == 3 && dao.getClientAreas().size() == 3);
		ClientActivity a = TestSupport.clickAndFollow(main, main.findViewById(R.id.client_tv), ClientActivity.class);
		waitRefreshed(a.listView);
		return a;
	}

	/**
	 * Every client added here has area 2, linkman 张三 and an empty mobile.
	 */
	static void addClient(String name, String phone, String type) throws Exception {
		TestSupport.post("qiye", "add_client", TestSupport.auth("clientsName=" + name + "&clientsPhone=" + phone
				+ "&clientsType=" + type + "&clientsArea=2&clientLinkMan=张三&clientMobileTel="));
	}

	/** The text of the pull-to-refresh header, which the list draws itself. */
	static String headerText(ZrcListView list) {
		// The list keeps its pull header in a private "header" field; child 1 of it is the text
		// view, and reflection failures become an AssertionError.
		try {
			Field f = ZrcListView.class.getDeclaredField("header");
			f.setAccessible(true);
			return ((TextView) ((ViewGroup) f.get(list)).getChildAt(1)).getText().toString();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts a refresh and answers it without a result array: the refresh ends with no rows. */
	static void refreshAnsweredEmpty(ZrcListView list, com.zaldaria.crm.util.RequestCallback screen, int code)
			throws InterruptedException {
		// onSuccess is called directly with a reply that has no "result", which must end the
		// refresh with zero rows; the final wait lets the request that refresh started be answered
		// before the test goes on.
		list.refresh();
		screen.onSuccess(code, new JSONObject());
		assertEquals(TestSupport.string(R.string.refresh_success), headerText(list));
		assertEquals(0, rows(list).getCount());
		TestSupport.waitFor(TestSupport::answered);
	}

	static void waitRefreshed(ZrcListView list) throws Exception {
		String done = TestSupport.string(R.string.refresh_success);
		// Both are needed: the header can still read refresh_success from an earlier load, and
		// requests can be answered before the header text changes.
		TestSupport.waitFor(() -> TestSupport.answered() && headerText(list).equals(done));
	}

	/** The rows' adapter, without the list's own header and footer. */
	static android.widget.Adapter rows(ZrcListView list) {
		// The cast holds because ZrcListView has a header and footer, which ListView keeps in a
		// HeaderViewListAdapter.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	static View row(ZrcListView list, int i) {
		// i counts data rows only, so 0 is the first client and not the search header.
		return rows(list).getView(i, null, list);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(android.app.Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static View footer(ZrcListView list) {
		// The last adapter position is the load-more footer; its child 0 is shown while more pages
		// remain.
		return list.getAdapter().getView(list.getCount() - 1, null, list);
	}

	static void scrollToEnd(ZrcListView list) {
		// Selecting the last position and advancing the clock 100 ms lets the list react to
		// reaching its end and ask for the next page.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void pullRefreshesAndLoadMorePagesToTheLastPage() throws Exception {
		ClientActivity a = openClients();
		ZrcListView list = a.listView;
		// Only the seeded client exists at first.
		assertEquals(1, rows(list).getCount());
		View first = row(list, 0);
		assertEquals("广州星辰贸易有限公司", text(first, R.id.client_name));
		assertEquals("020-88880001", text(first, R.id.client_phone));
		assertEquals("广东-广州", text(first, R.id.client_area));
		// 21 more clients make 22, which the list pages as 10, then 20, then 22.
		for (int i = 1; i <= 21; i++) {
			addClient("客户" + i, "0" + i, "1");
		}

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		long t = SystemClock.uptimeMillis();
		// A drag 290 px down in four events 20 ms apart, released at the bottom, starts a pull
		// refresh.
		float[] ys = { 10, 60, 300, 300 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], 100, ys[i], 0));
		}
		waitRefreshed(list);
		// The first page holds 10 rows, newest first, and the footer is shown because more pages
		// follow.
		assertEquals(10, rows(list).getCount());
		assertEquals("客户21", text(row(list, 0), R.id.client_name));
		assertEquals(View.VISIBLE, ((ViewGroup) footer(list)).getChildAt(0).getVisibility());

		// Each scroll to the end loads one more page; the last holds 2 rows, the seeded client
		// ends up at index 21 and the footer hides.
		scrollToEnd(list);
		TestSupport.waitFor(() -> rows(list).getCount() == 20);
		scrollToEnd(list);
		TestSupport.waitFor(() -> rows(list).getCount() == 22);
		assertEquals("广州星辰贸易有限公司", text(row(list, 21), R.id.client_name));
		assertEquals(View.GONE, ((ViewGroup) footer(list)).getChildAt(0).getVisibility());

		refreshAnsweredEmpty(list, a, 594654);
	}

	@Test
	public void fullListsDropTheirTenOldestRows() throws Exception {
		ClientActivity a = openClients();
		// Adapters are made directly, without a list, to test their size limit.
		ClientListAdapter clients = new ClientListAdapter(a);
		ClientContactAdapter companies = new ClientContactAdapter(a);
		ArrayList<Object> rows = new ArrayList<>(), found = new ArrayList<>();
		for (int i = 0; i < 310; i++) {
			rows.add(new ClientDetail(new JSONObject().put("clientsName", "客户" + i)));
			found.add(new Company(new JSONObject().put("name", "公司" + i)));
		}
		// Adding 300 rows and then 10 more leaves 300 items, and item 0 becomes the former item
		// 10, so the 10 oldest rows at the front are dropped.
		clients.addAll(new ArrayList<>(rows.subList(0, 300)));
		clients.addAll(new ArrayList<>(rows.subList(300, 310)));
		companies.addAll(new ArrayList<>(found.subList(0, 300)));
		companies.addAll(new ArrayList<>(found.subList(300, 310)));
		// All six values are compared in one list so a failure shows every one of them.
		assertEquals(Arrays.asList(300, rows.get(10), rows.get(11), 300, found.get(10), found.get(11)),
				Arrays.asList(clients.getCount(), clients.getItem(0), clients.getItem(1), companies.getCount(),
						companies.getItem(0), companies.getItem(1)));
	}

	@Test
	public void filterByTypeByCollectedAndAll() throws Exception {
		ClientActivity a = openClients();
		addClient("零售客户", "020-1", "1");
		// Tapping the title opens the filter menu with five entries; item 3 filters to one client
		// type and renames the title.
		a.titleText.performClick();
		assertTrue(a.filterMenu.isShowing());
		ListView menu = (ListView) a.filterMenu.getContentView().findViewById(R.id.choose_item_list);
		assertEquals(5, menu.getCount());
		menu.performItemClick(null, 3, 3);
		assertEquals("意向客户", a.titleText.getText().toString());
		waitRefreshed(a.listView);
		assertEquals(1, rows(a.listView).getCount());
		assertEquals("广州星辰贸易有限公司", text(row(a.listView, 0), R.id.client_name));

		a.titleText.performClick();
		// Entry 1 shows collected clients under client_by_search; none are collected yet, so the
		// empty image shows.
		menu.getAdapter().getView(1, null, menu).performClick();
		assertEquals(TestSupport.string(R.string.client_by_search), a.titleText.getText().toString());
		waitRefreshed(a.listView);
		assertEquals(0, rows(a.listView).getCount());
		android.widget.ImageView empty = (android.widget.ImageView) a.findViewById(R.id.no_has_list_result);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(R.drawable.pic_no_clients, shadowOf(empty.getDrawable()).getCreatedFromResId());
		// After a client is collected on the server, a refresh lists one row and hides the empty
		// image.
		TestSupport.post("sktqysearch", "collect_search_client", TestSupport.auth("clientId=1&clientsType=1"));
		a.listView.refresh();
		waitRefreshed(a.listView);
		assertEquals("广州恒达电子有限公司", text(row(a.listView, 0), R.id.client_name));
		assertEquals(1, rows(a.listView).getCount());
		assertEquals(View.GONE, a.findViewById(R.id.no_has_list_result).getVisibility());

		a.titleText.performClick();
		// Entry 0 goes back to all clients and the default title.
		menu.getAdapter().getView(0, null, menu).performClick();
		assertEquals(TestSupport.string(R.string.customer_management), a.titleText.getText().toString());
		waitRefreshed(a.listView);
		assertEquals(3, rows(a.listView).getCount());

		// A Client_Type_ID extra opens the list already filtered: 1 gives that type's name as
		// title, and -1 gives the collected view.
		ClientActivity byType = Robolectric.buildActivity(ClientActivity.class,
				new Intent(a, ClientActivity.class).putExtra("Client_Type_ID", 1)).setup().get();
		assertEquals("潜在客户", byType.titleText.getText().toString());
		waitRefreshed(byType.listView);
		assertEquals(2, rows(byType.listView).getCount());
		ClientActivity bySearch = Robolectric.buildActivity(ClientActivity.class,
				new Intent(a, ClientActivity.class).putExtra("Client_Type_ID", -1)).setup().get();
		assertEquals(TestSupport.string(R.string.client_by_search), bySearch.titleText.getText().toString());
		waitRefreshed(bySearch.listView);
		assertEquals(1, rows(bySearch.listView).getCount());
	}

	@Test
	public void searchByKeywordAndClearing() throws Exception {
		ClientActivity a = openClients();
		addClient("深圳海岸公司", "0755-1", "1");
		// Position 0 of the adapter is the search header with the box and its close button.
		View search = a.listView.getAdapter().getView(0, null, a.listView);
		EditText box = (EditText) search.findViewById(R.id.list_search_et);
		ShadowToast.reset();
		// With an empty box the prompt toast appears at once, so toastText is read without
		// waiting.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(TestSupport.toastText().endsWith(TestSupport.string(R.string.please_input_keyword)));

		box.setText("海岸");
		// The close button shows as soon as the box has text.
		assertEquals(View.VISIBLE, search.findViewById(R.id.list_search_close).getVisibility());
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitRefreshed(a.listView);
		assertEquals(1, rows(a.listView).getCount());
		assertEquals("深圳海岸公司", text(row(a.listView, 0), R.id.client_name));

		// Clearing the text reloads the full list without a search action.
		box.setText("");
		waitRefreshed(a.listView);
		assertEquals(2, rows(a.listView).getCount());
		box.setText("无此客户");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitRefreshed(a.listView);
		assertEquals(View.VISIBLE, a.findViewById(R.id.no_has_list_result).getVisibility());
		// The close button empties the box and reloads the full list.
		search.findViewById(R.id.list_search_close).performClick();
		waitRefreshed(a.listView);
		assertEquals(2, rows(a.listView).getCount());
		assertEquals("", box.getText().toString());
	}

	@Test
	public void callButtonDialsTheClientAndHidesWithoutPhone() throws Exception {
		ClientActivity a = openClients();
		row(a.listView, 0).findViewById(R.id.client_call).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:020-88880001", dial.getDataString());

		// A client with an empty phone, newest so row 0, has its call button hidden.
		addClient("无电话公司", "", "1");
		a.listView.refresh();
		waitRefreshed(a.listView);
		assertEquals(View.GONE, row(a.listView, 0).findViewById(R.id.client_call).getVisibility());
	}

	/**
	 * Clicks a choose field, requires its popup to be showing, and clicks entry item of the
	 * popup's list.
	 */
	private static void pick(EditClientActivity e, int field, int item) {
		e.findViewById(field).performClick();
		android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		((ListView) popup.getContentView().findViewById(R.id.choose_item_list)).performItemClick(null, item, item);
	}

	@Test
	public void createClientChecksInputsInOrderAndAppearsInTheList() throws Exception {
		// Sets up server, login and lookup-table sync without the main screen.
		TestSupport.startServer();
		TestSupport.login();
		new com.zaldaria.crm.data.DataSync().start();
		DatabaseDao dao = new DatabaseDao();
		TestSupport.waitFor(() -> dao.getClientTypes().size() == 3 && dao.getClientCallings().size() == 3
				&& dao.getClientOrigins().size() == 3 && dao.getClientAreas().size() == 3);
		// Built through a controller so the list can be stopped while the edit screen is in front
		// and restarted after it.
		ActivityController<ClientActivity> list = Robolectric.buildActivity(ClientActivity.class).setup();
		waitRefreshed(list.get().listView);
		list.get().findViewById(R.id.right_btn).performClick();
		ActivityController<EditClientActivity> c = TestSupport.followController(list.get(), EditClientActivity.class);
		EditClientActivity e = c.get();
		list.pause().stop();

		// prompts, fields and values go in the order that save checks its inputs: each round
		// presses save, expects the next prompt, then fills that one field so the next save gets
		// past it.
		int[] prompts = { R.string.please_input_client_contact, R.string.please_input_client_phone,
				R.string.please_input_client_name, R.string.please_input_client_tel, R.string.choose_client_type,
				R.string.choose_client_calling, R.string.choose_client_origin, R.string.choose_client_area };
		int[] fields = { R.id.input_contact_et, R.id.input_contact_phone_et, R.id.input_client_name_et,
				R.id.input_client_tel_et, R.id.choose_client_type_et, R.id.choose_client_calling_et,
				R.id.choose_client_origin_et, R.id.choose_area_et };
		String[] values = { "王五", "13600000000", "新建贸易公司", "020-66660000" };
		for (int i = 0; i < prompts.length; i++) {
			ShadowToast.reset();
			e.findViewById(R.id.right_btn).performClick();
			assertTrue(TestSupport.toastText().endsWith(TestSupport.string(prompts[i])));
			if (i < 4) {
				((EditText) e.findViewById(fields[i])).setText(values[i]);
			} else {
				// Entry 2 for type, calling and origin and entry 1 for area; type entry 2 shows as
				// 成交客户 and is stored as clientsType 3, and area entry 1 shows as 广东-深圳 and is
				// stored as 2.
				pick(e, fields[i], i == 7 ? 1 : 2);
			}
		}
		assertEquals("成交客户", text(e, R.id.choose_client_type_et));
		assertEquals("广东-深圳", text(e, R.id.choose_area_et));
		// A recreate, as on a rotation, keeps the picked ids as well as the text.
		e = c.recreate().get();
		// The secret is swapped for one the server refuses, so save reports login_status_error,
		// and is then put back so the next save succeeds.
		String secret = com.zaldaria.crm.prefs.ConfigPrefs.getSecret();
		com.zaldaria.crm.prefs.ConfigPrefs.setSecret("expired");
		ShadowToast.reset();
		e.findViewById(R.id.right_btn).performClick();
		assertTrue(TestSupport.waitForToast().endsWith(TestSupport.string(R.string.login_status_error)));
		com.zaldaria.crm.prefs.ConfigPrefs.setSecret(secret);
		ShadowToast.reset();
		e.findViewById(R.id.right_btn).performClick();
		assertTrue(TestSupport.waitForToast().endsWith(TestSupport.string(R.string.create_client_success)));
		assertTrue(e.isFinishing());
		// Reads the client back from the server by name and checks each field the form sent.
		String stored = TestSupport.post("qiye", "client_list", TestSupport.auth("keyword=新建贸易公司"));
		for (String field : new String[] { "\"clientsType\":\"3\"", "\"clientsColling\":\"3\"",
				"\"clientsOrigin\":\"客户介绍\"", "\"clientsArea\":\"2\"", "\"clientLinkMan\":\"王五\"",
				"\"clientMobileTel\":\"13600000000\"", "\"clientsPhone\":\"020-66660000\"" }) {
			assertTrue(stored, stored.contains(field));
		}

		// Returning to the list reloads it, with the new client first.
		list.restart().start().resume();
		waitRefreshed(list.get().listView);
		assertEquals("新建贸易公司", text(row(list.get().listView, 0), R.id.client_name));
	}

	/** The phone book: contact 7 赵六 with the numbers set by the test. */
	public static class PhoneBook extends TestSupport.TestProvider {
		/**
		 * Set by the test before each pick; one cursor row per number.
		 */
		static String[] numbers;

		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			// Phone queries match by URI prefix; any other query returns the single contact.
			if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
				MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
				for (String n : numbers) {
					c.addRow(new Object[] { n });
				}
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME });
			c.addRow(new Object[] { "7", "赵六" });
			return c;
		}
	}

	@Test
	public void pickingAContactFillsLinkmanAndItsNumber() throws Exception {
		TestSupport.startServer();
		TestSupport.login();
		EditClientActivity e = Robolectric.buildActivity(EditClientActivity.class).setup().get();
		// Registered under the contacts authority, so the screen's contact queries reach this
		// provider.
		Robolectric.buildContentProvider(PhoneBook.class).create("com.android.contacts");
		// The result a contact picker would return for contact 7.
		Intent contact = new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7"));

		PhoneBook.numbers = new String[] { "136-0000-0001" };
		e.findViewById(R.id.choose_contact).performClick();
		Intent pickIntent = shadowOf(e).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pickIntent.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, pickIntent.getData());
		// With a single number, the linkman name and that number are filled in as is.
		shadowOf(e).receiveResult(pickIntent, android.app.Activity.RESULT_OK, contact);
		assertEquals("赵六", text(e, R.id.input_contact_et));
		assertEquals("136-0000-0001", text(e, R.id.input_contact_phone_et));

		// Two numbers make the screen ask which one to use in a ChooseDialog with one child per
		// number.
		PhoneBook.numbers = new String[] { "137 0000 0002", "020-5555" };
		e.findViewById(R.id.choose_contact).performClick();
		shadowOf(e).receiveResult(shadowOf(e).getNextStartedActivity(), android.app.Activity.RESULT_OK, contact);
		ChooseDialog dialog = (ChooseDialog) ShadowDialog.getLatestDialog();
		ViewGroup numbers = (ViewGroup) dialog.findViewById(R.id.choose_phone_number);
		assertEquals(2, numbers.getChildCount());
		numbers.getChildAt(1).performClick();
		// Runs the work posted by the click; the picked number is filled in as 0205555, without
		// its hyphen.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0205555", text(e, R.id.input_contact_phone_et));
	}
}
