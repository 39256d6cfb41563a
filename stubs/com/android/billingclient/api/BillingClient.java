/*
 * Stand-in for Google Play's billing client library, in the form of billing 4.0, with only the
 * members the app calls. The served library talks only to the Play Store's billing service, which
 * cannot run here. This one holds a small store listing and answers unpaid: nothing is owned, and
 * a purchase flow ends without a purchase. Only a test puts a purchase into OWNED; a consume
 * removes it. Answers come at once, on the caller's thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    /** The store listing: SKU to its title, in Play's form "Name (App)", and price. */
    private static final Map<String, String[]> LISTING = new HashMap<>();

    static {
        LISTING.put("copper", new String[]{"Медь (Справочник)", "75,00 ₽"});
        LISTING.put("steel", new String[]{"Сталь (Справочник)", "149,00 ₽"});
        LISTING.put("silver", new String[]{"Серебро (Справочник)", "299,00 ₽"});
        LISTING.put("gold", new String[]{"Золото (Справочник)", "599,00 ₽"});
        LISTING.put("platina", new String[]{"Платина (Справочник)", "999,00 ₽"});
        LISTING.put("subscription_month", new String[]{"Подписка на месяц (Справочник)", "99,00 ₽"});
    }

    /** Owned purchases: SKU to its type. Empty unless a test puts one in. */
    public static final Map<String, String> OWNED = new LinkedHashMap<>();

    /** The SKU of the last purchase flow launched, for a test to read. */
    public static String lastFlowSku;

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void endConnection() {
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.skus) {
            String[] item = LISTING.get(sku);
            if (item != null) list.add(new SkuDetails(sku, params.type, item[0], item[1]));
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), list);
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        List<Purchase> list = new ArrayList<>();
        for (Map.Entry<String, String> entry : OWNED.entrySet()) {
            if (entry.getValue().equals(skuType)) list.add(new Purchase(entry.getKey()));
        }
        responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), list);
    }

    /** The flow is cancelled at once, so nothing is bought. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        lastFlowSku = params.skuDetails.getSku();
        listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        // The purchase token here is the SKU.
        OWNED.remove(params.purchaseToken);
        responseListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), params.purchaseToken);
    }
}
