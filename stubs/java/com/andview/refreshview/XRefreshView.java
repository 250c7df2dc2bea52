// Stand-in for XRefreshView: a vertical LinearLayout around one content view with pull-down
// refresh, pull-up or automatic load-more at the bottom, and an optional empty view.
package com.andview.refreshview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;

public class XRefreshView extends LinearLayout {
    private final TextView header;
    private final XRefreshViewFooter footer;
    private final int touchSlop;
    private final int refreshHeight;
    private SimpleXRefreshListener listener;
    private View content;
    private View emptyView;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable;
    private boolean autoLoadMore = true;
    private boolean hideFooterWhenComplete = true;
    private boolean moveForHorizontal;
    private boolean refreshing, loadingMore, loadComplete, emptyShown;
    private int pinnedTime = 1000;
    private float downX, downY;
    private int dragDirection;

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
        // The header here is a plain centred TextView whose height is set directly and which shows
        // fixed English strings; the library's own header is a separate view with an arrow, a
        // progress indicator and the last refresh time.
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        footer = new XRefreshViewFooter(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 1) {
            content = getChildAt(1);
            LayoutParams lp = (LayoutParams) content.getLayoutParams();
            lp.height = 0;
            lp.weight = 1;
            content.setLayoutParams(lp);
            if (content instanceof RecyclerView) {
                ((RecyclerView) content).addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        checkAutoLoadMore();
                    }
                });
            } else {
                content.setOnScrollChangeListener((v, x, y, oldX, oldY) -> checkAutoLoadMore());
            }
        }
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setXRefreshViewListener(SimpleXRefreshListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        updateFooter();
    }

    public void setAutoLoadMore(boolean auto) {
        autoLoadMore = auto;
    }

    public void setMoveForHorizontal(boolean move) {
        moveForHorizontal = move;
    }

    public void setPinnedTime(int ms) {
        pinnedTime = ms;
    }

    public void setHideFooterWhenComplete(boolean hide) {
        hideFooterWhenComplete = hide;
        updateFooter();
    }

    public void setEmptyView(View view) {
        if (emptyView != null) {
            removeView(emptyView);
        }
        emptyView = view;
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view, indexOfChild(footer) < 0 ? getChildCount() : indexOfChild(footer),
                new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        enableEmptyView(emptyShown);
    }

    public void enableEmptyView(boolean enable) {
        emptyShown = enable;
        if (emptyView != null) {
            emptyView.setVisibility(enable ? VISIBLE : GONE);
            if (content != null) {
                content.setVisibility(enable ? GONE : VISIBLE);
            }
        }
    }

    public void startRefresh() {
        if (!refreshing) {
            beginRefresh(false);
        }
    }

    public void stopRefresh() {
        refreshing = false;
        header.setText("Refresh complete");
        postDelayed(() -> {
            if (!refreshing) {
                setHeaderHeight(0);
            }
        }, pinnedTime);
    }

    public void stopLoadMore() {
        loadingMore = false;
        updateFooter();
    }

    public void setLoadComplete(boolean complete) {
        loadComplete = complete;
        loadingMore = false;
        updateFooter();
    }

    public boolean hasLoadCompleted() {
        return loadComplete;
    }

    private void beginRefresh(boolean pulled) {
        refreshing = true;
        setHeaderHeight(refreshHeight);
        header.setText("Refreshing...");
        if (listener != null) {
            listener.onRefresh(pulled);
        }
    }

    private void beginLoadMore() {
        loadingMore = true;
        updateFooter();
        if (listener != null) {
            listener.onLoadMore(false);
        }
    }

    private void checkAutoLoadMore() {
        View target = target();
        if (pullLoadEnable && autoLoadMore && !loadComplete && !loadingMore && !refreshing && target != null
                && target.canScrollVertically(-1) && !target.canScrollVertically(1)) {
            beginLoadMore();
        }
    }

    private XRefreshViewFooter footerView() {
        if (content instanceof RecyclerView && ((RecyclerView) content).getAdapter() instanceof BaseRecyclerAdapter) {
            View custom = ((BaseRecyclerAdapter<?>) ((RecyclerView) content).getAdapter()).getCustomLoadMoreView();
            if (custom instanceof XRefreshViewFooter) {
                return (XRefreshViewFooter) custom;
            }
        }
        return footer;
    }

    private void updateFooter() {
        String state = null;
        if (pullLoadEnable && loadingMore) {
            state = "Loading...";
        } else if (pullLoadEnable && loadComplete && !hideFooterWhenComplete) {
            state = "No more data";
        }
        footerView().show(state);
    }

    private View target() {
        return emptyShown && emptyView != null ? emptyView : content;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        lp.height = height;
        header.setLayoutParams(lp);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                View target = target();
                if (Math.abs(dy) <= touchSlop || (moveForHorizontal && Math.abs(dx) > Math.abs(dy))) {
                    break;
                }
                if (dy > 0 && pullRefreshEnable && !refreshing && (target == null || !target.canScrollVertically(-1))) {
                    dragDirection = 1;
                } else if (dy < 0 && pullLoadEnable && !loadComplete && !loadingMore
                        && (target == null || !target.canScrollVertically(1))) {
                    dragDirection = -1;
                }
                break;
        }
        return dragDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragDirection == 0) {
            return super.onTouchEvent(ev);
        }
        float distance = (ev.getY() - downY) / 2;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (dragDirection > 0) {
                    setHeaderHeight((int) Math.max(0, Math.min(distance, 2 * refreshHeight)));
                    header.setText(distance >= refreshHeight ? "Release to refresh" : "Pull down to refresh");
                } else {
                    footerView().show(-distance >= refreshHeight / 2 ? "Release to load more" : "Pull up to load more");
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP;
                if (dragDirection > 0) {
                    if (release && distance >= refreshHeight) {
                        beginRefresh(true);
                    } else {
                        setHeaderHeight(0);
                    }
                } else if (release && -distance >= refreshHeight / 2) {
                    beginLoadMore();
                } else {
                    updateFooter();
                }
                dragDirection = 0;
                break;
        }
        return true;
    }

    public static class SimpleXRefreshListener {
        public void onRefresh(boolean isPullDown) {
        }

        public void onLoadMore(boolean isSilence) {
        }
    }
}
