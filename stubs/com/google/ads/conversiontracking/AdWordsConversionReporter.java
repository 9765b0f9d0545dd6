/*
 * Stand-in for the AdWords conversion tracking SDK's reporter (an ad service, not rebuilt here).
 * It sends nothing: it keeps each report it gets, as "conversionId/label/value/repeatable", for
 * tests and runs to read back.
 */
package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdWordsConversionReporter {

    public static final List<String> REPORTS = Collections.synchronizedList(new ArrayList<String>());

    public static void reportWithConversionId(Context context, String conversionId, String label, String value, boolean isRepeatable) {
        REPORTS.add(conversionId + "/" + label + "/" + value + "/" + isRepeatable);
    }
}
