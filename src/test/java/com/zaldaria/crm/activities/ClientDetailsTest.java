/*
 * Tests of the client details screen opened from a row of the client list: its fields, call
 * buttons, export to contacts, delete, popup menu and its three list tabs. openDetails keeps one
 * ClientActivity in the list field and refreshes it before every open, so a client posted to the
 * server just before shows up at index 0, newest first. Helpers drive the popup menu through
 * right_btn, confirm dialogs through dialog_ok, and tabs through the ViewPager, idling the main
 * looper so the tab's fragment exists before it is looked up by type. Each test shapes server data
 * with direct TestSupport.post calls, then checks text, started intents, recorded contact
 * operations, toasts, and behaviour across recreate, pause and resume through ActivityController.
 */
package com.zaldaria.crm.activities;

import static com.zaldaria.crm.activities.ClientsTest.row;
import static com.zaldaria.crm.activities.ClientsTest.rows;
import static com.zaldaria.crm.activities.ClientsTest.text;
import static com.zaldaria.crm.activities.ClientsTest.waitRefreshed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zaldaria.crm.R;
import com.zaldaria.crm.TestSupport;
import com.zaldaria.crm.fragments.AfterServiceListFragment;
import com.zaldaria.crm.fragments.ClientDetailFragment;
import com.zaldaria.crm.fragments.ClientFollowListFragment;
import com.zaldaria.crm.fragments.OpportunityListFragment;
import com.zaldaria.crm.model.AfterService;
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

import java.util.ArrayList;
import java.util.List;

/** Jobs 18-24: a client's details, its calls, export, delete, menu and its three list tabs. */
@RunWith(RobolectricTestRunner.class)
public class ClientDetailsTest {

	/**
	 * Client list shared by openDetails calls; some tests open it first so they can post data
	 * before the first detail screen opens.
	 */
	private ClientActivity list;

	@After
	public void tearDown() {
		TestSupport.server.stop();
	}

	/** Main › client_tv › the row at {@code index} (newest first), its details loaded. */
	private ClientDetailsActivity openDetails(int index) throws Exception {
		// Only the first call goes through the main screen; later calls reuse the list.
		if (list == null) {
			list = ClientsTest.openClients();
		}
		// Refreshing before the click makes rows posted since the last load part of the list.
		list.listView.refresh();
		waitRefreshed(list.listView);
		ClientDetailsActivity d = TestSupport.clickAndFollow(list, row(list.listView, index), ClientDetailsActivity.class);
		// A non-empty name is taken as the sign that the detail reply has been shown.
		TestSupport.waitFor(() -> !text(d, R.id.client_details_name).isEmpty());
		return d;
	}

	/**
	 * Waits for a toast and checks that it ends with string resource id.
	 */
	private static void assertToast(int id) throws Exception {
		assertTrue(TestSupport.waitForToast().endsWith(TestSupport.string(id)));
	}

	/**
	 * Opens the popup through right_btn and clicks item in the latest popup window, so this popup
	 * must be the last one shown.
	 */
	private static void menu(ClientDetailsActivity d, int item) {
		d.findViewById(R.id.right_btn).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	/**
	 * Clicks OK in the latest dialog; callers reset toasts first so the following assertion sees
	 * this action's reply.
	 */
	private static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
	}

	@Test
	public void detailsShowFieldsAndLocalLabelsAndTabsSwitch() throws Exception {
		ClientDetailsActivity d = openDetails(0);
		// ids and shown pair by index: each view must show the seeded client's value at the same
		// position.
		int[] ids = { R.id.client_details_name, R.id.client_details_client_tel, R.id.client_details_link_man,
				R.id.client_details_link_phone, R.id.client_details_type, R.id.client_details_colling,
				R.id.client_details_area, R.id.client_details_follow, R.id.client_details_origin, R.id.client_details_qq,
				R.id.client_details_desc };
		String[] shown = { "广州星辰贸易有限公司", "020-88880001", "李明", "13900000001", "意向客户", "零售批发", "广东 - 广州",
				"需求确认", "电话营销", "30001", "老客户介绍" };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(shown[i], text(d, ids[i]));
		}

		// A client with only a name and type 9; every optional field on its screen shows the empty
		// string resource.
		TestSupport.post("qiye", "add_client", TestSupport.auth("clientsName=空白公司&clientsType=9"));
		ClientDetailsActivity blank = openDetails(0);
		String empty = TestSupport.string(R.string.empty);
		for (int id : new int[] { R.id.client_details_client_tel, R.id.client_details_link_man, R.id.client_details_type,
				R.id.client_details_colling, R.id.client_details_area, R.id.client_details_follow,
				R.id.client_details_address, R.id.client_details_email, R.id.client_details_qq, R.id.client_details_desc }) {
			assertEquals(empty, text(blank, id));
		}

		ViewPager pager = (ViewPager) d.findViewById(R.id.client_details_viewpager);
		RadioGroup tabs = (RadioGroup) d.findViewById(R.id.tab_client_details_group);
		// Tabs and pages stay in step both ways: details 0, opportunities 1, follow-ups 2,
		// after-sales 3.
		tabs.check(R.id.tab_client_follow);
		assertEquals(2, pager.getCurrentItem());
		pager.setCurrentItem(3);
		assertEquals(R.id.tab_client_sale_after, tabs.getCheckedRadioButtonId());
		pager.setCurrentItem(1);
		assertEquals(R.id.tab_client_business, tabs.getCheckedRadioButtonId());
		tabs.check(R.id.tab_client_details);
		assertEquals(0, pager.getCurrentItem());

		// A recreate, as on a rotation, keeps the client in every tab shown so far.
		ActivityController<ClientDetailsActivity> turned = Robolectric.buildActivity(ClientDetailsActivity.class, d.getIntent()).setup();
		// Visiting tab 3 first makes its fragment exist before the recreate.
		tab(turned.get(), 3, AfterServiceListFragment.class);
		ClientDetailsActivity again = turned.recreate().get();
		TestSupport.waitFor(() -> text(again, R.id.client_details_name).equals("广州星辰贸易有限公司"));
		// After recreate the after-sales tab still lists the client's single record.
		assertEquals(1, rows(listOf(tab(again, 3, AfterServiceListFragment.class))).getCount());
	}

	@Test
	public void callsClientAndLinkmanAndRefusesAnEmptyNumber() throws Exception {
		ClientDetailsActivity d = openDetails(0);
		// The client button dials the client phone and the linkman button dials the linkman
		// mobile, both with ACTION_DIAL.
		d.findViewById(R.id.client_details_call_tel).performClick();
		Intent dial = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:020-88880001", dial.getDataString());
		d.findViewById(R.id.call_find_link_man).performClick();
		assertEquals("tel:13900000001", shadowOf(d).getNextStartedActivity().getDataString());

		// A client with neither number: each button shows call_client_tel_error and starts no
		// activity.
		TestSupport.post("qiye", "add_client", TestSupport.auth("clientsName=无号码公司"));
		ClientDetailsActivity none = openDetails(0);
		for (int button : new int[] { R.id.client_details_call_tel, R.id.call_find_link_man }) {
			// Reset per button so each assertion sees its own toast.
			ShadowToast.reset();
			none.findViewById(button).performClick();
			assertToast(R.string.call_client_tel_error);
			assertEquals(null, shadowOf(none).getNextStartedActivity());
		}
	}

	/** A contacts provider that refuses every batch. */
	public static class BrokenContacts extends TestSupport.TestProvider {
		/**
		 * Throws on every batch, so the export's failure path runs once this provider is
		 * registered under the contacts authority.
		 */
		public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> ops) {
			throw new IllegalStateException("no contacts");
		}
	}

	@Test
	public void exportsTheLinkmanToContactsInOneBatch() throws Exception {
		ClientDetailsActivity d = openDetails(0);
		// The export first asks for confirmation in a dialog that names the linkman.
		d.findViewById(R.id.client_details_export_contacts).performClick();
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
		assertTrue(message.getText().toString().contains("李明"));
		ShadowToast.reset();
		confirm();
		assertToast(R.string.create_contact_success);

		// Robolectric records batches sent to the "com.android.contacts" authority: one raw
		// contact insert plus three data rows makes 4.
		List<ContentProviderOperation> ops = shadowOf(d.getContentResolver()).getContentProviderOperations("com.android.contacts");
		assertEquals(4, ops.size());
		assertEquals("content://com.android.contacts/raw_contacts", ops.get(0).getUri().toString());
		// A made-up result for the raw contact insert with id 5; resolveValueBackReferences(raw,
		// 1) fills each data row's raw_contact_id from it, which gives 5.
		ContentProviderResult[] raw = { new ContentProviderResult(Uri.parse("content://com.android.contacts/raw_contacts/5")) };
		// Each entry is mimetype, column, expected value for data operations 1 to 3 in order.
		String[][] rows = { { "vnd.android.cursor.item/name", "data2", "李明" },
				{ "vnd.android.cursor.item/phone_v2", "data1", "13900000001" },
				{ "vnd.android.cursor.item/email_v2", "data1", "liming@xingchen.example.com" } };
		for (int i = 1; i < 4; i++) {
			ContentValues v = ops.get(i).resolveValueBackReferences(raw, 1);
			assertEquals("content://com.android.contacts/data", ops.get(i).getUri().toString());
			assertEquals(5L, (long) v.getAsLong("raw_contact_id"));
			assertEquals(rows[i - 1][0], v.getAsString("mimetype"));
			assertEquals(rows[i - 1][2], v.getAsString(rows[i - 1][1]));
		}

		// From here the contacts authority fails every batch, so the second export ends with
		// create_contact_error.
		Robolectric.buildContentProvider(BrokenContacts.class).create("com.android.contacts");
		d.findViewById(R.id.client_details_export_contacts).performClick();
		ShadowToast.reset();
		confirm();
		assertToast(R.string.create_contact_error);
	}

	@Test
	public void deleteFromTheMenuRemovesTheClientAndAGoneClientReportsErrors() throws Exception {
		// Opened first so the client added next appears at index 0, leaving the seeded client, id
		// 1, at index 1.
		list = ClientsTest.openClients();
		ClientsTest.addClient("待删公司", "020-2", "1");
		ClientDetailsActivity d = openDetails(1);
		menu(d, R.id.delete_client);
		ShadowToast.reset();
		confirm();
		assertToast(R.string.delete_success);
		assertTrue(d.isFinishing());
		// The server answers Status 0 for the deleted client id 1.
		assertTrue(TestSupport.post("qiye", "client_detail", TestSupport.auth("clientsId=1")).contains("\"Status\":0"));

		// Client 1000 is deleted on the server without refreshing the list, and row 0 is then
		// opened; the detail load and the delete from the menu both end in request_error_prompt,
		// and the screen stays open.
		TestSupport.post("qiye", "client_del", TestSupport.auth("clientsId=1000"));
		ShadowToast.reset();
		ClientDetailsActivity gone = TestSupport.clickAndFollow(list, row(list.listView, 0), ClientDetailsActivity.class);
		assertToast(R.string.request_error_prompt);
		menu(gone, R.id.delete_client);
		ShadowToast.reset();
		confirm();
		assertToast(R.string.request_error_prompt);
		assertFalse(gone.isFinishing());
		// A detail reply that came while the screen was paused is asked for again on resume.
		ActivityController<ClientDetailsActivity> back = Robolectric.buildActivity(ClientDetailsActivity.class, gone.getIntent()).setup();
		TestSupport.waitFor(TestSupport::answered);
		back.pause();
		// An empty reply with code 0 is delivered to the details fragment while the screen is
		// paused; the toast after resume shows the detail is requested again.
		tab(back.get(), 0, ClientDetailFragment.class).onSuccess(0, new JSONObject());
		ShadowToast.reset();
		back.resume();
		assertToast(R.string.request_error_prompt);
	}

	@Test
	public void menuOpensTheEditScreensWithTheClientFilledIn() throws Exception {
		ClientDetailsActivity d = openDetails(0);
		// Each pair is a menu item and the client field of the edit screen it opens, index-aligned
		// with screens.
		int[][] items = { { R.id.create_new_business, R.id.choose_client_et }, { R.id.create_new_follow, R.id.choose_follow_client_et },
				{ R.id.create_sale_after, R.id.choose_sale_after_client_et } };
		Class<?>[] screens = { EditBusinessActivity.class, EditFollowActivity.class, EditSaleAfterActivity.class };
		for (int i = 0; i < 3; i++) {
			menu(d, items[i][0]);
			@SuppressWarnings("unchecked")
			android.app.Activity edit = TestSupport.follow(d, (Class<android.app.Activity>) screens[i]);
			EditText client = (EditText) edit.findViewById(items[i][1]);
			assertEquals("广州星辰贸易有限公司", client.getText().toString());
			// The client field's tag holds the client id "1" next to the shown name.
			assertEquals("1", client.getTag());
		}
	}

	/**
	 * Moves the pager to index, idles the main looper so the page's fragment is attached, and
	 * returns the first attached fragment of type; fails with the type's name if none is found.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T tab(ClientDetailsActivity d, int index, Class<T> type) {
		((ViewPager) d.findViewById(R.id.client_details_viewpager)).setCurrentItem(index);
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : d.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return (T) f;
			}
		}
		throw new AssertionError(type.getSimpleName());
	}

	/**
	 * The fragment's list after its own refresh has finished.
	 */
	private static ZrcListView listOf(Fragment f) throws Exception {
		ZrcListView l = (ZrcListView) f.getView().findViewById(R.id.fragment_list_view);
		waitRefreshed(l);
		return l;
	}

	/** The search box of a tab: empty gives please_input_keyword, no match the empty image, clearing reloads. */
	private static void checkSearch(Fragment f, ZrcListView l) throws Exception {
		// Position 0 of the adapter is the list's header, and HeaderViewListAdapter returns the
		// real header view for it, so this is the live search box.
		EditText box = (EditText) l.getAdapter().getView(0, null, l).findViewById(R.id.list_search_et);
		ShadowToast.reset();
		// An empty box only shows please_input_keyword.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertToast(R.string.please_input_keyword);
		box.setText("无此记录");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitRefreshed(l);
		assertEquals(0, rows(l).getCount());
		assertEquals(View.VISIBLE, f.getView().findViewById(R.id.no_has_list_result).getVisibility());
		// Clearing the text reloads the list without a search action and hides the empty image
		// again.
		box.setText("");
		waitRefreshed(l);
		assertEquals(View.GONE, f.getView().findViewById(R.id.no_has_list_result).getVisibility());
	}

	/** A tab's reply that comes after its screen has closed is dropped. */
	private static void lateReplyDropped(ClientDetailsActivity d, int index, Class<? extends Fragment> type) throws Exception {
		// A separate screen instance, so the late reply is delivered to a screen other than the
		// one under test.
		ActivityController<ClientDetailsActivity> closed = Robolectric.buildActivity(ClientDetailsActivity.class, d.getIntent()).setup();
		SalesUi.lateReplyDropped(closed, tab(closed.get(), index, type), 594654, new JSONObject("{\"result\":[]}"));
	}

	@Test
	public void opportunitiesTabListsSearchesAndOpensDetails() throws Exception {
		list = ClientsTest.openClients();
		// A smaller opportunity for client 1 in stage 1; being newest it is row 0 and the seeded
		// one row 1.
		TestSupport.post("qiye", "salesopportunities_add", TestSupport.auth("salesName=小额维护&clientsId=1&salesMoney=1500&salesStage=1"));
		ClientDetailsActivity d = openDetails(0);
		OpportunityListFragment f = tab(d, 1, OpportunityListFragment.class);
		ZrcListView l = listOf(f);
		assertEquals(2, rows(l).getCount());
		// 1500 is shown with two decimals and a k suffix as ￥1.50k.
		assertEquals("￥1.50k", text(row(l, 0), R.id.business_money));
		assertEquals("办公系统采购", text(row(l, 1), R.id.business_name));
		assertEquals("￥5.00w", text(row(l, 1), R.id.business_money));
		assertEquals("需求确认", text(row(l, 1), R.id.business_stage));
		checkSearch(f, l);
		// After checkSearch clears the box, both rows are back.
		assertEquals(2, rows(l).getCount());

		// Position 2 is row 1 plus the list's header; it opens that opportunity's details with
		// sales id "1".
		l.performItemClick(row(l, 1), 2, 2);
		Intent open = shadowOf(d).getNextStartedActivity();
		assertEquals(BusinessDetailsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra("Extra_Sales_Id"));
		ClientsTest.refreshAnsweredEmpty(l, f, 594654);
		lateReplyDropped(d, 1, OpportunityListFragment.class);
	}

	@Test
	public void followTabListsSearchesAndOpensTheFollowUp() throws Exception {
		// Only the seeded follow-up exists for this client.
		ClientDetailsActivity d = openDetails(0);
		ClientFollowListFragment f = tab(d, 2, ClientFollowListFragment.class);
		ZrcListView l = listOf(f);
		assertEquals(1, rows(l).getCount());
		assertEquals("电话回访", text(row(l, 0), R.id.follow_name));
		assertEquals("需求确认", text(row(l, 0), R.id.follow_type));
		checkSearch(f, l);
		assertEquals(1, rows(l).getCount());

		// Position 1 is row 0 after the header.
		l.performItemClick(row(l, 0), 1, 1);
		Intent open = shadowOf(d).getNextStartedActivity();
		assertEquals(FollowDetailsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra("Extra_Follow_Id"));
		ClientsTest.refreshAnsweredEmpty(l, f, 594654);
		lateReplyDropped(d, 2, ClientFollowListFragment.class);
	}

	@Test
	public void afterSalesTabHighlightsOpenRecordsOpensAndDials() throws Exception {
		list = ClientsTest.openClients();
		// A finished record for client 1; being newest it is row 0, with the seeded open record at
		// row 1.
		TestSupport.post("qiye", "afterservice_add", TestSupport.auth("afterServiceTitle=回访培训&clientsId=1&linkmansId=1"
				+ "&afterServicePhone=13900000009&afterServiceState=已完成"));
		ClientDetailsActivity d = openDetails(0);
		ZrcListView l = listOf(tab(d, 3, AfterServiceListFragment.class));
		assertEquals(2, rows(l).getCount());
		View done = row(l, 0);
		View open = row(l, 1);
		assertEquals("回访培训", text(done, R.id.sale_after_name));
		assertEquals("李明：13900000001", text(open, R.id.sale_after_contact_contact));
		// The open record's state is drawn in integral_o and the finished one in gary.
		assertEquals(d.getResources().getColor(R.color.integral_o), ((TextView) open.findViewById(R.id.sale_after_state)).getCurrentTextColor());
		assertEquals(d.getResources().getColor(R.color.gary), ((TextView) done.findViewById(R.id.sale_after_state)).getCurrentTextColor());

		// Clicking the row view itself opens the record's details.
		open.performClick();
		Intent details = shadowOf(d).getNextStartedActivity();
		assertEquals(SalesAfterDateilsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("1", details.getStringExtra("Extra_Sales_After_ID"));
		// The row's call button dials the linkman number shown in that row.
		open.findViewById(R.id.sale_after_contact_call).performClick();
		Intent dial = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000001", dial.getDataString());

		// The empty image shows for a list that comes back empty, and goes when a later pull has rows.
		View empty = ((View) l.getParent()).findViewById(R.id.no_has_list_result);
		// Both records are deleted through their ids read from the adapter.
		for (int i = 0; i < 2; i++)
			TestSupport.post("qiye", "afterservice_del", TestSupport.auth("afterServiceID=" + ((AfterService) rows(l).getItem(i)).id));
		l.refresh();
		waitRefreshed(l);
		assertEquals(View.VISIBLE, empty.getVisibility());
		TestSupport.post("qiye", "afterservice_add", TestSupport.auth("afterServiceTitle=再次回访&clientsId=1"));
		l.refresh();
		waitRefreshed(l);
		assertEquals(1, rows(l).getCount());
		assertEquals(View.GONE, empty.getVisibility());
		// Same check as the other tabs, but with code 0.
		ClientsTest.refreshAnsweredEmpty(l, tab(d, 3, AfterServiceListFragment.class), 0);
	}
}
