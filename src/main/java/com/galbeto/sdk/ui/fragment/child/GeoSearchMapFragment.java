/*
 * Shows search results as markers on a Google map, sixteen users per sub-page, and runs the
 * flirtbomb targeting flow. Results arrive through setData. Until the child map fragment reports
 * layout, they wait in pendingUsers. After that, each new list goes into lastSearch, the camera is
 * fitted to the current page, and animateToCallback adds that page's markers shortly after the
 * camera stops. Marker clicks find the user through the markers map and open a profile, open a
 * list dialog or zoom in on a crowd. The handler, the camera flags and the markers map are shared
 * by these paths, and onStop cancels any delayed work still pending.
 */
package com.galbeto.sdk.ui.fragment.child;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventChangeProgressVisibility;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.events.BusEventResetQuickReturnView;
import com.galbeto.sdk.events.BusEventUsersSearchType;
import com.galbeto.sdk.events.map.BusEventFlirtbombSendingError;
import com.galbeto.sdk.manager.FlirtCastManager;
import com.galbeto.sdk.manager.GeoSearchManager;
import com.galbeto.sdk.manager.LocationManager;
import com.galbeto.sdk.manager.UserManager;
import com.galbeto.sdk.model.GATracking;
import com.galbeto.sdk.model.SearchData;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.model.VCard;
import com.galbeto.sdk.network.OperationCallback;
import com.galbeto.sdk.ui.ListCallback;
import com.galbeto.sdk.ui.activity.BaseActivity;
import com.galbeto.sdk.ui.dialog.SendFlirtcastDialog;
import com.galbeto.sdk.ui.dialog.UserListDialog;
import com.galbeto.sdk.ui.fragment.RefreshableUserSearchFragment;
import com.galbeto.sdk.ui.geosearch.GeoSearchAnimatedMarker;
import com.galbeto.sdk.ui.geosearch.GeoSearchSupportMapFragment;
import com.galbeto.sdk.ui.widget.ExplosionSurfaceView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;

public class GeoSearchMapFragment extends Fragment implements RefreshableUserSearchFragment<User>, GoogleMap.OnMarkerClickListener {

	/**
	 * Set by showFlirtBombTarget and cleared by hideFlirtBombTarget. onSendFlirtBombClicked reads
	 * it to tell the first click, which only aims, from the second, which sends.
	 */
	private boolean isTargetEnabled;
	/**
	 * Both circles are created once by showFlirtBombTarget and later only shown or hidden.
	 * clearMarkers sets them to null because map.clear() removes them, so the next show builds
	 * them again.
	 */
	private Circle targetCircle;
	private Circle targetCircleCenter;

	/**
	 * Compared directly against latitude and longitude differences in degrees by isClickedUser.
	 */
	private final double CLICKED_USER_APPROXIMATION_METERS = 0.0004496608029006832;
	/**
	 * Half-size, in degrees, of the box animateTo(LatLng) frames around a single location.
	 */
	private final double USER_FOCUSED_BOUNDS_RADIUS_DEGREES=0.004496608029006832;
	/**
	 * Used as a circle radius in meters. The inner ring uses one twentieth of it, 9260 meters.
	 */
	private final int ONE_HUNDRED_MILES_IN_METERS = 185200; //100 nautical miles * 1852 => meters
	/**
	 * Total time over which one page's markers are staggered. With 16 users each one starts 62 ms
	 * after the previous one.
	 */
	private final int MAX_ADD_USER_TO_MAP_DURATIION = 1000;
	/**
	 * Wait after a camera animation finishes before the page's markers start appearing.
	 */
	private final int SHOW_USERS_AFTER_MAP_MOVEMENT_DELAY = 500;
	private final String EXTRAS_ITEMS = "items";
    /**
     * Page size for getUserListByPage. Page 0 covers indices 0 to 15, page 1 covers 16 to 31.
     */
    private final int MAX_VISIBLE_ITEMS_COUNT = 8 * 2;

	private Context context;
	private Handler handler;

	private ListCallback<User> listCallback;
	public static String TAG = GeoSearchMapFragment.class.getSimpleName();
    /**
     * lastZoom and lastTarget hold the camera state that canFocusLastSearch compares against. They
     * are written only when needSaveLastZoom is set as an animation finishes.
     */
    private float lastZoom=0;
    private LatLng lastTarget;
    private boolean needSaveLastZoom=false;
	/**
	 * Tells animateToCallback to add the current sub-page's markers once the camera settles. It
	 * stays set if an animation is cancelled, so the next finished animation adds them.
	 */
	private boolean showUsersAfterMapMovement;
	private int currentSubPage;
	/**
	 * Becomes true only after focusOnUsers has started an animation without an exception. Until
	 * then, setData refocuses even when it receives unchanged data.
	 */
	private boolean cameraAnimated;


    protected DatingApplication application;
	protected GeoSearchManager geoSearchManager;
	private FlirtCastManager flirtCastManager;
	protected UserManager userManager;
	private LocationManager locationManager;

	protected GoogleMap map;

	private View quickView;
	private ExplosionSurfaceView explosionView;
	private FrameLayout flExplosionRoot;

	protected TextView sendFlirtBombButton;
	protected View showMoreButton;
	protected ImageButton selfLocation;

	private SupportMapFragment googleMapFragment;
	/**
	 * Users shown in the last nearby-users list dialog. They are saved and restored across
	 * instance state, so User must be Parcelable.
	 */
	protected ArrayList<User> lastShownUsers=new ArrayList<User>();

	/**
	 * Results received before the map reported layout, replayed by onLayoutMap.
	 */
	private List<User> pendingUsers=new ArrayList<User>();
	private boolean mapInitialized;

	/**
	 * Shared by the self-location, show-more and flirtbomb buttons, which are told apart by
	 * identity or id.
	 */
	protected View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.equals(selfLocation)) {
				focusCurrentUser();
				trackClickAction(GATracking.Label.SELF_LOCATION);
			} else if (v.equals(showMoreButton)) {
				trackClickAction(GATracking.Label.SHOW_MORE);
				// When the next page is empty, the parent is told the list ended. If another
				// server page can load, the button stays disabled until a BusEventUsersSearchType
				// event enables it again.
				if (getUserListByPage(currentSubPage + 1).isEmpty()) {
					listCallback.onListEnded();
					if (application.getSearchManager().canLoadNextPage()) {
						showMoreButton.setEnabled(false);
						setLoadingState(true);
					}
				} else {
					// Otherwise the old markers are removed, the camera moves to the next page,
					// and that page's markers appear only after the animation ends.
					clearMarkers();
					focusOnUsersPage(++currentSubPage);
					showUsersAfterMapMovement = true;
				}
			} else if (isSendFlirtbombButton(v)) {
				onSendFlirtBombClicked();
				trackClickAction(GATracking.Label.FLIRTBOMB);
			}
		}
	};

    /**
     * Access-ordered, so even get() reorders entries. Code that calls get() while walking the keys
     * iterates over a copy of the key set, because changing the order mid-iteration would make the
     * live iterator fail.
     */
    private LinkedHashMap<User, GeoSearchAnimatedMarker> markers=new LinkedHashMap<User, GeoSearchAnimatedMarker>(40,0.75f,true);
    private List<User> lastSearch=new ArrayList<User>();


	public static GeoSearchMapFragment newInstance() {
		GeoSearchMapFragment fragment = new GeoSearchMapFragment();

		Bundle args = new Bundle(1);
		fragment.setArguments(args);
		
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initMap(true) always calls MapsInitializer.initialize, so the map factories are ready
		// before the child map fragment is created. Its false result is ignored here.
		View view = inflater.inflate(R.layout.fragment_geo_search, container, false);
		initMap(true);
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelableArrayList(EXTRAS_ITEMS, lastShownUsers);
		super.onSaveInstanceState(outState);
	}

	protected void restoreState(Bundle savedState) {
		if (savedState != null && savedState.containsKey(EXTRAS_ITEMS)) {
			lastShownUsers = savedState.getParcelableArrayList(EXTRAS_ITEMS);
		}
	}

	private int getMapPadding(){
		return getActivity().getResources().getDimensionPixelOffset(R.dimen.GeoSearch_Padding_Map);
	}

    /**
     * Returns null, and adds nothing, when the user already has a marker or the location is
     * invalid. The user must have a VCard, or this throws.
     */
    private GeoSearchAnimatedMarker addNewMarker(User user){
		GeoSearchAnimatedMarker marker=null;
        LatLng location=user.getVCard().getLocation();
        if(!markers.keySet().contains(user) && geoSearchManager.isValidLocation(location)) {
			marker = createMarker(user);
            markers.put(user,marker);
			markers.get(user);
        }
		return marker;
    }


	protected GeoSearchAnimatedMarker createMarker(User user) {
		return new GeoSearchAnimatedMarker(map, user);
	}


	@Override
	public void onPause() {
		// Stops a running explosion animation so it does not keep drawing while the fragment is
		// paused.
		super.onPause();
		if (explosionView != null) {
			explosionView.forceEnd();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if(quickView!=null){
			// Posted to the indicator view so it runs after layout, when getHeaderHeight can read
			// a measured height.
			quickView.post(new Runnable() {
				@Override
				public void run() {
					clearIndicator();
				}
			});
		}


	}

	@Override
	public void onStart() {
		super.onStart();

        // Registers only for the four event classes handled by the onEvent methods below. The
        // header reset event posted by clearIndicator comes back here as well.
        application.getEventBus().register(this,
                BusEventLogin.class,
                BusEventUsersSearchType.class,
                BusEventFlirtbombSendingError.class,
				BusEventResetQuickReturnView.class);

		updateFooterLayout();
	}

	@Override
	public void onStop() {
		super.onStop();

		EventBus.getDefault().unregister(this);
		// Drops queued marker additions and delayed page reveals so none of them run after the
		// fragment stops.
		handler.removeCallbacksAndMessages(null);
	}

    private void clearIndicator(){
        if(quickView!=null && getActivity()!=null){
            DatingApplication application= (DatingApplication) getActivity().getApplication();
            application.getEventBus().post(new BusEventResetQuickReturnView());
        }
    }

    public void onEvent(BusEventUsersSearchType event){
        showMoreButton.setEnabled(true);
    }

	private GeoSearchSupportMapFragment createMapFragment() {
        GeoSearchSupportMapFragment fragment = GeoSearchSupportMapFragment.newInstance();
        fragment.setActivityCreatedListener(onActivityCreatedListener);
		return fragment;
	}

    /**
     * The child map fragment calls onActivityCreated when the GoogleMap exists and onLayoutMap
     * once it has been laid out. Camera bounds can only be applied after layout, so mapInitialized
     * is set there.
     */
    private GeoSearchSupportMapFragment.OnActivityCreatedListener onActivityCreatedListener = new GeoSearchSupportMapFragment.OnActivityCreatedListener() {
        @Override
        public void onActivityCreated(GoogleMap map) {
            GeoSearchMapFragment.this.map = map;
            if(map!=null){
                map.setOnMarkerClickListener(GeoSearchMapFragment.this);
				map.getUiSettings().setZoomControlsEnabled(hasZoomButtons());
            }
        }

        @Override
        public void onLayoutMap() {
		    mapInitialized=true;

			if(application.getNetworkManager().isLoggedIn()){
				// Buffered results are handed to setData, which copies them into lastSearch, so
				// the buffer can be cleared afterwards.
				if (pendingUsers != null && !pendingUsers.isEmpty()) {
					setData(pendingUsers);
					pendingUsers.clear();
				} else if(application.getNetworkManager().isLoggedIn()){
					// With nothing buffered, the search manager's last results become lastSearch,
					// and a new search is started when there are none.
					lastSearch=application.getSearchManager().getLastFoundUsers();
					if(lastSearch==null || lastSearch.isEmpty()){
						SearchData searchData = application.getPreferenceManager().getSearchPreferences();
						application.getSearchManager().requestNewSearch(searchData);
					}
				}

				// A flirtbomb request made before the map was ready is replayed by simulating a
				// click on its button.
				if(geoSearchManager.getFlirtbomoNeedToShow()){
					sendFlirtBombButton.performClick();
					geoSearchManager.setFlirtbombShow(false);
				}
			}
        }
     };



	/**
	 * Shows progress and starts a new search with the saved preferences. The results come back
	 * later through setData.
	 */
	public void onEvent(BusEventLogin event){

		((BaseActivity)getActivity()).showActionBarProgress(true);
		SearchData searchData = application.getPreferenceManager().getSearchPreferences();
		application.getEventBus().post(BusEventChangeProgressVisibility.getEventShowProgressEnabledUI());
		application.getSearchManager().requestNewSearch(searchData);
	}

	private void initManagers() {
		userManager = application.getUserManager();
        geoSearchManager = application.getGeoSearchManager();
        flirtCastManager=application.getFlirtCastManager();
        locationManager = application.getLocationManager();
		handler = new Handler(Looper.getMainLooper());
    }


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// application must be set before initManagers, and initManagers before initUI, because
		// initUI reads flirtCastManager. The parent fragment must implement ListCallback<User>, or
		// the cast fails.
		restoreState(savedInstanceState);

		context=getActivity();
        application = ((DatingApplication) getActivity().getApplicationContext());
		listCallback=(ListCallback<User>)getParentFragment();

		initManagers();
		initUI();

		// After recreation the child map fragment already exists. It is reused, and the listener
		// is attached again because the new instance of this fragment has not set it.
		Fragment restoredMapFragment = getChildFragmentManager().findFragmentById(R.id.map_root);
		if(googleMapFragment==null && restoredMapFragment instanceof GeoSearchSupportMapFragment){
			googleMapFragment = (GeoSearchSupportMapFragment) restoredMapFragment;
			((GeoSearchSupportMapFragment) restoredMapFragment).setActivityCreatedListener(onActivityCreatedListener);
		}
		if(googleMapFragment==null){
			googleMapFragment = createMapFragment();

			FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
			fragmentTransaction.add(R.id.map_root, googleMapFragment);
            fragmentTransaction.commit();
		}

		int padding = getResources().getDimensionPixelOffset(R.dimen.map_buttons_paddings);
		sendFlirtBombButton.setPadding(padding,sendFlirtBombButton.getPaddingTop(),padding,sendFlirtBombButton.getPaddingBottom());
		showMoreButton.setPadding(padding,showMoreButton.getPaddingTop(),padding,showMoreButton.getPaddingBottom());
		selfLocation.setPadding(padding,selfLocation.getPaddingTop(),padding,selfLocation.getPaddingBottom());

        // Looked up in the activity's layout. The same view drives the header height and the post
        // in onResume.
        quickView=getActivity().findViewById(R.id.indicator);

	}

	private void initHeader(){
		View header = getView().findViewById(R.id.header);
		LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams) header.getLayoutParams();
		layoutParams.height = getHeaderHeight();
		header.setLayoutParams(layoutParams);
	}

    /**
     * lastSearch can be null here, because onLayoutMap may take a null list from the search
     * manager.
     */
    public void focusLastSearch(){
        if(lastSearch != null){
            focusOnUsersPage(currentSubPage);
        }
    }

    /**
     * Order does not matter, and duplicates are not counted. For example, new [A, A] against last
     * [A, B] counts as the same, because both sizes are 2 and A is contained.
     */
    private boolean isSameData(List<User> newUsers){
            if(lastSearch.size() == newUsers.size()){
                for(User user : newUsers){
                    if(!lastSearch.contains(user)){
                        return false;
                    }
                }
                return true;
            }
        return false;
    }

	private void showUserMarkers(int subPage) {
		List<User> list = getUserListByPage(subPage);
		if (!list.isEmpty()) {
		    // Integer division spreads the additions over about one second. For 4 users, delta is
		    // 250 and markers start at 0, 250, 500 and 750 ms.
		    int delta = MAX_ADD_USER_TO_MAP_DURATIION / list.size();
		    int delay = 0;
		    for (User user : list) {
		        final User fixedUser=user;
		        handler.postDelayed(new Runnable() {
		            @Override
		            public void run() {
		                addNewMarker(fixedUser);
		            }
		        }, delta*delay++);
		    }
		}
	}
	
	private void focusOnUsersPage(int page) {
		List<User> subList = getUserListByPage(page);
        // Paging clears needSaveLastZoom, so animations started from here do not record the camera
        // state.
        needSaveLastZoom=false;
		focusOnUsers(subList);
	}
	
	private List<User> getUserListByPage(int page) {
		int fromIndex = page*MAX_VISIBLE_ITEMS_COUNT;
		List<User> subList;
		// A page that starts past the end gives an empty list. With 20 users, page 1 gives indices
		// 16 to 19 and page 2 is empty.
		if (fromIndex >= lastSearch.size()) {
			subList = Collections.emptyList();
		} else {
			int toIndex = Math.min((page + 1) * MAX_VISIBLE_ITEMS_COUNT, lastSearch.size());
			// subList is a view backed by lastSearch, so it changes when lastSearch is cleared or
			// refilled.
			subList = lastSearch.subList(fromIndex, toIndex);
		}
		return subList;
	}

    @Override
    public void setData(final List<User> addUsers) {
        // setData works in three cases. A new list of more than one user replaces lastSearch and
        // reframes page 0. A single user only loses its old marker, so the caller can add a fresh
        // one. Unchanged data just refocuses while no camera animation has started yet.
        currentSubPage = 0;
		setLoadingState(false);
        if (map != null && mapInitialized && isAdded()) {
            if(!isSameData(addUsers)){
               if(addUsers.size()>1){
                   clearMarkers();
                   lastSearch.clear();
                   lastSearch.addAll(addUsers);
                   needSaveLastZoom=true;
				   currentSubPage = 0;
				   focusOnUsersPage(currentSubPage);
                   showUsersAfterMapMovement=true;
               } else if (addUsers.size() > 0) {
				   GeoSearchAnimatedMarker oldMarker = markers.remove(addUsers.get(0));
				   if (oldMarker != null) {
					   oldMarker.destroy();
				   }
			   }


                clearIndicator();
            } else if (!cameraAnimated) {
				focusOnUsersPage(currentSubPage);
            }

        } else{
            // Without a laid-out, attached map, the list is kept for onLayoutMap.
            pendingUsers.clear();
            pendingUsers.addAll(addUsers);
        }
    }

    private void clearMarkers(){
        // Each marker is destroyed before map.clear(), which also removes the flirtbomb circles.
        // That is why the circle fields are reset to null.
        ListIterator<User> iter = new ArrayList<User>(markers.keySet()).listIterator(0);
        while (iter.hasNext()) {
            User user = iter.next();
			GeoSearchAnimatedMarker marker = markers.get(user);
			marker.destroy();
        }
        markers.clear();
        map.clear();
        targetCircle = null;
        targetCircleCenter = null;
    }

	// Matches a location lying within a small tolerance of the user's location.
	private boolean isClickedUser(LatLng userLocation, LatLng clickedLocation) {
		return Math.abs(userLocation.latitude - clickedLocation.latitude) < CLICKED_USER_APPROXIMATION_METERS &&
			   Math.abs(userLocation.longitude - clickedLocation.longitude) < CLICKED_USER_APPROXIMATION_METERS;
	}

	protected User getUserByMarker(Marker marker) {
		User currentUser=null;
        LatLng location=marker.getPosition();
        // The first match against a known marker wins. If none matches, the current user's
        // location is tested against the clicked position within the tolerance.
        ListIterator<User> iter = new ArrayList<User>(markers.keySet()).listIterator(0);
        while (iter.hasNext()) {
            currentUser  = iter.next();
			GeoSearchAnimatedMarker animMarker = markers.get(currentUser);
            if(animMarker.getMarker().equals(marker)){
                return currentUser;
            }
        }

		currentUser = userManager.getCurrentUser();
		if(isClickedUser(currentUser.getVCard().getLocation(), location)) {
			return currentUser;
		}
		return null;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		trackClickAction(GATracking.Label.MARKER);

		User currentUser = getUserByMarker(marker);
		if (currentUser == null) {
			return false;
		} else if (userManager.isCurrentUser(currentUser)) {
			DatingApplication application = ((DatingApplication) getActivity().getApplication());
			application.getFragmentMediator().showOwnProfile();
		} else {
			showNearestUsers(currentUser);
		}
		return true;
	}

	protected void showNearestUsers(User clickedUser) {
		List<User> nearestUsers = new ArrayList<User>();
		// A user counts as near when geoSearchManager accepts them within one eighth of the
		// visible map width, in degrees.
		double diameterDegrees = geoSearchManager.getMapWidthInDegrees(map)/8f;
		for (User user : markers.keySet()) {
            if(geoSearchManager.isUsersNear(user, clickedUser, diameterDegrees)){
				nearestUsers.add(user);
			}
		}
        float zoom = map.getCameraPosition().zoom;
		// More than five nearby users while zoom is below 13 zooms in on them. Exactly one nearby
		// user opens that profile. Any other count, including zero, opens the list dialog.
		if(nearestUsers.size() > 5 && zoom < 13) {
            needSaveLastZoom=true;
			focusOnUsers(nearestUsers);
		} else if(nearestUsers.size() == 1) {
			showUserProfile(nearestUsers.get(0));
		} else {
			lastShownUsers.clear();
			lastShownUsers.addAll(nearestUsers);
			showUsersList(nearestUsers);
		}
	}

	protected int getHeaderHeight() {
		View indicator = getActivity().findViewById(R.id.indicator);
		// This is zero until the indicator has been measured.
		return indicator.getMeasuredHeight();
	}

	protected void showUsersList(List<User> nearestUsers) {
		application.getDialogHelper().showDialog(UserListDialog.newInstance(nearestUsers), null);
	}

	protected void showUserProfile(User user) {
		DatingApplication application = ((DatingApplication) getActivity().getApplication());
		application.getFragmentMediator().showUserProfile(user);
	}

	public GoogleMap getMap() {
		return map;
	}

	public boolean isTargetEnabled() {
		return isTargetEnabled;
	}

	public void setTargetEnabled(boolean isTargetEnabled) {
		this.isTargetEnabled = isTargetEnabled;
	}

	/**
	 * The target is centered on the device location at a zoom level read from resources. Circles
	 * that are reused keep the center they were built with.
	 */
	public void showFlirtBombTarget() {
		setTargetEnabled(true);
		
		int zoomLevel = context.getResources().getInteger(R.integer.FlirtBomb_Target_Zoom);
		animateTo(locationManager.getLocationPoint(), zoomLevel);
		
		// The circles are built when missing and otherwise only toggled visible.
		if (targetCircle == null) {
			CircleOptions targetCircleOptions = new CircleOptions()
				.center(locationManager.getLocationPoint())
				.fillColor(getResources().getColor(R.color.Search_Flirtbomb_Color))
			 	.radius(ONE_HUNDRED_MILES_IN_METERS).strokeColor(Color.TRANSPARENT); 

			CircleOptions targetCircleCenterOptions = new CircleOptions()
				.center(locationManager.getLocationPoint())
				.radius(ONE_HUNDRED_MILES_IN_METERS / 20)
				.strokeColor(getResources().getColor(R.color.Search_Flirtbomb_Center_Color))
				.strokeWidth(5);
			
			targetCircle = map.addCircle(targetCircleOptions);
			targetCircleCenter = map.addCircle(targetCircleCenterOptions);
		} else {
			targetCircle.setVisible(true);
			targetCircleCenter.setVisible(true);
		}
	}

    /**
     * Shared by every camera animation in this class, so saving the camera and revealing markers
     * happen for whichever move finishes last.
     */
    GoogleMap.CancelableCallback animateToCallback=new GoogleMap.CancelableCallback(){
        @Override
        public void onFinish() {
            saveLastZoom();
			if (showUsersAfterMapMovement) {
				handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							showUserMarkers(currentSubPage);
							showUsersAfterMapMovement = false;
						}
					}, SHOW_USERS_AFTER_MAP_MOVEMENT_DELAY);
			}
        }

        @Override
        public void onCancel() {
        }

		private void saveLastZoom() {
			if (needSaveLastZoom) {
				lastZoom=map.getCameraPosition().zoom;
				lastTarget=map.getCameraPosition().target;
				needSaveLastZoom=false;
			}
		}
    };

	/**
	 * initMap() returns true only when the map has reported layout. Before that, the call only
	 * initializes the map SDK and the move is dropped.
	 */
	public void animateTo(LatLng latLng, float zoomLevel) {
		if (latLng == null) {
			return;
		}
        if(initMap()){
            if(mapInitialized){
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel);
                map.animateCamera(cameraUpdate,animateToCallback);
            }
        }

	}

	public void animateTo(LatLng latLng) {
        if(!geoSearchManager.isValidLocation(latLng)){
            return;
        }
		// The box spans the offset both ways in longitude but only northward in latitude. The
		// location therefore sits on the box's southern edge and appears below the screen center.
		LatLng northWestPoint = new LatLng(latLng.latitude+USER_FOCUSED_BOUNDS_RADIUS_DEGREES, latLng.longitude-USER_FOCUSED_BOUNDS_RADIUS_DEGREES);
        LatLng southEast = new LatLng(latLng.latitude, latLng.longitude+USER_FOCUSED_BOUNDS_RADIUS_DEGREES);


		LatLngBounds bounds = LatLngBounds.builder().include(northWestPoint).include(southEast).build();
		if (initMap()) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, getMapPadding());
            map.animateCamera(cameraUpdate,animateToCallback);
		}
	}

    public void focusOnUser(User user) {
		// addNewMarker puts the new marker into markers itself. The second addNewMarker call finds
		// the key present and adds nothing.
		GeoSearchAnimatedMarker oldMarker = markers.remove(user);
		if (oldMarker != null) {
			oldMarker.destroy();
		}

		GeoSearchAnimatedMarker marker = addNewMarker(user);
		if (marker != null) {
			markers.put(user, marker);
			addNewMarker(user);

			marker.show();

			LatLng location = user.getVCard().getLocation();
			if (geoSearchManager.isValidLocation(location)) {
				animateTo(user.getVCard().getLocation());
			}
		}
	}
	
	public void focusOnUsers(List<User> list) {
	    if (geoSearchManager == null || !mapInitialized) {
	        return;
	    }
	    
	    // A single located user is focused directly. The bounds animation below still runs
	    // afterwards and replaces that camera move.
	    if (list.size() == 1 && (list.get(0).getVCard() != null) && (list.get(0).getVCard().getLocation() != null)) {
            focusOnUser(list.get(0));
        }
	    
	    // getMinPoint and getMaxPoint return null when no user has a usable location, which ends
	    // the method.
	    LatLng northWesternPoint = geoSearchManager.getMinPoint(list);
	    LatLng southEasternPoint = geoSearchManager.getMaxPoint(list);
	    // No user in the list has a location, so there is nothing to frame.
	    if (northWesternPoint == null || southEasternPoint == null) {
	        return;
	    }
	    
	    // If all users share one point, the bounds would have no size, so they are widened by 0.01
	    // degrees in each direction.
	    if(northWesternPoint.equals(southEasternPoint)){
	    	double oldLatitude = northWesternPoint.latitude;
            double oldLongitude = northWesternPoint.longitude;

			northWesternPoint = new LatLng(oldLatitude - 0.01, oldLongitude - 0.01);
			southEasternPoint = new LatLng(oldLatitude + 0.01, oldLongitude + 0.01);
        }

	    LatLngBounds bounds = LatLngBounds.builder().include(northWesternPoint).include(southEasternPoint)
                .build();

	    if (initMap()) {
	        if(mapInitialized){
	            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, getMapPadding());
	            // Any exception from animateCamera is printed and leaves cameraAnimated unchanged.
	            try {
					map.animateCamera(cameraUpdate, animateToCallback);
					cameraAnimated = true;
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	    }
	}
	
	public boolean canFocusLastSearch(){
        boolean condition=false;
	    // This is true only when a camera state was recorded and the current target or zoom
	    // differs from it. Before any recording it is always false.
	    if(map!=null && lastTarget!=null){
	        condition = !map.getCameraPosition().target.equals(lastTarget);
	        condition|=map.getCameraPosition().zoom != lastZoom;

	    }
	    return condition;
	}
	
	public void hideFlirtBombTarget() {
		setTargetEnabled(false);
		
		if (targetCircle != null) {
			targetCircle.setVisible(false);
			targetCircleCenter.setVisible(false);
		}
	}


	public Point getCurrentUserPoint() {
		LatLng currentLocation = locationManager.getLocationPoint();
		// Converts the device location to screen pixels on the map for the explosion origin.
		return  map.getProjection().toScreenLocation(currentLocation);
	}

	public int getTargetRadius() {
		// Uses the fragment view's width in pixels as the explosion radius.
		return getView().getWidth();
	}

	protected void initUI() {
		// The buttons and the explosion root are found in the activity's layout, not in this
		// fragment's view.
		showMoreButton = getActivity().findViewById(R.id.geo_search_show_more_button);
		selfLocation = (ImageButton) getActivity().findViewById(R.id.geo_search_button_self_location);

		showMoreButton.setOnClickListener(buttonClickListener);
		selfLocation.setOnClickListener(buttonClickListener);

		flExplosionRoot = (FrameLayout) getActivity().findViewById(R.id.root_layout);

		sendFlirtBombButton = (TextView) getActivity().findViewById(R.id.send_flirrtbomb_button);
		if(flirtCastManager.isFlirtBombAllowed()) {
			showSendFlirtBombButton();
		}

		// Without usable Google Play services, the map is replaced by an error panel for the three
		// handled codes and the controls are hidden. Other failure codes hide the controls without
		// showing a panel.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
		if (resultCode != ConnectionResult.SUCCESS){
			processCustomError(resultCode);
			hideControls();
		}

		updateFooterLayout();
	}

	private void updateFooterLayout() {
		View footer = getView().findViewById(R.id.footer);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) footer.getLayoutParams();
		layoutParams.width = 0;
		// The footer is set to the bottom menu's height, with zero width.
		layoutParams.height = application.getFragmentMediator().getBottomMenuHeight();
		footer.setLayoutParams(layoutParams);
	}

	protected void showSendFlirtBombButton() {
		sendFlirtBombButton.setVisibility(View.VISIBLE);
		sendFlirtBombButton.setOnClickListener(buttonClickListener);
	}

	private void processCustomError(final int resultCode) {
		switch (resultCode) {
		case ConnectionResult.SERVICE_MISSING:
			showCustomError(resultCode, R.string.common_google_play_services_install_text_phone, 
					R.string.common_google_play_services_install_button);
			break;
		case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
			showCustomError(resultCode, R.string.common_google_play_services_update_text, 
					R.string.common_google_play_services_update_title);
			break;
		case ConnectionResult.SERVICE_DISABLED:
			showCustomError(resultCode, R.string.common_google_play_services_enable_text, 
					R.string.common_google_play_services_enable_title);
			break;
		}
	}

	/**
	 * Swaps the map container for the error panel. Its button sends the Play services pending
	 * intent for this error code, with request code 0.
	 */
	protected void showCustomError(final int errorCode, int textRes, int buttonTextRes){
		getView().findViewById(R.id.map_root).setVisibility(View.GONE);
		View rootErrorView = getView().findViewById(R.id.map_error);
		rootErrorView.setVisibility(View.VISIBLE);
		
		TextView errorText = (TextView) rootErrorView.findViewById(R.id.error_text);
		TextView errorButton = (TextView) rootErrorView.findViewById(R.id.error_button);
		
		errorText.setText(textRes);
		errorButton.setText(buttonTextRes);
		
		errorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					GooglePlayServicesUtil.getErrorPendingIntent(errorCode, GeoSearchMapFragment.this.getActivity(), 0).send();
				} catch (PendingIntent.CanceledException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void hideControls() {
		hideFlirtbombButton();
		showMoreButton.setVisibility(View.GONE);
		selfLocation.setVisibility(View.GONE);
	}

	protected void hideFlirtbombButton() {
		sendFlirtBombButton.setVisibility(View.GONE);
	}

	private void focusCurrentUser() {
		// Nothing happens without a valid device location. Otherwise the location is written into
		// the current user's VCard, setData with that single user removes the user's old marker,
		// and a fresh marker is added and framed.
		if(!locationManager.validateUserLocation()){
			return;
		}

        User currentUser = userManager.getCurrentUser();
        VCard vCard = currentUser.getVCard();
		LatLng currentLocation = locationManager.getLocationPoint();
		vCard.setLocation(currentLocation);
		
		setData(Collections.singletonList(currentUser));
        addNewMarker(currentUser);
		animateTo(locationManager.getLocationPoint());
	}
	
	protected boolean isSendFlirtbombButton(View view) {
		return sendFlirtBombButton.getId() == view.getId();
	}

    /**
     * The first click only shows the target and relabels the button. A click while the target is
     * shown opens the send dialog, and the target is shown again either way.
     */
    protected void onSendFlirtBombClicked(){
		if(!locationManager.validateUserLocation()){
			return;
		}

		if (isTargetEnabled()) {
			dropFlirrtBomb();
		}

		showFlirtBombTarget();
		sendFlirtBombButton.setText(R.string.sender_send);
    }
	
	private void dropFlirrtBomb() {
		// Runs when the flirtcast manager reports a result. It hides the button and the target,
		// then starts the explosion on the UI thread.
		OperationCallback callback = new OperationCallback() {
			@Override
			public void callback(final OperationCallback.ResultEntry resultEntry) {
				hideFlirtbombButton();
				hideFlirtBombTarget();

				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						doExplosion();
					}
				});
			}
		};
		showSendFlirtcastScreen();
		flirtCastManager.setFlirtbombCallback(callback);
	}

	protected void showSendFlirtcastScreen(){
		SendFlirtcastDialog dialog = SendFlirtcastDialog.newInstance(true);
		FragmentTransaction fragmentTransaction =getActivity().getSupportFragmentManager().beginTransaction();
		try {
			// dialog.show is wrapped because committing after state has been saved throws
			// IllegalStateException, which is printed and ignored.
			dialog.show(fragmentTransaction, getClass().getName());
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}


	private void doExplosion() {
		Point currentPoint = getCurrentUserPoint();
		int currentRadius = getTargetRadius();

		// The explosion runs only for paid users with a known screen point and a radius above 1
		// pixel.
		if (userManager.getCurrentUser().getVCard().isPaid()
				&& currentPoint != null
				&& currentRadius > 1) {
			explosionView = new ExplosionSurfaceView(getActivity(), currentPoint, currentRadius);
			explosionView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			flExplosionRoot.addView(explosionView);
			// The surface is placed on top and given a transparent format so the map stays visible
			// beneath the animation.
			explosionView.setZOrderOnTop(true);

			SurfaceHolder explosionHolder = explosionView.getHolder();
			explosionHolder.setFormat(PixelFormat.TRANSPARENT);
		}
	}

	/**
	 * Undoes the targeting state and restores the button's flirtbomb label after a failed send.
	 */
	public void onEvent(BusEventFlirtbombSendingError event) {
		hideFlirtBombTarget();
		sendFlirtBombButton.setText(R.string.flirtbomb);
	}

	@Override
	public void setLoadingState(boolean isLoading) {
	}

    @Override
    public void fastScrollToTop() {
        // empty
    }

    @Override
    public void smoothScrollToTop() {
        // empty
    }

    @Override
	public void refresh() {
		// empty
	}

    /**
     * Returns true only when the map has reported layout and no forcing was asked for. Every other
     * call initializes the map SDK and returns false.
     */
    private boolean initMap(boolean forse) {
        if(!mapInitialized || forse) {
            MapsInitializer.initialize(getActivity());
            return false;
        } else {
            return true;
        }
    }

    private boolean initMap() {
        return initMap(false);
    }

    /**
     * Returns false here, so the map's zoom controls stay off unless this is overridden.
     */
    protected boolean hasZoomButtons() {
        return false;
    }

	protected void trackClickAction(GATracking.Label label) {
		application.getTrackingManager().trackEvent(GATracking.Category.MAP, GATracking.Action.CLICK, label);
	}

	/**
	 * Sizes the header to the indicator's measured height after the reset event that
	 * clearIndicator posts.
	 */
	private void onEvent(BusEventResetQuickReturnView event){
		initHeader();
	}
    
    private static final double SAME_LOCATION_DELTA = 0.01;
}
