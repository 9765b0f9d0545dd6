/*
 * Stand-in for Google Play services' error "Play services need a repair" (caught by core's
 * SystemUtils; the stand-in AdvertisingIdClient never throws it).
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
