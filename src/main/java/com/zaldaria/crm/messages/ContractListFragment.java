/*
 * Shows a pull-to-refresh list of one kind of server message. The list is requested from the
 * message_list endpoint with messagetype "2" and drawn by BargainAdapter as ContractItem rows.
 * onAttach() wires a RequestHelper back to this fragment, onActivityCreated() builds the views,
 * and onResume() starts a refresh, whose start ContractRefreshListener turns into requestList().
 * The reply lands in onSuccess() or onError(), which update the adapter, the refresh header and
 * the empty-state image unless onPause() has set the paused flag.
 */
package com.zaldaria.crm.messages;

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
import com.zaldaria.crm.adapters2.BargainAdapter;
import com.zaldaria.crm.model.ContractItem;
import com.zaldaria.crm.prefs.AccountPrefs;
import com.zaldaria.crm.prefs.ConfigPrefs;
import com.zaldaria.crm.util.RequestCallback;
import com.zaldaria.crm.util.RequestHelper;
import com.zaldaria.crm.widgets.zrclist.ListHeaderView;
import com.zaldaria.crm.widgets.zrclist.ListItemClickListener;
import com.zaldaria.crm.widgets.zrclist.ZrcListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContractListFragment extends Fragment implements RequestCallback,
		ListItemClickListener {
	private BaseActivity activity;
	/**
	 * Set in onPause() and cleared in onResume(); while it is set, both request callbacks return
	 * without touching any view.
	 */
	private boolean paused = false;
	private ZrcListView listView;
	private ImageView emptyView;
	private BargainAdapter adapter;
	private RequestHelper requestHelper;

	/**
	 * Hides the empty image before each fetch, so it only comes back if this reply has no rows. It
	 * relies on onAttach() and initViews() having run, since it uses requestHelper and emptyView.
	 */
	final void requestList() {
		emptyView.setVisibility(View.GONE);
		String url = ConfigPrefs.getServerPath() + "index.php?c=qiye_more&a=message_list";
		RequestParams params = new RequestParams();
		params.put("qiye_id", ConfigPrefs.getEnterpriseId());
		params.put("screat", ConfigPrefs.getSecret());
		params.put("usersId", AccountPrefs.getAccountId());
		params.put("messagetype", "2");
		// Request code 0 is used for every call, and neither callback looks at it.
		requestHelper.request(0, url, params);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_list, container, false);
	}

	/**
	 * Looks views up through getView(), so it can only run once onCreateView() has returned; the
	 * header added here occupies list position 0.
	 */
	private void initViews() {
		emptyView = (ImageView) getView().findViewById(R.id.no_has_list_result);
		emptyView.setImageResource(R.drawable.pic_no_infos);

		listView = (ZrcListView) getView().findViewById(R.id.fragment_list_view);
		View header = getActivity().getLayoutInflater().inflate(R.layout.view_list_head, null);
		listView.addHeaderView(header);
		ListHeaderView headable = new ListHeaderView(getActivity());
		headable.setTextColor(getResources().getColor(R.color.system));
		headable.setCircleColor(getResources().getColor(R.color.system));
		listView.setHeadable(headable);
		adapter = new BargainAdapter(activity);
		listView.setAdapter(adapter);
		listView.setOnRefreshStartListener(new ContractRefreshListener(this));
	}

	@Override
	public void onError(int requestCode, int errorCode) {
		if (!paused) {
			listView.setRefreshFail(getString(R.string.refresh_failure));
		}
	}

	@Override
	public void onSuccess(int requestCode, JSONObject response) {
		if (!paused) {
			// The list sits under "result" in the response; a response without "result" is taken as
			// one without a list.
			JSONObject result = response.optJSONObject("result");
			JSONArray array = result == null ? null : result.optJSONArray("list");
			if (array != null) {
				ArrayList items = new ArrayList<>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.optJSONObject(i);
					ContractItem item = new ContractItem(4, json);
					items.add(item);
				}
				adapter.updateItems(items);
				listView.setRefreshSuccess(getString(R.string.refresh_success));
				// A "list" of length 0 ends like the branch below: the adapter is emptied, the
				// refresh is reported as a success and the empty image is shown.
				if (items.size() == 0) {
					emptyView.setVisibility(View.VISIBLE);
				}
			} else {
				adapter.updateItems(new ArrayList<>());
				listView.setRefreshSuccess(getString(R.string.refresh_success));
				emptyView.setVisibility(View.VISIBLE);
			}

		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The hosting activity must be a BaseActivity, or this cast throws ClassCastException.
		this.activity = (BaseActivity) activity;
		requestHelper = new RequestHelper(this.activity);
		requestHelper.setListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		paused = false;
		// Every resume starts a new refresh, so the list is fetched again each time the fragment
		// returns.
		listView.refresh();
	}

	@Override
	public void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	public void onItemClick(ZrcListView parent, View view, int position, long id) {
		// Position 0 is the header view added in initViews().
		if (position == 0) {
			return;
		}
	}

}
