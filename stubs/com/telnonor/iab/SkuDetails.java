// Stand-in for com.telnonor.iab.SkuDetails (Google Play in-app billing), with the store's
// catalogue of the app's two in-app products.
package com.telnonor.iab;

import java.util.HashMap;
import java.util.Map;

/**
 * Prices and details come from a fixed catalogue of two SKUs built in a static block, not from a
 * store query; getSku is package-private here.
 */
public class SkuDetails {
    static final Map<String, SkuDetails> catalogue = new HashMap<String, SkuDetails>();

    static {
        add(new SkuDetails("version_plus", "inapp", "Plus version (Car Maintenance)",
                "No ads, no limits, report e-mail, backup and restore", "$2.99"));
        add(new SkuDetails("photo_receipt", "inapp", "Receipt photos (Car Maintenance)",
                "Keep a photo of each expense's receipt", "$0.99"));
    }

    private static void add(SkuDetails d) {
        catalogue.put(d.sku, d);
    }

    private final String sku;
    private final String type;
    private final String title;
    private final String description;
    private final String price;

    SkuDetails(String sku, String type, String title, String description, String price) {
        this.sku = sku;
        this.type = type;
        this.title = title;
        this.description = description;
        this.price = price;
    }

    String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }
}
