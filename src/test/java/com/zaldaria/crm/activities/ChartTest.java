/*
 * Robolectric tests that open the chart screen from the main screen and check its column chart and
 * funnel against the server's own statistics replies. setUp starts the main screen through
 * TestSupport.startMain, and tearDown stops TestSupport.server after each test. Taps are sent as a
 * down/up pair at pixel points computed from each chart's geometry. The test then follows the
 * started activity and checks its extras, title and list. The last test sets a refused secret to
 * check the error path on both chart tabs.
 */
package com.zaldaria.crm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zaldaria.crm.R;
import com.zaldaria.crm.TestSupport;
import com.zaldaria.crm.data.DatabaseDao;
import com.zaldaria.crm.prefs.ConfigPrefs;
import com.zaldaria.crm.widgets.FunnelView;
import com.zaldaria.crm.widgets.zrclist.ZrcListView;

import lecho.lib.hellocharts.computator.ChartComputator;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.view.ColumnChartView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 47-48: the column chart of clients per type and the funnel of opportunities per stage. */
@RunWith(RobolectricTestRunner.class)
public class ChartTest {
	/**
	 * Main screen started fresh for each test; open() clicks its table_tv entry.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		main = TestSupport.startMain();
	}

	@After
	public void tearDown() {
		TestSupport.server.stop();
	}

	private ChartActivity open() {
		// Clicks the entry and returns the ChartActivity that the click started.
		return TestSupport.clickAndFollow(main, main.findViewById(R.id.table_tv), ChartActivity.class);
	}

	/**
	 * Posts statistics request a under "qiye_more" and returns its "result" array, which the tests
	 * use as the expected data: one element per column or funnel stage.
	 */
	private static JSONArray stats(String a) throws Exception {
		return new JSONObject(TestSupport.post("qiye_more", a, TestSupport.auth(""))).getJSONArray("result");
	}

	/**
	 * Both events share the same down time and point, 50 ms apart, so the view sees a single tap
	 * at (x, y) in its own coordinates.
	 */
	private static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void columnPerClientTypeOpensItsClients() throws Exception {
		// Two more clients of type 3 make that column tall enough for the tap below to land inside
		// its bar.
		for (int i = 0; i < 2; i++)
			TestSupport.post("qiye", "add_client", TestSupport.auth("clientsName=新客户" + i + "&clientsType=3&clientLinkMan="));
		// Fetched before the screen opens, so both sides count the same clients.
		JSONArray types = stats("clienttype_tj");
		ChartActivity chart = open();
		ColumnChartView view = chart.findViewById(R.id.ct_chart);
		// The chart has loaded once it holds one column per element of the statistics reply.
		TestSupport.waitFor(() -> view.getColumnChartData().getColumns().size() == types.length());
		for (int i = 0; i < types.length(); i++) {
			Column column = view.getColumnChartData().getColumns().get(i);
			// Each column carries a single value, which must equal the reply's count exactly
			// (delta 0).
			assertEquals(types.getJSONObject(i).getInt("count"), column.getValues().get(0).getValue(), 0);
			assertEquals(types.getJSONObject(i).getString("clientTypeName"),
					new String(view.getColumnChartData().getAxisXBottom().getValues().get(i).getLabelAsChars()));
		}
		// Waits until the local database has client type 3 before its column is tapped.
		TestSupport.waitFor(() -> new DatabaseDao().queryClientType("client_type_id", "3") != null);
		ChartComputator c = view.getChartComputator();
		// computeRawX and computeRawY turn chart values into pixels: x 2 is the third column and y
		// 1 is one unit up its bar, so the tap opens the clients of type id 3.
		tap(view, c.computeRawX(2), c.computeRawY(1));
		ClientActivity clients = TestSupport.follow(chart, ClientActivity.class);
		assertEquals(3, clients.getIntent().getIntExtra("Client_Type_ID", 0));
		assertEquals("成交客户", ((TextView) clients.findViewById(R.id.title_text)).getText().toString());
	}

	@Test
	public void funnelStageOpensItsOpportunities() throws Exception {
		// An extra opportunity in stage 3, so the funnel has data beyond the seeded rows.
		TestSupport.post("qiye", "salesopportunities_add", TestSupport.auth("salesName=年度维护&clientsId=1&salesStage=3"));
		ChartActivity chart = open();
		((RadioButton) chart.findViewById(R.id.chart_sale_stage)).setChecked(true);
		// Loaded means the funnel view exists and the progress indicator is gone.
		TestSupport.waitFor(() -> chart.findViewById(R.id.ss_chart) != null
				&& chart.findViewById(android.R.id.progress).getVisibility() == View.GONE);
		FunnelView funnel = chart.findViewById(R.id.ss_chart);
		int stages = stats("sellstage_tj").length();
		// Height of one stage band inside the padding; e.g. 400 px tall with 20 px padding top and
		// bottom and 4 stages gives 90 px per band.
		float row = (funnel.getHeight() - funnel.getPaddingTop() - funnel.getPaddingBottom()) / (float) stages;
		// Half a band past the first band is the middle of the second band, which is stage id "2".
		tap(funnel, funnel.getWidth() / 2f, funnel.getPaddingTop() + row * 1.5f);
		BusinessActivity business = TestSupport.follow(chart, BusinessActivity.class);
		// Stage ids travel as strings, unlike the int extra used for client types.
		assertEquals("2", business.getIntent().getStringExtra("Business_Stage_ID"));
		assertEquals("需求确认", ((TextView) business.findViewById(R.id.title_text)).getText().toString());
		ZrcListView list = business.findViewById(R.id.activity_list_view);
		// The adapter count includes ZrcListView's own header and footer views, so they are
		// subtracted to get the one opportunity in stage 2.
		TestSupport.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
		// Position 0 is the list's header, so position 1 is the first data row.
		assertEquals("办公系统采购", ((com.zaldaria.crm.model.Sale) list.getItemAtPosition(1)).salesName);
	}

	@Test
	public void refusedAnswerShowsRequestError() throws Exception {
		// The server refuses requests signed with this secret, so the chart request fails.
		ConfigPrefs.setSecret("expired");
		ChartActivity chart = open();
		// endsWith is used because the toast text can carry more before the prompt.
		assertTrue(TestSupport.waitForToast().endsWith(TestSupport.string(R.string.request_error_prompt)));
		// The progress indicator is hidden on failure as well.
		assertEquals(View.GONE, chart.findViewById(android.R.id.progress).getVisibility());
		// Cleared so the next wait sees only the toast from the second tab's request.
		ShadowToast.reset();
		((RadioButton) chart.findViewById(R.id.chart_sale_stage)).setChecked(true);
		// The funnel tab sends its own request, which fails the same way.
		assertTrue(TestSupport.waitForToast().endsWith(TestSupport.string(R.string.request_error_prompt)));
	}
}
