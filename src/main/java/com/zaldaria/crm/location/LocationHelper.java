/*
 * Wraps a Baidu LocationClient tied to the application context. The constructor sets it up once
 * with GPS on, address lookup on and the caller's scan span in milliseconds. The given listener
 * gets every fix, and start and stop only forward to the client.
 */
package com.zaldaria.crm.location;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zaldaria.crm.application.ZaldaRiaApplication;

/**
 * 百度定位：GPS优先，带地址；扫描间隔为0时只定位一次，否则每隔该毫秒数定位一次，直到stop。
 */
public class LocationHelper {
	private LocationClient locationClient;

	public LocationHelper(BDLocationListener listener, int scanSpanMs) {
		locationClient = new LocationClient(ZaldaRiaApplication.getInstance());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setScanSpan(scanSpanMs);
		option.setIsNeedAddress(true);
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(listener);
	}

	public void start() {
		locationClient.start();
	}

	public void stop() {
		locationClient.stop();
	}
}
