/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.Api
 * (not served by any registry); written from this app's calls (Cast.API).
 */
package com.google.android.gms.common.api;

public final class Api<O> {
}
