/*
 * Drives the follow-up screens under Robolectric against the test server that TestSupport runs. It
 * covers the list with paging and keyword search, the create form and its field checks, the form
 * opened from a client's details, the details screen, and deletion. Each test starts from the main
 * screen built in setUp, so records added through call or addFollow last only for that test. List
 * rows are read from position 1 onward, because position 0 holds the list's header. The seeded
 * data holds one follow-up, which open(1), details() and the delete check rely on.
 */
package com.zaldaria.crm.activities;

import static com.zaldaria.crm.activities.SalesUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zaldaria.crm.R;
import com.zaldaria.crm.TestSupport;
import com.zaldaria.crm.model.ClientFollow;
import com.zaldaria.crm.model.LinkMan;
import com.zaldaria.crm.model.Sale;
import com.zaldaria.crm.prefs.ConfigPrefs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Jobs 31-34: follow-ups. */
@RunWith(RobolectricTestRunner.class)
public class FollowTest {
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		main = TestSupport.startMain();
		waitForLookups();
	}

	@After
	public void tearDown() {
		// Runs after every test, including failed ones, so no server is left running for the next
		// test.
		TestSupport.server.stop();
	}

	/**
	 * Opens the list from the main screen's follow-up entry and returns once that many data rows
	 * are shown. The count must match the first page, so listPages passes 10 even though it has 11
	 * records.
	 */
	private FollowActivity open(int rows) throws Exception {
		FollowActivity a = TestSupport.clickAndFollow(main, main.findViewById(R.id.follow_tv), FollowActivity.class);
		waitRows(list(a), rows);
		return a;
	}

	/**
	 * Adds a follow-up of type 1 for client 1 through the server API and returns the new record's
	 * id. An empty sale argument leaves the record with no business.
	 */
	private static String addFollow(String title, String linkman, String sale) throws Exception {
		return call("clientfollow_add", "clientsId=1&clientsFollowType=1&clientsFollowTitle=" + title + "&linkmansId="
				+ linkman + "&salesId=" + sale).getJSONObject("result").getString("clientsFollowId");
	}

	/**
	 * Saving is the title bar's right button, so any toast it raises comes from the form's checks
	 * or from the save request.
	 */
	private static void save(Activity a) {
		click(a, R.id.right_btn);
	}

	/**
	 * The name of the contact at that list position; the picker's items are LinkMan objects.
	 */
	private static String picked(ListView l, int row) {
		return ((LinkMan) l.getItemAtPosition(row)).getName();
	}

	/**
	 * Opens the one seeded record. The wait ends only after the details screen has loaded that
	 * record's title from the server.
	 */
	private FollowDetailsActivity details() throws Exception {
		FollowActivity a = open(1);
		list(a).performItemClick(null, 1, 0);
		FollowDetailsActivity d = TestSupport.follow(a, FollowDetailsActivity.class);
		TestSupport.waitFor(() -> text(d, R.id.follow_details_name).equals("电话回访"));
		return d;
	}

	@Test
	public void listPagesOpensRowsAndTheAddScreen() throws Exception {
		// Ten added records plus the seeded one make 11, one more than the first page shows.
		for (int i = 1; i <= 10; i++)
			addFollow("拜访" + i, "1", "");
		FollowActivity a = open(10);
		ListView l = list(a);
		loadMore(l);
		waitRows(l, 11);
		// Position 2 holds the ninth record added, with the tenth at position 1, so the rows run
		// newest first.
		ClientFollow second = (ClientFollow) l.getItemAtPosition(2);
		assertEquals("拜访9", second.followTitle);
		l.performItemClick(null, 2, 0);
		// Robolectric records the start instead of running it, so the intent and its id extra are
		// checked directly.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(FollowDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(second.followId, next.getStringExtra("Extra_Follow_Id"));
		TestSupport.clickAndFollow(a, a.findViewById(R.id.right_btn), EditFollowActivity.class);
		// The activity itself is passed as the request callback that answers the list's refresh.
		ClientsTest.refreshAnsweredEmpty(a.listView, a, 594654);
	}

	@Test
	public void keywordSearchAndClearing() throws Exception {
		addFollow("上门拜访", "1", "");
		// The added record plus the seeded one.
		FollowActivity a = open(2);
		ListView l = list(a);
		// A blank keyword is refused with a toast, and no search runs.
		expectToast(R.string.please_input_keyword, () -> search(l, ""));
		// Only the seeded record matches this keyword.
		EditText edit = search(l, "电话");
		waitRows(l, 1);
		// Emptying the field, with no search action, brings both records back.
		edit.setText("");
		waitRows(l, 2);
	}

	@Test
	public void createChecksEachFieldInOrder() throws Exception {
		// Each save below toasts for the first field still missing, in this order: title, client,
		// contact, advance stage. A later field is checked only once the earlier ones are filled.
		FollowActivity f = open(1);
		click(f, R.id.right_btn);
		ActivityController<EditFollowActivity> c = TestSupport.followController(f, EditFollowActivity.class);
		EditFollowActivity e = c.get();
		expectToast(R.string.follow_title_has_not, () -> save(e));
		((EditText) e.findViewById(R.id.follow_title_et)).setText("二次回访");
		expectToast(R.string.choose_follow_client_has_not, () -> save(e));
		// Until a client is chosen, the contact and business pickers toast instead of opening.
		expectToast(R.string.pleace_choose_client_first, () -> click(e, R.id.choose_follow_contact_et));
		expectToast(R.string.pleace_choose_client_first, () -> click(e, R.id.choose_follow_business_et));
		click(e, R.id.choose_follow_client_et);
		// Takes the first data row of the popup that was just opened.
		pick(1);
		expectToast(R.string.choose_follow_contact_has_not, () -> save(e));
		click(e, R.id.choose_follow_contact_et);
		pick(1);
		assertEquals("李明", text(e, R.id.choose_follow_contact_et));
		click(e, R.id.choose_follow_business_et);
		pick(1);
		assertEquals("办公系统采购", text(e, R.id.choose_follow_business_et));
		expectToast(R.string.choose_advance_stage_has_not, () -> save(e));
		click(e, R.id.choose_advance_stage_et);
		// The second stage row; its label is what the server later stores as the follow-up type,
		// as the final check shows.
		pick(2);
		// A recreate, as on a rotation, keeps the picked ids as well as the text.
		EditFollowActivity r = c.recreate().get();
		// With a wrong secret the save fails with the login error. After the secret is restored,
		// the same form saves.
		String secret = ConfigPrefs.getSecret();
		ConfigPrefs.setSecret("x");
		expectToast(R.string.login_status_error, () -> save(r));
		ConfigPrefs.setSecret(secret);
		expectToast(R.string.create_follow_success, () -> save(r));
		assertTrue(r.isFinishing());
		// Reads back the newest record: client, contact and sale id 1, plus the picked stage
		// label.
		JSONObject s = newest("clientfollow_list", "p=1");
		assertEquals("二次回访|1|1|1|方案报价", s.getString("clientsFollowTitle") + "|" + s.getString("clientsId") + "|"
				+ s.getString("linkmansId") + "|" + s.getString("salesId") + "|" + s.getString("clientsFollowType"));
	}

	@Test
	public void anotherClientClearsContactAndBusinessAndReloadsTheirPickers() throws Exception {
		// A second client with one contact, and a sale whose client id is the one the new client
		// gets, so the pickers have new rows to load after the switch.
		call("add_client", "clientsName=深圳新客户&clientLinkMan=王五&clientMobileTel=13700000000");
		call("salesopportunities_add", "clientsId=1000&salesName=新客户商机&salesStage=1");
		Intent i = new Intent(main, ClientDetailsActivity.class).putExtra("Extra_Client_Id", "1")
				.putExtra("Extra_Client_Name", "广州星辰贸易有限公司");
		// Opened the way a list row opens it, with both id and name, so the form starts with the
		// client filled in.
		ClientDetailsActivity c = Robolectric.buildActivity(ClientDetailsActivity.class, i).setup().get();
		click(c, R.id.right_btn);
		popup().findViewById(R.id.create_new_follow).performClick();
		EditFollowActivity e = TestSupport.follow(c, EditFollowActivity.class);
		assertEquals("广州星辰贸易有限公司", text(e, R.id.choose_follow_client_et));
		click(e, R.id.choose_follow_contact_et);
		pick(1);
		click(e, R.id.choose_follow_business_et);
		pick(1);
		click(e, R.id.choose_follow_client_et);
		// The first client row is now the new client, as the check below shows.
		pick(1);
		// Choosing a different client empties both the contact and the business field.
		assertEquals("深圳新客户||", text(e, R.id.choose_follow_client_et) + "|" + text(e, R.id.choose_follow_contact_et)
				+ "|" + text(e, R.id.choose_follow_business_et));
		click(e, R.id.choose_follow_contact_et);
		ListView contacts = popupList();
		// The contact picker reloads for the new client and shows exactly one row, that client's
		// only contact.
		TestSupport.waitFor(() -> rows(contacts) == 1 && picked(contacts, 1).equals("王五"));
		contacts.performItemClick(null, 1, 0);
		click(e, R.id.choose_follow_business_et);
		ListView sales = popupList();
		// The business picker likewise shows only the new client's sale.
		TestSupport.waitFor(() -> rows(sales) == 1 && "新客户商机".equals(((Sale) sales.getItemAtPosition(1)).salesName));
	}

	@Test
	public void detailsShowTheFollowUpAndLeadOn() throws Exception {
		FollowDetailsActivity d = details();
		// The details fields in display order, joined with '|' so they can be compared in one
		// assertion.
		int[] ids = { R.id.client_details_name, R.id.client_details_link_man, R.id.client_details_link_phone,
				R.id.business_details_name, R.id.follow_details_date, R.id.follow_details_money, R.id.follow_details_content,
				R.id.follow_details_type, R.id.follow_details_next_date, R.id.follow_details_create_date };
		StringBuilder shown = new StringBuilder();
		for (int id : ids)
			shown.append(text(d, id)).append('|');
		assertEquals("广州星辰贸易有限公司|李明|13900000001|办公系统采购|2015-03-03 10:00:00|0|确认采购需求|需求确认|2015-03-10|2015-03-03 10:00:00|",
				shown.toString());
		// The call button starts ACTION_DIAL with a tel: URI built from the contact's phone.
		click(d, R.id.call_find_link_man);
		Intent dial = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:13900000001", dial.getAction() + " " + dial.getData());
		// The client panel opens the client with id and name; the business panel opens the
		// business details with the sale id.
		click(d, R.id.client_panel);
		Intent client = shadowOf(d).getNextStartedActivity();
		assertEquals("1 广州星辰贸易有限公司", client.getStringExtra("Extra_Client_Id") + " " + client.getStringExtra("Extra_Client_Name"));
		click(d, R.id.business_panel);
		Intent sale = shadowOf(d).getNextStartedActivity();
		assertEquals(BusinessDetailsActivity.class.getName() + " 1", sale.getComponent().getClassName() + " " + sale.getStringExtra("Extra_Sales_Id"));
	}

	@Test
	public void followUpWithoutBusinessOrPhone() throws Exception {
		// A contact with a name but no phone, so the details have no number to dial.
		String linkman = call("linkman_add", "clientsId=1&linkmansName=赵六").getJSONObject("result").getString("linkmansId");
		String id = addFollow("无商机回访", linkman, "");
		Intent i = new Intent(main, FollowDetailsActivity.class).putExtra("Extra_Follow_Id", id);
		FollowDetailsActivity d = Robolectric.buildActivity(FollowDetailsActivity.class, i).setup().get();
		TestSupport.waitFor(() -> text(d, R.id.follow_details_name).equals("无商机回访"));
		// A record with no business hides the business panel.
		assertEquals(View.GONE, d.findViewById(R.id.business_panel).getVisibility());
		// Rebuilt through a recreate, as on rotation, the screen loads the record again.
		FollowDetailsActivity turned = Robolectric.buildActivity(FollowDetailsActivity.class, i).setup().recreate().get();
		TestSupport.waitFor(() -> text(turned, R.id.follow_details_name).equals("无商机回访"));
		ActivityController<FollowDetailsActivity> closed = Robolectric.buildActivity(FollowDetailsActivity.class, i).setup();
		lateReplyDropped(closed, detailsFragment(closed), 0, call("clientfollow_detail", "clientsFollowId=" + id));
		// Calling a contact with no phone shows an error toast instead of dialing.
		expectToast(R.string.call_client_tel_error, () -> click(d, R.id.call_find_link_man));

		// The panels of a record that failed to load lead nowhere.
		Intent missing = new Intent(main, FollowDetailsActivity.class).putExtra("Extra_Follow_Id", "999");
		// A one-element array lets the lambda hand back the screen it builds.
		FollowDetailsActivity[] failed = new FollowDetailsActivity[1];
		// An id the server does not know ends in the request error toast.
		expectToast(R.string.request_error_prompt, () -> failed[0] = Robolectric.buildActivity(FollowDetailsActivity.class, missing).setup().get());
		click(failed[0], R.id.client_panel);
		click(failed[0], R.id.business_panel);
		// Neither panel tap started any activity.
		assertNull(shadowOf(failed[0]).getNextStartedActivity());
	}

	@Test
	public void deleteAfterConfirmClosesTheScreen() throws Exception {
		FollowDetailsActivity d = details();
		click(d, R.id.right_btn);
		// Delete goes through the details' menu popup and then a confirm step.
		popup().findViewById(R.id.delete_follow).performClick();
		expectToast(R.string.delete_success, SalesUi::confirm);
		assertTrue(d.isFinishing());
		// Deleting the only seeded record leaves the server's list empty.
		assertEquals(0, call("clientfollow_list", "p=1").getJSONArray("result").length());
	}
}
