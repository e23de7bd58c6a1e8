/*
 * Stand-in for the app store's in-app billing service, which no package registry serves. It
 * answers as the store does for a user who has paid nothing: no item is owned and every purchase
 * is refused. Only a test's own call to setOwned marks an item as bought.
 */
package com.android.vending.billing;

import java.util.HashSet;
import java.util.Set;

public final class InAppBillingService {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static final Set<String> owned = new HashSet<>();

    private InAppBillingService() {
    }

    public static synchronized boolean isOwned(String sku) {
        return owned.contains(sku);
    }

    /**
     * The price the store lists for the item, in the user's currency.
     */
    public static String getPrice(String sku) {
        return "0.99 €";
    }

    /**
     * Succeeds only for an item a test has marked as bought; the store refuses everything else.
     */
    public static synchronized int purchase(String sku) {
        return owned.contains(sku) ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
    }

    public static synchronized void setOwned(String sku, boolean bought) {
        if (bought) {
            owned.add(sku);
        } else {
            owned.remove(sku);
        }
    }
}
