// Stand-in for SmartRefreshLayout 1.x's SmartRefreshLayout: a ViewGroup holding its one content view (the child from
// the layout) and a RefreshHeader above it. Pulling down while the content can't scroll up moves both (the header
// gets onMoving and the state changes); let go past the header height, or autoRefresh(), and it settles at the header
// height, the header gets Refreshing and the listener onRefresh; finishRefresh(delay) calls the header's onFinish,
// waits the time it returns and slides back.
package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static final float DRAG_RATE = 0.5f;
    private static final float MAX_DRAG_RATE = 2.5f;
    private static final int ANIMATION_DURATION = 250;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final RefreshKernel kernel = new RefreshKernel() {
    };
    private final int touchSlop;

    private View content;
    /**
     * This stays null until setRefreshHeader is called, so the layout then moves only the content.
     * The library supplies a default header in that case, but this stub adds none.
     */
    private RefreshHeader header;
    private int headerHeight;
    private SimpleMultiPurposeListener listener;
    private RefreshState state = RefreshState.None;

    private int spinner;
    private float touchStartY;
    private boolean dragging;
    private ValueAnimator animator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = Math.round(100 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
    }

    // ---- setup ----

    public RefreshLayout setRefreshHeader(RefreshHeader refreshHeader) {
        if (header != null) removeView(header.getView());
        header = refreshHeader;
        addView(header.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
        header.onInitialized(kernel, headerHeight, getMaxDragHeight());
        return this;
    }

    public RefreshLayout setHeaderHeight(float dp) {
        headerHeight = Math.round(dp * getResources().getDisplayMetrics().density);
        if (header != null) {
            header.getView().getLayoutParams().height = headerHeight;
            header.onInitialized(kernel, headerHeight, getMaxDragHeight());
        }
        requestLayout();
        return this;
    }

    public RefreshLayout setOnMultiPurposeListener(SimpleMultiPurposeListener listener) {
        this.listener = listener;
        return this;
    }

    private int getMaxDragHeight() {
        return Math.round(headerHeight * MAX_DRAG_RATE);
    }

    // ---- refresh ----

    public boolean autoRefresh() {
        return autoRefresh(0);
    }

    /** After the delay (ms) the content slides down to the header height and the refresh starts. */
    public boolean autoRefresh(int delayed) {
        if (state != RefreshState.None) return false;
        Runnable start = new Runnable() {
            @Override
            public void run() {
                if (state != RefreshState.None || dragging) return;
                setState(RefreshState.PullDownToRefresh);
                animateSpinner(headerHeight, new Runnable() {
                    @Override
                    public void run() {
                        startRefreshing();
                    }
                });
            }
        };
        if (delayed > 0) {
            handler.postDelayed(start, delayed);
        } else {
            start.run();
        }
        return true;
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state != RefreshState.Refreshing) return;
                int wait = header != null ? header.onFinish(SmartRefreshLayout.this, true) : 0;
                setState(RefreshState.RefreshFinish);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animateSpinner(0, new Runnable() {
                            @Override
                            public void run() {
                                setState(RefreshState.None);
                            }
                        });
                    }
                }, Math.max(wait, 0));
            }
        }, Math.max(delayed, 0));
        return this;
    }

    /** This stand-in has no footer and never starts a load more, so there is none to finish. */
    @Override
    public RefreshLayout finishLoadMore(int delayed) {
        return this;
    }

    private void startRefreshing() {
        if (header != null) header.onReleased(this, headerHeight, getMaxDragHeight());
        setState(RefreshState.Refreshing);
        if (header != null) header.onStartAnimator(this, headerHeight, getMaxDragHeight());
        if (listener != null) listener.onRefresh(this);
    }

    private void setState(RefreshState newState) {
        RefreshState oldState = state;
        if (oldState == newState) return;
        state = newState;
        if (header != null) header.onStateChanged(this, oldState, newState);
    }

    // ---- moving ----

    private void moveSpinner(int offset, boolean isDragging) {
        spinner = offset;
        if (content != null) content.setTranslationY(offset);
        float percent = headerHeight == 0 ? 0f : offset * 1f / headerHeight;
        if (header != null) {
            header.getView().setTranslationY(offset);
            header.onMoving(isDragging, percent, offset, headerHeight, getMaxDragHeight());
        }
        if (listener != null) {
            listener.onHeaderMoving(header, isDragging, percent, offset, headerHeight, getMaxDragHeight());
        }
    }

    private void animateSpinner(int to, final Runnable end) {
        if (animator != null) {
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(spinner, to);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveSpinner((Integer) animation.getAnimatedValue(), false);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
                end.run();
            }
        });
        animator.start();
    }

    // ---- touch ----

    private boolean canStartDrag(float y) {
        return state == RefreshState.None && animator == null && content != null
                && y - touchStartY > touchSlop && !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && canStartDrag(ev.getY())) {
                    dragging = true;
                    touchStartY = ev.getY();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = ev.getY();
                return state == RefreshState.None;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && canStartDrag(ev.getY())) {
                    dragging = true;
                    touchStartY = ev.getY();
                }
                if (dragging) {
                    float pulled = (ev.getY() - touchStartY) * DRAG_RATE;
                    // The pull is half the finger's travel, cut off hard at 2.5 header heights.
                    // With the 100 dp default, a 600 dp drag gives 300 dp, which is clamped to 250
                    // dp. The library instead damps the pull so that it slows smoothly as it nears
                    // that limit.
                    int offset = (int) Math.max(0, Math.min(pulled, getMaxDragHeight()));
                    moveSpinner(offset, true);
                    setState(offset >= headerHeight ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (state == RefreshState.ReleaseToRefresh) {
                        setState(RefreshState.RefreshReleased);
                        animateSpinner(headerHeight, new Runnable() {
                            @Override
                            public void run() {
                                startRefreshing();
                            }
                        });
                    } else {
                        animateSpinner(0, new Runnable() {
                            @Override
                            public void run() {
                                setState(RefreshState.None);
                            }
                        });
                    }
                }
                return true;
            default:
                return true;
        }
    }

    // ---- layout: the content fills the layout; the header sits just above it, both moved by the spinner ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        if (content != null) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            width = content.getMeasuredWidth();
            height = content.getMeasuredHeight();
        }
        width = resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        height = resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        if (header != null) {
            header.getView().measure(
                    MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (content != null) {
            content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
        }
        if (header != null) {
            View view = header.getView();
            view.layout(left, top - headerHeight, left + view.getMeasuredWidth(), top);
        }
    }
}
