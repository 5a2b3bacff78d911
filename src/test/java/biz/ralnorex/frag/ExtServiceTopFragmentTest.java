/*
 * Runs against a Backend rule serving src/test/resources/home and starts from LoadingActivity so
 * the venue data gets loaded. The sections helper opens a venue page by dbId, collects the visible
 * texts of four groups depth-first and goes back, so calls can be chained within one test. Another
 * test rebuilds top fragments after each navigation to check the content survives, and the last
 * counts threads named "Timer-" to see a venue page's banner timer end once the page is closed.
 */
package biz.ralnorex.frag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import biz.ralnorex.Backend;
import biz.ralnorex.HomeTab;
import biz.ralnorex.R;
import biz.ralnorex.activity.LoadingActivity;
import biz.ralnorex.model.ExtServiceDetail;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExtServiceTopFragmentTest extends HomeTab {
    /**
     * Only views with these ids add text; other visible views are searched into but not recorded.
     */
    private static final List<Integer> SHOWN = Arrays.asList(R.id.tv_title1, R.id.tv_title2, R.id.tv_title3,
            R.id.tv_title5, R.id.tv_sub_title, R.id.tv_note);
    @Rule
    public Backend backend = new Backend("src/test/resources/home");

    /** The section and component titles and data notes a venue's page shows. */
    private List<String> sections(int venue) {
        // The venue is looked up in the database that the loading step filled.
        home.onExtServiceTopSelected((ExtServiceDetail) new Select().from(ExtServiceDetail.class)
                .where("dbId = ?", venue).executeSingle());
        app.settle();
        List<String> out = new ArrayList<>();
        for (int group : new int[] {R.id.ln_group1, R.id.ln_group2, R.id.ln_group3, R.id.ln_group5}) {
            shown(view(group), out);
        }
        back();
        return out;
    }

    /**
     * A view that is not visible cuts off its whole subtree, so text inside a hidden group never
     * appears.
     */
    private static void shown(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A matched view is read as a TextView and its children are not visited.
        if (SHOWN.contains(view.getId())) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void aVenuePageShowsTheSectionsAndComponentTypesOfItsServiceType() {
        start(LoadingActivity.class);
        // lounge (1): the first guide component, its own services, booking services, gallery
        assertEquals(Arrays.asList("ご案内", "ソファ席", "新宿ラウンジサービス", "シャワー", "ご予約サービス", "予約", "ギャラリー"),
                sections(3));
        // rent (2): rooms and prices from type 3 only, no gallery; a note only on the row that has one
        assertEquals(Arrays.asList("お部屋・料金案内", "料金", "15分ごと"), sections(2));
        // house (3): rooms from type 3, facilities from type 4, gallery
        assertEquals(Arrays.asList("お部屋・料金案内", "客室", "税込", "館内設備", "大浴場", "ギャラリー"), sections(1));
    }

    @Test
    public void aServiceListAVenueAndTheCommonServicesRebuiltAfterARestartShowTheSameContent() {
        start(LoadingActivity.class);
        // Menu entry 2 opens the service list that is rebuilt next.
        home.onHomeMenuSelected(2);
        app.settle();
        app.rebuildTop(home);
        assertEquals("宿", text(R.id.tv_exp_content));
        assertEquals(Arrays.asList("梅田ホテル"), texts(view(R.id.lv_extservice), R.id.tv_title));
        tapRow(R.id.lv_extservice, 0);
        app.rebuildTop(home);
        assertEquals("15:00", text(R.id.tv_work_time));
        home.openLinkTo("app:lounge_common", "");
        app.settle();
        app.rebuildTop(home);
        // Four grid cells are expected, the last with an empty name.
        assertEquals(Arrays.asList("パウダールーム", "ロッカー", "Wi-Fi", ""), texts(view(R.id.gv_title_nav), R.id.tv_name));
    }

    /**
     * java.util.Timer names its threads "Timer-" followed by a number, so this picks out timer
     * threads by name.
     */
    private static Set<Thread> timers() {
        Set<Thread> out = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-")) {
                out.add(thread);
            }
        }
        return out;
    }

    @Test
    public void aVenuePageClosedEndsItsBannerTimer() throws Exception {
        start(LoadingActivity.class);
        // Snapshot taken before the page opens, so removeAll leaves only threads the page started.
        Set<Thread> before = timers();
        home.onExtServiceTopSelected((ExtServiceDetail) new Select().from(ExtServiceDetail.class)
                .where("dbId = ?", 1).executeSingle());
        app.settle();
        Set<Thread> page = timers();
        page.removeAll(before);
        assertEquals(1, page.size());
        back();
        Thread timer = page.iterator().next();
        // Waits up to five seconds for the thread to end after back() closed the page; the
        // assertion fails if it is still running.
        timer.join(5000);
        assertFalse(timer.isAlive());
    }
}
