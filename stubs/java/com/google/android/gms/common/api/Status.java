/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.Status
 * (not served by any registry); written from this app's calls.
 */
package com.google.android.gms.common.api;

public final class Status {
	private final int statusCode;

	/** 0 is success; Play services' failure codes are positive. */
	public Status(int statusCode) {
		this.statusCode = statusCode;
	}

	public boolean isSuccess() {
		return statusCode <= 0;
	}

	@Override
	public String toString() {
		return "Status{statusCode=" + statusCode + "}";
	}
}
