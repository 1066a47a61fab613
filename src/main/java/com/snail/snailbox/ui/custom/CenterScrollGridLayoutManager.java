/*
 * A GridLayoutManager that keeps the focused item centred. It starts a smooth scroll through
 * CenterScroller whenever a child requests focus, or when a layout pass leaves a focused child in
 * place. The isInLayout flag stops focus requests made during layout from starting their own
 * scroll.
 */
package com.snail.snailbox.ui.custom;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CenterScrollGridLayoutManager extends GridLayoutManager {
    private Context context;
    private boolean isInLayout;
    private boolean isScrolling;

    public CenterScrollGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        this.context = context;
    }

    private void smoothScrollToCenter(int position) {
        isScrolling = true;
        RecyclerView.SmoothScroller smoothScroller = new CenterScroller(context);
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
        isScrolling = false;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // Ignores the recyclerView and state arguments, so every programmatic smooth scroll
        // targets the centre.
        smoothScrollToCenter(position);
    }

    @Override
    public boolean onRequestChildFocus(RecyclerView parent, RecyclerView.State state, View child, View focused) {
        // Returning true tells RecyclerView that the manager has handled the focus scroll, so the
        // default scroll-into-view does not also run.
        if (!isInLayout && !isScrolling) {
            smoothScrollToCenter(getPosition(child));
        }
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        isInLayout = true;
        try {
            super.onLayoutChildren(recycler, state);
            // Re-centres only when at least a full row of children lies from the focused position
            // on. With 4 spans, 10 children and focus at position 8, 10 - 8 = 2 < 4, so no scroll.
            if (getFocusedChild() != null && !isScrolling && getChildCount() - getPosition(getFocusedChild()) >= getSpanCount()) {
                smoothScrollToCenter(getPosition(getFocusedChild()));
            }
        } catch (IndexOutOfBoundsException e) {
        }
        isInLayout = false;
    }

    private static class CenterScroller extends LinearSmoothScroller {
        private static final float MILLISECONDS_PER_INCH = 50f;

        CenterScroller(Context context) {
            super(context);
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Moves the view so its centre meets the box centre: a box of 0..1000 and a view of
            // 100..300 give 500 - 200 = 300 pixels.
            return boxStart + (boxEnd - boxStart) / 2 - (viewStart + (viewEnd - viewStart) / 2);
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // 50 ms per inch of scroll. At 320 dpi that is about 0.156 ms per pixel, so 1000
            // pixels take roughly 156 ms.
            return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
        }
    }

}
