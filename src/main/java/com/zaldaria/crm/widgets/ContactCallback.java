package com.zaldaria.crm.widgets;

/**
 * Receives the id and name of the tapped funnel segment's sales stage.
 */
public interface ContactCallback {
	public void onChartItemClick(String id, String name);
}
