/*
 * Opens the news list as the tab's first view when the tab is created. A picked notification opens
 * its detail on top, and a link in it goes to openLinkTo. Both views use the news title color.
 */
package biz.ralnorex.activity;

import android.os.Bundle;

import biz.ralnorex.R;
import biz.ralnorex.frag.NotificationDetailFragment;
import biz.ralnorex.frag.NotificationFragment;
import biz.ralnorex.listener.OnLinkToClickedListener;
import biz.ralnorex.model.Notification;

/**
 * The news tab: CouponActivity's list and detail for type 1, shown without coupon settings.
 */
public class NewsActivity extends BaseFragmentActivity implements
        NotificationFragment.OnNotificationSelectedListener, OnLinkToClickedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal);
        // The fourth argument is true for both views here, the same value onNotificationSelected
        // passes.
        openView(NotificationFragment.newInstance(Notification.NEWS),
                getString(R.string.title_news),
                getResources().getColor(R.color.menu_news), true);
    }

    @Override
    public void onNotificationSelected(Notification notification) {
        openView(NotificationDetailFragment.newInstance(notification),
                getString(R.string.title_news_detail),
                getResources().getColor(R.color.menu_news), true);
    }

    @Override
    public void onLinkToClicked(String linkTo, String title) {
        openLinkTo(linkTo, title);
    }
}
