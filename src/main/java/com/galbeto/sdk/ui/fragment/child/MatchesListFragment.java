/*
 * Shows the current matches in a list or grid, taking them from the matches manager on creation
 * and on every change reported to its observer. The observer and a ProfileAction server action are
 * registered in onStart and dropped in onStop. Each refresh notifies the adapter and posts a
 * BusEventMatchesRefreshed with the row count. Tapping a row opens that user's profile and marks
 * the match read, both in the manager and on the item. A ProfileAction reply schedules one delayed
 * refresh.
 */
package com.galbeto.sdk.ui.fragment.child;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventMatchesRefreshed;
import com.galbeto.sdk.model.GATracking;
import com.galbeto.sdk.model.MatchesUser;
import com.galbeto.sdk.ui.adapter.MatchesListAdapter;
import com.galbeto.sdk.util.AdvancedObservable;
import com.galbeto.sdk.util.AdvancedObserver;

import de.greenrobot.event.EventBus;

import java.util.List;

import tn.phoenix.api.actions.ProfileAction;

public class MatchesListFragment extends Fragment {
    private final String FRAGMENT_TAG = "matches_list_fragment";
    /**
     * Delay in milliseconds between a ProfileAction reply and the refresh it triggers.
     */
    private final int REFRESH_DELAY = 1000;
    protected DatingApplication application;
    protected BaseAdapter adapter;
    private EventBus eventBus;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        application = (DatingApplication) getActivity().getApplication();
    }

    public String getTagForFragment() {
        return FRAGMENT_TAG;
    }

    protected void initListView() {
        // The layout's android.R.id.list may be either a ListView or a GridView; the adapter is
        // set through the matching cast, and the empty view is shown when the adapter has no rows.
        AbsListView listView = (AbsListView) getView().findViewById(android.R.id.list);
        listView.setEmptyView(getView().findViewById(android.R.id.empty));
        adapter = createAdapter();
        if (listView instanceof ListView) {
            ((ListView) listView).setAdapter(adapter);
        } else if (listView instanceof GridView) {
            ((GridView) listView).setAdapter(adapter);
        }
        listView.setOnItemClickListener(getOnListItemClickListener());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_matches_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The bus is set before initListView and init, so refresh calls reached from setMatches
        // can post.
        eventBus = application.getEventBus();
        initListView();
        application.getTrackingManager().trackPageView(GATracking.Pages.LIKE_MATCHES);
        init();
    }

    protected void init() {
        // Loads the matches already held by the manager, so the list is filled before any observer
        // update arrives.
        setMatches(application.getMatchesManager().getItems());
        Button emptyLikeOrNotButton = (Button) getView().findViewById(R.id.empty_button);
        emptyLikeOrNotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                application.getFragmentMediator().showLikeOrNot();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        application.getNetworkManager().registerServerAction(this, ProfileAction.class);
        application.getMatchesManager().addObserver(matchesObserver);
    }

    @Override
    public void onStop() {
        super.onStop();
        application.getMatchesManager().deleteObserver(matchesObserver);
        application.getNetworkManager().unregisterServerActions(this);
    }

    /**
     * Subclasses overriding createAdapter must return a MatchesListAdapter, because the data is
     * handed over through that cast.
     */
    public void setMatches(List<MatchesUser> matches) {
        if (adapter != null) {
            ((MatchesListAdapter) adapter).setData(matches);
        }
        if (isAdded()) {
            refresh();
        }
    }

    public void refresh() {
        // Both checks keep refresh harmless before initListView has created the adapter or after
        // the fragment is detached.
        if (isAdded() && adapter != null) {
            adapter.notifyDataSetChanged();
            // The event carries the adapter's row count after the update, e.g. 0 when the empty
            // view is showing.
            eventBus.post(new BusEventMatchesRefreshed(adapter.getCount()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    private AdvancedObserver<List<MatchesUser>> matchesObserver = new AdvancedObserver<List<MatchesUser>>() {
        @Override
        public void update(AdvancedObservable<List<MatchesUser>> topic, List<MatchesUser> data,
                           List<MatchesUser> added, List<MatchesUser> removed) {
            setMatches(data);
        }
    };

    protected BaseAdapter createAdapter() {
        return new MatchesListAdapter(application.getApplicationContext());
    }


    protected AdapterView.OnItemClickListener getOnListItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Marking as read after opening the profile updates the manager and also clears
                // the flag on the shown item, so the row shows as read on the next refresh.
                MatchesUser matchesUser = (MatchesUser) adapter.getItem(position);
                application.getFragmentMediator().showUserProfile(matchesUser.getUser());
                setMatchAsRead(matchesUser);
            }
        };
    }

    private void setMatchAsRead(MatchesUser matchesUser) {
        application.getMatchesManager().setItemRead(matchesUser);
        matchesUser.setUnread(false);
    }

    public void onServerAction(ProfileAction action) {
        // The action is unregistered on its first reply, so only one delayed refresh happens until
        // onStart registers it again.
        application.getNetworkManager().unregisterServerAction(this, ProfileAction.class);
        if (action.isSuccess())
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            }, REFRESH_DELAY);
    }
}
