package biz.ralnorex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A vertical panel whose first child is the handle and second child the content. A tap on the
 * handle shows the content at its full height or shrinks it to the collapsed height (0 unless set,
 * i.e. hidden). The panel starts collapsed.
 */
public class ExpandablePanel extends LinearLayout {

    public interface OnExpandListener {
        void onExpand(View handle, View content);

        void onCollapse(View handle, View content);
    }

    private View handle;
    private View content;
    private int collapsedHeight = 0;
    private boolean expanded = false;
    private OnExpandListener listener;

    public ExpandablePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        handle = getChildAt(0);
        content = getChildAt(1);
        content.getLayoutParams().height = collapsedHeight;
        handle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expanded) {
                    collapse();
                } else {
                    expand();
                }
            }
        });
    }

    public void setOnExpandListener(OnExpandListener listener) {
        this.listener = listener;
    }

    public void setCollapsedHeight(int collapsedHeight) {
        this.collapsedHeight = collapsedHeight;
    }

    public void collapse() {
        expanded = false;
        content.getLayoutParams().height = collapsedHeight;
        content.requestLayout();
        if (listener != null) {
            listener.onCollapse(handle, content);
        }
    }

    private void expand() {
        expanded = true;
        content.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        content.requestLayout();
        if (listener != null) {
            listener.onExpand(handle, content);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Inside a ScrollView the height is unbounded, and a grid or list measured so shows one
        // row only: a bounded height lets the expanded content take all of its rows.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
