package biz.ralnorex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid that lays out all of its rows at full height and does not scroll itself, for the service
 * grid in the common services list's header.
 */
public class LikelyGridView extends GridView {

    public LikelyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A list measures its header with an unbounded height, and a grid so measured shows one
        // row; a bounded one takes all rows.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
