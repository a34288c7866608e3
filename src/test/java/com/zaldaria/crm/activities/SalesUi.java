package com.zaldaria.crm.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldaria.crm.R;
import com.zaldaria.crm.TestSupport;
import com.zaldaria.crm.data.DatabaseDao;
import com.zaldaria.crm.util.RequestCallback;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Steps shared by the opportunity, follow-up and after-sales tests. */
final class SalesUi {
	private SalesUi() {
	}

	/** The main screen's sync of the stages and sources; a collection meanwhile must not lose an answer. */
	static void waitForLookups() throws InterruptedException {
		DatabaseDao dao = new DatabaseDao();
		TestSupport.waitFor(() -> {
			// A collection is forced on every poll, so the sync must survive one to pass.
			System.gc();
			return dao.getSaleStages().size() == 5 && dao.getClientOrigins().size() == 3;
		});
	}

	static ListView list(Activity a) {
		return a.findViewById(R.id.activity_list_view);
	}

	static int rows(ListView l) {
		// The search header and the load-more footer are not counted as rows.
		return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	static void waitRows(ListView l, int n) throws InterruptedException {
		// answered() is required as well, so a count left from before the reply cannot pass.
		TestSupport.waitFor(() -> TestSupport.answered() && rows(l) == n);
	}

	/** Scrolls to the load-more footer, the list's last item. */
	static void loadMore(ListView l) {
		l.setSelection(l.getCount() - 1);
		// Idling lets the main looper run the load that reaching the footer starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Types into the search header and presses the IME search action. */
	static EditText search(ListView l, String text) {
		// The search header is adapter position 0.
		EditText edit = l.getAdapter().getView(0, null, l).findViewById(R.id.list_search_et);
		// Retyping an unchanged box would start the reload that emptying the box does.
		if (!text.equals(edit.getText().toString()))
			edit.setText(text);
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		return edit;
	}

	static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** The list of the popup shown last: a picker's (waiting for its rows) or a spinner's. */
	static ListView popupList() throws InterruptedException {
		// Only a picker popup has choose_client_list. A spinner's list is returned at once,
		// without waiting for rows.
		ListView l = popup().findViewById(R.id.choose_client_list);
		if (l == null)
			return popup().findViewById(R.id.choose_item_list);
		TestSupport.waitFor(() -> rows(l) > 0);
		return l;
	}

	static void pick(int position) throws InterruptedException {
		ListView l = popupList();
		// The position counts any header, so in a picker pick(1) is the first row below the search
		// box.
		l.performItemClick(null, position, 0);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void expectToast(int res, Runnable action) throws InterruptedException {
		// This is cleared first so a toast from an earlier step cannot satisfy the check.
		ShadowToast.reset();
		action.run();
		String toast = TestSupport.waitForToast();
		// The match is by suffix, so any text shown before the string resource is allowed.
		assertTrue(toast, toast.endsWith(TestSupport.string(res)));
	}

	static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
	}

	/** A fragment's reply that comes after its screen has closed is dropped. */
	static void lateReplyDropped(ActivityController<?> screen, Object fragment, int code, JSONObject reply) throws Exception {
		// The screen is destroyed before the reply arrives, so the reply finds it closed.
		screen.pause().stop().destroy();
		((RequestCallback) fragment).onSuccess(code, reply);
		TestSupport.waitFor(TestSupport::answered);
	}

	/** The only fragment of a details screen. */
	static Object detailsFragment(ActivityController<? extends FragmentActivity> screen) {
		return screen.get().getSupportFragmentManager().getFragments().get(0);
	}

	static JSONObject call(String a, String more) throws Exception {
		// Every helper call goes to the qiye endpoint with the logged-in account's parameters
		// added.
		return new JSONObject(TestSupport.post("qiye", a, TestSupport.auth(more)));
	}

	/** The newest row of a list endpoint. */
	static JSONObject newest(String a, String more) throws Exception {
		return call(a, more).getJSONArray("result").getJSONObject(0);
	}
}
