/*
 * Searches clients by keyword page by page, and otherwise shows a list of past search keywords.
 * The shared fields keyword and page decide what search sends: a new search (request type 0)
 * resets page to 1 and clears the adapter, while loadNextPage raises page and sends type 1 so
 * results are appended. onSuccess parses each page into Company objects, updates the count and
 * decides whether more pages remain, and onError either toasts or stops the load-more footer.
 * Typing is watched so that an emptied search box switches back to the history list. onCreate
 * builds the store and adapters first, then the views, then runs handleIntent.
 */
package com.zaldaria.crm.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldaria.crm.R;
import com.zaldaria.crm.activities.base.BaseActivity;
import com.zaldaria.crm.adapters.ClientContactAdapter;
import com.zaldaria.crm.data.DatabaseDao;
import com.zaldaria.crm.model.Company;
import com.zaldaria.crm.prefs.AccountPrefs;
import com.zaldaria.crm.prefs.ConfigPrefs;
import com.zaldaria.crm.util.PromptUtil;
import com.zaldaria.crm.util.ViewUtil;
import com.zaldaria.crm.widgets.zrclist.ZrcListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查客户列表显示界面
 * 
 * @see BaseActivity
 */
public class FindClientActivity extends BaseActivity implements TextWatcher,
		View.OnClickListener {
	// 视图控件
	private ImageButton backButton, clearButton;
	private TextView searchButton, resultCountText;
	private ImageView noResultView;
	EditText searchEdit;
	ZrcListView resultList;
	ListView historyList;
	TextView historyHeader;
	View clearHistoryView;

	// 其它对象
	ClientContactAdapter clientAdapter;
	SearchHistoryAdapter historyAdapter;
	DatabaseDao historyStore;
	/**
	 * page is 1-based and holds the page last requested; keyword is the text of the current
	 * search, not what is being typed.
	 */
	int page = 1;
	String keyword = "";

	// 搜索客户网络请求
	void search(int requestType, boolean showPrompt) {
		showResultList();
		// Every request, next pages included, saves the keyword again; whether repeats are stored
		// twice depends on saveKeyword.
		addHistory(keyword);

		noResultView.setVisibility(View.GONE);
		if (showPrompt) {
			showProgress(R.string.search_ing);
		}

		String path = ConfigPrefs.getServerPath();
		String url = path + "index.php?c=sktqysearch&a=search";
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		params.put("qiye_id", ConfigPrefs.getEnterpriseId());
		params.put("screat", ConfigPrefs.getSecret());
		params.put("usersId", AccountPrefs.getAccountId());
		params.put("p", page + "");
		params.put("keyword", keyword);

		// requestType comes back in onSuccess and onError: 0 for a fresh search, 1 for a next
		// page.
		request(requestType, url, params);
	}

	// 添加搜索关键字到历史记录
	private void addHistory(String keyword) {
		historyStore.saveKeyword(keyword);
	}

	// 显示命中数量
	private void showResultCount(String count) {
		// A missing total (optString gives ""), an empty one or "0" hides the count and shows the
		// no-result image; any other text, such as "25", is put into the search_client_count
		// format.
		if (count == null || "".equals(count) || "0".equals(count)) {
			resultCountText.setVisibility(View.GONE);
			noResultView.setVisibility(View.VISIBLE);
		} else {
			resultCountText.setVisibility(View.VISIBLE);
			resultCountText.setText(String.format(
					getString(R.string.search_client_count), count));
		}
	}

	// 初始化历史记录界面控件
	private void initHistoryViews() {
		backButton = (ImageButton) findViewById(R.id.search_head_back);
		searchEdit = (EditText) findViewById(R.id.search_head_et);
		clearButton = (ImageButton) findViewById(R.id.search_head_close);
		searchButton = (TextView) findViewById(R.id.search_head_btn);
		resultCountText = (TextView) findViewById(R.id.result_count);

		backButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		searchEdit.addTextChangedListener(this);

		historyList = (ListView) findViewById(R.id.search_client_history_list);
		historyHeader = (TextView) getLayoutInflater().inflate(
				R.layout.item_choose_list_text, null);
		historyHeader.setBackgroundResource(R.color.transparent);
		historyHeader.setTextColor(getResources().getColor(
				R.color.light_black_transparent));
		historyList.addHeaderView(historyHeader);
		clearHistoryView = getLayoutInflater().inflate(
				R.layout.view_clear_history, null);
		clearHistoryView
				.setOnClickListener(new FindClientClearHistoryClickListener(
						this));
		historyList.addFooterView(clearHistoryView);
		historyList.setAdapter(historyAdapter);
	}

	// 初始化结果列表界面控件
	private void initResultViews() {
		noResultView = (ImageView) findViewById(R.id.no_has_list_result);
		resultList = (ZrcListView) findViewById(R.id.search_client_result_list);

		com.zaldaria.crm.widgets.zrclist.ListFooterView footer = new com.zaldaria.crm.widgets.zrclist.ListFooterView(this);
		footer.setCircleColor(getResources().getColor(R.color.system));
		resultList.setFootable(footer);

		resultList.setAdapter(clientAdapter);
		resultList
				.setOnLoadMoreStartListener(new FindClientLoadMoreListener(this));
	}

	// 处理Activity启动时的Intent
	private void handleIntent() {
		String keyword = getIntent().getStringExtra("Keyword_Extra");

		// Without Keyword_Extra the screen opens on history; with it the box is filled, page is
		// reset to 1 and a prompted first search starts.
		if (keyword == null || "".equals(keyword)) {
			showHistory();
		} else {
			searchEdit.setText(keyword);

			this.keyword = keyword;
			page = 1;
			clientAdapter.clear();

			search(0, true);
		}
	}

	// 显示历史记录列表
	private void showHistory() {
		resultCountText.setVisibility(View.GONE);
		resultList.setVisibility(View.GONE);
		noResultView.setVisibility(View.GONE);
		historyList.setVisibility(View.VISIBLE);

		ArrayList history = historyStore.getKeywords();
		historyAdapter.setHistory(history);
		if (history.size() > 0) {
			historyHeader.setText(R.string.search_history);
			// Removing before adding keeps exactly one clear-history footer however often
			// showHistory runs; with no history the footer is dropped and the header says there is
			// none.
			historyList.removeFooterView(clearHistoryView);
			historyList.addFooterView(clearHistoryView);
		} else {
			historyHeader.setText(R.string.no_search_history);
			historyList.removeFooterView(clearHistoryView);
		}
	}

	// 加载下一页。
	final void loadNextPage() {
		// page is raised before the request so search sends the next number; after page 1 this
		// asks for page 2 as type 1, with no progress prompt.
		page++;
		search(1, false);
	}

	// 发生错误。
	@Override
	public void onError(int requestType, int errorCode) {
		// A failed first search shows a toast, while a failed next page only stops the load-more
		// footer.
		if (requestType == 0) {
			PromptUtil.showIconMessageToast(PromptUtil.iconPrompt,
					R.string.request_error_prompt);
		} else if (requestType == 1) {
			resultList.stopLoadMore();
		}
	}

	// 获取数据成功。
	@Override
	public void onSuccess(int requestType, JSONObject source) {
		// Each object in result becomes a Company and is appended, so earlier pages stay in the
		// list.
		JSONArray infos = source.optJSONArray("result");
		if (infos != null) {
			ArrayList<Company> companies = new ArrayList<Company>();
			for (int i = 0; i < infos.length(); i++) {
				JSONObject obj = infos.optJSONObject(i);
				Company company = new Company(obj);
				companies.add(company);
			}

			clientAdapter.addAll(companies);
			int totalPage = source.optInt("page_nums");

			if (requestType == 0) {
				showResultCount(source.optString("total"));
				resultList.setRefreshSuccess(getString(R.string.refresh_success));
			} else if (requestType == 1) {
				resultList.setLoadMoreSuccess();
			}

			// More pages remain while page is below page_nums: page 1 of 3 starts load-more, page
			// 3 of 3 stops it, and a missing page_nums reads as 0 and stops it.
			if (page < totalPage) {
				resultList.startLoadMore();
			} else {
				resultList.stopLoadMore();
			}
		} else {
			// A missing result array means no data: a next page just stops loading, and a first
			// search shows the no-result image.
			if (requestType == 1) {
				resultList.stopLoadMore();
			} else if (requestType == 0) {
				noResultView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence text, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable text) {
		// Clearing the box hides the clear and search buttons and switches to history; any text
		// shows both buttons again.
		if ("".equals(searchEdit.getText().toString())) {
			clearButton.setVisibility(View.GONE);
			searchButton.setVisibility(View.GONE);
			showHistory();
		} else {
			clearButton.setVisibility(View.VISIBLE);
			searchButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_client);

		// 创建对象，并显示列表
		historyStore = new DatabaseDao();
		historyAdapter = new SearchHistoryAdapter(this);
		clientAdapter = new ClientContactAdapter(this);

		// Result views are built first because showHistory, which handleIntent may call, hides
		// resultList and noResultView; both adapters already exist, so each init can attach one.
		initResultViews();
		initHistoryViews();
		handleIntent();
	}

	// 显示结果列表
	public void showResultList() {
		resultList.setVisibility(View.VISIBLE);
		historyList.setVisibility(View.GONE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The last searched keyword is put back each time the screen starts; an empty one goes
		// through afterTextChanged and shows history.
		searchEdit.setText(keyword);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.search_head_back:
			onBackPressed();
			break;
		case R.id.search_head_btn:
			String keyword = searchEdit.getText().toString();
			// A blank box does nothing; a new search hides the keyboard, scrolls to the top, stops
			// any load-more, clears old results and asks for page 1.
			if (keyword != null && !"".equals(keyword)) {
				ViewUtil.hideSoftKeyboard(this, searchEdit);

				this.keyword = keyword;
				page = 1;
				resultList.setSelection(0);
				resultList.stopLoadMore();
				clientAdapter.clear();

				search(0, true);
			}
			break;
		case R.id.search_head_close:
			// keyword keeps the last searched text, so onStart puts it back into the box.
			searchEdit.setText("");
			showHistory();
			break;
		default:
			break;
		}
	}
}
