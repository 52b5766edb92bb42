package com.telnonor.iab;

/** Test code's hand on the store stand-in: marks SKUs owned, as only tests may. */
public final class OwnedSkus {
    private OwnedSkus() {
    }

    public static void own(String sku) {
        IabHelper.ownedSkus.add(sku);
    }

    public static void clear() {
        IabHelper.ownedSkus.clear();
    }
}
