/*
 * A RecyclerView for key-driven navigation that remembers the adapter position of the last focused
 * item and hands focus back to it when focus re-enters from outside. focusSearch can keep focus
 * inside along either axis and reports exits through FocusLostListener. requestChildFocus reports
 * entries through FocusGainListener and records the position that addFocusables later offers. The
 * focused child is drawn last, and key-down events are throttled.
 */
package com.snail.snailbox.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Objects;

public class TvRecyclerView extends RecyclerView {

    private boolean mCanFocusOutVertical = true;
    private boolean mCanFocusOutHorizontal = true;
    private int mCurrentFocusPosition = 0;
    private long mLastKeyDownTime;
    private boolean mIsAlwaysFirst = false;
    private TvRecyclerView.FocusLostListener mFocusLostListener;
    private TvRecyclerView.FocusGainListener mFocusGainListener;

    public interface FocusLostListener {
        void onFocusLost(View focused, int direction);
    }

    public interface FocusGainListener {
        void onFocusGain(View child, View focused);
    }

    public TvRecyclerView(Context context) {
        this(context, null);
    }

    public TvRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TvRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Children get focus before the list itself. Drawing order must be enabled for
        // getChildDrawingOrder to be consulted, and item animations are turned off.
        this.setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        this.setChildrenDrawingOrderEnabled(true);
        this.setItemAnimator(null);
        this.setFocusable(true);
    }

    public boolean isCanFocusOutVertical() {
        return this.mCanFocusOutVertical;
    }

    public void setCanFocusOutVertical(boolean canFocusOutVertical) {
        this.mCanFocusOutVertical = canFocusOutVertical;
    }

    public boolean isCanFocusOutHorizontal() {
        return this.mCanFocusOutHorizontal;
    }

    public void setCanFocusOutHorizontal(boolean canFocusOutHorizontal) {
        this.mCanFocusOutHorizontal = canFocusOutHorizontal;
    }

    public boolean isAlwaysFirst() {
        return this.mIsAlwaysFirst;
    }

    public void setIsAlwaysFirst(boolean isAlwaysFirst) {
        this.mIsAlwaysFirst = isAlwaysFirst;
    }

    public View focusSearch(int direction) {
        return super.focusSearch(direction);
    }

    public View focusSearch(View focused, int dir) {
        View v = super.focusSearch(focused, dir);
        if (focused == null) {
            return v;
        } else if (v == null) {
            return v;
        } else if (this.findContainingItemView(v) == null) {
            if (!this.mCanFocusOutVertical && (dir == View.FOCUS_DOWN || dir == View.FOCUS_UP)) {
                // Returning the current view keeps focus where it is, and the lost listener is not
                // called.
                return focused;
            }

            if (!this.mCanFocusOutHorizontal && (dir == View.FOCUS_LEFT || dir == View.FOCUS_RIGHT)) {
                return focused;
            }

            if (this.mFocusLostListener != null) {
                this.mFocusLostListener.onFocusLost(focused, dir);
            }
        }

        return v;
    }

    public void setFocusLostListener(TvRecyclerView.FocusLostListener listener) {
        this.mFocusLostListener = listener;
    }

    public void setGainFocusListener(TvRecyclerView.FocusGainListener listener) {
        this.mFocusGainListener = listener;
    }

    public void requestChildFocus(View child, View focused) {
        if (!this.hasFocus() && this.mFocusGainListener != null) {
            this.mFocusGainListener.onFocusGain(child, focused);
        }

        super.requestChildFocus(child, focused);
        // With isAlwaysFirst on, re-entry always aims at position 0. Otherwise getAdapterPosition
        // can return NO_POSITION (-1), which makes addFocusables fall back to the default list.
        if (this.mIsAlwaysFirst) {
            this.mCurrentFocusPosition = 0;
        } else {
            this.mCurrentFocusPosition = this.getChildViewHolder(child).getAdapterPosition();
        }

    }

    public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        if (!this.hasFocus() && this.mCurrentFocusPosition >= 0) {
            // A layout manager must be set, or requireNonNull throws. A remembered position whose
            // view is not laid out, for example one scrolled off screen, gives null and falls back
            // to all focusable children.
            View view = Objects.requireNonNull(this.getLayoutManager()).findViewByPosition(this.mCurrentFocusPosition);
            if (view == null) {
                super.addFocusables(views, direction, focusableMode);
                return;
            }

            if (view.isFocusable()) {
                views.add(view);
            } else {
                super.addFocusables(views, direction, focusableMode);
            }

            return;
        }

        super.addFocusables(views, direction, focusableMode);
    }

    // Draw the focused child last so it stays on top of its neighbours
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {
        View focusedChild = this.getFocusedChild();
        if (focusedChild == null) {
            return super.getChildDrawingOrder(childCount, drawingPosition);
        } else {
            // With 5 children and focus at index 1, drawing positions 0..4 map to 0, 2, 3, 4, 1.
            // Indices before the focused one keep their slot, later ones shift down by one, and
            // the focused child fills the last slot.
            int focusedIndex = this.indexOfChild(focusedChild);
            if (drawingPosition == childCount - 1) {
                return focusedIndex;
            } else if (drawingPosition < focusedIndex) {
                return drawingPosition;
            } else {
                return drawingPosition + 1;
            }
        }
    }

    // Key-down events are swallowed during layout and when they come within 120 ms of the last one
    public boolean dispatchKeyEvent(KeyEvent event) {
        long now = System.currentTimeMillis();
        // Key-up events, and any key while the list has no children, pass through without
        // throttling.
        if (event.getAction() != KeyEvent.ACTION_DOWN || this.getChildCount() == 0) {
            return super.dispatchKeyEvent(event);
        } else if ((now - this.mLastKeyDownTime <= 120L && !this.isComputingLayout()) || this.isComputingLayout()) {
            return true;
        } else {
            this.mLastKeyDownTime = now;
            return super.dispatchKeyEvent(event);
        }
    }
}
