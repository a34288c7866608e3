// A plain stand-in for Baidu's location SDK (com.baidu.location), which can't be had here:
// only the members this app calls.
package com.baidu.location;

/**
 * How a {@link LocationClient} locates: GPS or not, how often, with an address or not.
 */
public class LocationClientOption {
	boolean openGps;
	/** Milliseconds between reports; 0 means a single report. */
	int scanSpan;
	boolean needAddress;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}
}
