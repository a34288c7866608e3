/*
 * Checks the message screen opened from the main screen. It covers the all-messages list built
 * from the server's grouped messages, the four reminder badges in the drawer, what each row opens,
 * reloading on resume, and each drawer category with its empty-state image. Expected values are
 * read from the server itself through serverList and message_total, so the screen is compared
 * against the server's answer. open() sets controller and screen, which every helper after it
 * reads, so open() must run first in each test.
 */
package com.zaldaria.crm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldaria.crm.R;
import com.zaldaria.crm.TestSupport;
import com.zaldaria.crm.widgets.zrclist.ZrcListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Jobs 45-46: all messages with the drawer badges, and each reminder category of the drawer. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
	private MainActivity main;
	private ActivityController<MessageAcitivty> controller;
	private MessageAcitivty screen;

	@Before
	public void setUp() throws Exception {
		main = TestSupport.startMain();
	}

	@After
	public void tearDown() {
		TestSupport.server.stop();
	}

	/**
	 * The main screen only records the start; the screen is then built from that same intent, so
	 * it gets the same extras.
	 */
	private void open() {
		main.findViewById(R.id.message_tv).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(MessageAcitivty.class.getName(), next.getComponent().getClassName());
		controller = Robolectric.buildActivity(MessageAcitivty.class, next).setup();
		screen = controller.get();
	}

	/**
	 * Posts an action to the server's qiye endpoint, with the auth fields added to the given ones.
	 */
	private static void add(String a, String fields) throws Exception {
		TestSupport.post("qiye", a, TestSupport.auth(fields));
	}

	/**
	 * Type 0 answers with an array of groups, each holding messagetype, total and list. Any other
	 * type answers one object whose list holds that category's rows.
	 */
	private static JSONArray serverList(int type) throws Exception {
		JSONObject answer = new JSONObject(TestSupport.post("qiye_more", "message_list", TestSupport.auth("messagetype=" + type)));
		return type == 0 ? answer.getJSONArray("result") : answer.getJSONObject("result").getJSONArray("list");
	}

	private ZrcListView list() {
		return screen.findViewById(R.id.fragment_list_view);
	}

	/**
	 * Returns -1 while the list view is absent, so a wait keeps polling. Otherwise it counts only
	 * data rows: 9 items with one header and one footer give 7.
	 */
	private int rows() {
		ZrcListView l = list();
		return l == null ? -1 : l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	private void waitForRows(int n) throws InterruptedException {
		TestSupport.waitFor(() -> rows() == n);
	}

	/**
	 * Builds a fresh, unattached view for data row i from the adapter, offset past the headers.
	 */
	private View row(int i) {
		return list().getAdapter().getView(list().getHeaderViewsCount() + i, null, list());
	}

	/**
	 * Flattens a view tree depth first, writing each TextView's text followed by '|', so a row's
	 * text starts with its first label.
	 */
	private static String text(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText() + "|";
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				b.append(text(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	/** Taps a button, then runs the drawer's scrolling as frames would (Robolectric draws none). */
	private void choose(int button) {
		screen.findViewById(button).performClick();
		// Forty steps of 20 ms make 800 ms of main-looper time, and computeScroll after each step
		// moves the drawer on.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			screen.findViewById(R.id.message_drawer_layout).computeScroll();
		}
	}

	/** The list shown answers a refresh without its result: the refresh ends with no rows. */
	private void answeredEmpty() throws Exception {
		// Only the visible fragment that is a RequestCallback receives the empty answer.
		for (android.support.v4.app.Fragment f : screen.getSupportFragmentManager().getFragments())
			if (f.isVisible() && f instanceof com.zaldaria.crm.util.RequestCallback)
				ClientsTest.refreshAnsweredEmpty(list(), (com.zaldaria.crm.util.RequestCallback) f, 0);
	}

	/**
	 * Checks the screen's last started activity and one string extra on its intent.
	 */
	private void started(Class<?> expected, String key, String value) {
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		assertEquals(value, next.getStringExtra(key));
	}

	@Test
	public void allMessagesShowEachKindWithItsCountAndTap() throws Exception {
		// One follow-up with a next date and two after-service records, all added before the
		// screen opens.
		add("clientfollow_add", "clientsFollowTitle=上门拜访&clientsId=1&clientsFollowType=1&nextFollowDate=2015-01-01");
		for (int i = 0; i < 2; i++)
			add("afterservice_add", "afterServiceTitle=更换配件" + i + "&clientsId=1&afterServiceState=进行中");
		// The server's own grouping, fetched before opening, to compare the screen against.
		JSONArray groups = serverList(0);
		open();
		assertEquals(TestSupport.string(R.string.all_message), ((TextView) screen.findViewById(R.id.title_text)).getText());
		waitForRows(7);
		// Both arrays are indexed by messagetype minus 1, so type 1 is the visit reminder and type
		// 3 the after-sales reminder.
		int[] badges = { R.id.visit_remind_count, R.id.hetong_remind_count, R.id.saleafter_remind_count, R.id.notask_remind_count };
		int[] labels = { R.string.visit_remind, R.string.hetong_remind, R.string.saleafter_remind, R.string.notask_remind };
		// sum adds up the group totals. at walks the rows across groups, since the list shows the
		// groups one after another in the server's order.
		int sum = 0, at = 0;
		for (int g = 0; g < 4; g++) {
			JSONObject group = groups.getJSONObject(g);
			int type = group.getInt("messagetype");
			TextView badge = screen.findViewById(badges[type - 1]);
			assertEquals(View.VISIBLE, badge.getVisibility());
			assertEquals(String.valueOf(group.getInt("total")), badge.getText().toString());
			sum += group.getInt("total");
			for (int i = 0; i < group.getJSONArray("list").length(); i++, at++) {
				View row = row(at);
				assertTrue(text(row).startsWith(TestSupport.string(labels[type - 1])));
				row.performClick();
				JSONObject item = group.getJSONArray("list").getJSONObject(i);
				// Follow-up and after-sales rows open their details with the record's id; the
				// other two kinds start nothing.
				if (type == 1)
					started(FollowDetailsActivity.class, "Extra_Follow_Id", item.getString("clientsFollowId"));
				else if (type == 3)
					started(SalesAfterDateilsActivity.class, "Extra_Sales_After_ID", item.getString("afterServiceID"));
				else
					assertNull(shadowOf(screen).getNextStartedActivity());
			}
		}
		// The group totals together equal the server's overall message total.
		assertEquals(new JSONObject(TestSupport.post("qiye_more", "message_total", TestSupport.auth(""))).getInt("total"), sum);
		assertTrue(text(row(0)).contains("上门拜访"));
		// No footer: this list has no load-more row.
		assertEquals(0, list().getFooterViewsCount());
		answeredEmpty();

		// Another follow-up, then a pause and resume, reloads the list and badges: one more row,
		// and the visit badge goes from 2 to 3.
		add("clientfollow_add", "clientsFollowTitle=电话回访二&clientsId=1&nextFollowDate=2015-01-02");
		controller.pause().resume();
		waitForRows(8);
		assertEquals("3", ((TextView) screen.findViewById(R.id.visit_remind_count)).getText().toString());
	}

	@Test
	public void drawerOpensEachReminderCategory() throws Exception {
		open();
		waitForRows(4);
		DrawerLayout drawer = screen.findViewById(R.id.message_drawer_layout);
		View right = screen.findViewById(R.id.right_layout);
		// The right button toggles the drawer open and then shut.
		choose(R.id.right_btn);
		assertTrue(drawer.isDrawerOpen(right));
		choose(R.id.right_btn);
		assertFalse(drawer.isDrawerOpen(right));

		choose(R.id.right_btn);
		// Choosing a category closes the drawer and retitles the screen with that category.
		choose(R.id.visit_remind);
		assertFalse(drawer.isDrawerOpen(right));
		assertEquals(TestSupport.string(R.string.visit_remind), ((TextView) screen.findViewById(R.id.title_text)).getText());
		waitForRows(serverList(1).length());
		assertTrue(text(row(0)), text(row(0)).contains("电话回访"));
		// Position 1 is the first data row after the header.
		list().performItemClick(row(0), 1, 1);
		started(FollowDetailsActivity.class, "Extra_Follow_Id", "1");
		answeredEmpty();

		choose(R.id.hetong_remind);
		TestSupport.waitFor(() -> rows() == 1 && text(row(0)).contains("办公系统采购合同"));
		list().performItemClick(row(0), 1, 1);
		// Contract reminders open nothing.
		assertNull(shadowOf(screen).getNextStartedActivity());
		answeredEmpty();

		choose(R.id.notask_remind);
		TestSupport.waitFor(() -> rows() == 1 && text(row(0)).contains("完成本月客户回访"));
		answeredEmpty();

		choose(R.id.saleafter_remind);
		TestSupport.waitFor(() -> rows() == 1 && text(row(0)).contains("系统安装调试"));
		list().performItemClick(row(0), 1, 1);
		started(SalesAfterDateilsActivity.class, "Extra_Sales_After_ID", "1");

		// The empty-state image stays hidden while the list has rows.
		ImageView empty = screen.findViewById(R.id.no_has_list_result);
		assertEquals(View.GONE, empty.getVisibility());
		// Deleting the only after-service record and refreshing leaves no rows and shows the
		// no-info picture. Adding one back hides it again.
		add("afterservice_del", "afterServiceID=1");
		list().refresh();
		waitForRows(0);
		TestSupport.waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(R.drawable.pic_no_infos, shadowOf(empty.getDrawable()).getCreatedFromResId());
		add("afterservice_add", "afterServiceTitle=更换配件&clientsId=1&afterServiceState=进行中");
		list().refresh();
		waitForRows(1);
		assertEquals(View.GONE, empty.getVisibility());
		answeredEmpty();
	}
}
