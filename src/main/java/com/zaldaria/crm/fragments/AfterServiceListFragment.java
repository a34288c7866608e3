package com.zaldaria.crm.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.a.a.a.i;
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

/**
 * Paginated list of after-service records for one client. Refresh uses request code 0 and
 * load-more uses code 1, matched in the callbacks.
 */
public class AfterServiceListFragment extends Fragment implements RequestCallback {

    private BaseActivity activity;
    private boolean paused = false;
    private ImageView emptyImage;
    private ZrcListView listView;
    private SalesAfterAdapter adapter;

    private RequestHelper requester;

    private String clientId;
    private int page = 1;

    /**
     * The adapter is cleared before the request is sent. A failed refresh therefore leaves the
     * list empty.
     */
    final void refresh() {
        page = 1;
        adapter.clear();
        requestList(0);
    }

    /**
     * page is not rolled back when the request fails.
     */
    final void loadMore() {
        page++;
        requestList(1);
    }

    private void requestList(int status) {
        final String url = new StringBuilder().append(ConfigPrefs.getServerPath())
                .append("index.php?c=qiye&a=afterservice_list").toString();
        final i params = new i();
        params.a("qiye_id", ConfigPrefs.getEnterpriseId());
        params.a("screat", ConfigPrefs.getSecret());
        params.a("usersId", AccountPrefs.getAccountId());
        params.a("clientsId", clientId);
        params.a("p", page + "");
        requester.request(status, url, params);
    }

    private void initViews() {
        emptyImage = (ImageView) g().findViewById(R.id.no_has_list_result);
        emptyImage.setImageResource(R.drawable.pic_no_infos);

        listView = (ZrcListView) g().findViewById(R.id.fragment_list_view);

        View headView = b().getLayoutInflater().inflate(R.layout.view_list_head, null);
        // An extra head view sits above the data rows.
        listView.a(headView);

        ListHeaderView headerView = new ListHeaderView(b());
        headerView.setPrimaryColor(c().getColor(R.color.system));
        headerView.setSecondaryColor(c().getColor(R.color.system));
        listView.setHeadable(headerView);

        ListFooterView footerView = new ListFooterView(b());
        footerView.setPrimaryColor(c().getColor(R.color.system));
        listView.setFootable(footerView);

        adapter = new SalesAfterAdapter(activity);
        listView.setAdapter(adapter);

        listView.setOnRefreshStartListener(new AfterServiceRefreshListener(this));
        listView.setOnLoadMoreStartListener(new AfterServiceLoadMoreListener(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onFailure(int requestCode, int statusCode) {
        if (paused) return;
        if (requestCode == 0) {
            listView.setRefreshFail(a(R.string.refresh_failure));
        } else if (requestCode == 1) {
            listView.l();
        }
    }

    @Override
    public void onSuccess(int requestCode, JSONObject jsonObject) {
        if (paused) return;
        JSONArray jsonArray = jsonObject.optJSONArray("result");
        if (null != jsonArray) {
            ArrayList<AfterService> list = new ArrayList<AfterService>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jobj = jsonArray.optJSONObject(i);
                AfterService service = new AfterService(jobj);
                list.add(service);
            }
            // Rows are always appended. A refresh starts from an adapter that refresh() has
            // already cleared.
            adapter.addAll(list);
            int pages = jsonObject.optInt("page_nums");
            if (requestCode == 0) {
                listView.setRefreshSuccess(a(R.string.refresh_success));
                if (jsonArray.length() == 0) {
                    emptyImage.setVisibility(View.VISIBLE);
                }
            } else if (requestCode == 1) {
                listView.k();
            }
            // page_nums is the total page count, and it defaults to 0 when missing, which stops
            // load-more.
            if (page < pages) {
                listView.j();
            } else {
                listView.l();
            }
        } else { //请求失败
            if (requestCode == 1) {
                listView.l();
            } else if (requestCode == 0) {
                emptyImage.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity)activity;
        this.requester = new RequestHelper(this.activity);
        this.requester.setListener(this);
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        if (null == clientId) {
            throw new NullPointerException(new StringBuilder().append(this.toString())
                    .append(" : ClientId is null").toString());
        }
        initViews();
    }

    @Override
    public void h() {
        super.h();
        paused = false;
        // Every resume calls listView.m() again.
        listView.m();
    }

    /**
     * Late responses are ignored from here until the next resume.
     */
    @Override
    public void l() {
        super.l();
        paused = true;
    }
}
