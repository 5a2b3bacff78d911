/*
 * Pulls to refresh on the home tab's lists and checks rows, saved times and offline handling. It
 * extends HomeTab, whose start, tapRow, tap, back, view, top, home, app and context carry the
 * navigation. pull fakes a drag on swipe_container and then calls onRefresh on the top fragment
 * itself; each check counts the list after app.settle. The second test holds a refresh open and
 * presses Back.
 */
package biz.ralnorex.frag.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import biz.ralnorex.Backend;
import biz.ralnorex.HomeTab;
import biz.ralnorex.R;
import biz.ralnorex.activity.MainTabActivity;
import biz.ralnorex.frag.BusFragment;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Pull-to-refresh on the home tab's lists, from an empty database, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BasePullRefreshFragmentTest extends HomeTab {
    @Rule
    public Backend backend = new Backend("src/test/resources/home");
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    @Before
    public void openTheTabs() {
        start(MainTabActivity.class);
    }

    /** A finger drags down the list's refresh layout and lets go. */
    private void pull() {
        SwipeRefreshLayout layout = view(R.id.swipe_container);
        long down = SystemClock.uptimeMillis();
        // The touch goes down at y = 10, moves in 20 px steps to 400 over 20 moves, then lifts at
        // 400.
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 400; y += 20) {
            layout.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 400, 0));
        // Refreshing here shows the drag was long enough to trigger the layout.
        assertTrue(layout.isRefreshing());
        // the spinner calls its listener at the end of an animation that Robolectric, drawing no frames, never ends
        ((SwipeRefreshLayout.OnRefreshListener) top()).onRefresh();
    }

    private int count(int listId) {
        return ((AbsListView) view(listId)).getCount();
    }

    @Test
    public void aPullOnEachListFetchesItsRowsFromTheServerAndOfflineSaysSo() {
        tapRow(R.id.gv_home, 0);
        int[] rows = {R.id.ln_bus_2, R.id.ln_bus_3, R.id.ln_bus_4};
        int[] lists = {R.id.lv_bus_place, R.id.lv_bus_schedule, R.id.lv_bus};
        // Rows the server holds for places, schedules and buses, in the order of rows and lists.
        int[] fetched = {4, 2, 1};
        for (int i = 0; i < rows.length; i++) {
            // From the second list on, Back first returns to the bus menu.
            if (i > 0) {
                back();
            }
            tap(rows[i]);
            // Every list starts empty because the database does.
            assertEquals(0, count(lists[i]));
            pull();
            app.settle();
            assertEquals(fetched[i], count(lists[i]));
            // Once the answer is applied the spinner stops.
            assertFalse(((SwipeRefreshLayout) view(R.id.swipe_container)).isRefreshing());
        }
        // twice on the buses: each of the five times saved is one server time
        pull();
        app.settle();
        for (String key : new String[] {"clientTimeBus", "clientTimeBusService", "clientTimeBusFeature",
                "clientTimeBusSeating", "clientTimeBusImage"}) {
            // Each key must hold ten digits, a time in seconds; on failure the message shows
            // key=value.
            assertTrue(key + "=" + prefs.getString(key, ""), prefs.getString(key, "").matches("\\d{10}"));
        }
        // Two Backs leave the bus list and then the bus menu, back to the grid.
        back();
        back();

        tapRow(R.id.gv_home, 2);
        pull();
        app.settle();
        assertEquals("宿", ((TextView) view(R.id.tv_exp_content)).getText().toString());
        assertEquals(1, count(R.id.lv_extservice));
        // Opens the common lounge list through its app link, as a banner or row would.
        home.openLinkTo("app:lounge_common", "");
        app.settle();
        pull();
        app.settle();
        assertEquals(1 + 3, count(R.id.lv_extservice_common));

        // Offline, pull shows the toast and stops the spinner at once, with no settle.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pull();
        assertEquals(context.getString(R.string.msg_no_network), ShadowToast.getTextOfLatestToast());
        assertFalse(((SwipeRefreshLayout) view(R.id.swipe_container)).isRefreshing());
    }

    @Test
    public void leavingAListBeforeItsRefreshIsAnsweredGoesBack() throws Exception {
        tapRow(R.id.gv_home, 0);
        tap(R.id.ln_bus_2);
        // Kept so its task list can still be read after Back has left it.
        final BasePullRefreshFragment places = (BasePullRefreshFragment) top();
        // a slow server: the list's request waits behind this task until the latch opens
        final CountDownLatch answer = new CountDownLatch(1);
        // AsyncTask.execute runs tasks one by one on the serial executor, so this blocker holds up
        // the list's own request.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                try {
                    answer.await();
                } catch (InterruptedException e) {
                    // ends the wait
                }
                return null;
            }
        }.execute();
        pull();
        // Exactly one refresh task is pending while the server answer is held.
        assertEquals(1, places.asyncTasks.size());

        // if Back spins on the main thread, end the spin after 20 s and fail
        final AtomicBoolean hung = new AtomicBoolean();
        // After 20 s the watchdog marks the test as hung and empties the pending list, the one
        // Back is expected to leave empty.
        Thread watchdog = new Thread(() -> {
            try {
                Thread.sleep(20000);
                hung.set(true);
                places.asyncTasks.clear();
            } catch (InterruptedException e) {
                // Back returned
            }
        });
        watchdog.start();
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back has returned, so the watchdog is stopped; opening the latch then lets the blocked
        // request finish and settle drains it.
        watchdog.interrupt();
        answer.countDown();
        app.settle();
        assertFalse("Back spun on the main thread", hung.get());
        assertTrue(top() instanceof BusFragment);
        // Leaving the list leaves no pending task behind, even for the answer that came after it
        // was gone.
        assertTrue(places.asyncTasks.isEmpty());
    }
}
