/*
 * Shows one client's after-service records in a pull-to-refresh list that fetches further pages on
 * demand. The list's refresh and load-more triggers reach refresh() and loadMore() through the two
 * listener classes. Each builds one request from clientId and page and sends it through the shared
 * RequestHelper with code 0 or 1, and onSuccess and onError update the adapter and list state by
 * that code. The page field is shared by all of these: refresh resets it, loadMore raises it, and
 * onSuccess compares it with the server's page_nums. setClientId must be called before
 * onActivityCreated, and views exist only after initViews runs there.
 */
package com.zaldaria.crm.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;
import com.zaldaria.crm.R;
import com.zaldaria.crm.activities.base.BaseActivity;
import com.zaldaria.crm.adapters.SalesAfterAdapter;
import com.zaldaria.crm.model.AfterService;
import com.zaldaria.crm.prefs.AccountPrefs;
import com.zaldaria.crm.prefs.ConfigPrefs;
import com.zaldaria.crm.util.RequestCallback;
import com.zaldaria.crm.util.RequestHelper;
import com.zaldaria.crm.widgets.zrclist.ListHeaderView;
import com.zaldaria.crm.widgets.zrclist.ListFooterView;
import com.zaldaria.crm.widgets.zrclist.ZrcListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AfterServiceListFragment extends Fragment implements RequestCallback {

    private BaseActivity activity;
    /**
     * Set in onPause and cleared in onResume; while true, both callbacks return at once, so a
     * reply that comes after the screen is left changes no view.
     */
    private boolean paused = false;
    private ImageView emptyImage;
    private ZrcListView listView;
    private SalesAfterAdapter adapter;

    private RequestHelper requester;

    private String clientId;
    /**
     * 1-based page being asked for: refresh resets it to 1, and loadMore raises it before sending.
     */
    private int page = 1;

    /**
     * The adapter is emptied before sending, so the list is blank until the reply arrives; code 0
     * marks the reply as a refresh.
     */
    final void refresh() {
        page = 1;
        adapter.clear();
        requestList(0);
    }

    /**
     * Raised first, so a load-more after a refresh asks for p=2; code 1 marks the reply as a
     * load-more.
     */
    final void loadMore() {
        page++;
        requestList(1);
    }

    private void requestList(int requestCode) {
        // Hidden at the start of every load; only onSuccess shows it again, when a refresh brings
        // no rows or no result array.
        emptyImage.setVisibility(View.GONE);
        final String url = ConfigPrefs.getServerPath() + "index.php?c=qiye&a=afterservice_list";
        final RequestParams params = new RequestParams();
        params.put("qiye_id", ConfigPrefs.getEnterpriseId());
        params.put("screat", ConfigPrefs.getSecret());
        params.put("usersId", AccountPrefs.getAccountId());
        params.put("clientsId", clientId);
        // Sent as a decimal string, e.g. page 2 sends p=2.
        params.put("p", page + "");
        requester.request(requestCode, url, params);
    }

    private void initViews() {
        emptyImage = (ImageView) getView().findViewById(R.id.no_has_list_result);
        emptyImage.setImageResource(R.drawable.pic_no_infos);

        listView = (ZrcListView) getView().findViewById(R.id.fragment_list_view);

        View headView = getActivity().getLayoutInflater().inflate(R.layout.view_list_head, null);
        listView.addHeaderView(headView);

        ListHeaderView headerView = new ListHeaderView(getActivity());
        headerView.setTextColor(getResources().getColor(R.color.system));
        headerView.setCircleColor(getResources().getColor(R.color.system));
        listView.setHeadable(headerView);

        ListFooterView footerView = new ListFooterView(getActivity());
        footerView.setCircleColor(getResources().getColor(R.color.system));
        listView.setFootable(footerView);

        // The adapter is created here, so refresh, loadMore and onSuccess can only work once
        // initViews has run.
        adapter = new SalesAfterAdapter(activity);
        listView.setAdapter(adapter);

        // The list's refresh and load-more triggers reach refresh() and loadMore() through these
        // listener objects.
        listView.setOnRefreshStartListener(new AfterServiceRefreshListener(this));
        listView.setOnLoadMoreStartListener(new AfterServiceLoadMoreListener(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onError(int requestCode, int statusCode) {
        if (paused) return;
        // A failed refresh shows the failure text in the list header; a failed load-more only
        // stops the footer.
        if (requestCode == 0) {
            listView.setRefreshFail(getString(R.string.refresh_failure));
        } else if (requestCode == 1) {
            listView.stopLoadMore();
        }
    }

    @Override
    public void onSuccess(int requestCode, JSONObject jsonObject) {
        if (paused) return;
        // optJSONArray gives null when "result" is missing or not an array, which takes the else
        // branch below.
        JSONArray jsonArray = jsonObject.optJSONArray("result");
        if (null != jsonArray) {
            ArrayList<AfterService> list = new ArrayList<AfterService>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jobj = jsonArray.optJSONObject(i);
                AfterService service = new AfterService(jobj);
                list.add(service);
            }
            // Rows are appended for both codes; for a refresh this relies on refresh() having
            // cleared the adapter already.
            adapter.addAll(list);
            // optInt gives 0 when page_nums is missing, which turns load-more off below.
            int pages = jsonObject.optInt("page_nums");
            if (requestCode == 0) {
                listView.setRefreshSuccess(getString(R.string.refresh_success));
                if (jsonArray.length() == 0) {
                    emptyImage.setVisibility(View.VISIBLE);
                }
            } else if (requestCode == 1) {
                listView.setLoadMoreSuccess();
            }
            // Example: page 2 with page_nums 3 keeps load-more on; page 3 of 3, or any page when
            // page_nums is 0, turns it off.
            if (page < pages) {
                listView.startLoadMore();
            } else {
                listView.stopLoadMore();
            }
        } else { //请求失败
            if (requestCode == 1) {
                listView.stopLoadMore();
            } else if (requestCode == 0) {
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
        // One RequestHelper serves both kinds of load, with this fragment as its listener; only
        // the request code tells the replies apart.
        this.requester = new RequestHelper(this.activity);
        this.requester.setListener(this);
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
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
        // getView() is non-null here because onCreateView has already returned the layout.
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before the refresh so that its reply is not dropped.
        paused = false;
        // Every resume calls listView.refresh() again.
        listView.refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }
}
