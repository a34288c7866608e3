/*
 * Shows a paged, pull-to-refresh list of sales opportunities fetched from the server, filtered by
 * an optional sales stage and an optional search keyword. The stage filter is kept as the tag of
 * the title view, and the keyword and page number are kept in fields; loadList reads all three
 * each time it builds a request. A refresh resets page to 1, and onSuccess then replaces the
 * adapter's contents, while a load-more increments page and appends the rows it gets. The stage is
 * chosen from a popup filled from the database stage list, the keyword comes from the search box
 * in the list header, and tapping a row opens the details screen for that sale's id.
 */
package com.zaldaria.crm.activities;

import android.content.Intent;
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

import com.zaldaria.crm.R;
import com.zaldaria.crm.activities.base.BaseActivity;
import com.zaldaria.crm.adapters.ChooseListAdapter;
import com.zaldaria.crm.adapters.SalesListAdapter;
import com.zaldaria.crm.data.DatabaseDao;
import com.zaldaria.crm.data.SaleStageItem;
import com.zaldaria.crm.model.Sale;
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

public class BusinessActivity extends BaseActivity implements TextWatcher,
	View.OnClickListener, TextView.OnEditorActionListener, OnSpinnerItemSelectedListener,
	com.zaldaria.crm.widgets.zrclist.ListItemClickListener {
	
	private ImageButton rightButton;
	private ImageButton backButton;
	TextView titleView;
	
	ZrcListView listView;
	private EditText searchEdit;
	private ImageButton searchClearButton;
	private ImageView emptyView;
	private SalesListAdapter adapter;
	/**
	 * Current search term; when it is empty, no keyword parameter is sent.
	 */
	private String keyword = "";
	/**
	 * 1-based page number sent as p; refreshList resets it and loadNextPage advances it.
	 */
	private int page = 1;
	
	SpinnerPopup filterMenu;
	/**
	 * Supplies the stage list for the filter popup; it must exist before initViews runs, because
	 * initTitleBar reads from it.
	 */
	private DatabaseDao stageProvider;
	
	/**
	 * Builds the list request from shared state: the stage id in the title view's tag (left out
	 * when there is no tag), the current page, and the keyword (left out when empty). requestId is
	 * passed through so onSuccess and onError can tell a refresh from a load-more.
	 */
	private void loadList(int requestId){
		// Hidden before each request; onSuccess shows it again only when a refresh returns no
		// rows.
		emptyView.setVisibility(View.GONE);
		String url = ConfigPrefs.getServerPath() + "index.php?c=qiye&a=salesopportunities_list";
		System.out.println(url);
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		params.put("qiye_id", ConfigPrefs.getEnterpriseId());
		params.put("screat", ConfigPrefs.getSecret());
		params.put("usersId", AccountPrefs.getAccountId());
		if(titleView.getTag() != null)
			params.put("salesStage", titleView.getTag().toString());
		params.put("p", page + "");
		if (keyword != null && !"".equals(keyword))
			params.put("keyword", keyword);
		request(requestId, url, params);
	}

	/**
	 * The search box is added as a list header, so list positions are one higher than adapter
	 * positions (see onItemClick).
	 */
	private void initViews(){
		initTitleBar();
		emptyView = (ImageView) findViewById(R.id.no_has_list_result);
		emptyView.setImageResource(R.drawable.pic_no_clients);
		listView = (ZrcListView) findViewById(R.id.activity_list_view);
		View searchView = getLayoutInflater().inflate(R.layout.view_search, null);
		searchEdit = (EditText) searchView.findViewById(R.id.list_search_et);
		searchEdit.setHint(R.string.search_client);
		searchEdit.setOnEditorActionListener(this);
		searchEdit.addTextChangedListener(this);
		searchClearButton = (ImageButton) searchView.findViewById(R.id.list_search_close);
		searchClearButton.setOnClickListener(this);
		listView.addHeaderView(searchView);
		com.zaldaria.crm.widgets.zrclist.ListHeaderView headerView = new com.zaldaria.crm.widgets.zrclist.ListHeaderView(this);
		headerView.setTextColor(getResources().getColor(R.color.system));
		headerView.setCircleColor(getResources().getColor(R.color.system));
		listView.setHeadable(headerView);
		com.zaldaria.crm.widgets.zrclist.ListFooterView footerView = new com.zaldaria.crm.widgets.zrclist.ListFooterView(this);
		footerView.setCircleColor(getResources().getColor(R.color.system));
		listView.setFootable(footerView);
		listView.setOnRefreshStartListener(new BusinessRefreshListener(this));
		listView.setOnLoadMoreStartListener(new BusinessLoadMoreListener(this));
		adapter = new SalesListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	
	/**
	 * The title also acts as the filter button: tapping it opens filterMenu, and the chosen
	 * stage's name and id are written back onto it.
	 */
	private void initTitleBar(){
		rightButton = (ImageButton) findViewById(R.id.right_btn);
		backButton = (ImageButton) findViewById(R.id.back_btn);
		rightButton.setImageResource(R.drawable.icon_head_add);
		backButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText(R.string.business_management);
		titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_head_filter), null);
		titleView.setCompoundDrawablePadding(ViewUtil.dpToPx(this, 5.0F));
		titleView.setBackgroundResource(R.drawable.btn_transparent_selector);
		titleView.setOnClickListener(this);
		// onItemSelected checks this spinner id to recognise selections made in this popup.
		filterMenu = new SpinnerPopup(R.id.spinner_id_sales_stage, this, 0);
		filterMenu.setHorizontalPadding(ViewUtil.dpToPx(this, 70.0F));
		filterMenu.setHeightDivisor(2);
		filterMenu.setAdapter(new ChooseListAdapter(getLayoutInflater(), stageProvider.getSaleStages()));
		filterMenu.setBackgroundResource(R.drawable.bg_filter_menu);
		filterMenu.setListener(this);
		// Header entry labelled with the default title; it has its own listener, separate from the
		// stage items.
		filterMenu.addHeaderItem(R.string.business_management, new BusinessFilterResetListener(this));
	}
	
	/**
	 * Package-visible, so other classes in this package can call it. Resetting page first makes
	 * the request ask for page 1, which onSuccess then uses to replace the list.
	 */
	final void refreshList(){
		page = 1;
		// 594654 identifies a refresh request
		loadList(594654);
	}
	
	/**
	 * page is incremented before the request, so it asks for the page after the last one loaded,
	 * e.g. page 2 after a refresh.
	 */
	final void loadNextPage(){
		page++;
		// 565454 identifies a load-more request
		loadList(565454);
	}

	/**
	 * Only resets the list's loading indicators, using the request id to pick which one; errorCode
	 * is not used.
	 */
	@Override
	public void onError(int requestId, int errorCode) {
		if(requestId == 594654){
			listView.setRefreshFail(getString(R.string.refresh_failure));
		} else if(requestId == 565454){
			listView.stopLoadMore();
		}
	}

	/**
	 * Choosing the stage already held in the tag does nothing, so there is no needless reload.
	 * Otherwise the tag is replaced before the refresh so that loadList sends the new stage, and
	 * the list scrolls back to the top.
	 */
	@Override
	public void onItemSelected(int spinnerId, int position, Object item) {
		if(spinnerId == R.id.spinner_id_sales_stage){
			SaleStageItem stageItem = (SaleStageItem)item;
			if(titleView.getTag() == null || !titleView.getTag().toString().equals(stageItem.saleStageId)){
				titleView.setText(stageItem.name);
				titleView.setTag(stageItem.saleStageId);
				listView.setSelection(0);
				listView.refresh();
			}
		}
	}
	
	/**
	 * Parses result into Sale objects. A refresh clears the adapter first so old rows are dropped;
	 * a load-more appends.
	 */
	@Override
	public void onSuccess(int requestId, JSONObject response) {
		JSONArray dataArray = response.optJSONArray("result");
		if(dataArray != null){
			ArrayList resultList = new ArrayList();
			for(int i = 0; i < dataArray.length(); i++){
				JSONObject data = dataArray.optJSONObject(i);
				resultList.add(new Sale(data));
			}
			if(requestId == 594654)
				adapter.clear();
			adapter.addItems(resultList);
			// page_nums is the total page count; optInt gives 0 when it is absent, and then page <
			// totalPage is false, so load-more stops.
			int totalPage = response.optInt("page_nums");
			if(requestId == 594654){
				listView.setRefreshSuccess(getString(R.string.refresh_success));
				if (dataArray.length() == 0)
					emptyView.setVisibility(View.VISIBLE);
			} else if(requestId == 565454){
				listView.setLoadMoreSuccess();
			}
			// Example: after loading page 2 with page_nums 3, 2 < 3 is true and more loading is
			// enabled; after page 3, 3 < 3 is false and loading stops.
			if (page < totalPage)
				listView.startLoadMore();
			else
				listView.stopLoadMore();
		} else {
			// With no result array, a load-more just stops, while a refresh is treated as an empty
			// list.
			if(requestId == 565454){
				listView.stopLoadMore();
			} else if(requestId == 594654){
				adapter.clear();
				listView.setRefreshSuccess(getString(R.string.refresh_success));
				emptyView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onItemClick(ZrcListView parent, View view, int position, long id) {
		// position 0 is the search header
		if (position != 0){
			// Subtracting one skips the header to get the adapter index; the id is sent under the
			// key that BusinessDetailsActivity reads.
			Sale sale = (Sale) adapter.getItem(position - 1);
			Intent i = new Intent(BusinessActivity.this, BusinessDetailsActivity.class);
			i.putExtra("Extra_Sales_Id", sale.salesId);
			startActivity(i);
		}
	}

	/**
	 * Emptying the box drops the keyword and reloads the unfiltered list. Typing text only shows
	 * the clear button; the search itself runs from onEditorAction.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if("".equals(searchEdit.getText().toString())){
			searchClearButton.setVisibility(View.GONE);
			keyword = "";
			listView.refresh();
		} else {
			searchClearButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.right_btn:
			startActivity(new Intent(this, EditBusinessActivity.class));
			break;
		case R.id.title_text:
			// The negative y offset shifts the popup 9dp up from the title's bottom edge.
			filterMenu.showAsDropDown(v, 0, -ViewUtil.dpToPx(this, 9.0F));
			break;
		case R.id.list_search_close:
			// The keyword is cleared before the refresh so the reload is unfiltered.
			keyword = "";
			searchEdit.setText("");
			listView.refresh();
			break;
		default:
			break;
		}
	}

	/**
	 * stageProvider is created before initViews because initTitleBar reads the sale stages from
	 * it. The optional stage extras are applied after initViews, once titleView exists, and before
	 * the refresh in onStart, so the first request is already filtered by that stage.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		stageProvider = new DatabaseDao();
		initViews();
		String stageId = getIntent().getStringExtra("Business_Stage_ID");
		String stageName = getIntent().getStringExtra("Business_Stage_Name");
		if (stageId != null && !"".equals(stageId)){
			titleView.setText(stageName);
			titleView.setTag(stageId);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Reloads on every start, so the list is fetched again when the user comes back from
		// another screen.
		listView.refresh();
	}


	/**
	 * Runs on the keyboard's search action or on an Enter key event. && binds tighter than ||, so
	 * the key code is read only when event is non-null. An empty box shows a prompt and keeps the
	 * previous keyword. Returning false leaves the event to default handling.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
			// This local variable shadows the field, which is why the field is set through
			// this.keyword below.
			String keyword = searchEdit.getText().toString();
			if (keyword == null || "".equals(keyword)){
				PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.please_input_keyword);
			} else {
				this.keyword = keyword;
				listView.refresh();
			}
		}
		return false;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

}
