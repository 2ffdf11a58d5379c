/*
 * Tab strip for a ViewPager that replaces each plain tab with an inflated layout holding a title
 * and a numeric counter badge. The tab layout comes from the tabLayout attribute, with a default,
 * and is read in the constructor before any tab is built. addTab creates each TabView and appends
 * it to a list in call order, so setCounter addresses tabs by that order. Clicking a tab moves the
 * pager and reports a reselection when that tab was already current.
 */
package com.galbeto.sdk.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbeto.sdk.R;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class CounterPageIndicator extends TabPageIndicator {
    private List<TabView> tabs = new ArrayList<TabView>();
    /**
     * Every TabView reads this when it inflates, so it must be set before tabs are added.
     */
    private int layoutId;

    public CounterPageIndicator(Context context) {
        super(context);
        layoutId = R.layout.tab_indicator_item;
    }

    public CounterPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttrs(attrs);
    }

    private void readAttrs(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CounterPageIndicator);
        try {
            layoutId = a.getResourceId(R.styleable.CounterPageIndicator_tabLayout, R.layout.tab_indicator_item);
        } finally {
            // Recycled in finally so the styled attributes are released even if reading throws.
            a.recycle();
        }
    }

    @Override
    protected void addTab(int index, CharSequence text, int iconResId) {
        TabView tabView = new TabView(getContext());
        tabView.index = index;
        tabView.setOnClickListener(tabClickListener);
        tabView.getTitleView().setText(text);

        // Zero width with weight 1 splits the strip equally; three tabs each get a third of the
        // width.
        mTabLayout.addView(tabView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        // The list only grows here; its order matches the order of addTab calls.
        tabs.add(tabView);
    }

    public void setCounter(int tabIndex, int counter) {
        // A tabIndex outside the list's range throws IndexOutOfBoundsException.
        TabView tabView = tabs.get(tabIndex);
        tabView.setCounter(counter);
    }

    private final OnClickListener tabClickListener = new OnClickListener() {
        public void onClick(View view) {
            TabView tabView = (TabView) view;
            // The current item is read before setCurrentItem, so a tap on the already selected tab
            // can be told apart and reported as a reselection.
            final int oldSelected = mViewPager.getCurrentItem();
            final int newSelected = tabView.getIndex();
            mViewPager.setCurrentItem(newSelected);
            if (oldSelected == newSelected && mTabReselectedListener != null) {
                mTabReselectedListener.onTabReselected(newSelected);
            }
        }
    };

    private class TabView extends RelativeLayout {
        private int index;
        private TextView titleView;
        private TextView counterView;

        public TabView(Context context) {
            super(context, null, R.attr.vpiTabCounterPageIndicatorStyle);
            init();
        }

        private void init() {
            // Inflates the configured layout into this tab, which must contain tab_title and
            // tab_counter views.
            LayoutInflater.from(getContext()).inflate(layoutId, this, true);
            titleView = (TextView) findViewById(R.id.tab_title);
            counterView = (TextView) findViewById(R.id.tab_counter);
        }

        public int getIndex() {
            return index;
        }

        public TextView getTitleView() {
            return titleView;
        }

        public void setCounter(int counter) {
            // The text is always updated, but a zero or negative count hides the badge while
            // keeping its space.
            counterView.setText(String.valueOf(counter));
            if (counter > 0) counterView.setVisibility(VISIBLE);
            else
                counterView.setVisibility(INVISIBLE);
        }
    }
}
