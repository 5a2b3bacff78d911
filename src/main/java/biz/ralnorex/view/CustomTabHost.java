package biz.ralnorex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

/**
 * The main tab host. A tap on the More tab opens the side menu instead of switching to it, so
 * the More tab is only selected by a switch announced with setTabMoreClicked(true).
 */
public class CustomTabHost extends TabHost {

    private static final int TAB_MORE = 3;

    private boolean tabMoreClicked = false;

    public CustomTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTabMoreClicked(boolean tabMoreClicked) {
        this.tabMoreClicked = tabMoreClicked;
    }

    @Override
    public void setCurrentTab(int index) {
        if (index == TAB_MORE && !tabMoreClicked) {
            return;
        }
        super.setCurrentTab(index);
        // the flag is good for one switch only
        tabMoreClicked = false;
    }
}
