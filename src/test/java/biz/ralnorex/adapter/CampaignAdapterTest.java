/*
 * Checks that the page click listener of CampaignAdapter reports the tapped page's own position.
 * Pages are created out of order so that a listener tied to creation order would report wrong
 * indexes. The backing list is then shrunk in place and a page created again, and the count and
 * every reported index are compared at the end.
 */
package biz.ralnorex.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

import biz.ralnorex.model.Campaign;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CampaignAdapterTest {

    /**
     * The fragments open campaigns.get(index) for the index handed over, so a tap on a page must
     * report that page's own position, also after the list was refilled in place.
     */
    @Test
    public void tapOnPageHandsItsPositionToTheListener() {
        // Three campaigns that differ only in their logo name.
        List<Campaign> campaigns = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Campaign c = new Campaign();
            c.setLogo("banner" + i + ".png");
            campaigns.add(c);
        }
        CampaignAdapter adapter = new CampaignAdapter(RuntimeEnvironment.getApplication(), campaigns);
        final List<Integer> clicked = new ArrayList<>();
        adapter.setOnSlideItemClickListener(new CampaignAdapter.OnSlideItemClick() {
            @Override
            public void onSlideItemClick(int index) {
                clicked.add(index);
            }
        });
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());

        // Creating page 2 before page 0 means a listener bound to creation order would report 0
        // then 1 instead of 2 then 0.
        View page2 = (View) adapter.instantiateItem(container, 2);
        View page0 = (View) adapter.instantiateItem(container, 0);
        page2.performClick();
        page0.performClick();

        // The list passed to the constructor is changed in place, and notifying the adapter must
        // bring its count to 2 with no new adapter.
        campaigns.remove(0);
        adapter.notifyDataSetChanged();
        ((View) adapter.instantiateItem(container, 1)).performClick();

        assertEquals(2, adapter.getCount());
        // 2 and 0 come from the first two taps, 1 from the page created after the refill.
        assertEquals("[2, 0, 1]", clicked.toString());
    }
}
