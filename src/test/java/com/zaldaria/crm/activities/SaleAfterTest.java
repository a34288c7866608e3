/*
 * Exercises after-sales records: the create form opened from a client's details menu and its field
 * checks, the date dialog's three wheels, the details screen opened from the client's after-sales
 * tab or by id, and deletion. Dates are picked by dragging the wheels with touch events rather
 * than by setting values, so the dialog's own day clamping is what gets tested. The seeded data
 * holds one record with id 1, which the details and delete tests use.
 */
package com.zaldaria.crm.activities;

import static com.zaldaria.crm.activities.SalesUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zaldaria.crm.R;
import com.zaldaria.crm.TestSupport;
import com.zaldaria.crm.fragments.AfterServiceListFragment;
import com.zaldaria.crm.prefs.ConfigPrefs;
import com.zaldaria.crm.widgets.dialog.DateDialog;
import com.zaldaria.crm.widgets.wheel.WheelView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 35-37: after-sales records. */
@RunWith(RobolectricTestRunner.class)
public class SaleAfterTest {
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		main = TestSupport.startMain();
	}

	@After
	public void tearDown() {
		TestSupport.server.stop();
	}

	/** The client's details screen, as a list row (with the name) or a details panel (id only) opens it. */
	private ClientDetailsActivity client(String name) {
		// The client id is always 1; a null name stands for the details-panel case, which passes
		// only the id.
		Intent i = new Intent(main, ClientDetailsActivity.class).putExtra("Extra_Client_Id", "1").putExtra("Extra_Client_Name", name);
		return Robolectric.buildActivity(ClientDetailsActivity.class, i).setup().get();
	}

	/**
	 * Opens the form from the details' menu popup and keeps the controller, so a test can recreate
	 * the form.
	 */
	private ActivityController<EditSaleAfterActivity> form(String name) {
		ClientDetailsActivity c = client(name);
		click(c, R.id.right_btn);
		popup().findViewById(R.id.create_sale_after).performClick();
		return TestSupport.followController(c, EditSaleAfterActivity.class);
	}

	/** Drags a wheel by whole rows to the item, slowly, so it does not fling. */
	private static void spin(Dialog d, int wheel, int item) {
		WheelView w = d.findViewById(wheel);
		// Each row moves the finger by twice the wheel's text size, upward to go forward. Going
		// from item 0 to item 3 with text size 20 drags from y 200 to 200 - 3 * 40 = 80.
		float y = 200, to = y - (item - w.getCurrentItem()) * w.textSize * 2;
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		// Down, two moves and up, each one second apart, keep the drag slow enough not to fling.
		for (int k = 0; k < actions.length; k++)
			w.dispatchTouchEvent(MotionEvent.obtain(0, k * 1000, actions[k], 10, k == 0 ? y : to, 0));
	}

	/**
	 * Wheel items count from zero: the year wheel's item 0 is 1900, and month and day items start
	 * at 1.
	 */
	private static String date(Dialog d, int year, int month, int day) {
		spin(d, R.id.year, year - 1900);
		spin(d, R.id.month, month - 1);
		spin(d, R.id.day, day - 1);
		return ((DateDialog) d).getDate();
	}

	private static void save(EditSaleAfterActivity e) {
		click(e, R.id.right_btn);
	}

	private SalesAfterDateilsActivity details(String id) throws Exception {
		Intent i = new Intent(main, SalesAfterDateilsActivity.class).putExtra("Extra_Sales_After_ID", id);
		SalesAfterDateilsActivity d = Robolectric.buildActivity(SalesAfterDateilsActivity.class, i).setup().get();
		TestSupport.waitFor(() -> !text(d, R.id.sale_after_details_name).isEmpty());
		return d;
	}

	@Test
	public void createChecksEachFieldInOrder() throws Exception {
		ActivityController<EditSaleAfterActivity> c = form(null);
		EditSaleAfterActivity e = c.get();
		// Each save toasts for the first field still missing, in this order: title, client,
		// contact, phone, service date.
		expectToast(R.string.sale_after_title_has_not, () -> save(e));
		((EditText) e.findViewById(R.id.sale_after_title_et)).setText("更换配件");
		expectToast(R.string.choose_sale_after_client_has_not, () -> save(e));
		expectToast(R.string.pleace_choose_client_first, () -> click(e, R.id.choose_sale_after_contact_et));
		click(e, R.id.choose_sale_after_client_et);
		pick(1);
		expectToast(R.string.choose_follow_contact_has_not, () -> save(e));
		click(e, R.id.choose_sale_after_contact_et);
		pick(1);
		expectToast(R.string.phone_not_have_net, () -> save(e));
		((EditText) e.findViewById(R.id.sale_after_phone_et)).setText("13911112222");
		expectToast(R.string.choose_sale_after_odate_has_not, () -> save(e));
		// The date field opens the dialog; its ok button writes the picked date into the field.
		click(e, R.id.choose_sale_after_odate_et);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("2016-05-20", date(d, 2016, 5, 20));
		d.findViewById(R.id.dialog_ok).performClick();
		assertEquals("2016-05-20", text(e, R.id.choose_sale_after_odate_et));
		// Checks the second state button, whose label is what the server stores as the state.
		RadioGroup state = e.findViewById(R.id.sale_after_state);
		((RadioButton) state.getChildAt(1)).setChecked(true);
		// A recreate, as on a rotation, keeps the picked ids as well as the text.
		EditSaleAfterActivity r = c.recreate().get();
		// A wrong secret fails the save with the login error. After the real secret is restored,
		// the recreated form saves and finishes.
		String secret = ConfigPrefs.getSecret();
		ConfigPrefs.setSecret("x");
		expectToast(R.string.login_status_error, () -> save(r));
		ConfigPrefs.setSecret(secret);
		expectToast(R.string.create_sale_after_success, () -> save(r));
		assertTrue(r.isFinishing());
		// Reads back the newest record, including the typed phone, the picked date and the state
		// label.
		JSONObject s = newest("afterservice_list", "p=1");
		assertEquals("更换配件|1|1|13911112222|2016-05-20|已完成", s.getString("afterServiceTitle") + "|" + s.getString("clientsId") + "|"
				+ s.getString("linkmansId") + "|" + s.getString("afterServicePhone") + "|" + s.getString("afterServiveOdate")
				+ "|" + s.getString("afterServiceState"));
	}

	@Test
	public void dateWheelsKeepTheDayWithinTheMonth() throws Exception {
		// A named client fills the client field when the form opens.
		EditSaleAfterActivity e = form("广州星辰贸易有限公司").get();
		assertEquals("广州星辰贸易有限公司", text(e, R.id.choose_sale_after_client_et));
		click(e, R.id.choose_sale_after_odate_et);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("2024-01-31", date(d, 2024, 1, 31));
		// Month item 1 is February. Day 31 drops to 29 in a leap year, then to 28 once the year
		// wheel moves to a non-leap year.
		spin(d, R.id.month, 1);
		assertEquals("2024-02-29", ((DateDialog) d).getDate());
		spin(d, R.id.year, 2023 - 1900);
		assertEquals("2023-02-28", ((DateDialog) d).getDate());
		// Day 31 of March, then month item 3 (April), leaves day 30, and ok writes that into the
		// field.
		date(d, 2023, 3, 31);
		spin(d, R.id.month, 3);
		d.findViewById(R.id.dialog_ok).performClick();
		assertEquals("2023-04-30", text(e, R.id.choose_sale_after_odate_et));
	}

	@Test
	public void detailsFromTheClientTabShowTheRecordAndLeadOn() throws Exception {
		ClientDetailsActivity c = client("广州星辰贸易有限公司");
		click(c, R.id.tab_client_sale_after);
		// Finds the after-service list fragment among the details screen's fragments.
		AfterServiceListFragment f = null;
		for (Object o : c.getSupportFragmentManager().getFragments())
			if (o instanceof AfterServiceListFragment)
				f = (AfterServiceListFragment) o;
		ListView l = f.getView().findViewById(R.id.fragment_list_view);
		waitRows(l, 1);
		// Position 1 is the first data row after the header, and the row view handles its own
		// click.
		l.getAdapter().getView(1, null, l).performClick();
		SalesAfterDateilsActivity d = TestSupport.follow(c, SalesAfterDateilsActivity.class);
		TestSupport.waitFor(() -> !text(d, R.id.sale_after_details_name).isEmpty());
		// The details fields in display order, joined with '|' so they can be compared in one
		// assertion.
		int[] ids = { R.id.sale_after_details_client_name, R.id.sale_after_details_name, R.id.sale_after_details_state,
				R.id.sale_after_bargain, R.id.client_details_link_man, R.id.client_details_link_phone,
				R.id.sale_after_details_desc, R.id.sale_after_odate, R.id.sale_after_details_date };
		StringBuilder shown = new StringBuilder();
		for (int id : ids)
			shown.append(text(d, id)).append('|');
		assertEquals("广州星辰贸易有限公司|系统安装调试|进行中|办公系统采购合同|李明|13900000001|上门安装并培训|2015-03-05|2015-03-05 10:00:00|",
				shown.toString());
		click(d, R.id.call_find_link_man);
		Intent dial = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:13900000001", dial.getAction() + " " + dial.getData());
		// The client panel opens the client details with both id and name.
		click(d, R.id.safter_client);
		Intent next = shadowOf(d).getNextStartedActivity();
		assertEquals(ClientDetailsActivity.class.getName() + " 1", next.getComponent().getClassName() + " " + next.getStringExtra("Extra_Client_Id"));
		assertEquals("广州星辰贸易有限公司", next.getStringExtra("Extra_Client_Name"));
	}

	@Test
	public void recordWithoutContractOrPhone() throws Exception {
		// Added without a contract or a phone field. The contract field shows its placeholder
		// text, and calling shows an error toast instead of dialing.
		String id = call("afterservice_add", "clientsId=1&linkmansId=1&afterServiceTitle=电话支持").getJSONObject("result")
				.getString("afterServiceID");
		SalesAfterDateilsActivity d = details(id);
		assertEquals("尚未签署", text(d, R.id.sale_after_bargain));
		expectToast(R.string.call_client_tel_error, () -> click(d, R.id.call_find_link_man));
	}

	@Test
	public void deleteAfterConfirmClosesTheScreen() throws Exception {
		SalesAfterDateilsActivity d = details("1");
		click(d, R.id.right_btn);
		popup().findViewById(R.id.delete_sale_after).performClick();
		expectToast(R.string.delete_success, SalesUi::confirm);
		assertTrue(d.isFinishing());
		// Deleting the seeded record leaves the server's list empty.
		assertEquals(0, call("afterservice_list", "p=1").getJSONArray("result").length());
	}
}
