/*
 * Replacement for android-wheel's kankan.wheel.widget.WheelView, because no registry serves
 * android-wheel. A vertical strip of three rows: the item before the current one, the current item
 * (highlighted) and the one after. Dragging moves one item per row height; a tap on the upper or
 * lower row moves one item that way. Every change of the current item, by touch or by
 * setCurrentItem, is reported to the changing listeners. An index outside the adapter's items is
 * moved to the nearest end.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends LinearLayout {
    private static final int HIGHLIGHT = Color.argb(0x40, 0x80, 0x80, 0x80);

    /**
     * Three rows are shown: the item before the current one, the current item and the item after.
     * The android-wheel WheelView shows five visible items by default and lets the count be set.
     * It also draws the items itself, where this stub holds them as child views.
     */
    private final FrameLayout[] rows = new FrameLayout[3];
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private WheelViewAdapter adapter;
    private int currentItem;
    private int touchSlop;
    private float lastY;
    private float dragged;
    private boolean dragging;

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new FrameLayout(context);
            addView(rows[i], new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        rows[1].setBackgroundColor(HIGHLIGHT);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        this.adapter = adapter;
        for (FrameLayout row : rows) {
            row.removeAllViews();
        }
        int count = getItemsCount();
        currentItem = count == 0 ? 0 : Math.min(currentItem, count - 1);
        showItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // Here an index outside the items is clamped to the first or last item, and the change is
        // reported. android-wheel ignores such an index when the wheel is not cyclic, and wraps it
        // when it is.
        int newItem = Math.max(0, Math.min(count - 1, index));
        if (newItem == currentItem) {
            return;
        }
        int oldItem = currentItem;
        currentItem = newItem;
        showItems();
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, oldItem, newItem);
        }
    }

    /** The wheel does not animate, so animated has no effect. */
    public void setCurrentItem(int index, boolean animated) {
        setCurrentItem(index);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private void showItems() {
        int count = getItemsCount();
        for (int i = 0; i < rows.length; i++) {
            FrameLayout row = rows[i];
            int index = currentItem - 1 + i;
            View old = row.getChildCount() > 0 ? row.getChildAt(0) : null;
            if (index < 0 || index >= count) {
                // Keeps the row's height so the current item stays in the middle.
                if (old != null) {
                    old.setVisibility(INVISIBLE);
                }
                continue;
            }
            View item = adapter.getItem(index, old, row);
            item.setVisibility(VISIBLE);
            if (item != old) {
                row.removeAllViews();
                row.addView(item, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragged = 0;
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                dragged += event.getY() - lastY;
                lastY = event.getY();
                if (Math.abs(dragged) > touchSlop) {
                    dragging = true;
                }
                int rowHeight = Math.max(1, rows[1].getHeight());
                if (dragging && Math.abs(dragged) >= rowHeight) {
                    int steps = (int) (dragged / rowHeight);
                    dragged -= steps * rowHeight;
                    // Dragging down brings earlier items into the middle.
                    setCurrentItem(currentItem - steps);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    if (event.getY() < rows[1].getTop()) {
                        setCurrentItem(currentItem - 1);
                    } else if (event.getY() >= rows[1].getBottom()) {
                        setCurrentItem(currentItem + 1);
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
