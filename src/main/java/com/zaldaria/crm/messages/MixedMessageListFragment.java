/*
 * Shows one pull-to-refresh list that mixes several message types, requested with messagetype "0"
 * and drawn by MessageAdapter. The reply holds groups, and each group names its message type, a
 * total and a list. Every group's total goes to the MessageCountListener, and its entries are
 * built by ItemFactory.create() and appended in reply order. initViews() registers
 * MixedRefreshListener so that a refresh start calls requestList(), onResume() triggers that
 * refresh, and onPause() makes late replies be ignored.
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
import com.zaldaria.crm.adapters2.MessageAdapter;
import com.zaldaria.crm.model.ItemFactory;
import com.zaldaria.crm.prefs.AccountPrefs;
import com.zaldaria.crm.prefs.ConfigPrefs;
import com.zaldaria.crm.util.RequestCallback;
import com.zaldaria.crm.util.RequestHelper;
import com.zaldaria.crm.widgets.zrclist.ListHeaderView;
import com.zaldaria.crm.widgets.zrclist.ZrcListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MixedMessageListFragment extends Fragment implements RequestCallback {
	private boolean paused = false;
	private ZrcListView listView;
	private ImageView emptyView;
	private MessageAdapter adapter;
	private RequestHelper requestHelper;
	private BaseActivity activity;
	/**
	 * Must be set through setCountListener() before a reply with groups arrives, since onSuccess()
	 * calls it for every group without a null check.
	 */
	public MessageCountListener countListener;

	/**
	 * Hides the empty image first, so it only shows again when the new reply yields no rows.
	 */
	final void requestList() {
		emptyView.setVisibility(View.GONE);
		String url = ConfigPrefs.getServerPath() + "index.php?c=qiye_more&a=message_list";
		RequestParams params = new RequestParams();
		params.put("qiye_id", ConfigPrefs.getEnterpriseId());
		params.put("screat", ConfigPrefs.getSecret());
		params.put("usersId", AccountPrefs.getAccountId());
		params.put("messagetype", "0");
		requestHelper.request(0, url, params);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_list, container, false);
	}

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
		adapter = new MessageAdapter(activity);
		listView.setAdapter(adapter);
		listView.setOnRefreshStartListener(new MixedRefreshListener(this));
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
			// Unlike the single-type lists, "result" here is an array of groups rather than an
			// object holding "list"; without it the adapter is emptied and the empty image is
			// shown.
			JSONArray array = response.optJSONArray("result");
			if (array != null) {
				ArrayList items = new ArrayList<>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.optJSONObject(i);
					JSONArray messageList = json.optJSONArray("list");
					// optInt() yields 0 when "messagetype" or "total" is missing, so such a group
					// is reported as type 0 with count 0.
					int messagetype = json.optInt("messagetype");
					int total = json.optInt("total");
					// Counts are reported for each group even when its list is empty. For groups
					// {type 1, total 5, two entries} and {type 3, total 0, no entries}, the
					// listener gets (1, 5) then (3, 0), and the adapter gets two rows, both made
					// with type 1.
					countListener.onCountChanged(messagetype, total);
					if (null != messageList && messageList.length() > 0) {
						for (int j = 0; j < messageList.length(); j++) {
							JSONObject obj = messageList.optJSONObject(j);
							items.add(ItemFactory.create(messagetype, obj));
						}
					}
				}
				adapter.updateItems(items);
				listView.setRefreshSuccess(getString(R.string.refresh_success));
				// If every group carries an empty list, the reply still gives zero rows and shows
				// the empty image.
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
		this.activity = (BaseActivity) activity;
		requestHelper = new RequestHelper(this.activity);
		requestHelper.setListener(this);
	}

	public void setCountListener(MessageCountListener countListener) {
		this.countListener = countListener;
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
		listView.refresh();
	}

	@Override
	public void onPause() {
		super.onPause();
		paused = true;
	}

}
