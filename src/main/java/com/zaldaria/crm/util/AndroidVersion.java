/*
 * Reports whether the device's API level is at or above a given level.
 */
package com.zaldaria.crm.util;

import android.os.Build;

public class AndroidVersion {
	public static boolean isSdkAtLeast(int version) {
		return Build.VERSION.SDK_INT >= version;
	}
}
