/*
 * Saves eight campaigns that differ in screen type, status, time window and link, then reads back
 * the ids BaseHomeFragment.getCampaignsFromDB returns for a screen. Together they pin down which
 * campaigns a banner shows, including how a coupon link depends on the coupon-setting preference.
 */
package biz.ralnorex.frag.base;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import biz.ralnorex.model.Campaign;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseHomeFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The order is set equal to the id, so the expected lists read in id order.
     */
    private void campaign(int id, String type, boolean status, long from, long to, String linkTo) {
        Campaign c = new Campaign();
        c.setDbId(id);
        c.setOrder(id);
        c.setType(type);
        c.setStatus(status);
        c.setValidTimeFrom(from);
        c.setValidTimeTo(to);
        c.setLinkTo(linkTo);
        c.setLogo("c.png");
        c.save();
    }

    private List<Integer> banner(int screen) {
        List<Integer> ids = new ArrayList<>();
        for (Campaign c : BaseHomeFragment.getCampaignsFromDB(context, screen)) {
            ids.add(c.getDbId());
        }
        return ids;
    }

    @Test
    public void aBannerShowsItsScreensActiveCampaignsInTheirWindowAndCouponLinksOnceCouponsAreSet() {
        // Times are in milliseconds; 0 as a from or to leaves that side of the window open.
        long now = System.currentTimeMillis();
        long hour = 3600000;
        campaign(1, "0", true, 0, 0, "");
        campaign(2, "0", true, now - hour, now + hour, "");
        campaign(3, "0", true, now + hour, 0, "");
        campaign(4, "0", true, 0, now - hour, "");
        campaign(5, "0", false, 0, 0, "");
        campaign(6, "", true, 0, 0, "");
        campaign(7, "5", true, 0, 0, "");
        campaign(8, "0", true, 0, 0, "app:coupon:1");

        // Screen 0 shows 1 (no window), 2 (inside its window) and 6, whose empty type counts for
        // every screen. It leaves out 3 (starts in an hour), 4 (ended an hour ago), 5 (status
        // false), 7 (screen 5) and 8 (coupon link, coupons not yet set).
        assertEquals(Arrays.asList(1, 2, 6), banner(0));
        assertEquals(Arrays.asList(6, 7), banner(5));
        // With the preference set, campaign 8's app:coupon link no longer keeps it off the banner.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("ST_IS_SETTING_COUPON_YET", true).commit();
        assertEquals(Arrays.asList(1, 2, 6, 8), banner(0));
    }
}
