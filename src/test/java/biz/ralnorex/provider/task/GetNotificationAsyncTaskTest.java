/*
 * Runs the notification sync task for type 1 and type 2 through one helper. It reads stored rows
 * of each type back as an ordered id string, and checks which rows are kept, how unread counts
 * grow and which broadcasts are sent. Every call uses the same backend data. Only the database,
 * the preferences and the broadcast record carry over from one call to the next.
 */
package biz.ralnorex.provider.task;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import biz.ralnorex.Backend;
import biz.ralnorex.model.Notification;
import biz.ralnorex.util.ApplicationState;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The backend's data: news 1 live, 2 deleted, 5 expired (listed under invalids); coupons 3 and 4 (install coupon). */
@RunWith(RobolectricTestRunner.class)
public class GetNotificationAsyncTaskTest {
    @Rule
    public Backend backend = new Backend("src/test/resources/backend");
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs one sync of the given type and blocks on get() until it finishes. Each call gets a
     * fresh StringBuilder and download list.
     */
    private void sync(int type) throws Exception {
        new GetNotificationAsyncTask(context, "0", new StringBuilder(), new ArrayList<>(), null, type, false)
                .execute().get();
    }

    /**
     * Returns the dbIds of one type in ascending order, joined by spaces. For example, rows 3 and
     * 4 give "3 4", and no rows give "".
     */
    private static String ids(int type) {
        List<Notification> rows = new Select().from(Notification.class).where("type = ?", type).orderBy("dbId").execute();
        StringBuilder s = new StringBuilder();
        for (Notification n : rows) {
            s.append(n.getDbId()).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void storesEachTypeAndRemovesDeletedAndInvalidOnes() throws Exception {
        // Both stale ids are stored as type 1, so the type-1 sync is the one that must remove
        // them.
        for (int id : new int[] {2, 5}) {
            Notification old = new Notification();
            old.setDbId(id);
            old.setType(1);
            old.save();
        }
        sync(1);
        sync(2);

        assertEquals("1", ids(1));
        assertEquals("3 4", ids(2));
    }

    @Test
    public void eachNewItemIsCountedOnceAndAnnouncedWithItsType() throws Exception {
        sync(1);
        sync(2);
        // The third call repeats type 1. The unread counts stay at 1 news and 2 coupons, which
        // shows that items already stored are not counted again.
        sync(1);

        assertEquals(1, ApplicationState.getUnreadNews(context));
        assertEquals(2, ApplicationState.getUnreadCoupon(context));
        List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Three syncs give only two broadcasts: the repeat, which finds nothing new, sends none.
        // Each broadcast carries the item type in the extra "type" and the number of new items in
        // "count".
        assertEquals(2, sent.size());
        assertEquals("1 1", sent.get(0).getIntExtra("type", 0) + " " + sent.get(0).getIntExtra("count", 0));
        assertEquals("2 2", sent.get(1).getIntExtra("type", 0) + " " + sent.get(1).getIntExtra("count", 0));
    }
}
