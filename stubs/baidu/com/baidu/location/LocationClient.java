// A plain stand-in for Baidu's location SDK (com.baidu.location), which can't be had here:
// only the members this app calls. It reports Android's last known location (GPS, then network)
// and the Geocoder's address for it; under Robolectric a test sets both through
// ShadowLocationManager and ShadowGeocoder (on getGeocoder()).
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reports the location to its listeners on the main thread: once after start() when the scan
 * span is 0, otherwise every scan span milliseconds until stop().
 */
public class LocationClient {
	private static Geocoder geocoder;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			// The next report is queued first, so a listener that calls stop() cancels it.
			if (option.scanSpan > 0)
				handler.postDelayed(this, option.scanSpan);
			BDLocation location = locate();
			for (BDLocationListener listener : listeners)
				listener.onReceiveLocation(location);
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		handler.removeCallbacks(report);
		handler.post(report);
	}

	public void stop() {
		handler.removeCallbacks(report);
	}

	/** Stand-in only: the one Geocoder every client asks for addresses. */
	public static synchronized Geocoder getGeocoder(Context context) {
		if (geocoder == null)
			geocoder = new Geocoder(context.getApplicationContext());
		return geocoder;
	}

	private BDLocation locate() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		int type = BDLocation.TypeGpsLocation;
		Location fix = option.openGps ? manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
		if (fix == null) {
			type = BDLocation.TypeNetWorkLocation;
			fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (fix == null)
			return new BDLocation(BDLocation.TypeCriteriaException, 0, 0, null);
		String addr = null;
		if (option.needAddress) {
			try {
				List<Address> found = getGeocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
				if (found != null && !found.isEmpty())
					addr = join(found.get(0));
			} catch (IOException e) {
				// No address service: the fix is reported without an address.
			}
		}
		return new BDLocation(type, fix.getLatitude(), fix.getLongitude(), addr);
	}

	/** Country, province, city, district, street and number in one string. */
	private static String join(Address address) {
		StringBuilder addr = new StringBuilder();
		String[] parts = { address.getCountryName(), address.getAdminArea(), address.getLocality(),
				address.getSubLocality(), address.getThoroughfare(), address.getSubThoroughfare() };
		for (String part : parts)
			if (part != null)
				addr.append(part);
		return addr.toString();
	}
}
