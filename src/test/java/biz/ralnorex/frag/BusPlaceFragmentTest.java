/*
 * Uses helpers inherited from HomeTab to start the app and drive the home tab. The first test
 * saves places across three areas out of order, opens the bus place list and walks every row,
 * recording its text and what a tap on it opens. The second saves one place, one bus and one
 * campaign banner, opens each screen by link string and rebuilds the top fragment to check that it
 * shows the same content.
 */
package biz.ralnorex.frag;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import biz.ralnorex.HomeTab;
import biz.ralnorex.R;
import biz.ralnorex.activity.MainTabActivity;
import biz.ralnorex.model.Bus;
import biz.ralnorex.model.BusPlace;
import biz.ralnorex.model.Campaign;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BusPlaceFragmentTest extends HomeTab {

    /**
     * The HTML name equals the plain name, so rows show the names as saved.
     */
    private void place(int id, int area, int order, String name) {
        BusPlace p = new BusPlace();
        p.setDbId(id);
        p.setAreaId(area);
        p.setOrder(order);
        p.setName(name);
        p.setNameHtml(name);
        p.save();
    }

    @Test
    public void placesAreListedByAreaUnderItsHeaderAndEachPlaceRowOpensThatPlace() {
        // Saved out of area and order; the expected rows sort areas 1, 3, 5, and within area 3 新宿
        // (order 1) comes before 池袋 (order 2).
        place(1, 5, 1, "梅田");
        place(2, 3, 2, "池袋");
        place(3, 3, 1, "新宿");
        place(4, 5, 1, "難波");
        place(5, 1, 1, "札幌");
        start(MainTabActivity.class);
        // Home grid cell 0 and then the bus_2 entry lead to the place list.
        tapRow(R.id.gv_home, 0);
        tap(R.id.ln_bus_2);

        ListView list = view(R.id.lv_bus_place);
        List<String> rows = new ArrayList<>();
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Rendering each position with a null convertView reads rows that are off screen too.
            rows.addAll(texts(list.getAdapter().getView(i, null, list), R.id.tv_title));
            tapRow(R.id.lv_bus_place, i);
            // Header rows open nothing and are recorded as "-"; after a place opens, back()
            // returns to the list before the next row is tapped.
            if (top() instanceof BusPlaceDetailFragment) {
                opened.add(text(R.id.tv_title));
                back();
            } else {
                opened.add("-");
            }
        }
        assertEquals(Arrays.asList("北海道", "札幌", "関東", "新宿", "池袋", "近畿", "梅田", "難波"), rows);
        assertEquals(Arrays.asList("-", "札幌", "-", "新宿", "池袋", "-", "梅田", "難波"), opened);
    }

    @Test
    public void theBusMenuAPlaceAndABusRebuiltAfterARestartShowTheSameContent() {
        place(3, 3, 1, "新宿");
        Bus bus = new Bus();
        bus.setDbId(1);
        bus.setName("ライナー");
        bus.setServices("");
        bus.save();
        Campaign banner = new Campaign();
        banner.setDbId(1);
        banner.setType("5");
        banner.setStatus(true);
        banner.setLinkTo("");
        banner.save();
        start(MainTabActivity.class);
        // Each screen is opened by its link string, and rebuildTop recreates the top fragment as
        // after a restart.
        home.openLinkTo("app:bus_top", "");
        app.settle();
        app.rebuildTop(home);
        // The saved type "5" banner with status true must be the pager's only page.
        assertEquals(1, ((ViewPager) view(R.id.vp_campaign)).getAdapter().getCount());
        home.openLinkTo("app:bus_place:3", "");
        app.settle();
        app.rebuildTop(home);
        assertEquals("新宿", text(R.id.tv_title));
        home.openLinkTo("app:bus:1", "");
        app.settle();
        app.rebuildTop(home);
        assertEquals("ライナー", text(R.id.tv_title));
    }
}
