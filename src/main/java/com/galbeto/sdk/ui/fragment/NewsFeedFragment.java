package com.galbeto.sdk.ui.fragment;

import android.os.Bundle;

import com.galbeto.sdk.R;
import com.galbeto.sdk.ui.fragment.child.NewsFeedListFragment;

/**
 * Holds a single NewsFeedListFragment inside its own layout.
 */
public class NewsFeedFragment extends BaseContentFragment {

    /**
     * This tag names this fragment; the one below names its child list.
     */
    public static final String NEWSFEED_FRAGMENT_TAG = "NewsFeedFragment";
    private final String NEWS_FEED_FRAGMENT_TAG = "NewsFeedListFragment";

    private NewsFeedListFragment newsFeedListFragment;


    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        injectViewById(R.layout.fragment_newsfeed);
        // The child list is reused by tag after recreation and added only when missing, so it is
        // never added twice.
        newsFeedListFragment = (NewsFeedListFragment) fragmentManager.findFragmentByTag(NEWS_FEED_FRAGMENT_TAG);
        if (newsFeedListFragment == null) {
            newsFeedListFragment = createNewsFeedListFragment();
            fragmentManager.beginTransaction()
                    .replace(R.id.newsfeed_main_container, newsFeedListFragment, NEWS_FEED_FRAGMENT_TAG)
                    .commit();
        }
    }

    /**
     * Subclasses can override this to supply their own list fragment.
     */
    protected NewsFeedListFragment createNewsFeedListFragment() {
        return new NewsFeedListFragment();
    }

    @Override
    public String getTagForFragment() {
        return NEWSFEED_FRAGMENT_TAG;
    }

    @Override
    public String getTitle() {
        return getString(R.string.side_navigation_newsfeed);
    }
}
