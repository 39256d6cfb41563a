/*
 * Wraps the billing client for the whole application and publishes store data as LiveData. An
 * observed lifecycle's ON_CREATE builds and connects a client, and ON_DESTROY ends the connection.
 * Once setup reports OK, details for the in-app SKUs and the monthly subscription are fetched into
 * maps keyed by SKU, and owned purchases of both types are fetched. Purchase and subscribe calls
 * look up those cached details, so they do nothing until the details have arrived. Any purchase
 * update or finished consume re-queries both owned lists.
 */
package ru.raltalio.billing

import android.app.Activity
import android.app.Application

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

/**
 * One per application. Connects a billing client while the observing activity exists, then asks
 * for the details of the products and the subscription and for what is owned of both.
 */
class BillingClientLifecycle private constructor(private val app: Application) :
    LifecycleEventObserver, PurchasesUpdatedListener, BillingClientStateListener {

    /** Owned in-app purchases; posted again after a purchase flow or a consume. */
    val purchaseUpdateEvent = MutableLiveData<List<Purchase>>()
    /**
     * Owned subscriptions, posted alongside the in-app list by each re-query.
     */
    val subscriptionsUpdateEvent = MutableLiveData<List<Purchase>>()
    /**
     * Maps from SKU to store details; makePurchase and makeSubscribe read their current values.
     */
    val purchasesWithSkuDetails = MutableLiveData<Map<String, SkuDetails>>()
    val subscriptionsWithSkuDetails = MutableLiveData<Map<String, SkuDetails>>()

    /**
     * Built anew on each ON_CREATE; reading it before the first ON_CREATE throws, as a lateinit
     * property is not yet initialized.
     */
    private lateinit var billingClient: BillingClient

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_CREATE) {
            billingClient = BillingClient.newBuilder(app).setListener(this).enablePendingPurchases().build()
            billingClient.startConnection(this)
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            billingClient.endConnection()
        }
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // After a failed setup nothing is queried, and the LiveData keep their earlier values or
        // stay unset.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) return
        querySkuDetails(BillingClient.SkuType.INAPP, INAPP_SKUS, purchasesWithSkuDetails)
        querySkuDetails(BillingClient.SkuType.SUBS, listOf(SUBSCRIPTION_SKU), subscriptionsWithSkuDetails)
        queryPurchases()
    }

    /**
     * No reconnect is attempted here; a new connection starts only at the next ON_CREATE.
     */
    override fun onBillingServiceDisconnected() {}

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        // The purchases passed in are ignored, whatever the result code; both owned lists are read
        // again from the client instead.
        queryPurchases()
    }

    private fun querySkuDetails(type: String, skus: List<String>, target: MutableLiveData<Map<String, SkuDetails>>) {
        val params = SkuDetailsParams.newBuilder().setType(type).setSkusList(skus).build()
        // A null list posts an empty map, and returned details for silver and gold become a map
        // with keys silver and gold. postValue hands the map to observers on the main thread,
        // whichever thread runs the callback.
        billingClient.querySkuDetailsAsync(params) { _, list -> target.postValue(list.orEmpty().associateBy { it.sku }) }
    }

    private fun queryPurchases() {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP) { _, list -> purchaseUpdateEvent.postValue(list) }
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS) { _, list -> subscriptionsUpdateEvent.postValue(list) }
    }

    /**
     * Nothing is launched when details for this SKU have not arrived or the SKU is unknown.
     */
    fun makePurchase(activity: Activity, sku: String) = launchFlow(activity, purchasesWithSkuDetails.value?.get(sku))

    fun makeSubscribe(activity: Activity, sku: String) = launchFlow(activity, subscriptionsWithSkuDetails.value?.get(sku))

    private fun launchFlow(activity: Activity, skuDetails: SkuDetails?) {
        if (skuDetails == null) return
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build())
    }

    fun consumeInappPurchase(activity: Activity, sku: String) {
        // The first owned in-app purchase whose skus contain sku is consumed; if none is found,
        // nothing happens. After the consume both lists are re-queried, whatever its result.
        val purchase = purchaseUpdateEvent.value?.find { sku in it.skus } ?: return
        val params = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
        billingClient.consumeAsync(params) { _, _ -> queryPurchases() }
    }

    companion object {
        /** The one-time products, as PurchaseActivity has images for them. */
        private val INAPP_SKUS = listOf("silver", "gold", "platina", "copper", "steel")
        private const val SUBSCRIPTION_SKU = "subscription_month"

        /**
         * Double-checked locking. The volatile read skips the lock once the instance is set, and
         * the second check inside synchronized stops two threads from each building an instance.
         */
        @Volatile
        private var instance: BillingClientLifecycle? = null

        fun getInstance(app: Application): BillingClientLifecycle =
            instance ?: synchronized(this) { instance ?: BillingClientLifecycle(app).also { instance = it } }
    }
}
