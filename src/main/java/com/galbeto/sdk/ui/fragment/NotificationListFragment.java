package com.galbeto.sdk.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filterable;
import android.widget.ListView;

import com.galbeto.sdk.R;
import com.galbeto.sdk.manager.NotificationManager;
import com.galbeto.sdk.model.AskForActivity;
import com.galbeto.sdk.model.NotificationData;
import com.galbeto.sdk.model.NotificationData.NotificationType;
import com.galbeto.sdk.model.Visitor;
import com.galbeto.sdk.model.Wink;
import com.galbeto.sdk.ui.adapter.NotificationAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Notification list with a type filter and a mark mode for multiple selection. Visible items are
 * marked read when the fragment is destroyed.
 */
public class NotificationListFragment extends AbstractListFragment<NotificationData> {

    protected ArrayList<Integer> checkedItemsIndexes = new ArrayList<Integer>();
    private AdapterView.OnItemLongClickListener onItemLongClickListener;
    private NotificationType currentFilterType;
    private Bundle savedInstanceState;
    private NotificationManager notificationManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Stored for initUI, which takes no bundle.
        this.savedInstanceState = savedInstanceState;
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_notification_list, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Taken on attach so createItems can use it.
        notificationManager = application.getNotificationManager();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only a listener set before this point reaches the list view; later calls to
        // setOnItemLongClickListener do not.
        getListView().setOnItemLongClickListener(onItemLongClickListener);
        initUI();
    }

    protected void initUI() {
        if (savedInstanceState != null
                && savedInstanceState.containsKey(NotificationType.class.getName())) {
            // The filter is saved as an ordinal, so reordering NotificationType changes what a
            // saved state restores to.
            int oridinal = savedInstanceState.getInt(NotificationType.class.getName());
            currentFilterType = NotificationType.values()[oridinal];
        }

        if (currentFilterType != null) {
            filterItems(currentFilterType);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (currentFilterType != null) {
            outState.putInt(NotificationType.class.getName(), currentFilterType.ordinal());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected List<NotificationData> createItems() {
        return notificationManager.getItems();
    }

    @Override
    protected BaseAdapter createAdapter() {
        return new NotificationAdapter(activity, items, checkedItemsIndexes);
    }

    @Override
    protected AdapterView.OnItemClickListener getOnListItemClickListener() {
        return null;
    }

    public void filterItems(NotificationType type) {
        // The type is stored even without an adapter. A null type removes the filter and passes a
        // null constraint.
        currentFilterType = type;
        Filterable adapter = (Filterable) getListView().getAdapter();
        if (adapter != null) {
            String filterStr = null;
            if(type!=null){
                filterStr = type.toString();
            }
            adapter.getFilter().filter(filterStr);
        }
    }

    @Override
    public void onDestroy() {
        // Runs before super so items are still available.
        setNotificationsAsRead();
        super.onDestroy();
    }

    private void setNotificationsAsRead() {
        if (items != null) {
            List<Wink> winksList = new ArrayList<Wink>();
            List<Visitor> visitorsList = new ArrayList<Visitor>();
            List<AskForActivity> askForPhotoList = new ArrayList<AskForActivity>();
            // Both ask-for-photo types go to the ask-for manager. Other types are not marked read.
            for (NotificationData notification : items) {
                switch (notification.getType()) {
                    case WINK:
                        winksList.add((Wink) notification.getData());
                        break;
                    case VISITOR:
                        visitorsList.add((Visitor) notification.getData());
                        break;
                    case ASK_FOR_PHOTO_UPLOADED:
                    case ASK_FOR_PHOTO:
                        askForPhotoList.add((AskForActivity) notification.getData());
                        break;
                    default:
                        break;
                }
            }
            // All three managers are called, even with empty lists.
            application.getWinkManager().setItemsRead(winksList);
            application.getVisitorsManager().setItemsRead(visitorsList);
            application.getAskForManager().setItemsRead(askForPhotoList);
        }
    }

    public void setOnItemLongClickListener(
            AdapterView.OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public State getState() {
        return ((NotificationAdapter) adapter).getState();
    }

    public void changeState(State state) {
        ((NotificationAdapter) adapter).setState(state);
        // NORMAL allows one checked row, MARK allows several.
        if (state == State.NORMAL) {
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
        if (state == State.MARK) {
            getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        }
        refresh();
    }

    public void deselectAll() {
        // The indexes are cleared even when there is no view yet. The list's own choices are
        // cleared only when the view exists.
        checkedItemsIndexes.clear();
        if (getView() != null && getListView() != null) {
            getListView().clearChoices();
            refresh();
        }
    }

    public NotificationData getNotificationByPosition(int itemIndex) {
        // itemIndex indexes the adapter's item list and must be within its size.
        return (NotificationData) ((NotificationAdapter) adapter).getItems().get(itemIndex);
    }

    public List<Integer> getCheckedNotificationsIndexes() {
        // Returns the field itself, not a copy, so callers see and change this fragment's
        // selection.
        return checkedItemsIndexes;
    }

    public enum State {
        NORMAL, MARK

    }


}
