package com.zaldaria.crm.activities;

import static com.zaldaria.crm.activities.SalesUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.zaldaria.crm.R;
import com.zaldaria.crm.TestSupport;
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

/** Jobs 25-30: sales opportunities. */
@RunWith(RobolectricTestRunner.class)
public class BusinessTest {
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		main = TestSupport.startMain();
		waitForLookups();
	}

	@After
	public void tearDown() {
		TestSupport.server.stop();
	}

	private BusinessActivity open(int rows) throws Exception {
		// Waits until the list shows exactly rows entries, so each caller states how many records
		// it expects.
		BusinessActivity a = TestSupport.clickAndFollow(main, main.findViewById(R.id.business_tv), BusinessActivity.class);
		waitRows(list(a), rows);
		return a;
	}

	private static void addSale(String name, String stage) throws Exception {
		// Every added opportunity belongs to client 1 and has amount 100. The name and stage go
		// into the body unencoded.
		call("salesopportunities_add", "clientsId=1&salesMoney=100&salesName=" + name + "&salesStage=" + stage);
	}

	private BusinessDetailsActivity details() throws Exception {
		// The seeded data holds one opportunity, so the list has one row.
		BusinessActivity a = open(1);
		// Position 1 is the first row because position 0 is the search header.
		list(a).performItemClick(null, 1, 0);
		BusinessDetailsActivity d = TestSupport.follow(a, BusinessDetailsActivity.class);
		TestSupport.waitFor(() -> text(d, R.id.business_details_name).equals("办公系统采购"));
		return d;
	}

	@Test
	public void listPagesAndOpensTheTappedRow() throws Exception {
		// The 11 added plus the seeded one make 12. The first page shows 10, and loading more adds
		// the last 2.
		for (int i = 1; i <= 11; i++)
			addSale("商机" + i, "1");
		BusinessActivity a = open(10);
		ListView l = list(a);
		loadMore(l);
		waitRows(l, 12);
		// A further load with nothing left hides the footer's first child.
		loadMore(l);
		assertEquals(View.GONE, ((ViewGroup) l.getAdapter().getView(l.getCount() - 1, null, l)).getChildAt(0).getVisibility());
		// The newest comes first: position 1 holds 商机11 and position 2 holds 商机10.
		Sale second = (Sale) l.getItemAtPosition(2);
		assertEquals("商机10", second.salesName);
		l.performItemClick(null, 2, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(BusinessDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(second.salesId, next.getStringExtra("Extra_Sales_Id"));
		ClientsTest.refreshAnsweredEmpty(a.listView, a, 594654);
	}

	@Test
	public void stageFilterFromTheTitleAndFromTheIntent() throws Exception {
		addSale("新商机", "1");
		BusinessActivity a = open(2);
		ListView l = list(a);
		click(a, R.id.title_text);
		// Entry 2 of the stage popup is 需求确认. Entry 0 goes back to all stages, and the title then
		// returns to business_management.
		pick(2);
		assertEquals("需求确认", text(a, R.id.title_text));
		waitRows(l, 1);
		assertEquals("办公系统采购", ((Sale) l.getItemAtPosition(1)).salesName);
		click(a, R.id.title_text);
		pick(5);
		// Stage 5 has no opportunities, so the empty image shows.
		TestSupport.waitFor(() -> rows(l) == 0 && a.findViewById(R.id.no_has_list_result).getVisibility() == View.VISIBLE);
		click(a, R.id.title_text);
		popupList().getAdapter().getView(0, null, l).performClick();
		assertEquals(TestSupport.string(R.string.business_management), text(a, R.id.title_text));
		waitRows(l, 2);

		// A screen opened with a stage, as from the funnel, starts filtered by that stage and
		// titled with its name.
		Intent funnel = new Intent(main, BusinessActivity.class).putExtra("Business_Stage_ID", "1")
				.putExtra("Business_Stage_Name", "初步接触");
		BusinessActivity b = Robolectric.buildActivity(BusinessActivity.class, funnel).setup().get();
		waitRows(list(b), 1);
		assertEquals("初步接触", text(b, R.id.title_text));
		assertEquals("新商机", ((Sale) list(b).getItemAtPosition(1)).salesName);
	}

	@Test
	public void keywordSearchAndClearing() throws Exception {
		addSale("新商机", "1");
		BusinessActivity a = open(2);
		ListView l = list(a);
		// An empty keyword is refused with a toast.
		expectToast(R.string.please_input_keyword, () -> search(l, ""));
		EditText edit = search(l, "办公");
		waitRows(l, 1);
		l.getAdapter().getView(0, null, l).findViewById(R.id.list_search_close).performClick();
		waitRows(l, 2);
		search(l, "新");
		waitRows(l, 1);
		// Emptying the box reloads the full list, as the close button does.
		edit.setText("");
		waitRows(l, 2);
	}

	private static void save(Activity a) {
		click(a, R.id.right_btn);
	}

	@Test
	public void createChecksEachFieldInOrder() throws Exception {
		BusinessActivity b = open(1);
		click(b, R.id.right_btn);
		ActivityController<EditBusinessActivity> edit = TestSupport.followController(b, EditBusinessActivity.class);
		EditBusinessActivity e = edit.get();
		// Each toast names the first field still missing. Filling that field moves the refusal to
		// the next one, so the steps below follow the screen's order of checks.
		expectToast(R.string.choose_business_client, () -> save(e));
		click(e, R.id.choose_client_et);
		pick(1);
		assertEquals("广州星辰贸易有限公司", text(e, R.id.choose_client_et));
		expectToast(R.string.choose_clients_source, () -> save(e));
		click(e, R.id.choose_business_source_et);
		pick(1);
		expectToast(R.string.business_name_not_have_net, () -> save(e));
		((EditText) e.findViewById(R.id.input_business_name_et)).setText("新系统");
		expectToast(R.string.choose_business_type, () -> save(e));
		click(e, R.id.choose_business_type_et);
		pick(1);
		expectToast(R.string.choose_advance_stage, () -> save(e));
		click(e, R.id.choose_advance_stage_et);
		pick(2);
		expectToast(R.string.business_money_not_have_net, () -> save(e));
		// The amount takes whole numbers, as its details read it: a typed point is refused.
		EditText money = e.findViewById(R.id.input_business_money_et);
		// KEYCODE_0 plus the digit gives each digit's key. The stored amount of 8000 shows that
		// the point was not taken.
		for (char c : "8000.".toCharArray())
			money.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, c == '.' ? KeyEvent.KEYCODE_PERIOD : KeyEvent.KEYCODE_0 + c - '0'));
		((SeekBar) e.findViewById(R.id.conversion_rate_seek)).setProgress(60);
		// A recreate, as on a rotation, keeps the picked ids as well as the text.
		EditBusinessActivity r = edit.recreate().get();
		// A wrong secret gets login_status_error and leaves the form open. The real secret is put
		// back before the second save.
		String secret = ConfigPrefs.getSecret();
		ConfigPrefs.setSecret("x");
		expectToast(R.string.login_status_error, () -> save(r));
		ConfigPrefs.setSecret(secret);
		expectToast(R.string.create_business_success, () -> save(r));
		assertTrue(r.isFinishing());
		JSONObject s = newest("salesopportunities_list", "p=1");
		// Client 1 comes from pick 1. Type, source and stage are stored as names (picks 1, 1 and
		// 2), and the rate of 60 comes from the seek bar.
		assertEquals("新系统|1|老客户续约|网络推广|方案报价|8000|60", s.getString("salesName") + "|" + s.getString("clientsId") + "|"
				+ s.getString("salesType") + "|" + s.getString("clientFrom") + "|" + s.getString("salesStage") + "|"
				+ s.getString("salesMoney") + "|" + s.getString("conversionRate"));
	}

	@Test
	public void createFromTheClientMenuReportsAServerRefusal() throws Exception {
		Intent i = new Intent(main, ClientDetailsActivity.class).putExtra("Extra_Client_Id", "1")
				.putExtra("Extra_Client_Name", "广州星辰贸易有限公司");
		ClientDetailsActivity c = Robolectric.buildActivity(ClientDetailsActivity.class, i).setup().get();
		click(c, R.id.right_btn);
		popup().findViewById(R.id.create_new_business).performClick();
		EditBusinessActivity e = TestSupport.follow(c, EditBusinessActivity.class);
		assertEquals("广州星辰贸易有限公司", text(e, R.id.choose_client_et));
		click(e, R.id.choose_business_source_et);
		pick(0);
		((EditText) e.findViewById(R.id.input_business_name_et)).setText("续约");
		click(e, R.id.choose_business_type_et);
		pick(0);
		click(e, R.id.choose_advance_stage_et);
		pick(0);
		((EditText) e.findViewById(R.id.input_business_money_et)).setText("1");
		// The client is deleted after the form is filled, so the save reaches the server and is
		// refused there, and the form stays open.
		call("client_del", "clientsId=1");
		expectToast(R.string.request_error_prompt, () -> save(e));
		assertFalse(e.isFinishing());
	}

	@Test
	public void detailsShowTheOpportunityAndOpenItsClient() throws Exception {
		BusinessDetailsActivity d = details();
		int[] ids = { R.id.business_details_money, R.id.business_details_type, R.id.business_details_stage,
				R.id.business_details_from, R.id.business_details_conversion_rate, R.id.client_details_name,
				R.id.business_details_next, R.id.business_details_desc, R.id.business_details_over_date,
				R.id.business_details_date };
		StringBuilder shown = new StringBuilder();
		for (int id : ids)
			shown.append(text(d, id)).append('|');
		assertEquals("￥50000|新业务|需求确认|电话营销|40|广州星辰贸易有限公司|安排产品演示|客户计划采购一套办公系统|2015-06-30|2015-03-02 10:00:00|",
				shown.toString());
		click(d, R.id.client_panel);
		Intent next = shadowOf(d).getNextStartedActivity();
		assertEquals(ClientDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("Extra_Client_Id"));
		assertEquals("广州星辰贸易有限公司", next.getStringExtra("Extra_Client_Name"));

		// A recreate loads the record again.
		BusinessDetailsActivity turned = Robolectric.buildActivity(BusinessDetailsActivity.class, d.getIntent()).setup().recreate().get();
		TestSupport.waitFor(() -> text(turned, R.id.business_details_name).equals("办公系统采购"));
		ActivityController<BusinessDetailsActivity> closed = Robolectric.buildActivity(BusinessDetailsActivity.class, d.getIntent()).setup();
		lateReplyDropped(closed, detailsFragment(closed), 0, new JSONObject("{\"result\":{}}"));

		// Id 999 has no record, so the load fails. The one-slot array lets the lambda hand the
		// activity out.
		Intent missing = new Intent(main, BusinessDetailsActivity.class).putExtra("Extra_Sales_Id", "999");
		BusinessDetailsActivity[] failed = new BusinessDetailsActivity[1];
		expectToast(R.string.request_error_prompt, () -> failed[0] = Robolectric.buildActivity(BusinessDetailsActivity.class, missing).setup().get());
		// The client panel of a record that failed to load leads nowhere.
		click(failed[0], R.id.client_panel);
		assertNull(shadowOf(failed[0]).getNextStartedActivity());
	}

	@Test
	public void deleteAfterConfirmClosesTheScreen() throws Exception {
		BusinessDetailsActivity d = details();
		click(d, R.id.right_btn);
		popup().findViewById(R.id.delete_business).performClick();
		expectToast(R.string.delete_success, SalesUi::confirm);
		assertTrue(d.isFinishing());
		// The list is empty afterwards because the seeded record was the only one.
		assertEquals(0, call("salesopportunities_list", "p=1").getJSONArray("result").length());
	}
}
