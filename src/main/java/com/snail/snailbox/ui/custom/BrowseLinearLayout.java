/*
 * A LinearLayout that remembers the view focus last left from and, when focus comes back from
 * outside, offers only that view so focus returns to it. focusSearch records the current view and,
 * through FocusLostListener, reports moves whose target lies outside this layout.
 * requestChildFocus reports through FocusGainListener when focus arrives while the layout held
 * none.
 */
package com.snail.snailbox.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class BrowseLinearLayout extends LinearLayout {
    private View mLastFocusView;
    private BrowseLinearLayout.FocusLostListener mFocusLostListener;
    private BrowseLinearLayout.FocusGainListener mFocusGainListener;

    public BrowseLinearLayout(Context context) {
        this(context, null);
    }

    public BrowseLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrowseLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFocusLostListener(BrowseLinearLayout.FocusLostListener listener) {
        this.mFocusLostListener = listener;
    }

    public void setGainFocusListener(BrowseLinearLayout.FocusGainListener listener) {
        this.mFocusGainListener = listener;
    }

    public View focusSearch(View focused, int dir) {
        // Overwritten on every search, including with null, and a null value turns off the restore
        // in addFocusables.
        this.mLastFocusView = focused;
        View v = super.focusSearch(focused, dir);
        if (focused == null) {
            return v;
        } else if (v == null) {
            return v;
        } else {
            // findContainingView returns null when the found view is not a descendant, meaning
            // focus is about to leave this layout; the move itself still goes ahead.
            if (this.findContainingView(v) == null && this.mFocusLostListener != null) {
                this.mFocusLostListener.onFocusLost(focused, dir);
            }

            return v;
        }
    }

    /**
     * Climbs parents from v until it reaches this layout and returns the direct child of this
     * layout that holds v, or null when the chain ends at a non-View parent. For this > row >
     * button, passing button returns row.
     */
    public View findContainingView(View v) {
        ViewParent parent;
        for(parent = v.getParent(); parent != this && parent instanceof View; parent = v.getParent()) {
            v = (View)parent;
        }

        return parent != this ? null : v;
    }

    public void requestChildFocus(View child, View focused) {
        // hasFocus() is checked before the super call, so the listener fires only when focus
        // enters from outside, not on moves between children.
        if (!this.hasFocus() && this.mFocusGainListener != null) {
            this.mFocusGainListener.onFocusGain(child, focused);
        }

        super.requestChildFocus(child, focused);
    }

    public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        if (!this.hasFocus() && this.mLastFocusView != null) {
            // A remembered view that is no longer focusable falls back to the normal list of all
            // focusable descendants.
            if (this.mLastFocusView.isFocusable()) {
                views.add(this.mLastFocusView);
            } else {
                super.addFocusables(views, direction, focusableMode);
            }
        } else {
            super.addFocusables(views, direction, focusableMode);
        }

    }

    public interface FocusGainListener {
        void onFocusGain(View child, View focused);
    }

    public interface FocusLostListener {
        void onFocusLost(View focused, int direction);
    }
}
