/*
 * Exercises the search screens of MainActivity under Robolectric, with a server started by
 * AppTestSupport for each test: the search list and grid with the payment banner, a refused wink,
 * criteria and safe mode, distance, the near-me map and flirtbomb sending. signedIn creates the
 * member Max, optionally uploads a photo for him, logs in through the app's network manager and
 * builds MainActivity through an ActivityController kept in main, so tests can recreate, pause or
 * stop the activity. Other members are made with AppTestSupport.otherMember and moved to another
 * city with UpdateLocationAction to split the results. Waits on server answers go through until
 * and AppTestSupport.idleUntil, while one-off runs of posted work idle the main looper directly.
 */
package com.valdatec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.manager.BaseLeftMenuManager.LeftMenuItemType;
import com.galbeto.sdk.model.LoginData;
import com.galbeto.sdk.model.SearchData;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.remarketing.RemarketingManager.RemarketingPlacement;
import com.galbeto.sdk.ui.adapter.BanneredStickyUserListAdapter;
import com.galbeto.sdk.ui.adapter.StickySearchListAdapter;
import com.galbeto.sdk.ui.activity.MainActivity;
import com.galbeto.sdk.ui.dialog.FlirtbombPhotoUploadDialog;
import com.galbeto.sdk.ui.dialog.SendFlirtcastDialog;
import com.galbeto.sdk.ui.fragment.NearMeFragment;
import com.galbeto.sdk.ui.fragment.SearchFragmentMain;
import com.galbeto.sdk.ui.fragment.child.GeoSearchMapFragment;
import com.galbeto.sdk.ui.fragment.child.SearchParamsFragment;
import com.galbeto.sdk.ui.widget.SearchListUserActionsSection;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.valdatec.AppTestSupport;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import standin.server.StandInServer;
import tn.phoenix.api.PhoenixAPI;
import tn.phoenix.api.actions.BlockUserAction;
import tn.phoenix.api.actions.MessengerAction;
import tn.phoenix.api.actions.ProfileAction;
import tn.phoenix.api.actions.UpdateLocationAction;
import tn.phoenix.api.actions.UploadPhotoAction;
import tn.phoenix.api.data.BannerListData;
import tn.phoenix.api.data.Gender;
import tn.phoenix.api.data.SafeMode;

/**
 * Search from the running app against the stand-in server: search list and grid with the
 * search paywall, the criteria in the right drawer with safe mode, the near-me map, and the
 * flirtbomb sent to the members around.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchJobsTest {

    /**
     * Bytes sent as the photo upload in signedIn(true); the flirtbomb tests depend on Max having
     * or lacking a photo.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R'};

    private StandInServer server;
    private DatingApplication app;
    private PhoenixAPI me;
    /**
     * Controller of the activity built by signedIn, kept so tests can recreate, pause or stop it.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        // Cached for the managers the tests read: search, preferences, left menu and flirtcast.
        app = (DatingApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    /** Max logs in with the app's NetworkManager and MainActivity opens on the search screen. */
    private MainActivity signedIn(boolean withPhoto) throws Exception {
        me = AppTestSupport.signedUpHere("Max", Gender.MALE);
        // The photo is uploaded before login, so Max's profile already has it when the app loads
        // it.
        if (withPhoto) {
            AppTestSupport.execute(me, new UploadPhotoAction(new ByteArrayInputStream(PNG), "max.png", null));
        }
        app.getNetworkManager().requestLogin(new LoginData("Max", "max@example.com", "secret123"));
        until("login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.getNetworkManager().isLoggedIn();
            }
        });
        // setup() runs the activity through create, start and resume.
        main = AppTestSupport.track(Robolectric.buildActivity(MainActivity.class).setup());
        return main.get();
    }

    private static void until(String what, Callable<Boolean> condition) throws Exception {
        AppTestSupport.idleUntil(what, condition);
    }

    private void untilFound(final int count) throws Exception {
        until(count + " members found", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Also requires canLoadNextPage, so the wait ends on a first page the manager
                // still treats as open; e.g. untilFound(2) passes once Anna and Bella are both in.
                return app.getSearchManager().getFoundUsers().size() == count && app.getSearchManager().canLoadNextPage();
            }
        });
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        // AppTestSupport.collectTexts fills the list from the view tree.
        AppTestSupport.collectTexts(view, out);
        return out;
    }

    /**
     * Two members must show in the list and in the grid, with the payment banner after them, and
     * reaching the list's end must stop paging.
     */
    @Test
    public void searchListsMembersWithNameAgeAndCityAndThePaywallEndsPaging() throws Exception {
        AppTestSupport.otherMember("Anna", Gender.FEMALE);
        AppTestSupport.otherMember("Bella", Gender.FEMALE);
        MainActivity activity = signedIn(false);
        untilFound(2);

        SearchFragmentMain search = (SearchFragmentMain) activity.getCurrentContentFragment();
        List<String> shown = texts(search.getView());
        StickyListHeadersListView list = (StickyListHeadersListView) search.getView().findViewById(android.R.id.list);
        StickyListHeadersAdapter rowsAdapter = list.getAdapter();
        List<String> rows = new ArrayList<String>();
        // The names and city are read from each position's header view.
        for (int i = 0; i < rowsAdapter.getCount(); i++) {
            rows.addAll(texts(rowsAdapter.getHeaderView(i, null, list)));
        }
        assertEquals(rows.toString(), 2, rowsAdapter.getCount());
        // The expected texts put name and age as "Anna, 30" and the city as "New York".
        assertTrue(rows.toString(), rows.containsAll(java.util.Arrays.asList("Anna, 30", "Bella, 30", "New York")));
        // A FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so
        // position 1 is the grid page.
        Fragment grid = search.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        // the grid: both members and the payment banner cell after them
        android.widget.ListAdapter cells = ((android.widget.GridView) grid.getView().findViewById(R.id.search_results_grid)).getAdapter();
        // Three cells: the two members in either order, then the banner cell with a null item.
        assertEquals(3, cells.getCount());
        assertEquals(new java.util.HashSet<String>(java.util.Arrays.asList("Anna", "Bella")), new java.util.HashSet<String>(
                java.util.Arrays.asList(((User) cells.getItem(0)).getVCard().getScreenName(),
                        ((User) cells.getItem(1)).getVCard().getScreenName())));
        assertEquals(null, cells.getItem(2));
        assertTrue(shown.toString(), shown.contains(app.getString(R.string.payment_banner_search_text)));

        // the end of the list: the search answer carried a payment action, so no next page
        search.onListEnded();
        // Runs the posted work, so the payment banner fragment is added before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("payment_banner"));
        // Paging has stopped, so the count stays at 2.
        assertFalse(app.getSearchManager().canLoadNextPage());
        assertEquals(2, app.getSearchManager().getFoundUsers().size());
    }

    /**
     * The banner shown at the list's end must be back, with its text, after the activity is
     * recreated.
     */
    @Test
    public void thePaymentBannerSurvivesTurningTheScreen() throws Exception {
        AppTestSupport.otherMember("Anna", Gender.FEMALE);
        MainActivity activity = signedIn(false);
        untilFound(1);
        ((SearchFragmentMain) activity.getCurrentContentFragment()).onListEnded();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate builds a new activity, so the banner is looked up in main.get()'s fragment
        // manager afterwards.
        main.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v4.app.DialogFragment banner = (android.support.v4.app.DialogFragment) main.get()
                .getSupportFragmentManager().findFragmentByTag("payment_banner");
        assertTrue(texts(banner.getView()).contains(app.getString(R.string.payment_banner_search_text)));
    }

    /**
     * Anna blocks Max after he found her, so the list still offers her wink button, and the wink
     * is expected to fail with a toast.
     */
    @Test
    public void aWinkTheServerRefusesLeavesTheWinkButtonOn() throws Exception {
        PhoenixAPI anna = AppTestSupport.otherMember("Anna", Gender.FEMALE);
        MainActivity activity = signedIn(false);
        untilFound(1);
        AppTestSupport.execute(anna, new BlockUserAction(server.findUserId("max@example.com")));
        // The first action section found in the search list holds the wink button.
        View wink = AppTestSupport.findView(activity.getCurrentContentFragment().getView(), SearchListUserActionsSection.class)
                .findViewById(R.id.user_action_wink);
        wink.performClick();
        until("wink refused", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.getString(R.string.wink_not_sent_content).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // A refused wink must leave the button enabled for another try.
        assertTrue(wink.isEnabled());
    }

    /**
     * Bella lives in Chicago, so the default search finds Anna alone; the drawer criteria then
     * switch to Chicago and online members.
     */
    @Test
    public void criteriaFromTheRightDrawerNarrowTheSearchAndSafeModeIsStored() throws Exception {
        AppTestSupport.otherMember("Anna", Gender.FEMALE);
        PhoenixAPI bella = AppTestSupport.otherMember("Bella", Gender.FEMALE);
        AppTestSupport.execute(bella, new UpdateLocationAction("Chicago"));
        MainActivity activity = signedIn(false);
        untilFound(1);
        assertEquals("Anna", app.getSearchManager().getFoundUsers().get(0).getVCard().getScreenName());

        SearchFragmentMain search = (SearchFragmentMain) activity.getCurrentContentFragment();
        // A RoboMenuItem with no id is passed to the options handler, which opens the criteria
        // drawer; its fragment is then found by tag.
        search.onOptionsItemSelected(new RoboMenuItem());
        SearchParamsFragment criteria = (SearchParamsFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(SearchParamsFragment.SEARCH_CRITERIAS_FRAGMENT_TAG);
        View drawer = criteria.getView();
        final AutoCompleteTextView location = (AutoCompleteTextView) drawer.findViewById(R.id.search_location_other_input);
        // Typing a prefix asks for location suggestions, which are waited for.
        location.setText("Chi");
        until("location suggestions", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return location.getAdapter().getCount() > 0;
            }
        });
        assertEquals("Chicago", location.getAdapter().getItem(0));
        // The suggestion at position 0 is chosen by calling the item listener directly, with no
        // parent or view.
        location.getOnItemClickListener().onItemClick(null, null, 0, 0);
        ((CompoundButton) drawer.findViewById(R.id.search_user_is_online)).setChecked(true);
        // The search button runs the search with the drawer's criteria.
        drawer.findViewById(R.id.search_user_button).performClick();
        until("Bella alone", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<User> found = app.getSearchManager().getFoundUsers();
                return found.size() == 1 && found.get(0).getVCard().getScreenName().equals("Bella");
            }
        });
        List<String> shown = texts(search.getView());
        assertTrue(shown.toString(), shown.contains("Bella, 30") && !shown.contains("Anna, 30"));

        View safeMode = drawer.findViewById(R.id.safe_mode_layout);
        assertEquals(View.VISIBLE, safeMode.getVisibility());
        SeekBar slider = AppTestSupport.findView(safeMode, SeekBar.class);
        // setProgress does not end a drag, so onStopTrackingTouch is fired by hand to make the
        // slider store its value; at 50 the server must then hold SafeMode.BASIC.
        slider.setProgress(50);
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        until("safe mode stored", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return AppTestSupport.execute(me, new ProfileAction()).getResponse().getData()
                        .getSafeModeSettings().getMode() == SafeMode.BASIC;
            }
        });
    }

    /**
     * Bella lives in Trenton; both show at first, then a search around New York within 25 must
     * return Anna alone.
     */
    @Test
    public void aChosenDistanceNarrowsTheSearchAroundTheLocation() throws Exception {
        AppTestSupport.otherMember("Anna", Gender.FEMALE);
        PhoenixAPI bella = AppTestSupport.otherMember("Bella", Gender.FEMALE);
        AppTestSupport.execute(bella, new UpdateLocationAction("Trenton"));
        signedIn(false);
        untilFound(2);
        // Starts from the stored search preferences and changes only location and distance.
        SearchData within25 = app.getPreferenceManager().getSearchPreferences();
        within25.setLocation("New York");
        within25.setDistance(25);
        app.getSearchManager().requestNewSearch(within25);
        until("Anna alone", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<User> found = app.getSearchManager().getFoundUsers();
                return found.size() == 1 && found.get(0).getVCard().getScreenName().equals("Anna");
            }
        });
    }

    /** Near me from the left menu, once the map shows the two members around. */
    private GeoSearchMapFragment nearMe(MainActivity activity) throws Exception {
        untilFound(2);
        // Opens near me through the left menu manager; idling lets the fragment come in before it
        // is read as the content.
        app.getLeftMenuManager().showFragmentByType(LeftMenuItemType.NEAR_ME);
        shadowOf(Looper.getMainLooper()).idle();
        NearMeFragment nearMe = (NearMeFragment) activity.getCurrentContentFragment();
        // The map is a child fragment of the near-me screen, found by its tag.
        final GeoSearchMapFragment map = (GeoSearchMapFragment) nearMe.getChildFragmentManager()
                .findFragmentByTag(GeoSearchMapFragment.TAG);
        until("two markers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the map exists and carries the two member markers.
                return map.getMap() != null && map.getMap().getMarkers().size() == 2;
            }
        });
        return map;
    }

    /**
     * Each marker must sit at a found member's location; then my-position, tapped with location
     * turned off, must show the LocationError fragment.
     */
    @Test
    public void nearMeShowsMembersAsMarkersAndAsksForLocation() throws Exception {
        AppTestSupport.otherMember("Anna", Gender.FEMALE);
        AppTestSupport.otherMember("Bella", Gender.FEMALE);
        MainActivity activity = signedIn(false);
        GeoSearchMapFragment map = nearMe(activity);
        assertTrue(map.getView().findViewById(R.id.map_root).isShown());
        for (Marker marker : map.getMap().getMarkers()) {
            boolean atMember = false;
            for (User user : app.getSearchManager().getFoundUsers()) {
                // atMember turns true once any found member's location equals the marker's
                // position and stays true.
                atMember |= user.getVCard().getLocation().equals(marker.getPosition());
            }
            assertTrue(atMember);
        }

        // no location given: my position asks to turn location on
        shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        // The my-position button is tapped after location is turned off on the LocationManager
        // shadow.
        View myPosition = activity.findViewById(R.id.geo_search_button_self_location);
        assertTrue(myPosition.isShown());
        myPosition.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("LocationError"));
    }

    /** Taps the flirtbomb button on Near me (target), again (send form), and sends a message from it. */
    private void sendFlirtbomb(MainActivity activity) throws Exception {
        // the button's location check needs a fix
        Location here = new Location(android.location.LocationManager.GPS_PROVIDER);
        // A simulated GPS fix, set before the map opens.
        here.setLatitude(40.71);
        here.setLongitude(-74.0);
        shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        nearMe(activity);
        View button = activity.findViewById(R.id.send_flirrtbomb_button);
        assertTrue(button.isShown());
        button.performClick();
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The send form is a dialog tagged with GeoSearchMapFragment's class name.
        SendFlirtcastDialog send = (SendFlirtcastDialog) activity.getSupportFragmentManager()
                .findFragmentByTag(GeoSearchMapFragment.class.getName());
        View form = send.getView();
        ((Spinner) form.findViewById(R.id.flirtcast_messages_spinner)).setSelection(1);
        // The spinner's second message is selected just before send is tapped.
        form.findViewById(R.id.flirtcast_send).performClick();
    }

    /** Anna's messenger holds Max's mail. */
    private void untilMailFromMax(final PhoenixAPI anna) throws Exception {
        // Polls Anna's first messenger page until it lists anyone, then the first sender's login
        // must be Max.
        until("Anna's mail", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return !AppTestSupport.execute(anna, new MessengerAction(0)).getResponse().getData().getUsers().isEmpty();
            }
        });
        assertEquals("Max", AppTestSupport.execute(anna, new MessengerAction(0)).getResponse().getData().getUsers()
                .get(0).getLogin());
    }

    /**
     * With a photo, the flirtbomb is sent and afterwards no longer allowed.
     */
    @Test
    public void flirtbombReachesTheMembersAroundAsMail() throws Exception {
        final PhoenixAPI anna = AppTestSupport.otherMember("Anna", Gender.FEMALE);
        AppTestSupport.otherMember("Bella", Gender.FEMALE);
        sendFlirtbomb(signedIn(true));
        untilMailFromMax(anna);
        assertFalse(app.getFlirtCastManager().isFlirtBombAllowed());
    }

    @Test
    public void flirtbombAnsweredWhileTheAppIsInTheBackground() throws Exception {
        final PhoenixAPI anna = AppTestSupport.otherMember("Anna", Gender.FEMALE);
        AppTestSupport.otherMember("Bella", Gender.FEMALE);
        sendFlirtbomb(signedIn(true));
        // The activity is paused, saved and stopped after sending; the mail must still reach Anna
        // and the form must close while it is stopped.
        main.pause().saveInstanceState(new android.os.Bundle()).stop();
        untilMailFromMax(anna);
        until("form closed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.get().getSupportFragmentManager().findFragmentByTag(GeoSearchMapFragment.class.getName()) == null;
            }
        });
    }

    /**
     * Without a photo, sending opens FlirtbombPhotoUploadDialog, found by simple class name, and
     * the flirtbomb stays allowed.
     */
    @Test
    public void flirtbombWithoutAPhotoOpensThePhotoUpload() throws Exception {
        AppTestSupport.otherMember("Anna", Gender.FEMALE);
        AppTestSupport.otherMember("Bella", Gender.FEMALE);
        MainActivity activity = signedIn(false);
        sendFlirtbomb(activity);
        final android.support.v4.app.FragmentManager fragments = activity.getSupportFragmentManager();
        until("photo upload dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragments.findFragmentByTag(FlirtbombPhotoUploadDialog.class.getSimpleName()) != null;
            }
        });
        assertTrue(app.getFlirtCastManager().isFlirtBombAllowed());
    }

    /** With banners among the results, every member found still has a row in the search list. */
    @Test
    public void searchListWithBannersShowsEveryMember() {
        List<User> members = new ArrayList<User>();
        // 44 members, with a banner placement bound over them.
        for (int i = 0; i < 44; i++) {
            members.add(new User("member" + i));
        }
        BanneredStickyUserListAdapter list = new BanneredStickyUserListAdapter(app,
                new StickySearchListAdapter(app, members), RemarketingPlacement.SEARCH);
        // One placement, an empty object, is bound.
        list.bindBannerData(new Gson().fromJson("{\"placements\":[{}]}", BannerListData.class));
        List<User> shown = new ArrayList<User>();
        for (int i = 0; i < list.getCount(); i++) {
            // Null items are banner slots; the members left must match the input in the same
            // order.
            if (list.getItem(i) != null) {
                shown.add(list.getItem(i));
            }
        }
        assertEquals(members, shown);
    }

    /**
     * With a simulated fix, tapping my-position twice must leave three markers: the two members
     * plus one for Max.
     */
    @Test
    public void myPositionTappedTwiceShowsOneMarkerForMe() throws Exception {
        AppTestSupport.otherMember("Anna", Gender.FEMALE);
        AppTestSupport.otherMember("Bella", Gender.FEMALE);
        Location here = new Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(40.71);
        here.setLongitude(-74.0);
        shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        MainActivity activity = signedIn(false);
        GeoSearchMapFragment map = nearMe(activity);
        View myPosition = activity.findViewById(R.id.geo_search_button_self_location);
        myPosition.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        myPosition.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, map.getMap().getMarkers().size());
    }
}
