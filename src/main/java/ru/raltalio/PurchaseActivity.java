/*
 * Shows a three-page screen (info, one-time products, subscriptions) and lets the user buy,
 * consume or manage billing products. onCreate attaches the application's billing lifecycle object
 * to this activity and registers LiveData observers. Those observers fill the purchases map and
 * the two SkuDetails maps, and each time they rebuild a product map through makeProductMap and
 * refresh an adapter. A row click reaches onClick, which reads the product id and hands it to
 * purchase. purchase uses the products, purchases and subscribes maps to choose between consuming,
 * buying, subscribing or opening subscription management.
 */
package ru.raltalio;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.raltalio.billing.BillingClientLifecycle;
import ru.raltalio.objects.Product;
import ru.raltalio.routines.PurchaseRecyclerViewAdapter;

public class PurchaseActivity extends MyActivity implements View.OnClickListener {
    PurchaseRecyclerViewAdapter purchaseAdapter;
    PurchaseRecyclerViewAdapter subscribeAdapter;
    RecyclerView rvPurchase;
    RecyclerView rvSubscribe;
    final String TAG = "myLogsPurchase";

    private BillingClientLifecycle billingClientLifecycle;
    private View pageInfo;
    private View pagePurchase;
    private View pageSubscribe;

    /**
     * Keyed by SKU as delivered by the billing LiveData; each stays null until its first emission,
     * and while null the matching update method does nothing.
     */
    Map<String, SkuDetails> purchasesWithSkuDetails;
    Map<String, SkuDetails> subscribesWithSkuDetails;


    /**
     * Shows one of the three pages per bottom tab by toggling visibility; INVISIBLE hidden pages
     * keep their layout space. Returning true marks the tab as selected, and an unknown id returns
     * false.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:

                    pageInfo.setVisibility(View.VISIBLE);
                    pagePurchase.setVisibility(View.INVISIBLE);
                    pageSubscribe.setVisibility(View.INVISIBLE);

                    return true;
                case R.id.navigation_dashboard:

                    pagePurchase.setVisibility(View.VISIBLE);
                    pageInfo.setVisibility(View.INVISIBLE);
                    pageSubscribe.setVisibility(View.INVISIBLE);
                    return true;
                case R.id.navigation_notifications:

                    pageSubscribe.setVisibility(View.VISIBLE);
                    pageInfo.setVisibility(View.INVISIBLE);
                    pagePurchase.setVisibility(View.INVISIBLE);
                    return true;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        billingClientLifecycle = ((AppDrevo) getApplication()).getBillingClientLifecycle();
        // Registering the billing object as a lifecycle observer lets it receive this activity's
        // lifecycle events.
        getLifecycle().addObserver(billingClientLifecycle);
        // Observers are registered before setContentView. LiveData only calls them once the
        // activity is at least started, so the views and adapters set up below already exist when
        // a callback touches them.
        setupProducts();

        setContentView(R.layout.activity_purchase);

        rvPurchase = findViewById(R.id.rvPurchase);
        rvSubscribe = findViewById(R.id.rvSubscribe);

        rvPurchase.setLayoutManager(new LinearLayoutManager(this));
        rvSubscribe.setLayoutManager(new LinearLayoutManager(this));

        purchaseAdapter = new PurchaseRecyclerViewAdapter();
        rvPurchase.setAdapter(purchaseAdapter);

        subscribeAdapter = new PurchaseRecyclerViewAdapter();
        rvSubscribe.setAdapter(subscribeAdapter);

        ((TextView) findViewById(R.id.tvPurchaseInfo)).setMovementMethod(new ScrollingMovementMethod());

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Покупки и подписки");
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Включаем отображение кнопки возврата в актионбаре
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        pageInfo = findViewById(R.id.pageInfo);
        pagePurchase = findViewById(R.id.pagePurchase);
        pageSubscribe = findViewById(R.id.pageSubscribe);

        BottomNavigationView navView = findViewById(R.id.navigation);
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = NavUtils.getParentActivityIntent(this);
                // If the parent activity belongs to another task, the back stack is rebuilt with
                // the parent underneath; otherwise the activity navigates up within the current
                // task.
                if (NavUtils.shouldUpRecreateTask(this, intent)) {
                    TaskStackBuilder.create(this)
                            .addNextIntentWithParentStack(intent)
                            .startActivities();
                } else {
                    NavUtils.navigateUpTo(this, intent);
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Assumes the clicked view sits directly in a RelativeLayout row that also holds
        // tvProductId, and that the id text was set as a String, since getText is cast.
        RelativeLayout parent = (RelativeLayout) v.getParent();
        TextView tvProductId = parent.findViewById(R.id.tvProductId);
        if (tvProductId != null) {
            String productId = (String) tvProductId.getText();
            purchase(productId);
            Log.d(TAG, "Click " + productId);

        }

    }

    void setupProducts() {
        Observer<List<Purchase>> purchasesUpdateObserver = new Observer<List<Purchase>>() {
            @Override
            public void onChanged(List<Purchase> purchases) {
                // Null lists are ignored here. The other two list observers iterate without this
                // check.
                if (purchases != null) {
                    for (Purchase p : purchases) {
                        // Only the first SKU of each purchase is used as the key, so a later
                        // purchase with the same SKU replaces the earlier entry.
                        String productId = p.getSkus().get(0);
                        PurchaseActivity.this.purchases.put(productId, p);
                    }
                    updatePurchaseAdapter();
                }
            }
        };

        // Observe subscription updates.
        Observer<List<Purchase>> subscriptionsUpdateObserver = new Observer<List<Purchase>>() {
            @Override
            public void onChanged(List<Purchase> purchases) {
                // Subscription purchases go into the same purchases map as one-time ones, so
                // makeProductMap marks ownership by SKU whatever the product type.
                for (Purchase p : purchases) {
                    String productId = p.getSkus().get(0);
                    PurchaseActivity.this.purchases.put(productId, p);

                }
                updateSubscribeAdapter();
            }
        };

        // Observe purchase updates.
        Observer<List<Purchase>> purchaseUpdateObserver = new Observer<List<Purchase>>() {
            @Override
            public void onChanged(List<Purchase> purchases) {

                // This second observer on the purchase update event also receives every emission,
                // so updatePurchaseAdapter runs once here and once in the observer above.
                for (Purchase p : purchases) {
                    String productId = p.getSkus().get(0);
                    PurchaseActivity.this.purchases.put(productId, p);

                }
                updatePurchaseAdapter();
                // The first purchase list reveals the one-time list and hides its progress bar.
                rvPurchase.setVisibility(View.VISIBLE);
                findViewById(R.id.progressBar1).setVisibility(View.INVISIBLE);
            }
        };


        Observer<Map<String, SkuDetails>> skuDetailsListObserver = new Observer<Map<String, SkuDetails>>() {
            @Override
            public void onChanged(Map<String, SkuDetails> skuDetailsMap) {
                if (skuDetailsMap != null) {
                    Log.d(TAG, "getSubscriptionsWithSkuDetails onChanged " + skuDetailsMap.toString());

                    // Each emission replaces the previous map rather than merging into it.
                    subscribesWithSkuDetails = skuDetailsMap;
                    updateSubscribeAdapter();
                    rvSubscribe.setVisibility(View.VISIBLE);
                    findViewById(R.id.progressBar2).setVisibility(View.INVISIBLE);
                }
            }
        };

        // Observe changes to the purchases and subscriptions.
        billingClientLifecycle.getPurchaseUpdateEvent().observe(this, purchasesUpdateObserver);
        billingClientLifecycle.getSubscriptionsUpdateEvent().observe(this, subscriptionsUpdateObserver);
        billingClientLifecycle.getPurchaseUpdateEvent().observe(this, purchaseUpdateObserver);

        billingClientLifecycle.getSubscriptionsWithSkuDetails().observe(this, skuDetailsListObserver);
        // Product details drive the one-time purchases list in the same way.
        billingClientLifecycle.getPurchasesWithSkuDetails().observe(this, skuDetailsMap -> {
            // There is no null check here; updatePurchaseAdapter skips its work while this map is
            // null.
            purchasesWithSkuDetails = skuDetailsMap;
            updatePurchaseAdapter();
        });

    }

    /**
     * Rebuilds products from scratch, so ownership flags reflect the purchases map at the moment
     * of the call. purchase later reads products to tell one-time items from subscriptions.
     */
    void updatePurchaseAdapter() {
        if (purchasesWithSkuDetails != null) {
            products = makeProductMap(purchasesWithSkuDetails);
            purchaseAdapter.setProducts(new ArrayList<>(products.values()));
            purchaseAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Same as updatePurchaseAdapter but for subscriptions; the result in subscribes is what
     * purchase checks for ownership before offering cancellation.
     */
    void updateSubscribeAdapter() {
        if (subscribesWithSkuDetails != null) {
            subscribes = makeProductMap(subscribesWithSkuDetails);
            Log.d("updateSubscribeAdapter", subscribes.toString());
            subscribeAdapter.setProducts(new ArrayList<>(subscribes.values()));
            subscribeAdapter.notifyDataSetChanged();
        }

    }

    void purchase(String productId) {
        // Subscription is the default. An id counts as one-time only when it is a key in products,
        // for example "gold" after the one-time details arrived. Until products is filled, every
        // click takes the subscription path.
        String purchaseType = "subs";
        if (products.containsKey(productId))
            purchaseType = "inapp";

        // A one-time product already present in purchases is consumed instead of bought again; an
        // unowned one starts the purchase flow.
        if (purchaseType.equals("inapp") && purchases.containsKey(productId)) { // уже купленный товар потребляем
            billingClientLifecycle.consumeInappPurchase(PurchaseActivity.this, productId);
        } else if (purchaseType.equals("inapp"))
            billingClientLifecycle.makePurchase(PurchaseActivity.this, productId);
        else {
            // For an owned subscription, a confirmation dialog is shown. Its positive button opens
            // the store's subscription page through ACTION_VIEW, and the null negative listener
            // just closes the dialog.
            if (subscribes.containsKey(productId) && subscribes.get(productId).isOwn()) {
                // отказ от подписки
                new AlertDialog.Builder(PurchaseActivity.this)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle("Управление подпиской")
                        .setMessage("Вы хотите отказаться от подписки? " +
                                "Для управления подпиской вы будете перенаправлены на страницу Google Play.")
                        .setPositiveButton("Да, хочу отказаться", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse("https://play.google.com/store/account/subscriptions"));
                                startActivity(i);
                            }
                        })
                        .setNegativeButton("Нет, пусть будет", null)
                        .show();

            } else {
                // Reached for a subscription id that is unowned or not yet in subscribes.
                billingClientLifecycle.makeSubscribe(PurchaseActivity.this, productId);
            }

        }

    }


    // list purchages
    HashMap<String, Purchase> purchases = new HashMap<>();
    // list products
    HashMap<String, Product> products = new HashMap<>();
    /**
     * products and subscribes are replaced as a whole by the update methods, while purchases is
     * only ever added to.
     */
    HashMap<String, Product> subscribes = new HashMap<>();

    /**
     * Maps a SKU to its picture. The instance initializer below fills it when the activity is
     * constructed, before onCreate. SKUs not listed fall back to donate_steel in makeProductMap.
     */
    HashMap<String, Integer> images = new HashMap<>();

    {
        images.put("silver" , R.drawable.donate_silver);
        images.put("gold"   , R.drawable.donate_gold);
        images.put("platina", R.drawable.donate_platina);
        images.put("copper" , R.drawable.donate_copper);
        images.put("steel"  , R.drawable.donate_steel);
    }


    /**
     * Turns each SkuDetails into a Product keyed by its SKU, copying description, price and type
     * and deriving title, ownership and image.
     */
    HashMap<String, Product> makeProductMap(Map<String, SkuDetails> skuDetailsMap) {
        HashMap<String, Product> list = new HashMap<>();
        for (Map.Entry<String, SkuDetails> entry : skuDetailsMap.entrySet()) {
            SkuDetails skuDetails = entry.getValue();
            Product product = new Product();

            product.setId(skuDetails.getSku());
            // The title is cut just before its first "(". For example "Gold (App)" becomes "Gold "
            // with the trailing space kept.
            product.setTitle(skuDetails.getTitle().substring(0, skuDetails.getTitle().indexOf("(")));
            product.setDescription(skuDetails.getDescription());
            product.setPrice(skuDetails.getPrice());
            product.setType(skuDetails.getType());
            // Ownership is read from purchases at call time. When a purchase arrives after the
            // details, the observer's update call rebuilds the map so the flag catches up.
            product.setOwn(purchases.containsKey(skuDetails.getSku()));
            if (images.containsKey(skuDetails.getSku()))
                product.setResImage(images.get(skuDetails.getSku()));
            else
                product.setResImage(R.drawable.donate_steel);

            list.put(skuDetails.getSku(), product);
        }
        return list;
    }
}
