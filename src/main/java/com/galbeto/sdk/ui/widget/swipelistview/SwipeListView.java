package com.galbeto.sdk.ui.widget.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galbeto.sdk.listener.SimpleAnimatorListener;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.HashSet;
import java.util.Set;

/**
 * ListView whose rows slide sideways to uncover a view behind them. A row is a ViewGroup whose
 * first child is the back view and whose last child is the front view that slides. The list keeps
 * single choice mode, so a checked row marks the selected one.
 */
public class SwipeListView extends ListView {

    public static final int SWIPE_MODE_DEFAULT = -1;
    public static final int SWIPE_MODE_NONE = 0;
    public static final int SWIPE_MODE_BOTH = 1;
    public static final int SWIPE_MODE_RIGHT = 2;
    public static final int SWIPE_MODE_LEFT = 3;

    private static final long ANIMATION_TIME = 250;

    private SwipeListViewListener swipeListViewListener;
    private final Set<Integer> openedPositions = new HashSet<Integer>();
    private final int touchSlop;
    private final int minFlingVelocity;

    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;
    private View frontView;
    private boolean swiping;
    private boolean downOnOpened;
    private float downTranslation;
    private VelocityTracker velocityTracker;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Positions shift when the data changes, so open rows are forgotten and redrawn closed.
            openedPositions.clear();
            if (swipeListViewListener != null) {
                swipeListViewListener.onListChanged();
            }
        }
    };
    private ListAdapter observedAdapter;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
        setChoiceMode(CHOICE_MODE_SINGLE);
    }

    public void setSwipeListViewListener(SwipeListViewListener listener) {
        this.swipeListViewListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(dataObserver);
        }
        super.setAdapter(adapter);
        observedAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        openedPositions.clear();
    }

    public boolean isChecked(int position) {
        return isItemChecked(position);
    }

    public boolean isOpened(int position) {
        return openedPositions.contains(position);
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        if (swipeListViewListener != null) {
            if (openedPositions.contains(position)) {
                swipeListViewListener.onClickBackView(position);
            } else {
                swipeListViewListener.onClickFrontView(position);
            }
        }
        return super.performItemClick(view, position, id);
    }

    private int getSwipeMode(int position) {
        int mode = swipeListViewListener != null ? swipeListViewListener.onChangeSwipeMode(position) : SWIPE_MODE_DEFAULT;
        return mode == SWIPE_MODE_DEFAULT ? SWIPE_MODE_BOTH : mode;
    }

    private View findFrontView(int position) {
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 0) {
            ViewGroup group = (ViewGroup) row;
            return group.getChildAt(group.getChildCount() - 1);
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                downPosition = pointToPosition((int) downX, (int) downY);
                frontView = downPosition == INVALID_POSITION ? null : findFrontView(downPosition);
                downOnOpened = openedPositions.contains(downPosition);
                downTranslation = frontView == null ? 0 : ViewHelper.getTranslationX(frontView);
                recycleTracker();
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (checkStartSwipe(ev)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean checkStartSwipe(MotionEvent ev) {
        if (swiping || frontView == null || getSwipeMode(downPosition) == SWIPE_MODE_NONE) {
            return swiping;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            swiping = true;
            requestDisallowInterceptTouchEvent(true);
            // The list stops treating this gesture as a tap, press or scroll.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            if (swipeListViewListener != null) {
                if (downOnOpened) {
                    swipeListViewListener.onStartClose(downPosition, dx > 0);
                } else {
                    swipeListViewListener.onStartOpen(downPosition, 0, dx > 0);
                }
            }
        }
        return swiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker != null) {
            velocityTracker.addMovement(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (checkStartSwipe(ev)) {
                    moveFrontView(ev.getX() - downX);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    finishSwipe(ev.getX() - downX, ev.getActionMasked() == MotionEvent.ACTION_CANCEL);
                    swiping = false;
                    recycleTracker();
                    return true;
                }
                recycleTracker();
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void recycleTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private float clampOffset(float offset) {
        int mode = getSwipeMode(downPosition);
        int width = getWidth();
        if (mode == SWIPE_MODE_LEFT) {
            return Math.max(-width, Math.min(0, offset));
        } else if (mode == SWIPE_MODE_RIGHT) {
            return Math.min(width, Math.max(0, offset));
        }
        return Math.max(-width, Math.min(width, offset));
    }

    private void moveFrontView(float dx) {
        float offset = clampOffset(downTranslation + dx);
        ViewHelper.setTranslationX(frontView, offset);
        if (swipeListViewListener != null) {
            swipeListViewListener.onMove(downPosition, offset);
        }
    }

    private void finishSwipe(float dx, boolean cancelled) {
        float velocity = 0;
        if (velocityTracker != null) {
            velocityTracker.computeCurrentVelocity(1000);
            velocity = velocityTracker.getXVelocity();
        }
        float offset = ViewHelper.getTranslationX(frontView);
        boolean open;
        if (cancelled) {
            open = downOnOpened;
        } else if (Math.abs(velocity) > minFlingVelocity && Math.signum(velocity) == Math.signum(dx)) {
            open = clampOffset(velocity) != 0 && !downOnOpened;
        } else {
            open = Math.abs(offset) > getWidth() / 2;
        }
        if (open) {
            animateOpen(downPosition, frontView, offset < 0 ? -getWidth() : getWidth());
        } else {
            animateClose(downPosition, frontView);
        }
    }

    private void animateOpen(final int position, View view, final float target) {
        ViewPropertyAnimator.animate(view).translationX(target).setDuration(ANIMATION_TIME)
                .setListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        openedPositions.add(position);
                        if (swipeListViewListener != null) {
                            swipeListViewListener.onOpened(position, target > 0);
                        }
                    }
                });
    }

    private void animateClose(final int position, View view) {
        final boolean fromRight = ViewHelper.getTranslationX(view) > 0;
        ViewPropertyAnimator.animate(view).translationX(0).setDuration(ANIMATION_TIME)
                .setListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        openedPositions.remove(position);
                        if (swipeListViewListener != null) {
                            swipeListViewListener.onClosed(position, fromRight);
                        }
                    }
                });
    }

    /**
     * Slides the row at position back to closed.
     */
    public void closeAnimate(int position) {
        View view = findFrontView(position);
        if (view != null) {
            animateClose(position, view);
        } else {
            openedPositions.remove(position);
        }
    }

    /**
     * Collapses the row at position, then reports it through onDismiss; the listener removes the
     * item from the data.
     */
    public void dismiss(final int position) {
        final View row = getChildAt(position - getFirstVisiblePosition());
        if (row == null) {
            openedPositions.remove(position);
            if (swipeListViewListener != null) {
                swipeListViewListener.onDismiss(new int[]{position});
            }
            return;
        }
        final ViewGroup.LayoutParams params = row.getLayoutParams();
        final int originalHeight = row.getHeight();
        ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1);
        animator.setDuration(ANIMATION_TIME);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.height = (Integer) animation.getAnimatedValue();
                row.setLayoutParams(params);
            }
        });
        animator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                openedPositions.remove(position);
                // The row view is recycled for other items, so its size and slide are reset.
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                row.setLayoutParams(params);
                if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 0) {
                    ViewGroup group = (ViewGroup) row;
                    ViewHelper.setTranslationX(group.getChildAt(group.getChildCount() - 1), 0);
                }
                if (swipeListViewListener != null) {
                    swipeListViewListener.onDismiss(new int[]{position});
                }
            }
        });
        animator.start();
    }
}
