/*
 * Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult
 * (not served by any registry); written from this app's calls.
 */
package com.google.android.gms.common;

public class ConnectionResult {
	private final int statusCode;

	public ConnectionResult(int statusCode) {
		this.statusCode = statusCode;
	}

	@Override
	public String toString() {
		return "ConnectionResult{statusCode=" + statusCode + "}";
	}
}
