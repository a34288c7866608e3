/*
 * Robolectric tests for the directory search launched from the main screen's search box. They
 * cover the result list and its paging, the keyword history kept through DatabaseDao, a found
 * client's profile, collecting that client and dialing from a row or profile. Each search goes
 * through the main activity and follows to the result activity; the tests read its adapters, page
 * counter and views directly. Keywords persist in the database across activities, so the order of
 * searches in a test sets the history order.
 */
package com.zaldaria.crm.activities;

import static com.zaldaria.crm.TestSupport.string;
import static com.zaldaria.crm.TestSupport.waitFor;
import static com.zaldaria.crm.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zaldaria.crm.R;
import com.zaldaria.crm.TestSupport;
import com.zaldaria.crm.data.DatabaseDao;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** Jobs 7-12: the enterprise directory search, its history, a found client's profile, collect and call. */
@RunWith(RobolectricTestRunner.class)
public class FindClientTest {
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		main = TestSupport.startMain();
	}

	@After
	public void tearDown() {
		TestSupport.server.stop();
	}

	/**
	 * Fires the search key on the main box, follows the started activity and waits for the first
	 * results, so callers must pick a keyword with at least one match.
	 */
	private FindClientActivity search(String keyword) throws Exception {
		EditText box = (EditText) main.findViewById(R.id.search_et);
		box.setText(keyword);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		FindClientActivity find = TestSupport.follow(main, FindClientActivity.class);
		waitFor(() -> find.clientAdapter.getCount() > 0);
		return find;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static View row(FindClientActivity find, int position) {
		return find.clientAdapter.getView(position, null, find.resultList);
	}

	/**
	 * Returns null when the keyword isn't in the history, which tests use to check a deletion.
	 */
	private static View historyRow(FindClientActivity find, String keyword) {
		for (int i = 0; i < find.historyAdapter.getCount(); i++) {
			if (keyword.equals(find.historyAdapter.getKeyword(i))) {
				return find.historyAdapter.getView(i, null, find.historyList);
			}
		}
		return null;
	}

	/**
	 * Consumes the next started activity, so a second call sees only later intents.
	 */
	private static String dialed(Activity from) {
		Intent call = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		return call.getData().toString();
	}

	/**
	 * Opens the first result's profile and waits for the client name to be filled, which marks the
	 * load as done.
	 */
	private FindClientDetailsAcitvity details(String keyword) throws Exception {
		FindClientActivity find = search(keyword);
		row(find, 0).performClick();
		FindClientDetailsAcitvity d = TestSupport.follow(find, FindClientDetailsAcitvity.class);
		waitFor(() -> !text(d, R.id.find_client_name).isEmpty());
		return d;
	}

	/**
	 * The main box is cleared after it hands the keyword over, the count label is filled with the
	 * number of results, and the keyword is stored in history.
	 */
	@Test
	public void mainSearchShowsTheDirectoryAndSavesTheKeyword() throws Exception {
		FindClientActivity find = search("电子");
		assertEquals("", ((EditText) main.findViewById(R.id.search_et)).getText().toString());
		assertEquals(2, find.clientAdapter.getCount());
		assertEquals(String.format(string(R.string.search_client_count), "2"), text(find, R.id.result_count));
		View first = row(find, 0);
		assertEquals("广州恒达电子有限公司", ((TextView) first.findViewById(R.id.client_office_name)).getText().toString());
		assertEquals("陈刚", ((TextView) first.findViewById(R.id.client_contact_name)).getText().toString());
		assertEquals(View.VISIBLE, find.resultList.getVisibility());
		assertEquals(Arrays.asList("电子"), new DatabaseDao().getKeywords());
	}

	/**
	 * This keyword has 11 matches, so 10 come on page 1 and one on page 2. After the last page the
	 * footer's load-more child is gone.
	 */
	@Test
	public void resultsPageToTheEnd() throws Exception {
		FindClientActivity find = search("物流");
		assertEquals(String.format(string(R.string.search_client_count), "11"), text(find, R.id.result_count));
		find.resultList.setSelection(find.resultList.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		waitFor(() -> find.clientAdapter.getCount() == 11);
		// The eleventh row came as page 2 (a list that doesn't fill the screen may ask for it before the scroll).
		assertEquals(2, find.page);
		ListAdapter all = find.resultList.getAdapter();
		assertEquals(View.GONE, ((ViewGroup) all.getView(all.getCount() - 1, null, find.resultList)).getChildAt(1).getVisibility());
	}

	/**
	 * An empty keyword only shows a toast and starts nothing. The history is capped at 30: 30
	 * saved plus two searches make 32, so the oldest two, k0 and k1, are dropped and k2 is last.
	 */
	@Test
	public void emptyKeywordNoResultAndHistoryCap() throws Exception {
		EditText box = (EditText) main.findViewById(R.id.search_et);
		// Nothing was typed, so the keyword is empty.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(waitForToast().endsWith(string(R.string.please_input_keyword)));
		assertNull(shadowOf(main).getNextStartedActivity());

		DatabaseDao dao = new DatabaseDao();
		for (int i = 0; i < 30; i++) {
			dao.saveKeyword("k" + i);
		}
		FindClientActivity find = search("电子");
		EditText head = (EditText) find.findViewById(R.id.search_head_et);
		head.setText("没有这家公司");
		find.findViewById(R.id.search_head_btn).performClick();
		View none = find.findViewById(R.id.no_has_list_result);
		waitFor(() -> none.getVisibility() == View.VISIBLE);
		assertEquals(0, find.clientAdapter.getCount());
		assertEquals(View.GONE, find.findViewById(R.id.result_count).getVisibility());

		// Newest first: the failed search still counts as a keyword, ahead of 电子 and then k29 down
		// to k2.
		ArrayList<?> kept = dao.getKeywords();
		assertEquals(30, kept.size());
		assertEquals("没有这家公司", kept.get(0));
		assertEquals("电子", kept.get(1));
		assertEquals("k2", kept.get(29));
	}

	/**
	 * A fresh result activity with no history shows the history list with its no-history header.
	 * After two searches, closing the search head shows the history newest first, and tapping a
	 * keyword re-runs it from page 1.
	 */
	@Test
	public void historyShowsAndReRunsAKeyword() throws Exception {
		// Started directly, not through main, so it has no keyword and shows history.
		FindClientActivity empty = Robolectric.buildActivity(FindClientActivity.class).setup().get();
		assertEquals(View.VISIBLE, empty.historyList.getVisibility());
		assertEquals(string(R.string.no_search_history), empty.historyHeader.getText().toString());
		assertEquals(0, empty.historyAdapter.getCount());

		// 有限 leaves a page to load, which the re-run keyword must not ask for.
		FindClientActivity find = search("有限");
		search("前海");
		// The close button swaps the results for the history list, reread from the database so it
		// holds the keyword from the later search.
		find.findViewById(R.id.search_head_close).performClick();
		assertEquals(View.VISIBLE, find.historyList.getVisibility());
		assertEquals(View.GONE, find.resultList.getVisibility());
		assertEquals(string(R.string.search_history), find.historyHeader.getText().toString());
		assertEquals("前海", find.historyAdapter.getKeyword(0));
		assertEquals("有限", find.historyAdapter.getKeyword(1));

		// A page 有限 asked for on its own, as its first page doesn't fill the screen, is in first.
		waitFor(TestSupport::answered);
		// Re-running resets the list and the page counter, so the earlier search's extra page must
		// not be loaded.
		historyRow(find, "前海").findViewById(R.id.history_keyword).performClick();
		// A frame lays the emptied list out, as the screen would.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		waitFor(() -> find.clientAdapter.getCount() > 0 && TestSupport.answered());
		// Only page 1 was fetched for the re-run, and it holds a single result.
		assertEquals(1, find.page);
		assertEquals(View.VISIBLE, find.resultList.getVisibility());
		assertEquals(View.GONE, find.historyList.getVisibility());
		assertEquals(1, find.clientAdapter.getCount());
		assertEquals(String.format(string(R.string.search_client_count), "1"), text(find, R.id.result_count));
		assertEquals(View.VISIBLE, find.findViewById(R.id.result_count).getVisibility());
		assertEquals("前海", ((EditText) find.findViewById(R.id.search_head_et)).getText().toString());
	}

	/**
	 * Deleting one keyword removes it from both the list and the database. Clear-all empties both
	 * and switches the header to the no-history text.
	 */
	@Test
	public void deleteOneKeywordThenClearAll() throws Exception {
		search("北京");
		search("电子");
		FindClientActivity find = search("前海");
		find.findViewById(R.id.search_head_close).performClick();
		historyRow(find, "电子").findViewById(R.id.history_keyword_del).performClick();
		assertNull(historyRow(find, "电子"));
		assertEquals(Arrays.asList("前海", "北京"), new DatabaseDao().getKeywords());
		// Reopening the history rereads the database, so the deleted keyword stays gone.
		find.findViewById(R.id.search_head_close).performClick();
		assertEquals(2, find.historyAdapter.getCount());
		assertNull(historyRow(find, "电子"));

		find.clearHistoryView.performClick();
		assertEquals(0, find.historyAdapter.getCount());
		assertEquals(string(R.string.no_search_history), find.historyHeader.getText().toString());
		assertTrue(new DatabaseDao().getKeywords().isEmpty());
		find.findViewById(R.id.search_head_close).performClick();
		assertEquals(0, find.historyAdapter.getCount());
	}

	/**
	 * Fields the directory leaves blank, here telephone and fax, are shown as the empty-value
	 * string rather than left blank.
	 */
	@Test
	public void profileShowsBlanksAsEmpty() throws Exception {
		FindClientDetailsAcitvity d = details("前海");
		// Text shown for blank fields.
		String empty = string(R.string.empty);
		assertEquals("深圳前海网络科技有限公司", text(d, R.id.find_client_name));
		assertEquals(empty, text(d, R.id.find_client_tel));
		assertEquals(empty, text(d, R.id.find_client_faxes));
		assertEquals("hr@qianhai.example.com", text(d, R.id.find_client_email));
		assertEquals("广东-深圳", text(d, R.id.find_client_area));
		assertEquals("深圳市南山区科技园12号", text(d, R.id.find_client_address));
		assertEquals("20002", text(d, R.id.find_client_qq));
		assertEquals("王芳", text(d, R.id.find_link_man));
		assertEquals("互联网", text(d, R.id.find_client_calling));
		assertEquals("1000万元", text(d, R.id.find_client_capital));
		assertEquals("2012-09-15", text(d, R.id.find_client_begintime));
		assertEquals("有限责任公司", text(d, R.id.find_client_class));
		assertEquals("服务型", text(d, R.id.find_client_mode));
		assertTrue(text(d, R.id.find_client_prod).endsWith("软件开发"));
	}

	/**
	 * Collecting asks for confirmation in a dialog. The first confirm adds the client and the
	 * second reports it as already collected, so the server's client list holds one copy.
	 */
	@Test
	public void collectOnceThenAlreadyCollected() throws Exception {
		FindClientDetailsAcitvity d = details("前海");
		for (int round = 0; round < 2; round++) {
			ShadowToast.reset();
			d.findViewById(R.id.right_btn).performClick();
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
			assertFalse(d.collectDialog.isShowing());
			// Round 0 expects the success toast and round 1 the already-collected toast.
			String expected = string(round == 0 ? R.string.add_client_success : R.string.collot_sktcliented);
			assertTrue(waitForToast().endsWith(expected));
		}
		// clientsType -1 with page 1 reads the client list back from the server to check that only
		// one copy was stored.
		JSONArray bySearch = new JSONObject(TestSupport.post("qiye", "client_list",
				TestSupport.auth("clientsType=-1&p=1"))).getJSONArray("result");
		assertEquals(1, bySearch.length());
		assertEquals("深圳前海网络科技有限公司", bySearch.getJSONObject(0).getString("clientsName"));
		assertEquals("王芳", bySearch.getJSONObject(0).getString("clientLinkMan"));
	}

	/**
	 * The row's phone button and the profile's contact button each start a dial intent. The office
	 * button has no number to dial, so it shows a toast and starts nothing.
	 */
	@Test
	public void callFromTheRowAndTheProfile() throws Exception {
		FindClientActivity find = search("电子");
		row(find, 0).findViewById(R.id.client_phone).performClick();
		assertEquals("tel:020-87650001", dialed(find));

		FindClientDetailsAcitvity d = details("前海");
		d.findViewById(R.id.call_find_link_man).performClick();
		assertEquals("tel:13911110002", dialed(d));
		ShadowToast.reset();
		// This profile's office telephone is blank, so dialing is refused.
		d.findViewById(R.id.call_office_tel).performClick();
		assertTrue(waitForToast().endsWith(string(R.string.no_tel_call_error)));
		assertNull(shadowOf(d).getNextStartedActivity());
	}
}
