/*
 * A dropdown list popup whose rows come from a caller's BaseAdapter, optionally topped by
 * clickable header rows. A tap on an adapter row reports spinnerId, the row's adapter position and
 * its item to an OnSpinnerItemSelectedListener. The height starts at a third of the screen, and
 * setAdapter recalculates it from the item count. Header rows handle their own clicks through the
 * listener given to addHeaderItem. A tap on an adapter row dismisses the popup whether or not a
 * listener is set.
 */
package com.zaldaria.crm.widgets.popup;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaldaria.crm.R;

/**
 * 列表选择弹出框
 */
public class SpinnerPopup extends PopupWindow implements AdapterView.OnItemClickListener {

	private Activity activity;
	private View contentView;
	private DisplayMetrics metrics;
	private ListView listView;
	private OnSpinnerItemSelectedListener listener;

	private BaseAdapter adapter;
	private int spinnerId;
	/**
	 * Used only by setAdapter; the constructor's initial height always divides by 3.
	 */
	private int heightDivisor = 3;

	/**
	 * spinnerId is returned unchanged to the listener, so callers can tell which spinner
	 * fired.
	 */
	public SpinnerPopup(int spinnerId, Activity activity,int widthMode) {
		this(activity,widthMode);
		this.spinnerId = spinnerId;
	}

	public SpinnerPopup(Activity activity,int widthMode) {
		this.activity = activity;
		contentView = this.activity.getLayoutInflater().inflate(R.layout.popup_spinner, null);
		metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The initial height, which setAdapter replaces.
		setHeight(metrics.heightPixels /3);
		// widthMode 0 means full width; any other value means half the screen width, e.g. 1080/2 =
		// 540 px.
		if(widthMode == 0){
			setWidth(LayoutParams.MATCH_PARENT);
		}else{
			setWidth(metrics.widthPixels /2);
		}
		setContentView(contentView);
		setFocusable(true);
		setTouchable(true);
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		contentView.setFocusableInTouchMode(true);

		listView = (ListView) contentView.findViewById(R.id.choose_item_list);
		listView.setOnItemClickListener(this);
	}

	public void setSpinnerId(int spinnerId) {
		this.spinnerId = spinnerId;
	}

	public void addHeaderItem(int textRes, View.OnClickListener l) {
		TextView text = (TextView) activity.getLayoutInflater()
				.inflate(R.layout.item_choose_list_text, null);
		text.setText(textRes);
		text.setOnClickListener(l);
		// On older platform versions, ListView requires header views to be added before
		// setAdapter.
		listView.addHeaderView(text);
	}

	/**
	 * Up to 6 items wrap their content. Beyond that the height is screen height divided by
	 * heightDivisor, e.g. 1920/3 = 640 px. Set heightDivisor before this call.
	 */
	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		if (this.adapter.getCount() <= 6) {
			setHeight(LayoutParams.WRAP_CONTENT);
		} else {
			setHeight(metrics.heightPixels / heightDivisor);
		}
		listView.setAdapter(this.adapter);
	}

	public void setListener(OnSpinnerItemSelectedListener listener) {
		this.listener = listener;
	}

	/****
	 * 设置左右空白值
	 * 
	 * @param horizontalPadding
	 */
	public void setHorizontalPadding(int horizontalPadding) {
		// Pads the spinner layout on the left and right only.
		contentView.findViewById(R.id.spinner_layout).setPadding(
				horizontalPadding, 0, horizontalPadding, 0);
	}

	public void setHeightDivisor(int divisor) {
		this.heightDivisor = divisor;
	}

	public void setBackgroundResource(int res) {
		if (listView != null) {
			listView.setBackgroundResource(res);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (this.listener != null) {
			// Header rows come first in ListView positions, so with 2 headers, position 2 is
			// adapter item 0. Taps on headers return early without dismissing.
			if (listView.getHeaderViewsCount() > 0) {
				if (position < listView.getHeaderViewsCount()) {
					return;
				} else {
					position -= listView.getHeaderViewsCount();
				}
			}
			this.listener.onItemSelected(spinnerId, position, adapter.getItem(position));
		}
		// Closes even when no listener is set.
		dismiss();
	}

}
