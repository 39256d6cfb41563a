package ru.raltalio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import ru.raltalio.database.DB;
import ru.raltalio.sample.SampleExpansionFiles;

/**
 * The tests' shared set-up: the sample expansion files where DB looks for them, and the static
 * state of DB and of the billing stand-in as a fresh process has it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUpApp() throws Exception {
        SampleExpansionFiles.write(app);
        // Closes what an earlier test left open in the shared static fields.
        ((AppDrevo) app).getDb().close();
        DB.setBookmarksMode(false);
        DB.setNeedRefreshCursor(false);
        BillingClient.OWNED.clear();
        // AsyncTask's background part runs at once; its result waits for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    protected SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    protected void setPref(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    /** Activities are ended after each test, as AppCompat keeps the live ones for night-mode changes. */
    @After
    public void endActivities() {
        for (ActivityController<?> controller : started) controller.pause().stop().destroy();
    }

    protected <T extends Activity> ActivityController<T> start(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        started.add(controller);
        idle();
        return controller;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
