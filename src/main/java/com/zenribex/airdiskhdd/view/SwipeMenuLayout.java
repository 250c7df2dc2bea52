/*
 * Measures the first child as the content and adds up the widths of the visible other children
 * into mMenuWidth. It lays those children out edge to edge just past the content's right edge for
 * a left swipe, or before its left edge otherwise. It reveals them by scrolling itself between 0
 * and plus or minus mMenuWidth. onInterceptTouchEvent records the down point, starts closing any
 * other open row and takes over horizontal drags, then onTouchEvent follows the finger and on
 * release animates open or closed. The static sViewCache is set by smoothExpand and cleared in
 * onClosed and on detach, and the listener hears about every close.
 */
package com.zenribex.airdiskhdd.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Row that slides sideways to show menu buttons. The first child is the content, the others are
 * the menu, placed after the content (left swipe) or before it. At most one row is open: it is
 * kept in getViewCache(). In iOS mode a touch anywhere else closes the open row first.
 */
public class SwipeMenuLayout extends ViewGroup {
    /**
     * Static, so it is shared by every row in the process; it holds the row opened last until that
     * row closes or is detached.
     */
    private static SwipeMenuLayout sViewCache;

    /**
     * The minimum distance, in pixels, that a move must cover before it counts as a drag.
     */
    private final int mTouchSlop;
    private boolean isIos = true;
    private boolean isLeftSwipe = true;
    private boolean isSwipeEnable = true;
    /**
     * Recomputed on every measure; it bounds the scroll range and sets the open position.
     */
    private int mMenuWidth;
    private float mDownX, mDownY, mLastX;
    /**
     * True once a horizontal drag has started; on release it decides between settling open and
     * closing.
     */
    private boolean isDragging;
    /**
     * The running open or close animation; smoothScrollTo cancels it before starting a new one.
     */
    private ValueAnimator mAnimator;
    private SwipeSwitchListener mListener;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public static SwipeMenuLayout getViewCache() {
        return sViewCache;
    }

    public SwipeMenuLayout setIos(boolean ios) {
        isIos = ios;
        return this;
    }

    public SwipeMenuLayout setLeftSwipe(boolean leftSwipe) {
        isLeftSwipe = leftSwipe;
        return this;
    }

    public SwipeMenuLayout setSwipeEnable(boolean enable) {
        isSwipeEnable = enable;
        return this;
    }

    public void setSwipeSwitchListener(SwipeSwitchListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        if (count == 0) {
            // With no children, the view takes the default size for its specs and there is no
            // menu.
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
            return;
        }
        View content = getChildAt(0);
        // The content is measured with the parent's specs, and its height becomes the row's
        // height.
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        int height = content.getMeasuredHeight();
        int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        mMenuWidth = 0;
        for (int i = 1; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // An UNSPECIFIED width lets each menu child take its natural width at the
                // content's exact height; buttons of 80 and 120 px give an mMenuWidth of 200.
                child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), exactHeight);
                mMenuWidth += child.getMeasuredWidth();
            }
        }
        // The width comes from the content alone, so the menu lies outside the view's bounds and
        // shows only when the view scrolls.
        setMeasuredDimension(resolveSize(content.getMeasuredWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() == 0) {
            return;
        }
        View content = getChildAt(0);
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        // For a left swipe the menu starts at the content's right edge; otherwise it runs leftward
        // from 0 into negative x.
        int left = isLeftSwipe ? content.getMeasuredWidth() : 0;
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            if (isLeftSwipe) {
                child.layout(left, 0, left + w, child.getMeasuredHeight());
                left += w;
            } else {
                // For example, widths 80 and 120 place the first child at -80..0 and the second at
                // -200..-80.
                child.layout(left - w, 0, left, child.getMeasuredHeight());
                left -= w;
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // mLastX is reset here so the first move in onTouchEvent measures from the down
                // point.
                mDownX = mLastX = ev.getRawX();
                mDownY = ev.getRawY();
                isDragging = false;
                // When another row is open, it starts closing. In iOS mode this row claims the
                // down, so its own children get nothing from that touch.
                if (sViewCache != null && sViewCache != this) {
                    sViewCache.smoothClose();
                    return isIos;
                }
                // A tap on the content of the open row only closes it.
                return sViewCache == this && isOnContent(ev.getX());
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getRawX() - mDownX;
                // A drag is taken only when swiping is enabled and the move is past the slop and
                // more horizontal than vertical; dx 30, dy 10 and a slop of 16 count as a drag.
                if (isSwipeEnable && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getRawY() - mDownY)) {
                    isDragging = true;
                    // This keeps a scrolling parent, such as a list, from taking over the gesture
                    // mid-swipe.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private boolean isOnContent(float x) {
        // Adding scrollX turns a view x into a content x. With a content width of 400 and a scroll
        // of 200, a tap at x 50 maps to 250 and lands on the content, while a tap at x 300 maps to
        // 500 and reaches a menu child.
        float contentX = x + getScrollX();
        return contentX >= 0 && contentX <= getChildAt(0).getWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on down makes this view receive the rest of the gesture when no
                // child took it.
                mLastX = ev.getRawX();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!isSwipeEnable) {
                    break;
                }
                isDragging = true;
                // Moving the finger left increases the scroll: with a scroll of 50, mLastX 300 and
                // a new x of 280, the target is 70.
                int target = (int) (getScrollX() + mLastX - ev.getRawX());
                mLastX = ev.getRawX();
                // A left swipe is clamped to 0..mMenuWidth, and a right swipe to -mMenuWidth..0.
                scrollTo(isLeftSwipe ? Math.max(0, Math.min(mMenuWidth, target)) : Math.min(0, Math.max(-mMenuWidth, target)), 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Integer half, so a 200 px menu opens when the scroll goes past 100. A tap with
                // no drag always closes.
                if (isDragging && Math.abs(getScrollX()) > mMenuWidth / 2) {
                    smoothExpand();
                } else {
                    smoothClose();
                }
                isDragging = false;
                return true;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void smoothScrollTo(int x, boolean closing) {
        if (mAnimator != null) {
            // Listeners are removed before cancel() because cancel() fires onAnimationEnd, which
            // would otherwise run a stale onClosed for an interrupted close.
            mAnimator.removeAllListeners();
            mAnimator.cancel();
        }
        // Starting from the current scroll lets an interrupted animation continue from where it
        // stopped.
        mAnimator = ValueAnimator.ofInt(getScrollX(), x);
        mAnimator.addUpdateListener(a -> scrollTo((Integer) a.getAnimatedValue(), 0));
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (closing) {
                    onClosed();
                }
            }
        });
        mAnimator.setDuration(200).start();
    }

    private void smoothExpand() {
        // The row is registered before it starts animating, so a down on another row already sees
        // it as open.
        sViewCache = this;
        smoothScrollTo(isLeftSwipe ? mMenuWidth : -mMenuWidth, false);
    }

    private void smoothClose() {
        smoothScrollTo(0, true);
    }

    /**
     * Jumps straight to closed and reports the close without an animation.
     */
    public void quickClose() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        scrollTo(0, 0);
        onClosed();
    }

    private void onClosed() {
        // The cache is cleared only if it points at this row, so closing one row does not forget
        // another open row.
        if (sViewCache == this) {
            sViewCache = null;
        }
        if (mListener != null) {
            // Called after every close, including a close of a row that was already shut, such as
            // after a plain tap.
            mListener.endMenuClosed(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the cache on detach keeps a removed row from staying in the static field.
        if (sViewCache == this) {
            sViewCache = null;
        }
        super.onDetachedFromWindow();
    }

    public interface SwipeSwitchListener {
        void endMenuClosed(SwipeMenuLayout swipeMenuLayout);
    }
}
