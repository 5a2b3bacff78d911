/*
 * Shows the coupon list and, when an item is selected, its detail, both in the coupon colour. On
 * the first resume, if the user has not set coupon info, it opens FirstInfoActivity for a result.
 * If the setting is still unset when that screen returns, this screen closes itself.
 */
package biz.ralnorex.activity;

import android.content.Intent;
import android.os.Bundle;

import biz.ralnorex.R;
import biz.ralnorex.frag.NotificationDetailFragment;
import biz.ralnorex.frag.NotificationFragment;
import biz.ralnorex.listener.OnLinkToClickedListener;
import biz.ralnorex.model.Notification;
import biz.ralnorex.util.ApplicationState;

public class CouponActivity extends BaseFragmentActivity implements
        NotificationFragment.OnNotificationSelectedListener, OnLinkToClickedListener {
    private static final int REQUEST_RESETTING_COUPON = 2;

    /**
     * Counted per screen, so each new coupon screen prompts again. Starting at 1 makes the first
     * resume increment it to 2.
     */
    public int resumeTime = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal);
        openView(NotificationFragment.newInstance(Notification.COUPON),
                getString(R.string.menu_coupon),
                getResources().getColor(R.color.menu_coupon), true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only prompt for user info on the first resume
        if(++resumeTime <= 2) {
            if (!ApplicationState.isUserSettingCouponYet(this)) {
                Intent intent = new Intent(this, FirstInfoActivity.class);
                // False makes skip there just finish, without running the user-info update.
                intent.putExtra(FirstInfoActivity.FLAG_NEED_UPDATE_WHEN_SKIP, false);
                startActivityForResult(intent, REQUEST_RESETTING_COUPON);
            }
        }
    }

    @Override
    public void onNotificationSelected(Notification notification) {
        openView(NotificationDetailFragment.newInstance(notification),
                getString(R.string.title_deal_detail),
                getResources().getColor(R.color.menu_coupon), true);
    }

    @Override
    public void onLinkToClicked(String linkTo, String title) {
        openLinkTo(linkTo, title);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns from the info screen: a skip there leaves the coupon setting false, so the
        // coupon screen is closed as well.
        if (requestCode == REQUEST_RESETTING_COUPON) {
            if (!ApplicationState.isUserSettingCouponYet(this)) {
                ActivityHelper.setIsCloseClick(true);
                closeThisView();
            }
        }

        // Passed on to the base class for every request, including the one handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
