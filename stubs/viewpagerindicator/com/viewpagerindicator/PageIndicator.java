// Stand-in for ViewPagerIndicator's PageIndicator: the indicator the app binds to a ViewPager.
package com.viewpagerindicator;

import androidx.viewpager.widget.ViewPager;

public interface PageIndicator {

    /** Follows the pager's pages from now on. */
    void setViewPager(ViewPager viewPager);

    /** The listener that gets the page changes of the bound pager. */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
