// Stand-in for MuPDF's MuPDFReaderView: shows the displayed page's view; a horizontal fling turns the page.
package com.artifex.mupdfdemo;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

public class MuPDFReaderView extends AdapterView<Adapter> {

    private Adapter adapter;
    private int current;
    private final GestureDetector gestureDetector;

    public MuPDFReaderView(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                int next = current + (velocityX < 0 ? 1 : -1);
                if (Math.abs(velocityX) > Math.abs(velocityY) && next >= 0 && next < adapter.getCount()) {
                    onMoveToChild(next);
                }
                return true;
            }
        });
    }

    /** The page the user moves to; moves there. */
    protected void onMoveToChild(int i) {
        setDisplayedViewIndex(i);
    }

    public void setDisplayedViewIndex(int i) {
        current = i;
        resetupChildren();
    }

    /** Builds the page view again. */
    public void resetupChildren() {
        removeAllViewsInLayout();
        requestLayout();
        invalidate();
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        resetupChildren();
    }

    @Override
    public View getSelectedView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public void setSelection(int position) {
        setDisplayedViewIndex(position);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null || current < 0 || current >= adapter.getCount()) {
            return;
        }
        if (getChildCount() == 0) {
            addViewInLayout(adapter.getView(current, null, this), 0, generateDefaultLayoutParams(), true);
        }
        View page = getChildAt(0);
        page.measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
        page.layout(0, 0, right - left, bottom - top);
    }
}
