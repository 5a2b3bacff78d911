/*
 * Places an ExpandablePanel inside a ScrollView. The panel holds a handle and a three-column grid
 * of nine cells. The test lays the views out at 300 by 200 and checks the grid's height when
 * collapsed, when expanded and after a collapsed height is set. It also checks the order of the
 * expand and collapse callbacks, which must receive the handle and the grid as their views.
 */
package biz.ralnorex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExpandablePanelTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Records the callback names in the order they fire.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * A ScrollView measures its child without a height limit, so the panel's height follows its
     * content rather than the 200 px viewport.
     */
    private void layout(ScrollView scrollView) {
        scrollView.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        scrollView.layout(0, 0, 300, 200);
    }

    @Test
    public void theHandleTogglesAGridInAScrollViewBetweenCollapsedAndAllRows() {
        // the gallery: a handle, and a grid of 9 cells in 3 columns (3 rows) inside a ScrollView
        final LinearLayout handle = new LinearLayout(context);
        final GridView grid = new GridView(context);
        grid.setNumColumns(3);
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            cells.add("cell " + i);
        }
        grid.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, cells));
        ExpandablePanel panel = new ExpandablePanel(context, null);
        panel.addView(handle, new LinearLayout.LayoutParams(300, 40));
        panel.addView(grid, new LinearLayout.LayoutParams(300, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Called by hand because the panel is built in code, not inflated from XML.
        panel.onFinishInflate();
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(panel);
        panel.setOnExpandListener(new ExpandablePanel.OnExpandListener() {
            @Override
            public void onExpand(View h, View content) {
                assertSame(handle, h);
                assertSame(grid, content);
                calls.add("expand");
            }

            @Override
            public void onCollapse(View h, View content) {
                assertSame(handle, h);
                assertSame(grid, content);
                calls.add("collapse");
            }
        });

        layout(scrollView);
        // Before any click, with no collapsed height set, the grid has a height of 0.
        assertEquals(0, grid.getHeight());

        handle.performClick();
        layout(scrollView);
        // The row height is read from the first cell after layout, so the checks hold for any text
        // height. Nine cells in three columns make three rows.
        int row = grid.getChildAt(0).getHeight();
        assertEquals(3 * row, grid.getHeight());
        // The panel is the 40 px handle plus all three rows.
        assertEquals(40 + 3 * row, panel.getHeight());

        // With a collapsed height of two rows, collapse() shrinks the grid to that height and adds
        // the second callback, "collapse".
        panel.setCollapsedHeight(2 * row);
        panel.collapse();
        layout(scrollView);
        assertEquals(2 * row, grid.getHeight());

        // Two clicks expand and then collapse again, adding the third and fourth callbacks, and
        // the panel ends collapsed at two rows.
        handle.performClick();
        handle.performClick();
        layout(scrollView);
        assertEquals(2 * row, grid.getHeight());
        assertEquals(List.of("expand", "collapse", "expand", "collapse"), calls);
    }
}
