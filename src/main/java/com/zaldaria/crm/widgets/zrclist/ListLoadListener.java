package com.zaldaria.crm.widgets.zrclist;

/**
 * Called when the list wants data: on a pull-down refresh, or on reaching the load-more footer.
 */
public interface ListLoadListener {
	public void onStart();
}
