/*
 * Stand-in for Google Play services' com.google.android.gms.cast.CastDevice
 * (not served by any registry); written from this app's calls.
 * The only device is StandInCastDevice's; a route's extras carry its id.
 */
package com.google.android.gms.cast;

import android.os.Bundle;

public class CastDevice {
	private static final String EXTRA_CAST_DEVICE = "com.google.android.gms.cast.EXTRA_CAST_DEVICE";
	private final String deviceId;

	CastDevice(String deviceId) {
		this.deviceId = deviceId;
	}

	public static CastDevice getFromBundle(Bundle extras) {
		if (extras == null)
			return null;
		CastDevice device = StandInCastDevice.getCastDevice();
		return device.deviceId.equals(extras.getString(EXTRA_CAST_DEVICE)) ? device : null;
	}

	public void putInBundle(Bundle bundle) {
		bundle.putString(EXTRA_CAST_DEVICE, deviceId);
	}
}
