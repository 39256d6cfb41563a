/*
 * Robolectric tests of the purchases screen, run on a 1000dp-tall configuration so every list row
 * is laid out. The screen is started through AppTestBase, rows are found by the SKU text they
 * show, and buttons are tapped with the looper idled afterwards. BillingClient.OWNED is filled
 * before start to set what is owned, and lastFlowSku tells which SKU a purchase flow was launched
 * for. The tests cover page switching, rows filled from store details, buying, consuming an owned
 * product and the owned subscription's dialog.
 */
package ru.raltalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** A tall screen, so that every row of a list is laid out. */
@Config(qualifiers = "h1000dp")
public class PurchaseActivityTest extends AppTestBase {

    /**
     * Set by startScreen, which each test calls for itself.
     */
    private PurchaseActivity activity;

    private void startScreen() {
        activity = start(PurchaseActivity.class, null).get();
    }

    /**
     * Only laid-out children are searched, which is why the tall screen is needed; an SKU with no
     * row fails the test.
     */
    private View row(int list, String sku) {
        RecyclerView rows = activity.findViewById(list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (text(row, R.id.tvProductId).equals(sku)) return row;
        }
        throw new AssertionError("no row " + sku);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void assertRow(View row, String title, String price, String button, int image) {
        assertEquals(title, text(row, R.id.tvTitle));
        assertEquals(price, text(row, R.id.tvPrice));
        assertEquals(button, text(row, R.id.btnBuy));
        // The image is compared by the drawable resource it was created from.
        assertEquals(image, shadowOf(((ImageView) row.findViewById(R.id.imageDonate)).getDrawable()).getCreatedFromResId());
        // The texts wrap before the button instead of running under it.
        for (int text : new int[]{R.id.tvTitle, R.id.tvPrice}) {
            // Each text view must end at or left of the button's left edge.
            assertTrue(row.findViewById(text).getRight() <= row.findViewById(R.id.btnBuy).getLeft());
        }
    }

    private void tap(View row) {
        row.findViewById(R.id.btnBuy).performClick();
        idle();
    }

    @Test
    public void opensOnTheInfoPageAndTheBottomNavigationSwitchesPages() {
        startScreen();
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        // items and pages are parallel arrays. At i = -1 no item is selected and the initial state
        // is checked, where the info page at index 2 shows.
        int[] items = {R.id.navigation_dashboard, R.id.navigation_notifications, R.id.navigation_home};
        int[] pages = {R.id.pagePurchase, R.id.pageSubscribe, R.id.pageInfo};
        for (int i = -1; i < items.length; i++) {
            if (i >= 0) navigation.setSelectedItemId(items[i]);
            int shown = pages[i >= 0 ? i : 2];
            for (int page : pages) {
                // Unselected pages are INVISIBLE rather than GONE, and exactly one page is visible
                // at each step.
                assertEquals(page == shown ? View.VISIBLE : View.INVISIBLE, activity.findViewById(page).getVisibility());
            }
        }
    }

    /** Native graphics measure the texts as a phone does. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listsFillFromTheStoreAndBuyLaunchesAFlowThatBuysNothing() {
        startScreen();
        // One row for each of the five in-app SKUs the billing class asks the store about.
        assertEquals(5, ((RecyclerView) activity.findViewById(R.id.rvPurchase)).getChildCount());
        // Titles end with a space and prices are the store's formatted strings; the subscription's
        // price carries a per-month suffix.
        assertRow(row(R.id.rvPurchase, "silver"), "Серебро ", "299,00 ₽", "Купить", R.drawable.donate_silver);
        assertRow(row(R.id.rvPurchase, "copper"), "Медь ", "75,00 ₽", "Купить", R.drawable.donate_copper);
        assertRow(row(R.id.rvSubscribe, "subscription_month"), "Подписка на месяц ", "99,00 ₽ в месяц",
                "Подписаться", R.drawable.donate_steel);

        tap(row(R.id.rvPurchase, "gold"));
        // The flow was launched for gold, yet nothing became owned, so the button keeps its plain
        // buy label.
        assertEquals("gold", BillingClient.lastFlowSku);
        assertTrue(BillingClient.OWNED.isEmpty());
        assertEquals("Купить", text(row(R.id.rvPurchase, "gold"), R.id.btnBuy));
    }

    @Test
    public void anOwnedProductIsConsumedAndAnOwnedSubscriptionLeadsToPlay() {
        // Owned entries set before start are seen by the screen's first purchases query.
        BillingClient.OWNED.put("gold", BillingClient.SkuType.INAPP);
        BillingClient.OWNED.put("subscription_month", BillingClient.SkuType.SUBS);
        startScreen();
        View gold = row(R.id.rvPurchase, "gold");
        // An owned product offers to buy again; tapping it consumes gold, leaving only the
        // subscription owned.
        assertEquals("Купить ещё", text(gold, R.id.btnBuy));
        tap(gold);
        assertEquals("[subscription_month]", BillingClient.OWNED.keySet().toString());

        View subscription = row(R.id.rvSubscribe, "subscription_month");
        assertEquals("Оформлена", text(subscription, R.id.btnBuy));
        // Tapping an owned subscription opens a dialog, and its positive button starts an
        // ACTION_VIEW intent to the store's subscriptions page.
        tap(subscription);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("https://play.google.com/store/account/subscriptions", play.getDataString());
    }
}
