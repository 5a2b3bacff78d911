/*
 * Keeps one history of opened activity and fragment views as a stack of type/id pairs, plus two
 * flags. All of it is held in static fields, so every caller in the process shares one copy.
 * Adding a view first drops any equal entry, so each pair sits in the stack at most once, on top.
 * Popping removes a view and steps back, but a stack left with one entry is never emptied by a
 * pop.
 */
package biz.ralnorex.activity;

import android.util.Log;

import java.util.Iterator;
import java.util.Stack;

public class ActivityHelper {

    private static Stack<ViewHistoryItem> viewStack = new Stack<ActivityHelper.ViewHistoryItem>();
    private static boolean isCloseClick = false;
    private static int moreContentType = 0;

    public static class ViewHistoryItem {

        public static final int VIEW_TYPE_ACTIVITY = 1;
        public static final int VIEW_TYPE_FRAGMENT = 2;

        public int viewType;
        public int viewId;

        public ViewHistoryItem(int viewType, int viewId) {
            this.viewType = viewType;
            this.viewId = viewId;
        }

        @Override
        public String toString() {
            // Logged form: a fragment view with id 5 prints as 2_5.
            return viewType + "_" + viewId;
        }

        public boolean isFragmentTypeView() {
            return viewType == VIEW_TYPE_FRAGMENT;
        }
    }

    public static int activityResumeTime;

    public static MainTabActivity getMainTabActivity(BaseFragmentActivity activity) {
        return (MainTabActivity) activity.getParent();
    }

    public static void addViewHistory(ViewHistoryItem item) {
        // Moves an entry instead of duplicating it: adding A, B, then A again leaves [B, A].
        removeSameViewHistoryItem(item.viewType, item.viewId);
        viewStack.add(item);
        Log.i("ActivityHelper", "After add:" + viewStack.toString());
    }

    /**
     * Removes the named view, then pops and returns the entry below it: with [A, B, C], popping C
     * leaves [A, B], then B is popped and returned, leaving [A]. A lone remaining entry is
     * returned but kept. The result is null only when nothing is left.
     */
    public static ViewHistoryItem popViewHistory(int viewType, int viewId) {
        removeSameViewHistoryItem(viewType, viewId);
        ViewHistoryItem item;
        if (viewStack.size() == 1) {
            item = viewStack.peek();
            Log.i("ActivityHelper", "After pop:" + viewStack.toString());
            return item;
        } else if (!viewStack.empty()) {
            item = viewStack.pop();
            Log.i("ActivityHelper", "After pop:" + viewStack.toString());
            return item;
        }
        return null;
    }

    /**
     * Removes only the first match; because addViewHistory dedupes, there is at most one. The
     * removal runs after the loop, since removing inside the for-each would break the iteration.
     */
    private static void removeSameViewHistoryItem(int viewType, int viewId) {
        ViewHistoryItem item = null;
        for (ViewHistoryItem i : viewStack) {
            if (i.viewType == viewType && i.viewId == viewId) {
                item = i;
                break;
            }
        }
        if (item != null) {
            viewStack.remove(item);
        }
    }

    public static ViewHistoryItem peekViewHistory() {
        if (!viewStack.empty()) {
            return viewStack.peek();
        }
        return null;
    }

    public static void cleanViewHistory() {
        viewStack.clear();
    }

    public static boolean hasViewHistory() {
        return !viewStack.empty();
    }

    public static void setIsCloseClick(boolean isCloseClick) {
        ActivityHelper.isCloseClick = isCloseClick;
    }

    public static boolean isCloseClick() {
        return isCloseClick;
    }

    public static void dumpStackView() {
        Log.i("ActivityHelper", viewStack.toString());
    }

    public static int getMoreContentType() {
        return moreContentType;
    }

    public static void setMoreContentType(int moreContentType) {
        ActivityHelper.moreContentType = moreContentType;
    }

}
