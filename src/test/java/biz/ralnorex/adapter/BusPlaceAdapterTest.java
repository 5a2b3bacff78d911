/*
 * Fills a BusPlaceAdapter by interleaving two section headers with three items, then renders every
 * position into a throwaway parent and checks its text and view type. Item strings carry HTML; the
 * expected texts show tags dropped and a line break rendered as a newline.
 */
package biz.ralnorex.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.widget.FrameLayout;
import android.widget.TextView;

import biz.ralnorex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BusPlaceAdapterTest {

    /**
     * Filled as BusPlaceFragment.loadDataToUI fills it for areas [0,0,1]: its tap mapping expects
     * rows header 0, A, B, header 1, C at positions 0 to 4.
     */
    @Test
    public void rowsKeepInsertionOrderWithHeadersInPlace() {
        BusPlaceAdapter adapter = new BusPlaceAdapter(RuntimeEnvironment.getApplication());
        adapter.addSectionHeaderItem("Area 0");
        adapter.addItem("<b>A</b>");
        adapter.addItem("B");
        adapter.addSectionHeaderItem("Area 1");
        // The HTML break is expected back as "C\ngate 2" in the row title.
        adapter.addItem("C<br>gate 2");

        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        String[] texts = {"Area 0", "A", "B", "Area 1", "C\ngate 2"};
        boolean[] headers = {true, false, false, true, false};
        assertEquals(5, adapter.getCount());
        // Position 0 is a header, so its view type is the reference: each header must share it and
        // each item must differ from it.
        int headerType = adapter.getItemViewType(0);
        for (int i = 0; i < texts.length; i++) {
            // A null convertView gives a fresh view per position, so no state from an earlier row
            // can leak into the checked text.
            TextView tv = (TextView) adapter.getView(i, null, parent).findViewById(R.id.tv_title);
            assertEquals(texts[i], tv.getText().toString());
            if (headers[i]) {
                assertEquals(headerType, adapter.getItemViewType(i));
            } else {
                assertNotEquals(headerType, adapter.getItemViewType(i));
            }
        }
    }
}
