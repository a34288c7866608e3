/*
 * Full-screen popup that loads a paged list from the server and hands the tapped item to a
 * ClientSelectListener. Mode 0 lists clients through ChooseClientAdapter; any other mode lists
 * sales opportunities through SalesListAdapter, and the extra params go with every request. The
 * list view's refresh start calls refresh(), which goes back to page 1, and its load-more start
 * calls loadMore(), which advances pageNo. Both go through fetchList, and onSuccess and onError
 * use the request code to tell a refresh, which replaces the rows, from an appended page.
 * Searching sets keyword and refreshes the list; emptying the box drops it and refreshes again.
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
import com.zaldaria.crm.adapters.BaseItemAdapter;
import com.zaldaria.crm.adapters.ChooseClientAdapter;
import com.zaldaria.crm.adapters.SalesListAdapter;
import com.zaldaria.crm.model.ClientDetail;
import com.zaldaria.crm.model.Sale;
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

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Full-screen searchable, paged list of clients (mode 0) or of one client's sales opportunities
 * (mode 1, clientsId in the extra params); the chosen item is passed to the ClientSelectListener.
 */
public class ClientPickerPopup extends PopupWindow implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener, RequestCallback, ListItemClickListener {

	private ImageButton backButton, clearButton;
	private TextView titleText;
	private ImageView emptyView;
	private EditText searchInput;
	private ZrcListView listView;
	private BaseItemAdapter adapter;
	/**
	 * fetchList reads each entry as a String pair, so both keys and values must be Strings.
	 */
	private HashMap extraParams;
	private BaseActivity activity;
	private RequestHelper requestHelper;
	private ClientSelectListener listener;
	private int mode;
	
	/**
	 * An empty keyword means no filter; pageNo is the 1-based page sent as "p".
	 */
	private String keyword = "";
	private int pageNo = 1;

	public ClientPickerPopup(BaseActivity activity, int mode) {
		this(activity, mode, null);
	}

	public ClientPickerPopup(BaseActivity activity, int mode, HashMap<String, String> extraParams) {
		this.activity = activity;
		this.mode = mode;
		requestHelper = new RequestHelper(activity);
		requestHelper.setListener(this);
		DisplayMetrics metric = new DisplayMetrics();
		this.activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		setWidth(LayoutParams.MATCH_PARENT);
		// The height leaves out the status bar, so the popup fills the screen below it.
		setHeight(metric.heightPixels - ViewUtil.getStatusBarHeight(activity));
		View contentView = LayoutInflater.from(activity).inflate(R.layout.popup_list, null);
		setContentView(contentView);
		setAnimationStyle(R.style.pop_anim_style);
		setFocusable(true);
		setTouchable(true);
		initViews(contentView);
		setExtraParams(extraParams);
		// The first page is loaded through the list's refresh rather than by calling fetchList
		// directly.
		resetList();
	}

	/**
	 * requestCode 594654 marks a refresh and 565454 a load-more.
	 */
	private void fetchList(int requestCode) {
		// The empty picture is hidden while a request is running; onSuccess shows it again only
		// for an empty refresh.
		emptyView.setVisibility(View.GONE);
		// Mode 0 selects the client action; any other mode selects the sales-opportunity action.
		String url = ConfigPrefs.getServerPath() + (mode == 0 ? "index.php?c=qiye&a=client_list" : "index.php?c=qiye&a=salesopportunities_list");
		com.loopj.android.http.RequestParams rp = new com.loopj.android.http.RequestParams();
		rp.put("qiye_id", ConfigPrefs.getEnterpriseId());
		rp.put("screat", ConfigPrefs.getSecret());
		rp.put("usersId", AccountPrefs.getAccountId());
		rp.put("p", pageNo + "");
		// The keyword parameter is left out when empty, so the request carries no search filter.
		if (keyword != null && !"".equals(keyword)) {
			rp.put("keyword", keyword);
		}
		if (extraParams != null) {
			Set<Map.Entry<String, String>> set = extraParams.entrySet();
			// The extra params are added after the standard ones.
			for (Map.Entry<String, String> entry : set) {
				rp.put(entry.getKey(), entry.getValue());
			}
		}
		this.requestHelper.request(requestCode, url, rp);
	}

	private void initViews(View contentView) {
		contentView.findViewById(R.id.right_btn).setVisibility(View.GONE);

		backButton = (ImageButton) contentView.findViewById(R.id.back_btn);
		backButton.setImageResource(R.drawable.icon_close_pop);
		titleText = (TextView) contentView.findViewById(R.id.title_text);
		titleText.setText(mode == 0 ? R.string.choose_client_title : R.string.choose_business_title);
		backButton.setOnClickListener(this);

		emptyView = (ImageView) contentView.findViewById(R.id.no_has_list_result);
		emptyView.setImageResource(R.drawable.pic_no_clients);
		listView = (ZrcListView) contentView.findViewById(R.id.choose_client_list);

		// The search box is added as a list header, so it takes list position 0 and every item
		// position is shifted by one (see onItemClick).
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

		listView.setOnRefreshStartListener(new ClientPickerRefreshAction(this));
		listView.setOnLoadMoreStartListener(new ClientPickerLoadMoreAction(this));

		// The adapter type must match the model objects that onSuccess creates for the same mode.
		adapter = mode == 0 ? new ChooseClientAdapter(activity) : new SalesListAdapter(activity);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	public void refresh() {
		// The page resets before the request, so onSuccess compares page 1 against page_nums.
		pageNo = 1;
		fetchList(594654);
	}

	final void loadMore() {
		// pageNo is advanced before the request, so the pageNo < pages check in onSuccess refers
		// to the page just loaded.
		pageNo++;
		fetchList(565454);
	}

	public void resetList() {
		listView.setSelection(0);
		listView.refresh();
	}

	@Override
	public void onError(int requestCode, int statusCode) {
		// Errors only update the list's refresh or footer state; the rows already shown stay.
		if (requestCode == 594654) {
			listView.setRefreshFail(activity.getString(R.string.refresh_failure));
		} else if (requestCode == 565454) {
			listView.stopLoadMore();
		}
	}

	@Override
	public void onSuccess(int requestCode, JSONObject data) {
		JSONArray result = data.optJSONArray("result");
		if (result != null) {
			if (requestCode == 594654) {
				// Rows are cleared only once a result array has arrived, so a refresh that returns
				// no array falls to the branch below.
				adapter.clear();
			}
			for (int i = 0; i < result.length(); i++) {
				JSONObject json = result.optJSONObject(i);
				// The mode decides which model class wraps each JSON element.
				adapter.add(mode == 0 ? new ClientDetail(json) : new Sale(json));
			}
			// add() does not notify the list.
			adapter.notifyDataSetChanged();
			// optInt gives 0 when page_nums is missing, which makes the pageNo < pages check false
			// and stops load-more.
			int pages = data.optInt("page_nums");
			if (requestCode == 594654) {
				listView.setRefreshSuccess(activity.getString(R.string.refresh_success));
				if (result.length() == 0) {
					emptyView.setVisibility(View.VISIBLE);
				}
			} else if (requestCode == 565454) {
				listView.setLoadMoreSuccess();
			}
			// Example: with 3 pages, pageNo 2 < 3 keeps load-more on after page 2 arrives; after
			// page 3 it stops.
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
		// Position 0 is the search header.
		if (position != 0) {
			if (this.listener != null) {
				this.dismiss();
				// position - 1 turns the list position into an adapter index past the search
				// header; the popup closes before the callback runs.
				this.listener.onSelected(adapter.getItem(position - 1));
			}
		}
	}

	public void setExtraParams(HashMap extraParams) {
		this.extraParams = extraParams;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The empty case covers both the clear button and the user deleting every character; each
		// resets the keyword and refreshes.
		if ("".equals(searchInput.getText().toString())) {
			clearButton.setVisibility(View.GONE);
			keyword = "";
			listView.refresh();
		} else {
			// Typed text only shows the clear button; the search itself waits for onEditorAction.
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
			// Emptying the box drops the keyword and reloads (afterTextChanged).
			searchInput.setText("");
			break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// event is null for plain IME actions, so it is checked before reading the key code; a
		// hardware Enter key also counts.
		if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			String keyword = searchInput.getText().toString();
			if (keyword != null && !"".equals(keyword)) {
				this.keyword = keyword;
				listView.refresh();
			} else {
				PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.please_input_keyword);
			}
		}
		// Returning false leaves the action to the default handling.
		return false;
	}

}
