/*
 * Builds the four tabs in a fixed order, so the TAB_ constants match the tab indexes, and puts the
 * side menu on the More tab. Unread coupon and news counts are kept in ApplicationState. A
 * broadcast from GetNotificationAsyncTask, a resume and a tab change all run updateBadges, which
 * first zeroes the count of the tab in view and then redraws both badges. On start it also
 * schedules the notification alarm if none is scheduled, and opens the guide on first run.
 */
package biz.ralnorex.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import biz.ralnorex.R;
import biz.ralnorex.model.Notification;
import biz.ralnorex.provider.task.GetNotificationAsyncTask;
import biz.ralnorex.util.ApplicationState;
import biz.ralnorex.util.Utils;
import biz.ralnorex.view.CustomTabHost;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * The main screen: four tabs, each a BaseFragmentActivity with its own fragment stack (0 home,
 * 1 coupons, 2 news, 3 more), and the side menu that a tap on the More tab opens.
 */
public class MainTabActivity extends TabActivity {
    /**
     * Indexes follow the order of the addTab calls in onCreate; home is index 0 and needs no
     * constant.
     */
    private static final int TAB_COUPON = 1;
    private static final int TAB_NEWS = 2;
    private static final int TAB_MORE = 3;

    private CustomTabHost tabHost;
    private SlidingMenu slidingMenu;

    // Sent by GetNotificationAsyncTask after it counted new items (count > 0), and with count -1
    // before a full reload of that type, which starts its count again from zero.
    private BroadcastReceiver unreadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The type extra picks the tab: the news type clears the news count, and any other
            // type clears the coupon count.
            if (intent.getIntExtra("count", 0) == -1) {
                clearUnread(intent.getIntExtra("type", 0) == Notification.NEWS ? TAB_NEWS : TAB_COUPON);
            }
            updateBadges();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        // The cast only holds while the layout's tab host is a CustomTabHost; any other host
        // throws ClassCastException here.
        tabHost = (CustomTabHost) getTabHost();
        addTab(HomeActivity.class, R.string.tab_home, R.drawable.ic_tab_home);
        addTab(CouponActivity.class, R.string.menu_coupon, R.drawable.ic_tab_coupon);
        addTab(NewsActivity.class, R.string.title_news, R.drawable.ic_tab_news);
        addTab(MoreActivity.class, R.string.tab_more, R.drawable.ic_tab_more);
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                updateBadges();
                // The guide in the More tab hides the tab bar; Back from it leaves by a tab switch.
                setTabVisible(true);
            }
        });

        slidingMenu = new SlidingMenu(this);
        View menu = getLayoutInflater().inflate(R.layout.right_menu, null);
        setMenuItem(menu, R.id.tv_menu_2, 2);
        setMenuItem(menu, R.id.tv_menu_3, 3);
        setMenuItem(menu, R.id.tv_menu_5, 5);
        setMenuItem(menu, R.id.tv_menu_6, 6);
        slidingMenu.setMenu(menu);
        // This replaces the click handling the tab widget set on the indicator, so a tap opens the
        // menu and does not select the tab; the menu items switch to it instead.
        tabHost.getTabWidget().getChildTabViewAt(TAB_MORE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingMenu.toggle();
            }
        });

        // Paired with the unregister in onDestroy; registering after onDestroy would leak the
        // receiver.
        registerReceiver(unreadReceiver, new IntentFilter(GetNotificationAsyncTask.BROADCAST_ACTION));
        if (!ApplicationState.hasScheduleService(this)) {
            Utils.scheduleNotificationAlarm(this);
        }
        if (ApplicationState.isFirstRun(this)) {
            startActivity(new Intent(this, GuideActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateBadges();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(unreadReceiver);
        super.onDestroy();
    }

    /**
     * Back reaches this group only when no view of the current tab has focus; the tab decides.
     */
    @Override
    public void onBackPressed() {
        // Each tab's activity handles Back for its own fragment stack.
        getLocalActivityManager().getCurrentActivity().onBackPressed();
    }

    private void addTab(Class<?> activity, int label, int icon) {
        View indicator = getLayoutInflater().inflate(R.layout.item_tab, tabHost.getTabWidget(), false);
        ((TextView) indicator.findViewById(R.id.tv_tab_label)).setText(label);
        ((ImageView) indicator.findViewById(R.id.iv_tab_icon)).setImageResource(icon);
        // The activity's simple name is the tab tag, and the intent starts that activity inside
        // the tab.
        tabHost.addTab(tabHost.newTabSpec(activity.getSimpleName()).setIndicator(indicator)
                .setContent(new Intent(this, activity)));
    }

    private void setMenuItem(View menu, int id, final int moreContentType) {
        menu.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingMenu.toggle();
                tabHost.setTabMoreClicked(true);
                // The switch must come first: only after it does getCurrentActivity return
                // MoreActivity, so the cast below holds. For example, tv_menu_5 passes 5 and opens
                // the guide.
                switchTab(TAB_MORE);
                ((MoreActivity) getLocalActivityManager().getCurrentActivity()).swichMoreContent(moreContentType);
            }
        });
    }

    /**
     * Subtracting the current count leaves zero: with 3 unread coupons, updateUnreadCoupon gets
     * -3. Tabs 0 and 3 keep no count and change nothing.
     */
    private void clearUnread(int tab) {
        if (tab == TAB_COUPON) {
            ApplicationState.updateUnreadCoupon(this, -ApplicationState.getUnreadCoupon(this));
        } else if (tab == TAB_NEWS) {
            ApplicationState.updateUnreadNews(this, -ApplicationState.getUnreadNews(this));
        }
    }

    private void updateBadges() {
        // The coupon or news list in view shows its items, so the count of the tab in view is cleared.
        clearUnread(tabHost.getCurrentTab());
        setBadge(TAB_COUPON, ApplicationState.getUnreadCoupon(this));
        setBadge(TAB_NEWS, ApplicationState.getUnreadNews(this));
    }

    /**
     * A count of 0 or less hides the badge; a count of 5 shows "5".
     */
    private void setBadge(int tab, int count) {
        TextView badge = (TextView) tabHost.getTabWidget().getChildTabViewAt(tab).findViewById(R.id.tv_tab_badge);
        badge.setText(String.valueOf(count));
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    public void switchTab(int index) {
        tabHost.setCurrentTab(index);
    }

    public int getCurrentTabIndex() {
        return tabHost.getCurrentTab();
    }

    /**
     * This hides the whole tab bar; MoreActivity hides it for the guide, and a tab change shows it
     * again.
     */
    public void setTabVisible(boolean visible) {
        tabHost.getTabWidget().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }
}
