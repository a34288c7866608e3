/*
 * Backs the search history list with an in-memory list of keyword strings, filled by setHistory
 * and emptied by clearHistory or removeHistory. Each row shows one keyword. Tapping the keyword
 * gets a SearchHistoryItemClickListener bound to the row's position, and the delete button gets a
 * SearchHistoryDeleteClickListener bound to the keyword. When removeHistory leaves the list empty,
 * the adapter itself sets the activity's header to the no-history text and drops the clear-history
 * footer.
 */
package com.zaldaria.crm.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zaldaria.crm.R;

import java.util.ArrayList;

class SearchHistoryAdapter extends BaseAdapter {
	public SearchHistoryAdapter(FindClientActivity activity) {
		super();
		this.activity = activity;
		history = new ArrayList();
	}

	/**
	 * Removes every entry equal to keyword and updates the empty-history header.
	 */
	void removeHistory(String keyword) {
		// After a removal, i steps back, so the entry that shifted into slot i is checked too.
		for (int i = 0; i < history.size(); i++)
			if (((String) history.get(i)).equals(keyword))
				history.remove(i--);

		// Called even when nothing matched, so the list redraws after every removal attempt.
		notifyDataSetChanged();
		if (history.size() == 0)
			try {
				activity.historyHeader.setText(R.string.no_search_history);
				activity.historyList.removeFooterView(activity.clearHistoryView);
			} catch (Exception exception) {
				System.out.println(exception);
			}
	}

	public String getKeyword(int i) {
		return (String) history.get(i);
	}

	public void clearHistory() {
		history.clear();
		notifyDataSetChanged();
	}

	/**
	 * The keywords are added to the adapter's own list, so later changes to the passed-in list do
	 * not reach the adapter.
	 */
	public void setHistory(ArrayList keywords) {
		history.clear();
		history.addAll(keywords);
		notifyDataSetChanged();
	}

	public int getCount() {
		return history.size();
	}

	public Object getItem(int i) {
		return getKeyword(i);
	}

	/**
	 * The position serves as the id, so an entry's id shifts when an earlier entry is removed.
	 */
	public long getItemId(int i) {
		return i;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		SearchHistoryViewHolder holder = null;
		if (view == null) {
			holder = new SearchHistoryViewHolder(this);
			view = activity.getLayoutInflater().inflate(R.layout.item_search_history, null);
			holder.nameView = (TextView) view.findViewById(R.id.history_keyword);
			holder.deleteButton = (ImageButton) view.findViewById(R.id.history_keyword_del);
			view.setTag(holder);
		} else {
			holder = (SearchHistoryViewHolder) view.getTag();
		}
		// Both listeners are rebuilt on every bind, because a recycled row may now stand for a
		// different position and keyword.
		final String name = (String) history.get(position);
		holder.nameView.setText(name);
		holder.nameView.setOnClickListener(new SearchHistoryItemClickListener(this, position));
		holder.deleteButton.setOnClickListener(new SearchHistoryDeleteClickListener(this, name));
		return view;
	}

	final FindClientActivity activity;

	private ArrayList history;

}
