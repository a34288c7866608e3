/*
 * Tracks location for as long as the service lives. onCreate starts a LocationHelper with this
 * service as listener and a one-minute span, and onDestroy stops it. Each fix's address is
 * rebroadcast under Extra_String_AddrStr. The static running flag mirrors that lifetime so callers
 * can check isRunning without binding.
 */
package com.zaldaria.crm.location;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

/**
 * 后台定位服务：每分钟定位一次，并以广播"android.location.current.action"发出当前地址
 * （SettingsActivity的AddressReceiver显示它）。
 */
public class LocationService extends Service implements BDLocationListener {
	/** 定位间隔（毫秒） */
	private static final int SCAN_SPAN = 60 * 1000;

	private static boolean running;

	private LocationHelper locationHelper;

	public static boolean isRunning() {
		return running;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		running = true;
		locationHelper = new LocationHelper(this, SCAN_SPAN);
		locationHelper.start();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Without a fix the address is null, which clears the shown address.
		sendBroadcast(new Intent("android.location.current.action").putExtra("Extra_String_AddrStr", location.getAddrStr()));
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound, only started and stopped.
		return null;
	}

	@Override
	public void onDestroy() {
		locationHelper.stop();
		running = false;
		super.onDestroy();
	}
}
