/*
 * Application class that lazily creates one DB instance, hands it out through getDb, and can drop
 * it with purgeDb; it also exposes the shared billing lifecycle.
 */
package ru.raltalio;

import androidx.multidex.MultiDexApplication;

import ru.raltalio.billing.BillingClientLifecycle;
import ru.raltalio.database.DB;

public class AppDrevo extends MultiDexApplication {
    private DB db;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public DB getDb() {
        // Built on first call with the application context, not an activity's.
        if (db == null) db = new DB(getApplicationContext());
        return db;
    }

    /**
     * Returns the shared billing client lifecycle instance.
     */
    public BillingClientLifecycle getBillingClientLifecycle() {
        return BillingClientLifecycle.Companion.getInstance(this);
    }

    public void purgeDb() {
        if (db != null && db.isOpened()) {
            db.close();
        }
        // Cleared even when already closed, so the next getDb call creates a new DB.
        db = null;
    }
}
