/*
 * Shows the user's activity notifications in a list backed by a local copy that is refilled from
 * the notification manager and redrawn whenever notification, wink or visitor data changes. A long
 * press switches the list into mark mode and opens an action mode whose remove item deletes the
 * checked entries; closing the action mode returns the list to normal mode. Registrations come in
 * lifecycle pairs: the event bus, notification observer and ProfileAction in onStart/onStop, and
 * the wink observer in onResume/onPause. The visitors observer is added in onActivityCreated when
 * the list is empty and removed after its first update or in onDestroy. Mark state and checked
 * positions are saved in the bundle and replayed as clicks on restore.
 */
package com.galbeto.sdk.ui.fragment.child;

import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventActionSectionChanged;
import com.galbeto.sdk.events.BusEventCurrentUserInfoReceived;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.manager.NotificationManager;
import com.galbeto.sdk.model.AskForActivity;
import com.galbeto.sdk.model.GATracking;
import com.galbeto.sdk.model.NotificationData;
import com.galbeto.sdk.model.Visitor;
import com.galbeto.sdk.model.Wink;
import com.galbeto.sdk.remarketing.BannerImageView;
import com.galbeto.sdk.remarketing.IRemarketingBannerContainer;
import com.galbeto.sdk.remarketing.RemarketingManager;
import com.galbeto.sdk.ui.adapter.ActivitiesListAdapter;
import com.galbeto.sdk.ui.fragment.NotificationListFragment;
import com.galbeto.sdk.util.AdvancedObservable;
import com.galbeto.sdk.util.AdvancedObserver;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tn.phoenix.api.actions.ProfileAction;
import tn.phoenix.api.data.BannerListData;

public class ActivitiesListFragment extends NotificationListFragment implements IRemarketingBannerContainer {
	/**
	 * Milliseconds to wait after a qualifying ProfileAction before the one-off redraw in
	 * onServerAction.
	 */
	private final int REFRESH_DELAY = 1000;
	/**
	 * Bundle keys written by onSaveInstanceState and read back by restoreState.
	 */
	private static final String CURRENT_STATE = "current_state";
	private static final String CHECKED_ITEMS_INDEXES = "checked_items_indexes";
	/**
	 * Holds the mode last passed to changeState. It is saved by ordinal, so reordering the State
	 * constants changes what an existing bundle restores.
	 */
	private State currentState = State.NORMAL;

	protected NotificationManager notificationManager;
	protected EventBus eventBus;
	/**
	 * The adapter shares this list instance. refreshData refills it in place instead of replacing
	 * it, so the adapter built in createAdapter always sees the current contents.
	 */
	protected List<NotificationData> activities = new ArrayList<NotificationData>();

	protected BannerImageView remarketingBanner;

	/**
	 * Reloads activities and redraws on any notification change. It is added in onStart and
	 * removed in onStop.
	 */
	protected AdvancedObserver<List<NotificationData>> notificationObserver = new AdvancedObserver<List<NotificationData>>() {
		@Override
		public void update(final AdvancedObservable<List<NotificationData>> observable, final List<NotificationData> allData, final List<NotificationData> addedData,
						   final List<NotificationData> removedData) {
			refreshData();
			refresh();
		}
	};

	/**
	 * Fires once: after the first visitors update it reloads, redraws and removes itself, so later
	 * visitor changes do not reach this observer.
	 */
	private AdvancedObserver<List<Visitor>> visitorsObserver = new AdvancedObserver<List<Visitor>>() {
		@Override
		public void update(final AdvancedObservable<List<Visitor>> observable, final List<Visitor> allData, final List<Visitor> addedData,
						   final List<Visitor> removedData) {
			refreshData();
			refresh();
			application.getVisitorsManager().deleteObserver(visitorsObserver);
		}
	};

	/**
	 * Registered only between onResume and onPause, so wink changes while paused are not reflected
	 * until another refresh.
	 */
	private AdvancedObserver<List<Wink>> winksObserver = new AdvancedObserver<List<Wink>>() {
		@Override
		public void update(final AdvancedObservable<List<Wink>> observable, final List<Wink> allData, final List<Wink> addedData,
						   final List<Wink> removedData) {
			refreshData();
			refresh();
		}
	};

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_activities_list, container, false);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast application is read later by the observers and lifecycle methods to reach every
		// manager.
		application = (DatingApplication) getActivity().getApplication();
	}

	@Override
	protected void initListView() {
		super.initListView();

		RemarketingManager remarketingManager = application.getRemarketingManager();
		// A banner is requested only when the list already has items and the PROFILE placement has
		// banners. Otherwise remarketingBanner stays unset, and bindBannerData uses the view
		// looked up here.
		if(!items.isEmpty() && remarketingManager.isBannersAvailable(RemarketingManager.RemarketingPlacement.PROFILE)) {
			remarketingBanner = (BannerImageView) getView().findViewById(R.id.remarketing_banner);
			remarketingManager.requestBanner(this, RemarketingManager.RemarketingPlacement.PROFILE);
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		// Stored as an ordinal; restoreState maps it back through State.values().
		outState.putInt(CURRENT_STATE, currentState.ordinal());
		outState.putIntegerArrayList(CHECKED_ITEMS_INDEXES, checkedItemsIndexes);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void bindBannerData(final BannerListData bannerData) {
		// Callback for the requestBanner call in initListView. notifyDataSetChanged redraws the
		// list once the banner has its data.
		remarketingBanner.bindBannerData(bannerData);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected List<NotificationData> createItems() {
		// Fills activities before returning it, so the base class gets the same list instance the
		// adapter reads.
		refreshData();
		return activities;
	}

	@Override
	public NotificationData getNotificationByPosition(final int itemIndex) {
		// Reads from the adapter's own item list, so itemIndex is an adapter index.
		return ((ActivitiesListAdapter) getAdapter()).getItems().get(itemIndex);
	}

	@Override
	public void changeState(final State state) {
		// The state is recorded even without a view. The adapter and list view change only when
		// the view exists. NORMAL clears all choices, sets single choice and then, 100 ms later,
		// no choice mode. MARK enables multiple choice.
		currentState = state;
		if (getView() != null) {
			((ActivitiesListAdapter) getAdapter()).setState(state);
			if (state == State.NORMAL) {
				findListView().clearChoices();
				findListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
				findListView().postDelayed(new Runnable() {
					@Override
					public void run () {
						findListView().setChoiceMode(AbsListView.CHOICE_MODE_NONE);
					}
				}, 100);
			}
			if (state == State.MARK) {
				findListView().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
			}
			refresh();
		}
	}

	@Override
	protected BaseAdapter createAdapter() {
		// Gets the same activities and checkedItemsIndexes lists, so edits made to either here
		// show on the next notifyDataSetChanged.
		return new ActivitiesListAdapter(activity, activities, checkedItemsIndexes);
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
		application.getWinkManager().addObserver(winksObserver);
	}

	@Override
	public void onPause() {
		super.onPause();
		application.getWinkManager().deleteObserver(winksObserver);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The three event types are delivered to the onEvent and onEventMainThread methods below;
		// onStop unregisters them together.
		eventBus.register(this, BusEventActionSectionChanged.class, BusEventLogin.class, BusEventCurrentUserInfoReceived.class);
		notificationManager.addObserver(notificationObserver);

		showBottomMenuNavigation();
		setFooterDummyHeight();
		// Stays registered until a successful ProfileAction for another user arrives (see
		// onServerAction) or until onStop.
		application.getNetworkManager().registerServerAction(this, ProfileAction.class);
		application.getTrackingManager().trackPageView(GATracking.Pages.ACTIVITIES_ALL);
	}

	protected void showBottomMenuNavigation() {
		application.getFragmentMediator().showBottomMenuNavigation();
	}

	public void onEvent(final BusEventLogin event) {
		setFooterDummyHeight();
	}

	@Override
	public void onStop() {
		super.onStop();
		notificationManager.deleteObserver(notificationObserver);
		application.getNetworkManager().unregisterServerAction(this, ProfileAction.class);
		eventBus.unregister(this);
	}

	@Override
	public void onDestroy() {
		// Removed here as well, in case the visitors observer never received its one update.
		application.getVisitorsManager().deleteObserver(visitorsObserver);
		super.onDestroy();
	}

	/**
	 * Clears the list, then re-adds: if the manager returns 3 activities, the list holds exactly
	 * those 3 in the same order.
	 */
	protected void refreshData() {
		activities.clear();
		activities.addAll(notificationManager.getActivities());
	}

	/**
	 * Delivered on the main thread, so the adapter can be notified directly.
	 */
	public void onEventMainThread(final BusEventActionSectionChanged event) {
		refresh();
	}

	public void onServerAction(final ProfileAction action) {
		// Only a successful load of another user's profile counts. The listener unregisters
		// itself, so further profile loads before the next onStart are ignored, and then a single
		// redraw is scheduled REFRESH_DELAY ms later.
		if (action.isSuccess() && !action.isOwnProfileRequest()) {
			application.getNetworkManager().unregisterServerAction(this, ProfileAction.class);

			// Refresh once, after a short delay
			getView().postDelayed(new Runnable() {
				@Override
				public void run() {
					refresh();
				}
			}, REFRESH_DELAY);
		}
	}

	@Override
	public void refresh() {
		// Skipped when there is no view, since no list is shown to redraw.
		if (getView() != null) {
			adapter.notifyDataSetChanged();
		}
	}

	protected int getBottomMenuHeight() {
		return application.getFragmentMediator().getBottomMenuHeight();
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		// The managers are assigned before the superclass runs, so anything it triggers that
		// reaches refreshData or notificationManager finds them set.
		setOnItemLongClickListener(onItemLongClickListener);
		notificationManager = application.getNotificationManager();
		eventBus = application.getEventBus();

		super.onActivityCreated(savedInstanceState);

		refresh();
		// With no activities yet, the list waits for the visitors manager's first update to fill
		// it.
		if (activities.size() == 0) {
			application.getVisitorsManager().addObserver(visitorsObserver);
		}

		// Runs after the list is built, so the replayed clicks land on existing rows.
		restoreState(savedInstanceState);
	}

	/**
	 * Replays mark mode only when the saved state is MARK and at least one index was saved. The
	 * first index goes through processItemLongClick, which enters MARK, opens the action mode and
	 * checks that row. The remaining indexes go through performItemClick, which reaches
	 * onItemClickListener and then selectNotification. Example: saved [4, 1] gives a long click on
	 * 4 and a click on 1, so both rows end up checked.
	 */
	private void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(CURRENT_STATE)) {
				int currentStateIndex = savedInstanceState.getInt(CURRENT_STATE);
				currentState = State.values()[currentStateIndex];
			}
			if (savedInstanceState.containsKey(CHECKED_ITEMS_INDEXES)) {
				List<Integer> checkedItemsIndexes = savedInstanceState.getIntegerArrayList(CHECKED_ITEMS_INDEXES);
				if (currentState == State.MARK && checkedItemsIndexes.size() > 0) {
					int firstCheckedItemIndex = checkedItemsIndexes.get(0);
					processItemLongClick(firstCheckedItemIndex);
					// The first index is dropped before the loop, so it is not toggled a second
					// time and unchecked.
					checkedItemsIndexes.remove(0);
					for (Integer index : checkedItemsIndexes) {
						findListView().performItemClick(null, index, 0);
					}
				}
			}
		}
	}

	/**
	 * Sets the footer spacer's height to the bottom menu's height. It does nothing if the layout
	 * has no spacer. Called from onStart and after login.
	 */
	public void setFooterDummyHeight() {
		View footerDummy = getView().findViewById(R.id.footer_dummy);
		if (footerDummy != null) {
			footerDummy.getLayoutParams().height = application.getFragmentMediator().getBottomMenuHeight();
			footerDummy.requestLayout();
		}
	}

	public void onEvent(final BusEventCurrentUserInfoReceived action) {
		// Same reload as refreshData, followed by a redraw.
		activities.clear();
		activities.addAll(notificationManager.getActivities());
		refresh();
	}

	@Override
	public State getState() {
		// Reads the adapter's state rather than currentState; the two agree after changeState has
		// run with a view.
		return ((ActivitiesListAdapter) getAdapter()).getState();
	}

	private void processItemLongClick(final int position) {
		// Acts only in NORMAL state, so a long press while marking is ignored. It enters MARK,
		// clears earlier selections, checks the pressed row and starts the support action mode.
		if (getState() == State.NORMAL) {
			changeState(State.MARK);
			deselectAll();
			refresh();
			selectNotification(position);

			activity.startSupportActionMode(new ActionMode.Callback() {
				@Override
				public boolean onCreateActionMode(final ActionMode actionMode, final Menu menu) {
					actionMode.getMenuInflater().inflate(R.menu.menu_favorites_action, menu);
					return true;
				}

				@Override
				public boolean onPrepareActionMode(final ActionMode actionMode, final Menu menu) {
					return true;
				}

				@Override
				public boolean onActionItemClicked(final ActionMode actionMode, final MenuItem menuItem) {
					if (menuItem.getItemId() == R.id.action_remove) {
						// From the highest position down, so each removal leaves the lower positions in place.
						Collections.sort(getCheckedNotificationsIndexes(), Collections.reverseOrder());
						for (Integer index : getCheckedNotificationsIndexes()) {
							// Positions past the end of the list are skipped, so a stale checked
							// index does not throw.
							if (index < activities.size()) {
								// The int cast selects remove(int index), not remove(Object).
								activities.remove((int) index);
							}
						}
						// The manager receives the same index list that was sorted above.
						notificationManager.deleteNotifications(getCheckedNotificationsIndexes());
					}
					// Finishing triggers onDestroyActionMode for any item, not only remove.
					actionMode.finish();

					return true;
				}

				@Override
				public void onDestroyActionMode(final ActionMode actionMode) {
					// Also runs when the user dismisses the action mode, so the list leaves MARK
					// mode on every exit path.
					changeState(State.NORMAL);
					deselectAll();
					if (getView() != null) {
						adapter.notifyDataSetChanged();
						findListView().invalidate();
					}
				}
			});
		}
	}

	protected AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
			processItemLongClick(position);
			// Returning true consumes the long press, so no normal click follows it.
			return true;
		}
	};

	protected AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			// getListItemIndex is the identity here, and subclasses may override it to map a list
			// position to an adapter index. In MARK mode the raw position is toggled; otherwise
			// the item at the mapped index is opened and marked read.
			int itemIndex = getListItemIndex(position);
			if (getState() == State.MARK) {
				selectNotification(position);
			} else {
				NotificationData notification = (NotificationData) getAdapter().getItem(itemIndex);
				application.getFragmentMediator().showNotification(notification, false);
				setActivityAsRead(notification);
			}
		}
	};

	@Override
	protected AdapterView.OnItemClickListener getOnListItemClickListener() {
		return onItemClickListener;
	}

	protected int getListItemIndex(final int position) {
		return position;
	}

	protected void setActivityAsRead(NotificationData notification) {
		// Only VISITOR, WINK and the two ASK_FOR types are reported to a manager. Every
		// notification has its local unread flag cleared below.
		switch (notification.getType()) {
			case VISITOR:
				application.getVisitorsManager().setItemRead(notification);
				break;
			case WINK:
				Wink wink = (Wink) notification.getData();
				application.getWinkManager().setItemRead(wink);
				break;
			case ASK_FOR_PHOTO_UPLOADED:
			case ASK_FOR_PHOTO:
				AskForActivity askFor = (AskForActivity) notification.getData();
				application.getAskForManager().setItemRead(askFor);
				break;
		}

		notification.setIsUnread(false);
	}

	public void selectNotification(final int position) {
		// Ignored without a view, without an adapter, or outside MARK. Otherwise it toggles the
		// position and mirrors the result onto the list view: with [2, 5], selecting 5 leaves [2]
		// and unchecks row 5.
		if (getView() != null && getAdapter() != null && getState() == State.MARK) {
			if (checkedItemsIndexes.contains(position)) {
				// The Integer cast selects List.remove(Object), so the value is removed rather
				// than the element at that index.
				checkedItemsIndexes.remove((Integer) position);
			} else {
				checkedItemsIndexes.add(position);
			}
			findListView().setItemChecked(position, checkedItemsIndexes.contains(position));
		}
	}

	/**
	 *
	 * @return Adapter associated with this Fragment
	 */
	protected BaseAdapter getAdapter() {
		return adapter;
	}

	/**
	 *
	 * @return AbsListView associated with this Fragment
	 */
	protected AbsListView findListView() {
		return getListView();
	}
}
