package biz.ralnorex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list that lays out all of its rows at full height and does not scroll itself, for lists
 * placed inside a ScrollView.
 */
public class LikelyListView extends ListView {

    public LikelyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Lays the list out again after its adapter was set, so its height covers every row.
     */
    public void render() {
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A ListView measured with an unbounded height shows one row; a bounded one sums all rows.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
