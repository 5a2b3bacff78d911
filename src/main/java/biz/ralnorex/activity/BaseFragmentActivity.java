/*
 * Hosts a tab's content as a stack of fragments added into one container, recording each as a
 * FragmentStack entry whose id is also its FragmentManager tag. The openView overloads all funnel
 * into one ten-argument method, which pushes the entry and adds the fragment with a slide
 * animation. backView pops the top entry and removes its fragment with the reverse slide; the back
 * key, backToEnd and backToRootView all go through it. openLinkTo parses app links, switches the
 * parent MainTabActivity to the right tab, unwinds that tab to its root, and has openViewLinkTo
 * open the target there.
 */
package biz.ralnorex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import biz.ralnorex.R;
import biz.ralnorex.dto.FragmentStack;
import biz.ralnorex.frag.WebviewFragment;
import biz.ralnorex.frag.base.BaseFragment;
import biz.ralnorex.model.Bus;
import biz.ralnorex.model.BusPlace;
import biz.ralnorex.model.BusSchedule;
import biz.ralnorex.model.ExtServiceDetail;
import biz.ralnorex.model.Manga;
import biz.ralnorex.model.Notification;
import biz.ralnorex.util.Constant;
import biz.ralnorex.view.CustomTabHost;

import com.activeandroid.query.From;
import com.activeandroid.query.Select;

import java.util.Stack;

public class BaseFragmentActivity extends FragmentActivity {

    /**
     * Records the fragments added to R.id.content, with the visible one on top. Entries and
     * fragments must be pushed and removed together, because every lookup goes from an entry's id
     * to its fragment.
     */
    private Stack<FragmentStack> fragmentStacks = new Stack<FragmentStack>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Back key, in priority order: close an open sliding menu, else step back in a web view that
     * has history, else pop the top fragment, else go to tab 0. Only on tab 0 with a single view
     * does it ask before finishing. The activity must be hosted by a MainTabActivity, since
     * getParent is cast and used unconditionally.
     */
    @Override
    public void onBackPressed() {
        MainTabActivity mainTabActivity = (MainTabActivity) getParent();
        Fragment currentFragment = null;
        // The stack may be empty, so the web view lookup only runs when there is a top entry.
        if (!fragmentStacks.isEmpty()) {
            currentFragment = this.getSupportFragmentManager().findFragmentByTag(fragmentStacks.peek().getId());
        }
        if (mainTabActivity.getSlidingMenu().isMenuShowing()) {
            mainTabActivity.getSlidingMenu().toggle();
        } else if (currentFragment != null && (currentFragment instanceof WebviewFragment) && ((WebviewFragment) currentFragment).canGoBack()) {
            ((WebviewFragment) currentFragment).goBack();
        } else if (fragmentStacks.size() > 1) {
            // The back key never pops the root; with one view left, control moves to the tab or
            // exit branch.
            backView();
        } else {
            if (mainTabActivity.getCurrentTabIndex() != 0) {
                mainTabActivity.switchTab(0);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.msg_confirm));
                builder.setMessage(getString(R.string.msg_close));
                builder.setPositiveButton(getString(R.string.msg_yes),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BaseFragmentActivity.this.finish();
                            }
                        }
                );
                // No has a null listener, which only dismisses the dialog; the activity finishes
                // only on Yes.
                builder.setNegativeButton(getString(R.string.msg_no), null);
                builder.show();
            }
        }
    }

    /**
     * Pops every entry including the root, leaving the container empty; openView calls this when
     * asked to clear before opening a new root.
     */
    public void backToEnd() {
        while (!fragmentStacks.isEmpty()) {
            backView();
        }
    }

    public void backToRootView() {
        // Unwinds to the first view opened: with three entries, backView runs twice and one entry
        // remains.
        while (fragmentStacks.size() > 1) {
            backView();
        }
    }

    public boolean isRootView() {
        return fragmentStacks.size() == 1;
    }

    /**
     * Unwinds this tab's own stack before switching to tab 0, so coming back to this tab later
     * shows its root view.
     */
    public void closeThisView() {
        backToRootView();
        ActivityHelper.getMainTabActivity(this).switchTab(0);
    }

    protected void openView(Fragment fragment) {
        openView(fragment, null);
    }

    protected void openView(Fragment fragment, String titleWithColor) {
        _openView(fragment, titleWithColor, false, false);
    }

    /**
     * Slides the new view up from the bottom and marks it to show its back control as a close
     * control; backView later slides it out downward.
     */
    protected void openViewVericalBackAsClose(Fragment fragment, String titleWithColor) {
        _openView(fragment, titleWithColor, true, true);
    }

    /**
     * Opens a view styled like the current top entry, copying its title color, icon ids and close
     * flag. On an empty stack it uses the default title color, -1 for each icon and no close. The
     * title text itself is never inherited.
     */
    protected void _openView(Fragment fragment, String titleWithColor, boolean isVertical, boolean showBackAsClose) {
        int titleColor = getResources().getColor(R.color.text_title_default);
        int titleIconId = -1;
        int titleIconBackgroundId = titleColor;
        int titleRightIconId = -1;
        boolean isShowClose = false;
        if (!fragmentStacks.isEmpty()) {
            FragmentStack fragmentStack = fragmentStacks.peek();
            titleColor = fragmentStack.getTitleColor();
            titleIconId = fragmentStack.getTitleIconId();
            titleIconBackgroundId = fragmentStack.getTitleIconBackgroundId();
            titleRightIconId = fragmentStack.getTitleRightIconId();
            isShowClose = fragmentStack.isShowClose();
        }
        this.openView(fragment, titleWithColor, titleColor, titleIconId, titleIconBackgroundId, titleRightIconId, isShowClose, false, isVertical, showBackAsClose);
    }

    protected void openView(Fragment fragment, String titleWithColor, int titleColor) {
        this.openView(fragment, titleWithColor, titleColor, -1, -1, -1, false, false);
    }

    protected void openView(Fragment fragment, String titleWithColor, int titleColor, boolean isShowClose) {
        this.openView(fragment, titleWithColor, titleColor, -1, -1, -1, isShowClose, false);
    }

    protected void openView(Fragment fragment, int titleColor, int titleIconId, int titleIconBackgroundId, int titleRightIconId) {
        this.openView(fragment, null, titleColor, titleIconId, titleIconBackgroundId, titleRightIconId, false, false);
    }

    protected void openView(Fragment fragment, String titleWithColor, boolean isShowClose) {
        this.openView(fragment, titleWithColor, getResources().getColor(R.color.text_title_default), -1, -1, -1, isShowClose, false);
    }

    /**
     * Clears the whole stack first, so the fragment becomes the only entry and therefore the new
     * root.
     */
    protected void openViewAsRoot(Fragment fragment, String titleWithColor) {
        this.openView(fragment, titleWithColor, getResources().getColor(R.color.text_title_default), -1, -1, -1, false, true);
    }

    protected void openViewAsRoot(Fragment fragment, String titleWithColor, boolean isShowClose) {
        this.openView(fragment, titleWithColor, getResources().getColor(R.color.text_title_default), -1, -1, -1, isShowClose, true);
    }

    /**
     * Uses the horizontal slide and the normal back control.
     */
    protected void openView(Fragment fragment, String titleWithColor, int titleColor, int titleIconId, int titleIconBackgroundId,
            int titleRightIconId, boolean isShowClose, boolean isClearView) {
        openView(fragment, titleWithColor, titleColor, titleIconId, titleIconBackgroundId, titleRightIconId, isShowClose, isClearView, false, false);
    }

    /**
     * Main opener that every overload reaches. The entry is pushed and handed to the fragment
     * before the transaction is committed, so the stack already counts the new view when this
     * returns. The fragment must be a BaseFragment, or the cast throws.
     */
    protected void openView(Fragment fragment, String titleWithColor, int titleColor, int titleIconId, int titleIconBackgroundId,
            int titleRightIconId, boolean isShowClose, boolean isClearView, boolean isVertical, boolean showBackAsClose) {
        if (isClearView) {
            this.backToEnd();
        }
        boolean isShowMenu = false;
        // Only a WebviewFragment supplies the menu flag; any other fragment gets false.
        if (fragment instanceof WebviewFragment) {
            isShowMenu = ((WebviewFragment) fragment).isShowMenu();
        }
        // This string is the FragmentManager tag that links the stack entry to its fragment.
        // backView, getCurrentFragment and getRootFragment all find the fragment by it, so no two
        // live entries may share it: views opened in the same millisecond differ by their depth.
        String fragmentId = System.currentTimeMillis() + "_" + fragmentStacks.size();
        FragmentStack fragmentStack = new FragmentStack(fragmentId, titleWithColor, titleColor,
                titleIconId, titleIconBackgroundId, titleRightIconId, isShowMenu, isShowClose);
        // Set only when true, so the entry keeps its own default otherwise.
        if (showBackAsClose) {
            fragmentStack.setShowBackAsClose(true);
        }
        fragmentStacks.push(fragmentStack);
        ((BaseFragment) fragment).setFragmentStack(fragmentStack);
        // The vertical flag is stored on the entry so backView can pick the matching reverse
        // animation. Both branches add rather than replace, so the views below stay in the
        // container under the new one.
        if (isVertical) {
            fragmentStack.setAnimVertical(true);
            this.getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_top)
                    .add(R.id.content, fragment, fragmentId).commit();
        } else {
            this.getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
                    .add(R.id.content, fragment, fragmentId).commit();
        }
    }

    /**
     * Pops the top entry and removes the fragment tagged with its id; vertical views slide out
     * downward, others slide out to the right. An empty Stack throws EmptyStackException on pop,
     * so callers must make sure an entry exists, as the back key and the unwinding loops do.
     */
    public void backView() {
        FragmentStack fragmentStack = fragmentStacks.pop();
        String fragmentId = fragmentStack.getId();
        Fragment fragment = this.getSupportFragmentManager().findFragmentByTag(fragmentId);
        if (fragmentStack.isAnimVertical()) {
            this.getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_bottom)
                    .remove(fragment).commit();
        } else {
            this.getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
                    .remove(fragment).commit();
        }

    }

    public Fragment getCurrentFragment() {
        // Fragment of the top entry; peek throws on an empty stack.
        return this.getSupportFragmentManager().findFragmentByTag(fragmentStacks.peek().getId());
    }

    public Fragment getRootFragment() {
        // Index 0 is the bottom of the stack, the first view opened; an empty stack makes get
        // throw.
        return this.getSupportFragmentManager().findFragmentByTag(fragmentStacks.get(0).getId());
    }

    public Stack<FragmentStack> getFragmentStacks() {
        // Returns the live stack itself, so changes made by callers change this activity's
        // navigation.
        return fragmentStacks;
    }

    // Opens a URL in a web view, or an app:<type>:<id> link in its tab
    public void openLinkTo(String linkTo, String title) {
        // linkTo must not be null; an empty link shows the cannot-go-to message and opens nothing.
        if (linkTo.isEmpty()) {
            showMsgCanNotGoTo();
            return;
        }
        // Anything without the app: prefix is treated as a URL and opened with the inherited title
        // style.
        if (!linkTo.startsWith("app:")) {
            //url
            this.openView(WebviewFragment.newInstance(linkTo), title);
        } else {
            // linkTo = app:<type>:<id>
            Log.i("linkTo = ", linkTo);
            // Appending ': ' makes sure a third element exists even when the id is left out.
            // app:home becomes [app, home, ' '], whose blank id later maps to -1; app:bus:12 gives
            // [app, bus, 12, ' '].
            String[] listParam = (linkTo + ": ").split(":");
            if (listParam.length < 2) {
                showMsgCanNotGoTo();
                return;
            }
            // Trường hợp tab
            MainTabActivity mainTabActivity = (MainTabActivity) this.getParent();
            // Each group switches to its tab and unwinds that tab's activity to its root; after
            // the switch, that activity is the current one in the local activity manager.
            // openViewLinkTo then looks that activity up again itself. A type matching no case
            // does nothing, with no message.
            switch (listParam[1]) {
                case "home":  // home
                case "bus_top":  // bus_top
                case "bus_search":  // bus_search
                case "bus_place_top":  // bus_place_top
                case "bus_place":  // bus_place
                case "bus_schedule_top":  // bus_schedule_top
                case "bus_schedule":  // bus_schedule
                case "bus_list":  // bus_list
                case "bus":  // bus
                case "lounge_top":  // lounge_top
                case "lounge_common":  // lounge_common
                case "lounge":  // lounge
                case "nail_top":  // nail_top
                case "nail":  // nail
                case "rental_top":  // rental_top
                case "rental":  // rental
                case "hotel_top":  // hotel_top
                case "hotel":  // hotel
                case "game":  // game
                case "manga_top":  // manga_top
                case "manga":  // manga
                case "rss":  // rss
                    // Home grid types are all opened from tab 0.
                    mainTabActivity.switchTab(0);
                    ((BaseFragmentActivity) mainTabActivity.getLocalActivityManager().getCurrentActivity()).backToRootView();
                    openViewLinkTo(listParam[1], listParam[2]);
                    break;

                case "coupon_top":  // coupon_top
                case "coupon":  // coupon
                    // Coupon types belong to tab 1.
                    mainTabActivity.switchTab(1);
                    ((BaseFragmentActivity) mainTabActivity.getLocalActivityManager().getCurrentActivity()).backToRootView();
                    openViewLinkTo(listParam[1], listParam[2]);
                    break;

                case "news_top":  // news_top
                case "news":  // news
                    // News types belong to tab 2.
                    mainTabActivity.switchTab(2);
                    ((BaseFragmentActivity) mainTabActivity.getLocalActivityManager().getCurrentActivity()).backToRootView();
                    openViewLinkTo(listParam[1], listParam[2]);
                    break;

                case "user":  // user
                case "mypage":  // mypage
                case "info":  // info
                    // Marks the tab host's More tab as clicked before switching to tab 3, whose
                    // activity openViewLinkTo casts to MoreActivity.
                    CustomTabHost customTabHost = (CustomTabHost) mainTabActivity.getTabHost();
                    customTabHost.setTabMoreClicked(true);
                    mainTabActivity.switchTab(3);
                    ((BaseFragmentActivity) mainTabActivity.getLocalActivityManager().getCurrentActivity()).backToRootView();
                    openViewLinkTo(listParam[1], listParam[2]);
                    break;
            }
        }
    }

    /**
     * Maps the type name to a case number and drives the current tab's activity to the matching
     * screen. The casts to HomeActivity, CouponActivity, NewsActivity or MoreActivity assume
     * openLinkTo has already switched to the matching tab. A blank id becomes -1; a non-numeric id
     * such as 12a shows the message and stops.
     */
    protected void openViewLinkTo(String urlType, String idText) {
        int id = -1;
        if (!idText.trim().isEmpty()) {
            try {
                id = Integer.parseInt(idText.trim());
            } catch (Exception e) {
                showMsgCanNotGoTo();
                return;
            }
        } else {
            id = -1;
        }
        int urlTypeInt = -1;
        MainTabActivity mainTabActivity = (MainTabActivity) this.getParent();
        Activity activity = mainTabActivity.getLocalActivityManager().getCurrentActivity();
        // Unknown names keep -1 and match no case below, so nothing opens.
        switch (urlType) {
            case "home":
                urlTypeInt = 0;
                break;
            case "bus_top":
                urlTypeInt = 1;
                break;
            case "bus_search":
                urlTypeInt = 2;
                break;
            case "bus_place_top":
                urlTypeInt = 3;
                break;
            case "bus_place":
                urlTypeInt = 4;
                break;
            case "bus_schedule_top":
                urlTypeInt = 5;
                break;
            case "bus_schedule":
                urlTypeInt = 6;
                break;
            case "bus_list":
                urlTypeInt = 7;
                break;
            case "bus":
                urlTypeInt = 8;
                break;
            case "lounge_top":
                urlTypeInt = 9;
                break;
            case "lounge_common":
                urlTypeInt = 10;
                break;
            case "lounge":
                urlTypeInt = 11;
                break;
            case "nail_top":
                urlTypeInt = 12;
                break;
            case "nail":
                urlTypeInt = 13;
                break;
            case "rental_top":
                urlTypeInt = 14;
                break;
            case "rental":
                urlTypeInt = 15;
                break;
            case "hotel_top":
                urlTypeInt = 16;
                break;
            case "hotel":
                urlTypeInt = 17;
                break;
            case "game":
                urlTypeInt = 18;
                break;
            case "manga_top":
                urlTypeInt = 19;
                break;
            case "manga":
                urlTypeInt = 20;
                break;
            case "rss":
                urlTypeInt = 21;
                break;
            case "coupon_top":
                urlTypeInt = 22;
                break;
            case "coupon":
                urlTypeInt = 23;
                break;
            case "news_top":
                urlTypeInt = 24;
                break;
            case "news":
                urlTypeInt = 25;
                break;
            case "user":
                urlTypeInt = 26;
                break;
            case "mypage":
                urlTypeInt = 27;
                break;
            case "info":
                urlTypeInt = 28;
                break;

        }
        From select;
        // Top types call the home grid handler, sometimes followed by a bus submenu index. Item
        // types look the record up by dbId and show the message when no row matches. The empty
        // cases (home, coupon_top, news_top, nail_top) leave the tab at the root view that
        // openLinkTo already unwound to.
        switch (urlTypeInt) {
            case 0: // home
                break;
            case 1: // bus_top
                ((HomeActivity) activity).onHomeMenuSelected(Constant.HOME_GRID_MENU_BUS);
                break;
            case 2: // bus_search
                ((HomeActivity) activity).onHomeMenuSelected(Constant.HOME_GRID_MENU_BUS);
                ((HomeActivity) activity).onBusMenuSelected(0);
                break;
            case 3: // bus_place_top
                ((HomeActivity) activity).onHomeMenuSelected(Constant.HOME_GRID_MENU_BUS);
                ((HomeActivity) activity).onBusMenuSelected(1);
                break;
            case 4: // bus_place
                // Single-row query on dbId; an id left out of the link was turned into -1 and is
                // queried as is.
                select = new Select().from(BusPlace.class);
                BusPlace busPlace = select.where("dbId = ?", id).executeSingle();
                if (busPlace == null) {
                    showMsgCanNotGoTo();
                } else {
                    ((HomeActivity) activity).onBusPlaceSelected(busPlace);
                }
                break;
            case 5: // bus_schedule_top
                ((HomeActivity) activity).onHomeMenuSelected(Constant.HOME_GRID_MENU_BUS);
                ((HomeActivity) activity).onBusMenuSelected(2);
                break;
            case 6: // bus_schedule
                select = new Select().from(BusSchedule.class);
                BusSchedule busSchedule = select.where("dbId = ?", id).executeSingle();
                if (busSchedule == null) {
                    showMsgCanNotGoTo();
                } else {
                    ((HomeActivity) activity).onBusScheduleSelected(busSchedule);
                }
                break;
            case 7: // bus_list
                ((HomeActivity) activity).onHomeMenuSelected(Constant.HOME_GRID_MENU_BUS);
                ((HomeActivity) activity).onBusMenuSelected(3);
                break;
            case 8: // bus
                select = new Select().from(Bus.class);
                Bus bus = select.where("dbId = ?", id).executeSingle();
                if (bus == null) {
                    showMsgCanNotGoTo();
                } else {
                    ((HomeActivity) activity).onBusIntroSelected(bus);
                }
                break;
            case 9: // lounge_top
                ((HomeActivity) activity).onHomeMenuSelected(Constant.HOME_GRID_MENU_LOUNGE);
                break;
            case 10: // lounge_common
                // the grid's lounge tile opens the lounge app: only the lounge's common list opens
                ((HomeActivity) activity).onExtServiceCommonClick(Constant.SERVICE_LOUNGE);
                break;
            // Lounge, nail, rental and hotel items share the same ExtServiceDetail query by dbId
            // and the same handler; here the four types differ only in name.
            case 11: // lounge
                select = new Select().from(ExtServiceDetail.class);
                ExtServiceDetail entity = select.where("dbId = ?", id)
                        .executeSingle();
                if (entity == null) {
                    showMsgCanNotGoTo();
                } else {
                    ((HomeActivity) activity).onExtServiceTopSelected(entity);
                }
                break;
            case 12: // nail_top
                // the grid has no nail tile: the home root stays
                break;
            case 13: // nail
                select = new Select().from(ExtServiceDetail.class);
                entity = select.where("dbId = ?", id).executeSingle();
                if (entity == null) {
                    showMsgCanNotGoTo();
                } else {
                    ((HomeActivity) activity).onExtServiceTopSelected(entity);
                }
                break;
            case 14: // rental_top
                ((HomeActivity) activity).onHomeMenuSelected(Constant.HOME_GRID_MENU_SPACE);
                break;
            case 15: // rental
                select = new Select().from(ExtServiceDetail.class);
                entity = select.where("dbId = ?", id).executeSingle();
                if (entity == null) {
                    showMsgCanNotGoTo();
                } else {
                    ((HomeActivity) activity).onExtServiceTopSelected(entity);
                }
                break;
            case 16: // hotel_top
                ((HomeActivity) activity).onHomeMenuSelected(Constant.HOME_GRID_MENU_HOTEL);
                break;
            case 17: // hotel
                select = new Select().from(ExtServiceDetail.class);
                entity = select.where("dbId = ?", id).executeSingle();
                if (entity == null) {
                    showMsgCanNotGoTo();
                } else {
                    ((HomeActivity) activity).onExtServiceTopSelected(entity);
                }
                break;
            case 18: // game
                ((HomeActivity) activity).onHomeMenuSelected(6);
                break;
            case 19: // manga_top
                ((HomeActivity) activity).onHomeMenuSelected(Constant.HOME_GRID_MENU_MANGA);
                break;
            case 20: // manga
                select = new Select().from(Manga.class);
                Manga manga = select.where("dbId = ?", id).executeSingle();
                if (manga == null) {
                    showMsgCanNotGoTo();
                } else {
                    ((HomeActivity) activity).onMangaSelected(manga);
                }
                break;
            case 21: // rss
                ((HomeActivity) activity).onHomeMenuSelected(Constant.HOME_GRID_MENU_COLUMN);
                break;
            case 22: // coupon_top
                break;
            // Coupon and news items both read Notification rows by dbId; they differ only in which
            // tab's activity receives the row.
            case 23: // coupon
                select = new Select().from(Notification.class);
                Notification notification1 = select.where("dbId = ?", id).executeSingle();
                if (notification1 == null) {
                    showMsgCanNotGoTo();
                } else {
                    ((CouponActivity) activity).onNotificationSelected(notification1);
                }
                break;
            case 24: // news_top
                break;
            case 25: // news
                select = new Select().from(Notification.class);
                Notification notification2 = select.where("dbId = ?", id)
                        .executeSingle();
                if (notification2 == null) {
                    showMsgCanNotGoTo();
                } else {
                    ((NewsActivity) activity).onNotificationSelected(notification2);
                }
                break;
            // User, mypage and info each pass a fixed content index to the More tab's activity.
            case 26: // user
                ((MoreActivity) activity).swichMoreContent(2);
                break;
            case 27: // mypage
                ((MoreActivity) activity).swichMoreContent(3);
                break;
            case 28: // info
                ((MoreActivity) activity).swichMoreContent(6);
                break;
        }
    }

    /**
     * Short toast shared by every unreachable link: an empty link, a bad id, or a missing record.
     */
    private void showMsgCanNotGoTo() {
        Toast.makeText(this, "\u9077\u79fb\u5148\u306e\u753b\u9762\u304c\u5b58\u5728\u3057\u3066\u3044\u307e\u305b\u3093\u3002", Toast.LENGTH_SHORT).show();
    }
}
