/*
 * Renders two HomeGridAdapter cells at mdpi, the first fresh and the second by recycling the first
 * cell, and checks the name, badge text, badge visibility and the badge margins that place it on
 * the circle edge.
 */
package biz.ralnorex.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import biz.ralnorex.R;
import biz.ralnorex.dto.HomeItem;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * mdpi means a density of 1, so dp and px coincide and the margins in the doc comment are exact
 * pixels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mdpi")
public class HomeGridAdapterTest {

    /** With radius 100 px and a 20 px badge: 100 - 100/√2 - 10 + 2 = 21 px in from the top and the right. */
    @Test
    public void aCellShowsItsNameAndItsUnreadCountOnTheCircleEdgeOrNoBadgeAtZero() {
        Context context = RuntimeEnvironment.getApplication();
        // The last argument, 100, is the radius; the bus item carries an unread count of 3, the
        // manga item is built without a count.
        HomeGridAdapter adapter = new HomeGridAdapter(context, R.layout.item_home, R.id.tv_title, Arrays.asList(
                new HomeItem(R.string.menu_bus, R.drawable.ic_menu_bus, R.color.menu_bus, 3),
                new HomeItem(R.string.menu_manga, R.drawable.ic_menu_manga, R.color.menu_manga)), 100);

        View cell = adapter.getView(0, null, null);
        TextView badge = cell.findViewById(R.id.tv_notification);
        assertEquals(context.getString(R.string.menu_bus), ((TextView) cell.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) badge.getLayoutParams();
        // 100 - 70.71 - 10 + 2 = 21.29, which comes out as 21 for both the top and the right
        // margin.
        assertEquals("21 21", lp.topMargin + " " + lp.rightMargin);

        // Handing back the bus cell as convertView makes the adapter rebind it; the badge must be
        // hidden again rather than keep showing 3.
        adapter.getView(1, cell, null);
        assertEquals(context.getString(R.string.menu_manga), ((TextView) cell.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.GONE, badge.getVisibility());
    }
}
