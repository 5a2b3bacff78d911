/*
 * Adds an auto-rotating campaign banner to the pull-refresh screen. initCampaignSlide, which needs
 * v and context set first, binds a ViewPager and page indicator to the shared campaigns list,
 * sizes the pager from screen width and starts two timers: one advances the slide, the other
 * reloads campaigns from the local database on the UI thread. loadCampaignData refills that list
 * from getCampaignsFromDB, which keeps only active, currently valid campaigns for campaignType. A
 * fast fling past either end wraps to the other end. The host activity must implement
 * OnLinkToClickedListener, and both timers are cancelled in onDestroy.
 */
package biz.ralnorex.frag.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import biz.ralnorex.R;
import biz.ralnorex.adapter.CampaignAdapter;
import biz.ralnorex.listener.OnLinkToClickedListener;
import biz.ralnorex.model.Campaign;
import biz.ralnorex.util.ApplicationState;
import biz.ralnorex.util.Constant;
import biz.ralnorex.util.Scale;

import com.activeandroid.query.Select;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BaseHomeFragment extends BasePullRefreshFragment implements ViewPager.OnPageChangeListener {

    // Campaign
    private ViewPager viewPager;
    private PageIndicator pageIndicator;
    /**
     * Both timers run their tasks on background threads, so UI work has to be posted with
     * runOnUiThread.
     */
    private Timer timerCampaignSwipe, timerCampaignRefreshData;
    private CampaignAdapter campaignAdapter;
    private List<Campaign> campaigns = new ArrayList<Campaign>();
    /**
     * Slide currently shown; written by onPageSelected, nextSlide and loadCampaignData, and read
     * by the wrap-around gesture.
     */
    private int campaignIndex = 0;
    /**
     * Matched as a substring of each Campaign's type column in getCampaignsFromDB.
     */
    protected int campaignType;

    // interface
    private OnLinkToClickedListener onLinkToClickedListener;

    /**
     * Root view; must be assigned by the subclass before initCampaignSlide looks up the pager.
     */
    protected View v;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    protected void initCampaignSlide() {
        viewPager = (ViewPager) v.findViewById(R.id.vp_campaign);
        pageIndicator = (PageIndicator) v.findViewById(R.id.pi_campaign);

        campaignAdapter = new CampaignAdapter(context, campaigns);
        campaignAdapter.setOnSlideItemClickListener(new CampaignAdapter.OnSlideItemClick() {
            @Override
            public void onSlideItemClick(int index) {
                // The listener is null after onDetach, so taps then are ignored; the link is sent
                // with an empty second argument.
                if (onLinkToClickedListener != null) {
                    onLinkToClickedListener.onLinkToClicked(campaigns.get(index).getLinkTo(), "");
                }
            }
        });

        viewPager.setAdapter(campaignAdapter);
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(0);
        pageIndicator.setViewPager(viewPager);

        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        // Height follows width: a 1080 px wide screen gives 1080 × CAMPAIGN_BANNER_RATIO / 640,
        // truncated by integer division.
        params.height = Scale.getDeviceScreenSize(context).widthPixels * Constant.CAMPAIGN_BANNER_RATIO / 640;
        viewPager.setLayoutParams(params);

        // The detector acts only on flings; other gestures return false and the pager scrolls
        // normally.
        final GestureDetector gestureDetector = new GestureDetector(new CampaignGestureDetector());
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        // Swipe-to-refresh is disabled while the pager is touched, so horizontal drags on the
        // banner do not start a pull refresh. It is re-enabled on ACTION_UP. This listener
        // replaces the one above, so it passes the touch to the gesture detector too; the pager
        // still handles every touch but a fling that wraps around.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (swipeLayout != null) {
                    swipeLayout.setEnabled(false);

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // idle. turn on swipe refresh layout
                        swipeLayout.setEnabled(true);
                    }
                }
                return gestureDetector.onTouchEvent(event);
            }
        });

        // A delay of 0 means the first advance happens at once, then once per period.
        timerCampaignSwipe = new Timer();
        timerCampaignSwipe.scheduleAtFixedRate(new TickCampaignSwipe(), 0, Constant.CHANGE_CAMPAIGN_PERIOD);

        timerCampaignRefreshData = new Timer();
        // This timer also fires at once; its reload is posted to the UI thread because it changes
        // the adapter's list.
        timerCampaignRefreshData.scheduleAtFixedRate(new TickCampaignRefreshData(), 0,
                        Constant.REFRESH_UI_PERIOD);
    }

    public void loadCampaignData() {
        // Returns early if called before initCampaignSlide, as onResume can be.
        if (campaignAdapter == null) {
            return;
        }

        List<Campaign> cs = getCampaignsFromDB(getActivity(), campaignType);

        campaigns.clear();
        campaigns.addAll(cs);
        // After the refill, the index is set to the last slide so the next swipe tick wraps to
        // slide 0.
        campaignAdapter.notifyDataSetChanged();

        // the 0 next item after timerCampaignSwipe execute
        campaignIndex = campaigns.size() - 1;
    }

    public static List<Campaign> getCampaignsFromDB(Context context, int campaignType) {
        // Keeps campaigns whose type contains campaignType, or whose type is empty, ordered by
        // orderIndex and then dbId.
        List<Campaign> cs = new Select().from(Campaign.class).where("type like ?", "%" + campaignType + "%").or(
                        "type = ?", "").orderBy("orderIndex asc, dbId asc").execute();

        // Read once, before the loop, and applied to every campaign.
        boolean isUserSettingCouponYet = ApplicationState.isUserSettingCouponYet(context);
        // After a removal, i-- makes the loop check the element that shifted into slot i. Example:
        // [a(off), b] → a removed → b at index 0 is checked next.
        for (int i = 0; i < cs.size(); i++) {
            Campaign c = cs.get(i);
            if (!c.getStatus()) {
                cs.remove(i);
                i--;
            } else if ((c.getValidTimeFrom() != 0 && c.getValidTimeFrom() > System.currentTimeMillis())
                    || (c.getValidTimeTo() != 0 && c.getValidTimeTo() < System.currentTimeMillis())
                    || (!isUserSettingCouponYet && c.getLinkTo().indexOf(":coupon:") != -1)) {
                cs.remove(i);
                i--;
            }
        }

        return cs;
    }

    @Override
    public void onResume() {
        super.onResume();

        loadCampaignData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // checking interface
        try {
            // The cast failing makes attach fail at once with a clearer message rather than later
            // at click time.
            onLinkToClickedListener = (OnLinkToClickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onLinkToClickedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        onLinkToClickedListener = null;
    }

    @Override
    public void startCallWs() {

    }

    @Override
    protected void loadDataToUI() {
        // Defers to the parent, which stops the refresh spinner.
        super.loadDataToUI();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Nulled after cancel so a second onDestroy does nothing.
        if (timerCampaignSwipe != null) {
            timerCampaignSwipe.cancel();
            timerCampaignSwipe = null;
        }

        if (timerCampaignRefreshData != null) {
            timerCampaignRefreshData.cancel();
            timerCampaignRefreshData = null;
        }
    }

    class TickCampaignSwipe extends TimerTask {
        @Override
        public void run() {
            // The timer keeps firing after detach; with no activity the tick is skipped.
            if (getActivity() == null) {
                return;
            }

            nextSlide();
        }
    }

    class TickCampaignRefreshData extends TimerTask {
        @Override
        public void run() {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadCampaignData();
                }
            });
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int index) {
        // Keeps auto-advance continuing from the slide the user swiped to.
        campaignIndex = index;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void nextSlide() {
        if (viewPager == null) {
            return;
        }

        // Worked on the timer thread: with 3 campaigns, 2 → 3 → 0; only setCurrentItem runs on the
        // UI thread.
        campaignIndex++;
        if (campaignIndex >= campaigns.size()) {
            campaignIndex = 0;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(campaignIndex);
            }
        });
    }

    class CampaignGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent firstMotionEvent, MotionEvent secondMotionEvent, float speedX, float speedY) {
            // Thresholds are given in dp and converted to pixels on each fling so they match the
            // screen density.
            int SWIPE_MIN_DISTANCE = Scale.cvDPtoPX(context, 20);
            final int MAX_VERTICAL_DISTANCE = Scale.cvDPtoPX(context, 250);
            final int SWIPE_SPEED = Scale.cvDPtoPX(context, 50);

            try {
                // check on vertical axis
                if (Math.abs(firstMotionEvent.getY() - secondMotionEvent.getY()) > MAX_VERTICAL_DISTANCE) {
                    return false;
                }

                // check right to left swipe
                if (firstMotionEvent.getX() - secondMotionEvent.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(speedX) > SWIPE_SPEED && campaignIndex == viewPager.getAdapter().getCount() - 1) {
                    viewPager.setCurrentItem(0);
                    return true;
                }

                // check left to right swipe
                else if (secondMotionEvent.getX() - firstMotionEvent.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(speedX) > SWIPE_SPEED && campaignIndex == 0) {
                    viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
                    return true;
                }
            } catch (Exception e) {
            }

            return false;
        }
    }
}
