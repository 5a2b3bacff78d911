package biz.ralnorex;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;

import biz.ralnorex.activity.BaseFragmentActivity;
import biz.ralnorex.dto.FragmentStack;
import biz.ralnorex.frag.base.BaseFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Runs the app as Android would: launches an activity, then runs the main looper and the
 * background work, starting each activity of this app it asks for, until the app settles.
 */
public class AppDriver {
    private static final long QUIET_MS = 1000;
    private static final long LIMIT_MS = 120000;

    public final List<Activity> started = new ArrayList<>();
    /** Intents for other apps (no component, e.g. a page to open in the browser): kept, not started. */
    public final List<Intent> outside = new ArrayList<>();

    /** Sets the app up for a later start: the first run and its guide are done, storage is migrated. */
    public static void laterStart() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("ST_IS_FIRST_RUN", false).putBoolean("ST_IS_FIRST_RUN_ANDROID_11", false).commit();
    }

    public <T extends Activity> T launch(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        started.add(activity);
        settle();
        return activity;
    }

    /** Runs until no activity was started and no background task or download ran for a second. */
    public void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long start = System.currentTimeMillis();
        long quietSince = start;
        while (System.currentTimeMillis() - quietSince < QUIET_MS && System.currentTimeMillis() - start < LIMIT_MS) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                outside.add(next);
            } else if (next != null) {
                started.add(Robolectric.buildActivity(activityClass(next), next).setup().get());
                quietSince = System.currentTimeMillis();
            } else if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || downloading()) {
                quietSince = System.currentTimeMillis();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The latest started activity of this type that is not finishing, or null. */
    public <T extends Activity> T current(Class<T> type) {
        for (int i = started.size() - 1; i >= 0; i--) {
            if (type.isInstance(started.get(i)) && !started.get(i).isFinishing()) {
                return type.cast(started.get(i));
            }
        }
        return null;
    }

    /**
     * Builds the screen on top of the tab again as Android does when it restores the app: a new
     * instance through its class's empty constructor, given the old one's arguments, in its place.
     */
    public Fragment rebuildTop(BaseFragmentActivity tab) {
        Fragment old = tab.getCurrentFragment();
        Fragment again = tab.getSupportFragmentManager().getFragmentFactory()
                .instantiate(old.getClass().getClassLoader(), old.getClass().getName());
        again.setArguments(old.getArguments());
        FragmentStack entry = tab.getFragmentStacks().peek();
        ((BaseFragment) again).setFragmentStack(entry);
        tab.getSupportFragmentManager().beginTransaction().remove(old).add(R.id.content, again, entry.getId()).commit();
        settle();
        return again;
    }

    /** A worker of the download stand-in is fetching a file (an idle one waits for work). */
    private static boolean downloading() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("ThinDownloadManager") && thread.getState() == Thread.State.RUNNABLE) {
                return true;
            }
        }
        return false;
    }

    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
