/*
 * Replacement for StickyListHeaders' se.emilsjolander.stickylistheaders.StickyListHeadersListView:
 * the served 2.7.0 has no getHeadersHeight()/getFootersHeight(), which the project's
 * QuickReturnStickyListView calls and overrides, so this own version is used instead. A container
 * around a ListView (getWrappedList): each row that starts a section shows the adapter's header
 * view above the item, and the header of the section at the top of the list stays pinned over it,
 * pushed up when the next section's header reaches it.
 */
package se.emilsjolander.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class StickyListHeadersListView extends FrameLayout {
    private final ListView mList;
    private final FrameLayout mStickyHolder;
    private final List<View> mHeaderViews = new ArrayList<View>();
    private final List<View> mFooterViews = new ArrayList<View>();
    private StickyListHeadersAdapter mAdapter;
    private AbsListView.OnScrollListener mOnScrollListener;
    private View mStickyHeader;
    private int mStickyPosition = -1;

    public StickyListHeadersListView(Context context) {
        this(context, null);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mList = new ListView(context);
        // The pinned header changes while the list lays out, so it lives in a holder of its own
        // rather than among this view's children.
        mStickyHolder = new FrameLayout(context);
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updateStickyHeader(firstVisibleItem);
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
        addView(mList, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mStickyHolder, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public ListView getWrappedList() {
        return mList;
    }

    public void setAdapter(StickyListHeadersAdapter adapter) {
        mAdapter = adapter;
        removeStickyHeader();
        mList.setAdapter(adapter == null ? null : new SectionAdapter(adapter));
    }

    public StickyListHeadersAdapter getAdapter() {
        return mAdapter;
    }

    public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
        mOnScrollListener = onScrollListener;
    }

    public void addHeaderView(View view) {
        mHeaderViews.add(view);
        mList.addHeaderView(view);
    }

    public void addFooterView(View view) {
        mFooterViews.add(view);
        mList.addFooterView(view);
    }

    public int getHeaderViewsCount() {
        return mList.getHeaderViewsCount();
    }

    /** Total height of the views added with addHeaderView. */
    public int getHeadersHeight() {
        return totalHeight(mHeaderViews);
    }

    /** Total height of the views added with addFooterView. */
    public int getFootersHeight() {
        return totalHeight(mFooterViews);
    }

    private static int totalHeight(List<View> views) {
        int height = 0;
        for (View view : views) {
            height += view.getHeight();
        }
        return height;
    }

    public int getFirstVisiblePosition() {
        return mList.getFirstVisiblePosition();
    }

    public void setDividerHeight(int height) {
        mList.setDividerHeight(height);
    }

    public void setSelection(int position) {
        mList.setSelection(position);
    }

    public void smoothScrollToPosition(int position) {
        mList.smoothScrollToPosition(position);
    }

    private void removeStickyHeader() {
        mStickyHolder.removeAllViews();
        mStickyHeader = null;
        mStickyPosition = -1;
    }

    /** Pins the header of the section at the top of the list, or none above the list's own headers. */
    private void updateStickyHeader(int firstVisibleItem) {
        int position = firstVisibleItem - mList.getHeaderViewsCount();
        if (mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
            removeStickyHeader();
            return;
        }
        int sectionStart = position;
        long headerId = mAdapter.getHeaderId(position);
        while (sectionStart > 0 && mAdapter.getHeaderId(sectionStart - 1) == headerId) {
            sectionStart--;
        }
        if (sectionStart != mStickyPosition || mStickyHeader == null) {
            View header = mAdapter.getHeaderView(sectionStart, mStickyHeader, mStickyHolder);
            if (header != mStickyHeader) {
                mStickyHolder.removeAllViews();
                mStickyHolder.addView(header);
                mStickyHeader = header;
            }
            mStickyPosition = sectionStart;
        }
        // The next section's row pushes the pinned header up as it reaches it.
        float offset = 0;
        for (int i = 1; i < mList.getChildCount(); i++) {
            int childPosition = firstVisibleItem + i - mList.getHeaderViewsCount();
            if (childPosition < mAdapter.getCount() && mAdapter.getHeaderId(childPosition) != headerId) {
                offset = Math.min(0, mList.getChildAt(i).getTop() - mStickyHolder.getHeight());
                break;
            }
        }
        mStickyHolder.setTranslationY(offset);
    }

    /** The adapter the wrapped list shows: each item, under its section's header when it starts one. */
    private static final class SectionAdapter extends BaseAdapter {
        private final StickyListHeadersAdapter delegate;

        SectionAdapter(StickyListHeadersAdapter delegate) {
            this.delegate = delegate;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SectionRow row = convertView instanceof SectionRow ? (SectionRow) convertView : new SectionRow(parent.getContext());
            View item = delegate.getView(position, row.item, row);
            View header = null;
            if (position == 0 || delegate.getHeaderId(position) != delegate.getHeaderId(position - 1)) {
                header = delegate.getHeaderView(position, row.header, row);
            }
            row.show(header, item);
            return row;
        }

        @Override
        public int getCount() {
            return delegate.getCount();
        }

        @Override
        public Object getItem(int position) {
            return delegate.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return delegate.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return delegate.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return delegate.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return delegate.getViewTypeCount();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return delegate.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return delegate.isEnabled(position);
        }

        @Override
        public boolean isEmpty() {
            return delegate.isEmpty();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            delegate.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            delegate.unregisterDataSetObserver(observer);
        }
    }

    /** One list row: the section header (if the row starts a section) above the item. */
    private static final class SectionRow extends LinearLayout {
        View header;
        View item;

        SectionRow(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }

        void show(View newHeader, View newItem) {
            if (newHeader == header && newItem == item) {
                return;
            }
            removeAllViews();
            header = newHeader;
            item = newItem;
            if (header != null) {
                addView(header);
            }
            addView(item);
        }
    }
}
