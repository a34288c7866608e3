/*
 * Waits for the first layout pass after it is registered, then gives the fragment's FunnelView its
 * measured width and height.
 */
package com.zaldaria.crm.fragments;

import android.view.ViewTreeObserver;

class FunnelLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final FunnelChartFragment fragment;
	
	FunnelLayoutListener(FunnelChartFragment f) {
		fragment = f;
	}
	
	@Override
	public void onGlobalLayout() {
		// Removing itself first means later layout passes do not resize the chart again.
		fragment.funnelView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		int width = fragment.funnelView.getWidth();
		int height = fragment.funnelView.getHeight();
		fragment.funnelView.setChartSize(width, height);			
	}

}
