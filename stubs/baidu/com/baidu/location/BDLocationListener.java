// A plain stand-in for Baidu's location SDK (com.baidu.location), which can't be had here:
// only the members this app calls.
package com.baidu.location;

/**
 * Receives each location report of a {@link LocationClient}, on the main thread.
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
