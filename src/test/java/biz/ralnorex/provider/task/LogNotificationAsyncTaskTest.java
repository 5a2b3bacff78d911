/*
 * Sends single notification action logs through the log task three times: online, offline, and
 * with an unrecognized user key. It then checks which logs remain in the local table and that the
 * completion callback ran for each call.
 */
package biz.ralnorex.provider.task;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import biz.ralnorex.Backend;
import biz.ralnorex.model.NotificationActionLog;

import com.activeandroid.query.Select;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class LogNotificationAsyncTaskTest {
    @Rule
    public Backend backend = new Backend("src/test/resources/backend");
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Incremented by each task's completion callback, so it counts callbacks across all calls in a
     * test.
     */
    private int completed;

    private void log(int type, int notificationId) throws Exception {
        new LogNotificationAsyncTask(context, new NotificationActionLog(type, notificationId, 1700000500L),
                () -> completed++).execute().get();
        // Idles the main looper so that any callback posted to the main thread runs before the
        // next step or assertion.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** A log the server took is not kept; one refused under an unknown key or not sent offline is kept to send later. */
    @Test
    public void onlyALogThatWasNotTakenIsKept() throws Exception {
        log(1, 1);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The active network is removed only for the second log. It is restored right after, so
        // the third log runs online.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        log(1, 4);
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(network);
        Backend.newProcess();
        // commit writes the key synchronously, so it is in place before the third log starts.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("USER_KEY", "unknown").commit();
        log(2, 3);

        // Ordered by notificationId, so the log for notification 3 comes before the log for
        // notification 4.
        List<NotificationActionLog> kept = new Select().from(NotificationActionLog.class).orderBy("notificationId").execute();
        assertEquals(2, kept.size());
        assertEquals("2 3", kept.get(0).getType() + " " + kept.get(0).getNotificationId());
        assertEquals("1 4", kept.get(1).getType() + " " + kept.get(1).getNotificationId());
        // The callback ran three times: once for a log that was taken, once for one that was
        // refused and once for one that was not sent.
        assertEquals(3, completed);
    }
}
