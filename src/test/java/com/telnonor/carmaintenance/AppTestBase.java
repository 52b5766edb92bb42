package com.telnonor.carmaintenance;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's tests: the app keeps its database, installation id, plus flag and section
 * fragments in static fields, which outlive one Robolectric test; they are reset here before each test, and every
 * activity a test starts is destroyed after it, as leaving the app would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void resetAppState() throws Exception {
        SQLiteDatabase db = (SQLiteDatabase) setStatic(DbUtils.class, "database", null);
        if (db != null) db.close();
        setStatic(DbUtils.class, "daoMaster", null);
        setStatic(LocalBroadcastManager.class, "mInstance", null);
        setStatic(InstallationId.class, "cachedId", null);
        InstallationId.installDate = null;
        AppConfig.plusMode = MainNewActivity.plusMode = false;
        List<Fragment> fragments = MainNewActivity.PlaceholderFragment.fragments;
        for (int i = 0; i < fragments.size(); i++) {
            fragments.set(i, fragments.get(i).getClass().newInstance());
        }
        MainNewActivity.PlaceholderFragment.refreshDriveFragments();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void destroyActivities() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            ActivityController<?> c = controllers.get(i);
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        controllers.clear();
    }

    /** Starts the app as its launcher does. */
    protected MainNewActivity startMain() {
        return start(MainNewActivity.class, null);
    }

    /** Starts an activity through its whole start-up, as the system would for the given intent. */
    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        controllers.add(c);
        c.setup();
        idle();
        return c.get();
    }

    /** Runs what the main looper has queued (background tasks run at once, see resetAppState). */
    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Adds the texts of the shown text views below v, in order. */
    static void visibleText(View v, List<String> out) {
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) visibleText(g.getChildAt(i), out);
        }
    }

    /** Each row of the list, as the texts its adapter shows joined by '|'. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            List<String> texts = new ArrayList<>();
            visibleText(list.getAdapter().getView(i, null, list), texts);
            rows.add(String.join("|", texts));
        }
        return rows;
    }

    static Object setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        Object old = f.get(null);
        f.set(null, value);
        return old;
    }
}
