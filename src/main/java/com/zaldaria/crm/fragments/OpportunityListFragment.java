/*
 * Shows a paged, searchable list of one client's sales opportunities. The list's refresh-start and
 * load-more-start listeners call refreshData and loadNextPage. Those set page and call requestList
 * with a request code, and onSuccess and onError use that code to choose between replacing and
 * appending items and to pick which list state to end. The keyword shared with the search box
 * narrows requests. Clearing the box, the close button or a search action each call
 * listView.refresh(). Every onResume refreshes the list, and replies that arrive while paused are
 * ignored.
 */
package com.zaldaria.crm.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zaldaria.crm.R;
import com.zaldaria.crm.activities.BusinessDetailsActivity;
import com.zaldaria.crm.activities.base.BaseActivity;
import com.zaldaria.crm.adapters.SalesListAdapter;
import com.zaldaria.crm.model.Sale;
import com.zaldaria.crm.prefs.AccountPrefs;
import com.zaldaria.crm.prefs.ConfigPrefs;
import com.zaldaria.crm.util.PromptUtil;
import com.zaldaria.crm.util.RequestCallback;
import com.zaldaria.crm.util.RequestHelper;
import com.zaldaria.crm.widgets.zrclist.ListFooterView;
import com.zaldaria.crm.widgets.zrclist.ListHeaderView;
import com.zaldaria.crm.widgets.zrclist.ListItemClickListener;
import com.zaldaria.crm.widgets.zrclist.ZrcListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 机会列表
 */
public class OpportunityListFragment extends Fragment implements TextWatcher,View.OnClickListener,
    TextView.OnEditorActionListener,RequestCallback,ListItemClickListener{

    /**
     * These two request codes only tell refresh replies apart from load-more replies, so they only
     * need to differ from each other.
     */
    private static final int REQUEST_REFRESH = 594654;
    private static final int REQUEST_LOAD_NEXT = 565454;

    private BaseActivity activity;
    private RequestHelper requestHelper;

    /**
     * Replies are ignored while this is true: from onPause until the next onResume.
     */
    private boolean paused = false;
    /**
     * 用于显示列表图片，如果没有则显示此图片
     * */
    private ImageView emptyImage;

    /**
     * 列表显示控件
     * */
    private ZrcListView listView;

    /**
     * 搜索输入框
     * */
    private EditText                  searchEdit;
    /**
     * 搜索关闭按钮
     * */
    private ImageButton               searchCloseButton;

    /**
     * 列表适配器
     * */
    private SalesListAdapter adapter;
    /**
     * 客户ID
     * */
    private String   clientId;
    /**
     * An empty keyword means no filter; requestList sends it only when it is non-empty.
     */
    private String               keyword = "";
    /**
     * The page number starts at 1. onSuccess compares it with page_nums to decide whether
     * load-more stays on.
     */
    private int                  page    = 1;

    public void setClientId(String id) {
        clientId = id;
    }
    /**
     * Starting again from page 1 makes onSuccess clear the adapter before it adds items.
     */
    final void refreshData() {
        page = 1;
        requestList(REQUEST_REFRESH);
    }

    /**
     * page is advanced before the request, and onError does not step it back.
     */
    final void loadNextPage() {
        page++;
        requestList(REQUEST_LOAD_NEXT);
    }
    /**
     * 请求机会列表的数据
     * @param requestFlag 请求标记
     * */
    private void requestList(int requestFlag) {
        // The placeholder is hidden for every request. It shows again only when a refresh comes
        // back empty.
        emptyImage.setVisibility(View.GONE);
        String path = ConfigPrefs.getServerPath() + "index.php?c=qiye&a=salesopportunities_list";
        System.out.println(path);
        RequestParams params = new RequestParams();
        params.put("qiye_id", ConfigPrefs.getEnterpriseId());
        params.put("screat", ConfigPrefs.getSecret());
        params.put("usersId", AccountPrefs.getAccountId());
        params.put("clientsId", clientId);
        params.put("p", ""+page);
        if(keyword != null && !"".equals(keyword)) {
            params.put("keyword", keyword);
        }
        requestHelper.request(requestFlag, path, params);
    }
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Clearing the box drops the keyword and reloads. Non-empty text only shows the close
        // button; the keyword changes only on a search action.
        if("".equals(searchEdit.getText().toString())) {
            searchCloseButton.setVisibility(View.GONE);
            keyword = "";
            listView.refresh();
        } else {
            searchCloseButton.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {

        emptyImage = (ImageView) getView().findViewById(R.id.no_has_list_result);
        emptyImage.setImageResource(R.drawable.pic_no_infos);
        listView = (ZrcListView) getView().findViewById(R.id.fragment_list_view);

        // The search view becomes list header 0, which shifts every item position by one in
        // onItemClick.
        View view = activity.getLayoutInflater().inflate(R.layout.view_search, null);
        searchEdit = (EditText) view.findViewById(R.id.list_search_et);
        searchEdit.setHint(R.string.search_client);
        searchEdit.setOnEditorActionListener(this);
        searchEdit.addTextChangedListener(this);
        searchCloseButton = (ImageButton) view.findViewById(R.id.list_search_close);
        searchCloseButton.setOnClickListener(this);

        listView.addHeaderView(view);
        ListHeaderView header = new ListHeaderView(activity);
        header.setTextColor(getResources().getColor(R.color.system));
        header.setCircleColor(getResources().getColor(R.color.system));
        listView.setHeadable(header);

        ListFooterView footer = new ListFooterView(activity);
        footer.setCircleColor(getResources().getColor(R.color.system));
        listView.setFootable(footer);

        // These listeners send pull-to-refresh to refreshData and load-more to loadNextPage.
        listView.setOnRefreshStartListener(new OpportunityRefreshListener(this));

        listView.setOnLoadMoreStartListener(new OpportunityLoadMoreListener(this));

        adapter = new SalesListAdapter(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

    }
    @Override
    public void onError(int requestCode, int error) {
        // A failed refresh shows the failure text. A failed load-more only stops the footer.
        if(paused == false) {
            if(requestCode == REQUEST_REFRESH) {
                listView.setRefreshFail(getString(R.string.refresh_failure));
            } else if(requestCode == REQUEST_LOAD_NEXT) {
                listView.stopLoadMore();
            }
        }
    }
    @Override
    public void onSuccess(int requestCode, JSONObject data) {
        if (paused == false) {
            JSONArray result = data.optJSONArray("result");
            if (result != null) {
                ArrayList list = new ArrayList();
                for (int i = 0; i < result.length(); i++) {
                    JSONObject object = result.optJSONObject(i);
                    list.add(new Sale(object));
                }
                // A refresh replaces the items, while a load-more appends to them.
                if (requestCode == REQUEST_REFRESH) {
                    adapter.clear();
                }
                adapter.addItems(list);

                // optInt gives 0 when page_nums is missing, which stops load-more. For example, on
                // page 2 with total 3 load-more stays on, and on page 3 it stops.
                int total = data.optInt("page_nums");

                if (requestCode == REQUEST_REFRESH) {
                    listView.setRefreshSuccess(getString(R.string.refresh_success));
                    // Only an empty refresh shows the placeholder; an empty later page leaves the
                    // earlier items in place.
                    if (result.length() == 0) {
                        emptyImage.setVisibility(View.VISIBLE);
                    }
                } else if (requestCode == REQUEST_LOAD_NEXT) {
                    listView.setLoadMoreSuccess();
                }

                if (page < total) {
                    listView.startLoadMore();
                } else {
                    listView.stopLoadMore();
                }
            } else {
                // With no result array, load-more stops. A refresh ends with an empty list and the
                // placeholder.
                if (requestCode == REQUEST_LOAD_NEXT) {
                    listView.stopLoadMore();
                } else if (requestCode == REQUEST_REFRESH) {
                    adapter.clear();
                    listView.setRefreshSuccess(getString(R.string.refresh_success));
                    emptyImage.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
        requestHelper = new RequestHelper(this.activity);
        requestHelper.setListener(this);
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("clientId", clientId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fragment restored after a recreate is built without its id, which it saved.
        if (savedInstanceState != null) {
            clientId = savedInstanceState.getString("clientId");
        }
        if(clientId == null) {
            throw new NullPointerException(this + " : ClientId is null");
        }
        initViews();
    }

    @Override
    public void onResume(){
        super.onResume();
        paused = false;
        // The list reloads on every resume, so returning from a detail screen shows fresh data.
        listView.refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }


    @Override
    public void onItemClick(ZrcListView parent, View view, int position, long id) {
        // Position 0 is the search header, so adapter items start at position 1; position 3, for
        // example, maps to item 2.
        if(position == 0) {
            return;
        }
        Sale item = (Sale) adapter.getItem(position - 1);
        Intent intent = new Intent(activity, BusinessDetailsActivity.class);
        intent.putExtra("Extra_Sales_Id", item.salesId);
        startActivity(intent);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.list_search_close:
                keyword = "";
                // setText("") also fires afterTextChanged, which clears the keyword and calls
                // refresh as well.
                searchEdit.setText("");
                listView.refresh();
                break;
        }

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Runs on the keyboard's search action or on the Enter key. Returning false lets the
        // editor go on with its default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            String content = searchEdit.getText().toString();
            if (content == null || "".equals(content)) {
                PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.please_input_keyword);
            } else {
                keyword = content;
                listView.refresh();
            }
        }
        return false;
    }

}
