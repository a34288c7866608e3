/*
 * Shows a pull-to-refresh list of messages requested with messagetype "3", drawn by
 * AfterServiceAdapter as AfterServiceItem rows, and opens SalesAfterDateilsActivity for a tapped
 * row. onAttach() creates the RequestHelper and makes this fragment its callback.
 * onActivityCreated() runs initViews(), which registers SalesAfterRefreshListener so that a
 * refresh start calls requestList(). onResume() starts a refresh on every return, and the reply
 * comes back through onSuccess() or onError() unless onPause() has set the flag that silences
 * them.
 */
package com.zaldaria.crm.messages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;
import com.zaldaria.crm.R;
import com.zaldaria.crm.activities.SalesAfterDateilsActivity;
import com.zaldaria.crm.activities.base.BaseActivity;
import com.zaldaria.crm.adapters2.AfterServiceAdapter;
import com.zaldaria.crm.model.AfterServiceItem;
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

public class SalesAfterListFragment extends Fragment implements RequestCallback,
		ListItemClickListener {
	/**
	 * Written only by onResume() and onPause(); both request callbacks read it before touching any
	 * view.
	 */
	private boolean paused = false;
	private ZrcListView listView;
	private ImageView emptyView;
	private AfterServiceAdapter adapter;
	private RequestHelper requestHelper;
	private BaseActivity activity;

	/**
	 * Resets the empty image to hidden, so a past empty result is not shown over fresh rows.
	 * requestHelper from onAttach() and emptyView from initViews() must already be set.
	 */
	final void requestList() {
		emptyView.setVisibility(View.GONE);
		String url = ConfigPrefs.getServerPath() + "index.php?c=qiye_more&a=message_list";
		RequestParams params = new RequestParams();
		params.put("qiye_id", ConfigPrefs.getEnterpriseId());
		params.put("screat", ConfigPrefs.getSecret());
		params.put("usersId", AccountPrefs.getAccountId());
		params.put("messagetype", "3");
		// Every request uses code 0, which neither callback reads.
		requestHelper.request(0, url, params);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_list, container, false);
	}

	/**
	 * Runs only once the fragment's view exists, since it looks views up through getView(); the header
	 * view takes list position 0.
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
		adapter = new AfterServiceAdapter(activity);
		listView.setAdapter(adapter);
		listView.setOnRefreshStartListener(new SalesAfterRefreshListener(this));
		// Registers onItemClick() below; without it, taps on rows open nothing.
		listView.setOnItemClickListener(this);
	}

	/**
	 * Results that arrive while paused are dropped, so the list is never touched after onPause() has
	 * run.
	 */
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
					// array.optJSONObject(i) gives null for an entry that is not a JSON object,
					// and that null is passed to the AfterServiceItem constructor as is.
					AfterServiceItem item = new AfterServiceItem(3, json);
					items.add(item);
				}
				adapter.updateItems(items);
				listView.setRefreshSuccess(getString(R.string.refresh_success));
				// An empty "list" leaves the adapter cleared by the update above and shows the
				// empty image, matching the else branch.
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
		// The cast requires a BaseActivity host and throws ClassCastException for any other
		// activity.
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
		// Runs on every resume, including the first, so each return to the fragment starts a new
		// refresh.
		listView.refresh();
	}

	@Override
	public void onPause() {
		super.onPause();
		paused = true;
	}

	/**
	 * 点击事件跳转到详情界面
	 */
	@Override
	public void onItemClick(ZrcListView parent, View view, int position, long id) {
		if (position == 0) {
			return;
		}
		// The header takes position 0, so a tap at position 4 reads adapter item 3; every adapter
		// item must be an AfterServiceItem for this cast.
		AfterServiceItem item = (AfterServiceItem) adapter.getItem(position - 1);
		Intent intent = new Intent(activity, SalesAfterDateilsActivity.class);
		intent.putExtra("Extra_Sales_After_ID", item.afterServiceId);
		startActivity(intent);
	}
}
