/*
 * Shows a near-full-screen, searchable, paged list of contacts fetched from the server and hands
 * the tapped contact to a ClientSelectListener. The list view drives the loading: its refresh and
 * load-more events call refresh and loadMore through the two action classes. Those set pageNo and
 * send a request tagged with a refresh or load-more code. onSuccess and onError use that code to
 * replace or append adapter rows and to settle the list's header or footer state. keyword and
 * extraParams are shared request state, so a change to either followed by listView.refresh reloads
 * from page one.
 */
package com.zaldaria.crm.widgets.popup;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaldaria.crm.R;
import com.zaldaria.crm.activities.base.BaseActivity;
import com.zaldaria.crm.adapters.ChooseContactAdapter;
import com.zaldaria.crm.model.LinkMan;
import com.zaldaria.crm.prefs.AccountPrefs;
import com.zaldaria.crm.prefs.ConfigPrefs;
import com.zaldaria.crm.util.PromptUtil;
import com.zaldaria.crm.util.RequestCallback;
import com.zaldaria.crm.util.RequestHelper;
import com.zaldaria.crm.util.ViewUtil;
import com.zaldaria.crm.widgets.zrclist.ListHeaderView;
import com.zaldaria.crm.widgets.zrclist.ListFooterView;
import com.zaldaria.crm.widgets.zrclist.ListItemClickListener;
import com.zaldaria.crm.widgets.zrclist.ZrcListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactPopup extends PopupWindow implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener, RequestCallback, ListItemClickListener {

	private ImageButton backButton, clearButton;
	private TextView titleText;
	private ImageView emptyView;
	private EditText searchInput;
	private ZrcListView listView;
	private ChooseContactAdapter adapter;
	/**
	 * Extra request parameters; fetchList reads each entry as a String key and value and adds it
	 * to every request.
	 */
	private HashMap extraParams;
	private BaseActivity activity;
	private RequestHelper requestHelper;
	private ClientSelectListener listener;
	
	/**
	 * When empty, no keyword parameter is sent.
	 */
	private String keyword = "";
	/**
	 * The 1-based page number sent as "p"; refresh resets it to 1, and loadMore increments it
	 * before sending.
	 */
	private int pageNo = 1;

	public ContactPopup(BaseActivity activity, HashMap extraParams) {
		this.activity = activity;
		requestHelper = new RequestHelper(activity);
		requestHelper.setListener(this);
		DisplayMetrics metric = new DisplayMetrics();
		this.activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		setWidth(LayoutParams.MATCH_PARENT);
		// Screen height minus the status bar, e.g. 1920 - 72 = 1848 px.
		setHeight(metric.heightPixels - ViewUtil.getStatusBarHeight(activity));
		View contentView = LayoutInflater.from(activity).inflate(R.layout.popup_list, null);
		setContentView(contentView);
		setAnimationStyle(R.style.pop_anim_style);
		setFocusable(true);
		setTouchable(true);
		initViews(contentView);
		// resetList starts the first load, so extraParams is set before it.
		setExtraParams(extraParams);
		resetList();
	}

	private void fetchList(int requestCode) {
		// Hidden at the start of every request; onSuccess shows it again only when a refresh
		// returns no rows.
		emptyView.setVisibility(View.GONE);
		String url = ConfigPrefs.getServerPath() + "index.php?c=qiye&a=linkman_list";
		com.loopj.android.http.RequestParams rp = new com.loopj.android.http.RequestParams();
		rp.put("qiye_id", ConfigPrefs.getEnterpriseId());
		rp.put("screat", ConfigPrefs.getSecret());
		rp.put("usersId", AccountPrefs.getAccountId());
		rp.put("p", pageNo + "");
		if (keyword != null && !"".equals(keyword)) {
			rp.put("keyword", keyword);
		}
		if (extraParams != null) {
			Set<Map.Entry<String, String>> set = extraParams.entrySet();
			for (Map.Entry<String, String> entry : set) {
				rp.put(entry.getKey(), entry.getValue());
			}
		}
		System.out.println(rp);
		this.requestHelper.request(requestCode, url, rp);
	}

	private void initViews(View contentView) {
		contentView.findViewById(R.id.right_btn).setVisibility(View.GONE);

		backButton = (ImageButton) contentView.findViewById(R.id.back_btn);
		backButton.setImageResource(R.drawable.icon_close_pop);
		titleText = (TextView) contentView.findViewById(R.id.title_text);
		titleText.setText(R.string.web_data_choose_contact);
		backButton.setOnClickListener(this);

		emptyView = (ImageView) contentView.findViewById(R.id.no_has_list_result);
		emptyView.setImageResource(R.drawable.pic_no_clients);
		listView = (ZrcListView) contentView.findViewById(R.id.choose_client_list);

		// The search box becomes the list's first header row, which is why onItemClick subtracts
		// one from the position.
		View searchView = activity.getLayoutInflater().inflate(R.layout.view_search, null);
		searchInput = (EditText) searchView.findViewById(R.id.list_search_et);
		searchInput.setHint(R.string.search_client);
		searchInput.setOnEditorActionListener(this);
		searchInput.addTextChangedListener(this);
		clearButton = (ImageButton) searchView.findViewById(R.id.list_search_close);
		clearButton.setOnClickListener(this);
		listView.addHeaderView(searchView);
		ListHeaderView header = new ListHeaderView(activity);
		header.setTextColor(activity.getResources().getColor(R.color.system));
		header.setCircleColor(activity.getResources().getColor(R.color.system));
		listView.setHeadable(header);
		ListFooterView footer = new ListFooterView(activity);
		footer.setCircleColor(activity.getResources().getColor(R.color.system));
		listView.setFootable(footer);

		// The list calls these when a refresh or load-more starts, and they route back into
		// refresh and loadMore.
		listView.setOnRefreshStartListener(new ContactRefreshAction(this));
		listView.setOnLoadMoreStartListener(new ContactLoadMoreAction(this));

		adapter = new ChooseContactAdapter(activity);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	final void refresh() {
		pageNo = 1;
		// The request code tags the response so that onSuccess and onError replace the rows
		// instead of appending to them.
		fetchList(594654);
	}

	final void loadMore() {
		// pageNo moves forward before the request is sent; the next refresh sets it back to 1.
		pageNo++;
		fetchList(565454);
	}

	/**
	 * Scrolls to the top and lets the list start a refresh, which reloads page 1 with the current
	 * keyword and extra parameters.
	 */
	public void resetList() {
		listView.setSelection(0);
		listView.refresh();
	}

	@Override
	public void onError(int requestCode, int statusCode) {
		if (requestCode == 594654) {
			listView.setRefreshFail(activity.getString(R.string.refresh_failure));
		} else if (requestCode == 565454) {
			listView.stopLoadMore();
		}
	}

	@Override
	public void onSuccess(int requestCode, JSONObject data) {
		// Without a "result" array, loading ends: a refresh clears the rows and shows the empty
		// image, and a load-more only stops the footer.
		JSONArray result = data.optJSONArray("result");
		if (result != null) {

			ArrayList<LinkMan> linkmans = new ArrayList<LinkMan>();
			for (int i = 0; i < result.length(); i++) {
				JSONObject json = result.optJSONObject(i);
				linkmans.add(new LinkMan(json));
			}
			// A refresh replaces the rows; a load-more appends to them.
			if (requestCode == 594654) {
				adapter.clear();
			}
			adapter.addItems(linkmans);
			int pages = data.optInt("page_nums");
			if (requestCode == 594654) {
				listView.setRefreshSuccess(activity.getString(R.string.refresh_success));
				if (linkmans.size() == 0) {
					emptyView.setVisibility(View.VISIBLE);
				}
			} else if (requestCode == 565454) {
				listView.setLoadMoreSuccess();
			}
			// More pages remain while pageNo < page_nums. For example, page 2 of 3 keeps load-more
			// going and page 3 of 3 stops it. A missing page_nums reads as 0, which stops it.
			if (pageNo < pages) {
				listView.startLoadMore();
			} else {
				listView.stopLoadMore();
			}

		} else {
			if (requestCode == 565454) {
				listView.stopLoadMore();
			} else if (requestCode == 594654) {
				adapter.clear();
				listView.setRefreshSuccess(activity.getString(R.string.refresh_success));
				emptyView.setVisibility(View.VISIBLE);
			}
		}
	}

	public void setListener(ClientSelectListener listener) {
		this.listener = listener;
	}

	@Override
	public void onItemClick(ZrcListView parent, View view, int position, long id) {
		// Position 0 is the search header row, so taps on it are ignored; other positions shift
		// down by one to index the adapter.
		if (position != 0) {
			position = position - 1;
			// Without a listener, a tap does nothing and the popup stays open; with one, the popup
			// closes before the contact is delivered.
			if (this.listener != null) {
				this.dismiss();
				Object linkman = adapter.getItem(position);
				this.listener.onSelected(linkman);
			}
		}
	}

	/**
	 * Takes effect on the next request and does not reload by itself.
	 */
	public void setExtraParams(HashMap extraParams) {
		this.extraParams = extraParams;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Clearing the text by hand resets the keyword and reloads the full list. Typing non-empty
		// text only shows the clear button and waits for the search action.
		if ("".equals(searchInput.getText().toString())) {
			clearButton.setVisibility(View.GONE);
			keyword = "";
			listView.refresh();
		} else {
			clearButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			dismiss();
			break;
		case R.id.list_search_close:
			// When the text was not empty, setText("") also runs afterTextChanged, which refreshes
			// the list as well.
			keyword = "";
			searchInput.setText("");
			listView.refresh();
			break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Handles both the keyboard's search action and a hardware Enter key.
		if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			String keyword = searchInput.getText().toString();
			if (keyword != null && !"".equals(keyword)) {
				this.keyword = keyword;
				listView.refresh();
			} else {
				PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.please_input_keyword);
			}

		}
		// Returning false lets the default editor-action handling run as well.
		return false;
	}

}
