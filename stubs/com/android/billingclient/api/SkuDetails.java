/* Stand-in for Google Play's billing client library, billing 4.0 form; see BillingClient. */
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String type;
    private final String title;
    private final String price;

    SkuDetails(String sku, String type, String title, String price) {
        this.sku = sku;
        this.type = type;
        this.title = title;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Cut from the title before " (": "Медь (Справочник)" gives "Медь", and a title without " ("
     * throws; the library returns the listing's own description.
     */
    public String getDescription() {
        return title.substring(0, title.indexOf(" ("));
    }

    public String getPrice() {
        return price;
    }
}
