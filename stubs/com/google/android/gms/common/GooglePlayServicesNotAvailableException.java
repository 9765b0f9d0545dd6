/*
 * Stand-in for Google Play services' error "Play services are missing" (see AdvertisingIdClient).
 */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {

    public GooglePlayServicesNotAvailableException() {
        super("Google Play services are not available");
    }
}
