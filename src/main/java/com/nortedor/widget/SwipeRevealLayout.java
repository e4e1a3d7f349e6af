/*
 * Lays out a two-child row and moves its main view sideways with a ViewDragHelper, between a
 * closed position at the left padding and an open position shifted left by the revealed child's
 * width. isOpen is the shared state: moveTo and onViewReleased set it, and onLayout reads it to
 * place the main view, so a relayout keeps the row where it was left. Touch passes through
 * onInterceptTouchEvent and onTouchEvent into the drag helper, whose DragCallback clamps the
 * motion, and computeScroll drives settling animations. Opening by a swipe publishes the row's tag
 * and notifies the listener; open and close called from code do neither.
 */
package com.nortedor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;
import androidx.lifecycle.MutableLiveData;

/**
 * A row whose main view (second child) can be swiped to the left to reveal the view behind it
 * (first child), such as a remove button. With fewer than two children nothing moves.
 */
public class SwipeRevealLayout extends ViewGroup {

    /**
     * Told when the user swipes the row open; the argument is the layout.
     */
    public interface SwipeListener {
        void onChanged(Object layout);
    }

    private final ViewDragHelper dragHelper;
    private boolean locked;
    private boolean isOpen;
    private SwipeListener slideListener;
    /**
     * Live data shared with the other rows; while it is null, no row id is published.
     */
    private MutableLiveData<String> openRowId;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A sensitivity of 1.0 leaves the helper's normal touch slop unchanged.
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
    }

    public void open(boolean animate) {
        moveTo(true, animate);
    }

    public void close(boolean animate) {
        moveTo(false, animate);
    }

    /**
     * While locked, the row cannot be swiped.
     */
    public void dragLock(boolean lock) {
        locked = lock;
    }

    public void setOnSlideListener(SwipeListener listener) {
        slideListener = listener;
    }

    /**
     * When the user opens this row, its tag (the row id) is published here, so the other rows can
     * close.
     */
    public void setCurrentlyOpenDeleteButtonLiveData(MutableLiveData<String> liveData) {
        openRowId = liveData;
    }

    private View mainView() {
        return getChildCount() >= 2 ? getChildAt(1) : null;
    }

    private int revealWidth() {
        return getChildCount() >= 2 ? getChildAt(0).getWidth() : 0;
    }

    private void moveTo(boolean open, boolean animate) {
        // isOpen is set before the child check, so a row that gets its children later still lays
        // out in the requested state.
        isOpen = open;
        View main = mainView();
        if (main == null) {
            return;
        }
        // Example: with padding 0 and a 120 px revealed view, the target left is -120 when opening
        // and 0 when closing.
        int left = getPaddingLeft() - (open ? revealWidth() : 0);
        // smoothSlideViewTo returns false when the view is already at the target. In that case, or
        // without animation, any running settle is aborted and onLayout places the view from
        // isOpen.
        if (animate && dragHelper.smoothSlideViewTo(main, left, main.getTop())) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            dragHelper.abort();
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // The row takes the size of its largest child plus padding; both children are measured
            // against the same specs.
            width = Math.max(width, child.getMeasuredWidth());
            height = Math.max(height, child.getMeasuredHeight());
        }
        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int right = r - l - getPaddingRight();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            int left;
            if (i == 0 && getChildCount() >= 2) {
                // The revealed view sits at the right edge, behind the main view.
                left = right - childWidth;
            } else {
                // Other children start at the left padding. While the row is open, the main view
                // (index 1) is pulled left by the revealed width, matching moveTo's target.
                left = getPaddingLeft() - (isOpen && i == 1 ? revealWidth() : 0);
            }
            child.layout(left, top, left + childWidth, top + child.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A locked row, or one without a main view, never takes touches away from its children.
        if (locked || mainView() == null) {
            return false;
        }
        return dragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked || mainView() == null) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here so the helper can track it.
        return true;
    }

    @Override
    public void computeScroll() {
        // continueSettling moves the settle animation one frame, and the invalidate schedules the
        // next frame until it finishes.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private final class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return !locked && child == mainView();
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return revealWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            int closed = getPaddingLeft();
            // Keeps the main view between open and closed. With padding 0 and width 120, a drag to
            // -200 stays at -120 and a drag to 30 stays at 0.
            return Math.max(closed - revealWidth(), Math.min(left, closed));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Returning the current top blocks any vertical movement.
            return child.getTop();
        }

        @Override
        public void onViewReleased(View child, float xvel, float yvel) {
            int closed = getPaddingLeft();
            // Opens on a leftward fling, or when released past half of the revealed width.
            boolean open = xvel < 0 || (xvel == 0 && child.getLeft() < closed - revealWidth() / 2);
            // opened is true only on a change from closed to open, so the live data and listener
            // fire once per opening, not on every release while already open.
            boolean opened = open && !isOpen;
            isOpen = open;
            // Example: with width 120 and padding 0, a release at -70 with no velocity opens,
            // since -70 < -60, and settles at -120. Any rightward velocity closes the row to 0.
            dragHelper.settleCapturedViewAt(open ? closed - revealWidth() : closed, child.getTop());
            ViewCompat.postInvalidateOnAnimation(SwipeRevealLayout.this);
            if (opened) {
                // The row id is published before the listener is told.
                if (openRowId != null && getTag() instanceof String) {
                    openRowId.setValue((String) getTag());
                }
                if (slideListener != null) {
                    slideListener.onChanged(SwipeRevealLayout.this);
                }
            }
        }
    }
}
