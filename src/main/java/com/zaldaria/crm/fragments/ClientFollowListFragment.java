/*
 * Lists a client's follow-up records under a search box and opens the detail screen for a tapped
 * row. The list's refresh and load-more triggers reach refresh() and loadMore() through
 * FollowRefreshListener and FollowLoadMoreListener. Both build one request from the page and
 * keyword fields, and onSuccess then either replaces or extends the adapter's rows. The keyword is
 * set only by the search editor action and dropped when the text is cleared, after which
 * listView.refresh() reloads from page 1. initViews runs in onActivityCreated and must come before
 * any of this, since the rest uses the views and adapter it creates.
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
import com.zaldaria.crm.activities.FollowDetailsActivity;
import com.zaldaria.crm.activities.base.BaseActivity;
import com.zaldaria.crm.adapters.FollowListAdapter;
import com.zaldaria.crm.model.ClientFollow;
import com.zaldaria.crm.prefs.AccountPrefs;
import com.zaldaria.crm.prefs.ConfigPrefs;
import com.zaldaria.crm.util.PromptUtil;
import com.zaldaria.crm.util.RequestCallback;
import com.zaldaria.crm.util.RequestHelper;
import com.zaldaria.crm.widgets.zrclist.ListHeaderView;
import com.zaldaria.crm.widgets.zrclist.ListFooterView;
import com.zaldaria.crm.widgets.zrclist.ListItemClickListener;
import com.zaldaria.crm.widgets.zrclist.ZrcListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Search-and-paginate list of follow-ups for one client. setClientId must be called before
 * onActivityCreated(), or it throws. Both list loads share the single requester and are told
 * apart by their request codes.
 */
public class ClientFollowListFragment extends Fragment implements TextWatcher,
        View.OnClickListener, TextView.OnEditorActionListener, RequestCallback, ListItemClickListener {

    private BaseActivity activity;
    /**
     * Set in onPause and cleared in onResume; while true, both callbacks return at once.
     */
    private boolean paused = false;
    private ImageView emptyImage;
    private ZrcListView listView;
    private FollowListAdapter adapter;
    private EditText searchEdit;
    private ImageButton searchClearButton;

    private String clientId;

    private RequestHelper requester;

    /**
     * Empty means no filter. It changes only in onEditorAction, afterTextChanged and onClick.
     */
    private String keyword = "";
    /**
     * Page being asked for: refresh resets it to 1 and loadMore raises it first, so the first
     * load-more after a refresh asks for p=2.
     */
    private int page = 1;

    /**
     * The old rows stay on screen during a refresh; onSuccess clears them only when the reply for
     * this code arrives.
     */
    final void refresh() {
        page = 1;
        // 594654 marks a refresh. onSuccess and onError compare against this exact value, so it
        // must stay in step with them.
        requestList(594654);
    }

    final void loadMore() {
        page++;
        // 565454 marks a load-more, matched in onSuccess and onError.
        requestList(565454);
    }


    /**
     * requestCode is passed through to the requester and comes back in the callbacks. The empty
     * image is hidden at the start of every load and only shown again by onSuccess.
     */
    private void requestList(int requestCode) {
        emptyImage.setVisibility(View.GONE);
        final String url = ConfigPrefs.getServerPath() + "index.php?c=qiye&a=clientfollow_list";
        System.out.println(url);
        final RequestParams params = new RequestParams();
        params.put("qiye_id", ConfigPrefs.getEnterpriseId());
        params.put("screat", ConfigPrefs.getSecret());
        params.put("usersId", AccountPrefs.getAccountId());
        params.put("clientsId", clientId);
        params.put("p", page+"");
        // A null or empty keyword leaves the parameter out, so no keyword filter is sent.
        if (null != keyword && !"".equals(keyword)) {
            params.put("keyword", keyword);
        }
        requester.request(requestCode, url, params);
    }

    private void initViews() {
        emptyImage = (ImageView) getView().findViewById(R.id.no_has_list_result);
        emptyImage.setImageResource(R.drawable.pic_no_infos);

        listView = (ZrcListView) getView().findViewById(R.id.fragment_list_view);

        // The search box is the one header added here, which is why onItemClick shifts positions
        // by one.
        View searchView = activity.getLayoutInflater().inflate(R.layout.view_search, null);
        searchEdit = (EditText) searchView.findViewById(R.id.list_search_et);
        searchEdit.setHint(R.string.search_client);
        // Listens for the editor action, which starts a search, and for text changes, which show
        // or hide the clear button.
        searchEdit.setOnEditorActionListener(this);
        searchEdit.addTextChangedListener(this);
        searchClearButton = (ImageButton) searchView.findViewById(R.id.list_search_close);
        searchClearButton.setOnClickListener(this);
        listView.addHeaderView(searchView);

        ListHeaderView headerView = new ListHeaderView(activity);
        headerView.setTextColor(getResources().getColor(R.color.system));
        headerView.setCircleColor(getResources().getColor(R.color.system));
        listView.setHeadable(headerView);

        ListFooterView footerView = new ListFooterView(activity);
        footerView.setCircleColor(getResources().getColor(R.color.system));
        listView.setFootable(footerView);

        // The list's refresh and load-more triggers reach refresh() and loadMore() through these
        // listener objects.
        listView.setOnRefreshStartListener(new FollowRefreshListener(this));
        listView.setOnLoadMoreStartListener(new FollowLoadMoreListener(this));
        adapter = new FollowListAdapter(activity);
        listView.setAdapter(adapter);
        // Row taps go to onItemClick below.
        listView.setOnItemClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onError(int requestCode, int statusCode) {
        // Responses that arrive while paused are dropped; onResume loads the list again.
        if (paused) return;
        // A failed refresh shows the failure text in the list header; a failed load-more only
        // stops the footer.
        if (requestCode == 594654) {
            listView.setRefreshFail(getString(R.string.refresh_failure));
        } else if (requestCode == 565454) {
            listView.stopLoadMore();
        }
    }

    @Override
    public void onSuccess(int requestCode, JSONObject json) {
        if (paused) return;
        // optJSONArray gives null when "result" is missing or not an array, which takes the else
        // branch below.
        JSONArray jsonArray = json.optJSONArray("result");
        if (null != jsonArray) {
            ArrayList<ClientFollow> list = new ArrayList<ClientFollow>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jobj = jsonArray.optJSONObject(i);
                ClientFollow follow = new ClientFollow(jobj);
                list.add(follow);
            }
            // A refresh replaces the rows only now that its reply has come; a load-more appends to
            // them.
            if (requestCode == 594654) {
                adapter.clear();
            }
            adapter.addAll(list);
            // optInt gives 0 when page_nums is missing, which turns load-more off below.
            int pages = json.optInt("page_nums");
            if (requestCode == 594654) {
                listView.setRefreshSuccess(getString(R.string.refresh_success));
                // Only a refresh that brings no rows shows the empty image.
                if (jsonArray.length() == 0) {
                    emptyImage.setVisibility(View.VISIBLE);
                }
            } else if (requestCode == 565454) {
                listView.setLoadMoreSuccess();
            }
            // Example: page 1 with page_nums 4 keeps load-more on; page 4 of 4, or any page when
            // page_nums is 0, turns it off.
            if (page < pages) {
                listView.startLoadMore();
            } else {
                listView.stopLoadMore();
            }
        } else { //请求失败
            // With no result array, a load-more stops, while a refresh empties the list and shows
            // the empty image but still reports success in the header.
            if (requestCode == 565454) {
                listView.stopLoadMore();
            } else if (requestCode == 594654) {
                adapter.clear();
                listView.setRefreshSuccess(getString(R.string.refresh_success));
                emptyImage.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching to an activity that is not a BaseActivity throws ClassCastException here.
        this.activity = (BaseActivity)activity;
        // One RequestHelper carries both kinds of load, with this fragment as its listener.
        this.requester = new RequestHelper(this.activity);
        this.requester.setListener(this);
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * Clearing the text by any means drops the keyword and calls listView.refresh(). Typing only
     * shows the clear button; the search itself waits for the editor action.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if ("".equals(searchEdit.getText().toString())) {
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "clientId" so onActivityCreated can read it back after a recreate.
        outState.putString("clientId", clientId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fragment restored after a recreate is built without its id, which it saved.
        if (savedInstanceState != null) {
            clientId = savedInstanceState.getString("clientId");
        }
        // Checked before initViews, so a missing id fails here instead of when the first request
        // is built.
        if (null == clientId) {
            throw new NullPointerException(this + " : ClientId is null");
        }
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before the refresh so that its reply is not dropped.
        paused = false;
        listView.refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.list_search_close:
                // setText("") below also runs afterTextChanged, which hides the clear button.
                keyword = "";
                searchEdit.setText("");
                listView.refresh();
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Either the keyboard's search action or an Enter key event starts a search; && binds
        // tighter than ||, so the event is read only when it is non-null.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || null != event && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            String text = searchEdit.getText().toString();
            // Empty text shows a prompt instead of searching and leaves the current keyword as it
            // is.
            if (null != text && !"".equals(text)) {
                keyword = text;
                listView.refresh();
            } else {
                PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.please_input_keyword);
            }
        }
        // Returning false leaves the action unconsumed, so the editor's own handling of it still
        // runs.
        return false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onItemClick(ZrcListView parent, View view, int position, long id) {
        // Position 0 is the search header and is ignored; a tap on position 3 reads adapter item
        // 2.
        if (position != 0) {
            ClientFollow follow = (ClientFollow) adapter.getItem(position - 1);
            Intent detailIntent = new Intent(activity, FollowDetailsActivity.class);
            // Only the follow id goes into the intent.
            detailIntent.putExtra("Extra_Follow_Id", follow.followId);
            startActivity(detailIntent);
        }
    }
}
