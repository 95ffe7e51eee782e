/*
 * Stand-in for Google Play services' ConnectionResult, which no registry serves. Only the codes
 * the app and GooglePlayServicesUtil use.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
