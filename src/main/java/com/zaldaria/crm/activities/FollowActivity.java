/*
 * Shows the user's follow-ups as a paged list with a search row on top, and opens a follow-up's
 * detail screen on tap. Every load goes through loadList, which sends the shared page and keyword
 * fields with a request id. refreshList resets page to 1 and loadNextPage advances it. onSuccess
 * and onError use that id to decide whether to replace or append rows, and which list state to
 * end. Reloads after a search, a cleared box or a return to the screen all go through
 * listView.refresh().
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
import com.zaldaria.crm.adapters.FollowListAdapter;
import com.zaldaria.crm.model.ClientFollow;
import com.zaldaria.crm.prefs.AccountPrefs;
import com.zaldaria.crm.prefs.ConfigPrefs;
import com.zaldaria.crm.util.PromptUtil;
import com.zaldaria.crm.widgets.zrclist.ListFooterView;
import com.zaldaria.crm.widgets.zrclist.ListHeaderView;
import com.zaldaria.crm.widgets.zrclist.ListItemClickListener;
import com.zaldaria.crm.widgets.zrclist.ZrcListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists every follow-up of the user with paging and keyword search.
 */
public class FollowActivity extends BaseActivity implements TextWatcher,
	View.OnClickListener, TextView.OnEditorActionListener, ListItemClickListener {
	
	private ImageButton rightButton;
	private ImageButton backButton;
	private TextView titleView;
	
	ZrcListView listView;
	private EditText searchEdit;
	private ImageButton searchClearButton;
	private ImageView emptyView;
	private FollowListAdapter adapter;
	/**
	 * Sent as the keyword field, and empty means no filter. Only onEditorAction and
	 * afterTextChanged change it, so editing the box without searching keeps the last searched
	 * keyword for later pages.
	 */
	private String keyword = "";
	/**
	 * One-based page number sent as p. It is already advanced when the answer arrives, so
	 * onSuccess compares the page just loaded with page_nums.
	 */
	private int page = 1;
	
	/**
	 * Requests the current page; the keyword is sent only when it is not empty.
	 */
	private void loadList(int requestId){
		emptyView.setVisibility(View.GONE);
		String url = ConfigPrefs.getServerPath() + "index.php?c=qiye&a=clientfollow_list";
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		params.put("qiye_id", ConfigPrefs.getEnterpriseId());
		params.put("screat", ConfigPrefs.getSecret());
		params.put("usersId", AccountPrefs.getAccountId());
		params.put("p", page + "");
		if (keyword != null && !"".equals(keyword))
			params.put("keyword", keyword);
		// requestId is what onSuccess and onError compare against 594654 and 565454 to tell a
		// refresh answer from a load-more answer.
		request(requestId, url, params);
	}

	private void initViews(){
		rightButton = (ImageButton) findViewById(R.id.right_btn);
		backButton = (ImageButton) findViewById(R.id.back_btn);
		rightButton.setImageResource(R.drawable.icon_head_add);
		backButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText(R.string.follow_management);
		emptyView = (ImageView) findViewById(R.id.no_has_list_result);
		emptyView.setImageResource(R.drawable.pic_no_infos);
		listView = (ZrcListView) findViewById(R.id.activity_list_view);
		// The search box is added as a list header, so it scrolls with the rows and takes list
		// position 0, which onItemClick skips.
		View searchView = getLayoutInflater().inflate(R.layout.view_search, null);
		searchEdit = (EditText) searchView.findViewById(R.id.list_search_et);
		searchEdit.setHint(R.string.search_client);
		searchEdit.setOnEditorActionListener(this);
		searchEdit.addTextChangedListener(this);
		searchClearButton = (ImageButton) searchView.findViewById(R.id.list_search_close);
		searchClearButton.setOnClickListener(this);
		listView.addHeaderView(searchView);
		ListHeaderView headerView = new ListHeaderView(this);
		headerView.setTextColor(getResources().getColor(R.color.system));
		headerView.setCircleColor(getResources().getColor(R.color.system));
		listView.setHeadable(headerView);
		ListFooterView footerView = new ListFooterView(this);
		footerView.setCircleColor(getResources().getColor(R.color.system));
		listView.setFootable(footerView);
		listView.setOnRefreshStartListener(new FollowRefreshListener(this));
		listView.setOnLoadMoreStartListener(new FollowLoadMoreListener(this));
		adapter = new FollowListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	
	final void refreshList(){
		page = 1;
		// 594654 identifies a refresh request
		loadList(594654);
	}
	
	final void loadNextPage(){
		page++;
		// 565454 identifies a load-more request
		loadList(565454);
	}

	@Override
	public void onError(int requestId, int errorCode) {
		if(requestId == 594654){
			listView.setRefreshFail(getString(R.string.refresh_failure));
		} else if(requestId == 565454){
			listView.stopLoadMore();
		}
	}
	
	@Override
	public void onSuccess(int requestId, JSONObject response) {
		JSONArray dataArray = response.optJSONArray("result");
		if(dataArray != null){
			ArrayList resultList = new ArrayList();
			for(int i = 0; i < dataArray.length(); i++){
				resultList.add(new ClientFollow(dataArray.optJSONObject(i)));
			}
			// Refresh replaces the rows and load-more appends them.
			if(requestId == 594654)
				adapter.clear();
			adapter.addAll(resultList);
			// page_nums is the total page count. optInt gives 0 when it is missing, which makes
			// the page < totalPage test false and ends paging.
			int totalPage = response.optInt("page_nums");
			if(requestId == 594654){
				listView.setRefreshSuccess(getString(R.string.refresh_success));
				if (dataArray.length() == 0)
					emptyView.setVisibility(View.VISIBLE);
			} else if(requestId == 565454){
				listView.setLoadMoreSuccess();
			}
			// For example, page 2 with page_nums 3 keeps the footer loading more, while page 3 of
			// 3 stops it.
			if (page < totalPage)
				listView.startLoadMore();
			else
				listView.stopLoadMore();
		} else {
			// With no result array, a load-more ends paging. A refresh empties the list and shows
			// the empty image, yet still reports success in the header.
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
			// Adapter index is list position minus one because of the search header, so position 3
			// is adapter item 2.
			ClientFollow follow = (ClientFollow) adapter.getItem(position - 1);
			Intent i = new Intent(this, FollowDetailsActivity.class);
			i.putExtra("Extra_Follow_Id", follow.followId);
			startActivity(i);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Emptying the box, by typing or by the clear button, drops the keyword and reloads the
		// full list. Any other text only shows the clear button, and a search waits for the
		// keyboard action.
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
			startActivity(new Intent(this, EditFollowActivity.class));
			break;
		case R.id.list_search_close:
			// Emptying the box drops the keyword and reloads (afterTextChanged).
			searchEdit.setText("");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		initViews();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Reloads each time the screen becomes visible, so a follow-up added or deleted meanwhile
		// shows up on return.
		listView.refresh();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// && binds tighter than ||, so this reads as a search action, or a non-null event with the
		// Enter key. event is null for plain IME actions.
		if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
			String keyword = searchEdit.getText().toString();
			// An empty box shows a prompt instead, so a search never stores an empty keyword.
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
