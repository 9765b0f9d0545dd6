/*
 * Stand-in for Google Play services' advertising-id client (only what core's SystemUtils calls).
 * This machine has no Play services: the id is the system property "advertising.id" where a run or
 * a test sets it (-Dadvertising.id=...); without it the call fails as on a device without Play
 * services, with GooglePlayServicesNotAvailableException.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        String id = System.getProperty("advertising.id");
        if (id == null) {
            throw new GooglePlayServicesNotAvailableException();
        }
        return new Info(id);
    }

    public static class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
