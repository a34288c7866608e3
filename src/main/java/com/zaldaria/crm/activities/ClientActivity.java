/*
 * Shows the client list: a pull-to-refresh, load-more list with a search box as its header and a
 * title that opens a filter popup of client types read from the local database. refreshClients
 * resets the page to 1 and requests with ID 594654. loadMoreClients advances the page and requests
 * with ID 565454. onSuccess and onError branch on those two IDs to replace or append rows and to
 * keep or stop load-more. The chosen type lives in the title's tag and the search text in keyword.
 * loadClients reads both, so changing either and calling listView.refresh() reloads the list under
 * the new filter.
 */
package com.zaldaria.crm.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zaldaria.crm.R;
import com.zaldaria.crm.activities.base.BaseActivity;
import com.zaldaria.crm.adapters.ChooseListAdapter;
import com.zaldaria.crm.adapters.ClientListAdapter;
import com.zaldaria.crm.data.ClientTypeItem;
import com.zaldaria.crm.data.DatabaseDao;
import com.zaldaria.crm.model.ClientDetail;
import com.zaldaria.crm.prefs.AccountPrefs;
import com.zaldaria.crm.prefs.ConfigPrefs;
import com.zaldaria.crm.util.PromptUtil;
import com.zaldaria.crm.util.ViewUtil;
import com.zaldaria.crm.widgets.popup.OnSpinnerItemSelectedListener;
import com.zaldaria.crm.widgets.popup.SpinnerPopup;
import com.zaldaria.crm.widgets.zrclist.ZrcListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClientActivity extends BaseActivity implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener, OnSpinnerItemSelectedListener {

	private ImageButton		backButton;

	private ImageButton		rightButton;

	// 点击标题栏菜单选择视图
	TextView				titleText;

	// 客户筛选菜单
	SpinnerPopup			filterMenu;

	private DatabaseDao		clientTypeStore;

	// 客户列表
	ZrcListView				listView;

	// 客户列表适配器
	private ClientListAdapter	clientListAdapter;

	// 列表为空
	private ImageView		emptyView;

	// 搜索框
	private EditText		searchEditText;

	// 删除搜索框内容按钮
	private ImageButton		searchCloseButton;

	/**
	 * An empty string means no keyword filter. It is set only by the search action in
	 * onEditorAction and cleared when the box is emptied or the close button is pressed.
	 */
	private String		keyword	= "";

	/**
	 * 1-based page number sent as "p". refreshClients resets it to 1 and loadMoreClients advances
	 * it before each request, so after two load-mores the request carries p=3.
	 */
	private int				page	= 1;



	/**
	 * 监听搜索框输入事件
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// Clearing the box drops the keyword and reloads the unfiltered list at once. Typing new
		// text only shows the close button; the search itself waits for onEditorAction.
		if ("".equals(searchEditText.getText().toString())) {
			searchCloseButton.setVisibility(View.GONE);
			keyword = "";

			// 刷新列表
			listView.refresh();
		} else {
			searchCloseButton.setVisibility(View.VISIBLE);
		}
	}



	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}



	/**
	 * 加载客户列表
	 */
	private void loadClients(int requestId) {

		// Hidden at the start of every request; onSuccess shows it again only when a refresh
		// returns no rows.
		emptyView.setVisibility(View.GONE);

		String urlString = ConfigPrefs.getServerPath() + "index.php?c=qiye&a=client_list";

		System.out.println(urlString);

		RequestParams params = new RequestParams();

		params.put("qiye_id", ConfigPrefs.getEnterpriseId());

		params.put("screat", ConfigPrefs.getSecret());

		params.put("usersId", AccountPrefs.getAccountId());

		// 选择了客户分类
		if (titleText.getTag() != null) {
			// The tag is the int extra from onCreate or the picked type's clientTypeId, sent as
			// text. A launch with Client_Type_ID -1 sends clientsType=-1.
			params.put("clientsType", titleText.getTag().toString());
		}

		params.put("p", page + "");

		if (keyword != null && !"".equals(keyword)) {
			params.put("keyword", keyword);
		}

		// The ID passed here is what onSuccess and onError compare against 594654 and 565454 to
		// tell a refresh from a load-more.
		request(requestId, urlString, params);
	}



	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.back_btn:
				onBackPressed();
				break;
			case R.id.list_search_close:
				// 清空关键字
				keyword = "";
				searchEditText.setText("");
				// 重新加载列表
				listView.refresh();
				break;
	
			// 创建客户
			case R.id.right_btn:
				intent = new Intent(this, EditClientActivity.class);
				startActivity(intent);
				break;
	
			// 显示筛选菜单
			case R.id.title_text:
				// The negative y offset lifts the popup 9dp so it sits against the title instead
				// of below a gap.
				filterMenu.showAsDropDown(v, 0, -ViewUtil.dpToPx(this, 9f));
				break;
	
		}
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);

		// 初始化客户分组数据存储类
		clientTypeStore = new DatabaseDao();

		// 初始化视图
		initViews();

		// 设置客户分类
		Intent intent = getIntent();
		// -2 means the extra is absent: the title keeps its default and the tag stays null, so no
		// clientsType is sent. -1 selects search mode. Any other value is looked up in the local
		// store, and an unknown id leaves title and tag unchanged.
		int clientTypeId = intent.getIntExtra("Client_Type_ID", -2);
		if (clientTypeId != -2) {

			// 根据搜索开启
			if (clientTypeId == -1) {
				titleText.setText(R.string.client_by_search);
				titleText.setTag(clientTypeId);
			}
			else {
				ClientTypeItem clientType = clientTypeStore.queryClientType("client_type_id", clientTypeId + "");
				if (clientType != null) {
					titleText.setText(clientType.name);
					titleText.setTag(clientTypeId);
				}
			}
		}
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		// 初始化头部
		initHeader();

		// 列表
		emptyView = (ImageView) findViewById(R.id.no_has_list_result);
		emptyView.setImageResource(R.drawable.pic_no_clients);
		listView = (ZrcListView) findViewById(R.id.activity_list_view);

		// 初始化数据的搜索框
		View searchView = getLayoutInflater().inflate(R.layout.view_search, null);
		searchEditText = (EditText) searchView.findViewById(R.id.list_search_et);
		searchEditText.setHint(R.string.search_client);
		searchEditText.setOnEditorActionListener(this);
		searchEditText.addTextChangedListener(this);
		searchCloseButton = (ImageButton) searchView.findViewById(R.id.list_search_close);
		searchCloseButton.setOnClickListener(this);
		// 将搜索视图添加到列表中
		listView.addHeaderView(searchView);

		// 初始化下拉刷新的头部视图
		com.zaldaria.crm.widgets.zrclist.ListHeaderView listHeader = new com.zaldaria.crm.widgets.zrclist.ListHeaderView(this);
		listHeader.setTextColor(getResources().getColor(R.color.system));
		listHeader.setCircleColor(getResources().getColor(R.color.system));
		listView.setHeadable(listHeader);

		// 初始化加载更多底部视图
		com.zaldaria.crm.widgets.zrclist.ListFooterView listFooter = new com.zaldaria.crm.widgets.zrclist.ListFooterView(this);
		listFooter.setCircleColor(getResources().getColor(R.color.system));
		listView.setFootable(listFooter);

		// 监听刷新列表
		listView.setOnRefreshStartListener(new ClientRefreshListener(this));

		// 监听加载更多
		listView.setOnLoadMoreStartListener(new ClientLoadMoreListener(this));

		// 设置客户列表适配器
		clientListAdapter = new ClientListAdapter(this);
		listView.setAdapter(clientListAdapter);
	}


	/**
	 * 初始化头部
	 */
	private void initHeader() {
		rightButton = (ImageButton) findViewById(R.id.right_btn);
		backButton = (ImageButton) findViewById(R.id.back_btn);

		rightButton.setImageResource(R.drawable.icon_head_add);
		backButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);

		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.customer_management);

		// 设置标题右侧下拉图标
		Drawable drawable = getResources().getDrawable(R.drawable.icon_head_filter);
		titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
		titleText.setCompoundDrawablePadding(ViewUtil.dpToPx(this, 5f));

		// 设置标题按钮样式、点击事件
		titleText.setBackgroundResource(R.drawable.btn_transparent_selector);
		titleText.setOnClickListener(this);

		ChooseListAdapter adapter;

		// 初始化筛选客户类别的弹出菜单
		filterMenu = new SpinnerPopup(R.id.spinner_id_client_type, this, 0);
		filterMenu.setHorizontalPadding(ViewUtil.dpToPx(this, 70f));
		// This relies on clientTypeStore having been created in onCreate before initViews runs;
		// reversing those two steps would leave it null here.
		adapter = new ChooseListAdapter(this.getLayoutInflater(), clientTypeStore.getClientTypes());
		filterMenu.setAdapter(adapter);
		filterMenu.setBackgroundResource(R.drawable.bg_filter_menu);
		filterMenu.setListener(this);
		
		// Two fixed entries are added above the type list, each with its own click listener, while
		// picks from the type list come back through onItemSelected.
		filterMenu.addHeaderItem(R.string.customer_management, new ClientAllFilterClickListener(this));
		
		filterMenu.addHeaderItem(R.string.client_by_search, new ClientSearchFilterClickListener(this));
	}

	/**
	 * 刷新客户列表（请求编号 594654）
	 */
	final void refreshClients() {
		// The page is reset before the request so a refresh always starts from the first page, and
		// onSuccess then clears the old rows.
		page = 1;
		loadClients(594654);
	}

	/**
	 * 加载更多客户（请求编号 565454）
	 */
	final void loadMoreClients() {
		page++;
		loadClients(565454);
	}

	@Override
	public void onError(int requestId, int statusCode) {
		// A failed refresh reports failure in the pull header; a failed load-more only stops the
		// footer.
		if (requestId == 594654) {
			listView.setRefreshFail(getString(R.string.refresh_failure));
		}
		else if (requestId == 565454) {
			listView.stopLoadMore();
		}
	}



	/**
	 * 选择客组分类
	 */
	@Override
	public void onItemSelected(int itemId, int position, Object object) {

		if (itemId == R.id.spinner_id_client_type) {
			ClientTypeItem clientType = (ClientTypeItem) object;
			// The current tag's text is compared with the picked type's id. If they are equal,
			// that type is already shown and nothing reloads.
			if (titleText.getTag() == null || !titleText.getTag().toString().equals(clientType.clientTypeId)) {
				titleText.setText(clientType.name);
				titleText.setTag(clientType.clientTypeId);

				// The list jumps back to the top so the refreshed first page is in view.
				listView.setSelection(0);
				listView.refresh();
			}
		}
	}



	/**
	 * 加载客户列表响应
	 */
	@Override
	public void onSuccess(int requestId, JSONObject response) {
		JSONArray array = response.optJSONArray("result");
		if (array != null) {
			ArrayList<ClientDetail> items = new ArrayList<ClientDetail>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				items.add(new ClientDetail(item));
			}

			if (requestId == 594654) {
				// Rows are cleared only on a refresh; a load-more appends to what is already
				// there.
				clientListAdapter.clear();
			}
			clientListAdapter.addAll(items);

			// A missing page_nums gives 0, so page < pageNums is false and load-more stops. With
			// page 2 and page_nums 5, load-more stays active; at page 5 it stops.
			int pageNums = response.optInt("page_nums");
			if (requestId == 594654) {
				listView.setRefreshSuccess(getString(R.string.refresh_success));

				// 列表为空
				if (array.length() == 0) {
					emptyView.setVisibility(View.VISIBLE);
				}
			}
			else if (requestId == 565454) {
				listView.setLoadMoreSuccess();
			}

			// 还有下一页
			if (page < pageNums) {
				listView.startLoadMore();
			}
			else {
				listView.stopLoadMore();
			}
		}
		else {
			// A response without a result array is treated as no data. Load-more stops, or a
			// refresh ends with an empty list and shows the empty image.
			if (requestId == 565454) {
				listView.stopLoadMore();
			}
			else if (requestId == 594654) {
				clientListAdapter.clear();
				listView.setRefreshSuccess(getString(R.string.refresh_success));
				emptyView.setVisibility(View.VISIBLE);
			}
		}
	}



	@Override
	protected void onStart() {
		super.onStart();

		// 载入客户列表
		listView.refresh();
	}



	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}



	/**
	 * 输入关键字事件
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// && binds tighter than ||, so this is a search IME action, or an Enter key event when one
		// is supplied. event is null for IME actions, hence the check.
		if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			String keyword = searchEditText.getText().toString();
			if (keyword != null && !"".equals(keyword)) {
				this.keyword = keyword;
				listView.refresh();
			}
			else {
				// An empty box only prompts; the previous keyword and the list stay as they were.
				PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.please_input_keyword);
			}
		}
		// Returning false leaves the event unconsumed, so the default editor handling still runs.
		return false;
	}
}
