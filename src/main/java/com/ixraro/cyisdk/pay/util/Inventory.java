package com.ixraro.cyisdk.pay.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The owned in-app purchases, by item id.
 */
public class Inventory {
    private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    /** The owned purchase of an item, or null when the item is not owned. */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }
}
