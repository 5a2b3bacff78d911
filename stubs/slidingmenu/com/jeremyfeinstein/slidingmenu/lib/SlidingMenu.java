// Stand-in for jfeinstein10's SlidingMenu: a side menu shown over the activity from the right.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * An overlay over the activity's content: when showing, a dimmed cover (a tap on it closes the
 * menu) with the menu view along the right edge, three quarters of the screen wide. Made after the
 * activity's setContentView, on whose content frame it lays itself.
 */
public class SlidingMenu extends FrameLayout {

    private View menu;

    public SlidingMenu(Activity activity) {
        super(activity);
        setBackgroundColor(0x99000000);
        setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View menu) {
        if (this.menu != null) {
            removeView(this.menu);
        }
        this.menu = menu;
        // taps on the menu's empty parts stay on the menu
        menu.setClickable(true);
        if (menu.getBackground() == null) {
            menu.setBackgroundColor(Color.WHITE);
        }
        int width = getResources().getDisplayMetrics().widthPixels * 3 / 4;
        addView(menu, new LayoutParams(width, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
    }

    public boolean isMenuShowing() {
        return getVisibility() == VISIBLE;
    }

    /** Opens the menu when closed, closes it when open. */
    public void toggle() {
        setVisibility(isMenuShowing() ? GONE : VISIBLE);
        if (isMenuShowing()) {
            bringToFront();
        }
    }
}
