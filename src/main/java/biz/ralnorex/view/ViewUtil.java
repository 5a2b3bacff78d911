package biz.ralnorex.view;

import android.widget.ListView;

public class ViewUtil {

    /**
     * Scrolls the list so that the row at the given adapter position (header views counted) is at
     * its top.
     */
    public static void scrollToPositionFromTop(ListView listView, int position) {
        listView.setSelectionFromTop(position, 0);
    }
}
