/*
 * Exercises the profile screens of MainActivity under Robolectric, with a server started by
 * AppTestSupport for each test. The tests cover editing one's own profile, uploading, promoting
 * and deleting photos, importing photos through the Facebook SDK, and acting on another member's
 * profile by wink, favourite, message, block and report. Each test works the UI through clicks,
 * menu selections and event-bus posts, then checks the outcome on screen and on the server through
 * PhoenixAPI actions run as the signed-in member or as the other member. Steps that depend on a
 * server answer go through waitFor, which hands a polling condition to AppTestSupport.idleUntil.
 * signedIn has to run first in a test, since it sets me and activity, which the view and server
 * helpers read.
 */
package com.valdatec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.LoginActivity;
import com.facebook.Session;
import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventFacebookPhotosDownloaded;
import com.galbeto.sdk.model.FacebookPhoto;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.network.parser.FacebookPhotosParser;
import com.galbeto.sdk.ui.activity.MainActivity;
import com.galbeto.sdk.ui.fragment.BlackListFragment;
import com.galbeto.sdk.ui.fragment.OwnPhotosPagerFragment;
import com.galbeto.sdk.ui.fragment.OwnProfilePhotosFragment;
import com.galbeto.sdk.ui.fragment.ReportUserFragment;
import com.galbeto.sdk.ui.fragment.UploadPhotoFromFbFragment;
import com.galbeto.sdk.ui.fragment.UserProfileFragment;
import com.galbeto.sdk.ui.widget.EditableProfileItem;
import com.valdatec.AppTestSupport;
import com.valdatec.ui.fragment.OwnProfileFragment;
import com.valdatec.ui.fragment.child.OwnPropertiesFragment;

import standin.server.StandInServer;
import tn.phoenix.api.PhoenixAPI;
import tn.phoenix.api.actions.BlockedListAction;
import tn.phoenix.api.actions.FavoritesActivityAction;
import tn.phoenix.api.actions.ProfileAction;
import tn.phoenix.api.actions.SearchAction;
import tn.phoenix.api.actions.ViewsActivityAction;
import tn.phoenix.api.actions.WinksActivityAction;
import tn.phoenix.api.actions.reportUser.GetReportUserReasonsAction;
import tn.phoenix.api.data.Gender;
import tn.phoenix.api.data.Photo;
import tn.phoenix.api.data.Profile;

/**
 * Profiles from the running app against the stand-in server: own profile, own photos, another
 * member's profile, block and unblock, report.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProfileJobsTest {

    /**
     * Set by setUp for each test; read to look up a member id by address and the requests recorded
     * under a name.
     */
    private StandInServer server;
    /**
     * Client of the signed-in member, set by signedIn; ownProfile, favourites, blocked and the
     * search and report checks query the server through it, so they only work after signedIn.
     */
    private PhoenixAPI me;
    /**
     * Built by signedIn only after the login has succeeded, so the app starts in the logged-in
     * state.
     */
    private MainActivity activity;

    /**
     * Paired with tearDown, so each test starts and stops its own server.
     */
    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    /**
     * The edits go through the row widgets and a property dialog and only reach the server once
     * the screen is left, so the check polls the server after switching to search.
     */
    @Test
    public void editOwnProfileIsSavedOnTheServer() throws Exception {
        signedIn("Mike");
        // The first entry of the left drawer is taken as the own-profile screen; getView builds a
        // fresh row view for the click rather than using the one on screen.
        ListView menu = (ListView) activity.findViewById(R.id.left_menu_drawer);
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        // the tap closes the drawer; the chosen screen opens once it is closed
        activity.onDrawerLayoutClosed(menu);
        final OwnProfileFragment profile = waitForContent(OwnProfileFragment.class);
        final ListView rows = (ListView) profile.getView().findViewById(android.R.id.list);
        // row() searches only the list's laid-out children, so the test waits for more than five
        // rows to make sure the description and height rows exist; without the wait row() would
        // throw AssertionError.
        waitFor("profile rows", new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter() != null && rows.getAdapter().getCount() > 5;
            }
        });
        // description: edit button, type, done
        EditableProfileItem description = row(rows, getString(R.string.description));
        // As a tap would, the row is selected first and then its edit button is pressed, which
        // reveals the input field read next.
        description.onItemClick();
        description.findViewById(R.id.editable_item_button_edit).performClick();
        EditText input = (EditText) description.findViewById(R.id.editable_item_edit_value);
        input.setText("Likes long walks");
        // IME_ACTION_DONE ends the edit as the keyboard's done key does.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // height: the property dialog, second answer
        EditableProfileItem height = row(rows, getString(R.string.height));
        height.onItemClick();
        height.findViewById(R.id.editable_item_button_edit).performClick();
        // Lets the property dialog fragment commit, so lastDialog finds it showing.
        idle();
        DialogFragment dialog = (DialogFragment) lastDialog();
        ListView answers = (ListView) dialog.getDialog().findViewById(android.R.id.list);
        // Position 1 picks the second answer; the dialog's positive button then confirms it.
        answers.performItemClick(answers.getAdapter().getView(1, null, answers), 1, 1);
        dialog.getDialog().findViewById(R.id.dialog_positive_button).performClick();
        idle();
        // leaving the screen saves
        app().getFragmentMediator().showSearch();
        // Saving happens asynchronously after the screen change, so the server is polled until the
        // description arrives.
        waitFor("saved description", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "Likes long walks".equals(ownProfile().getDescription());
            }
        });
        // The height is only checked to hold some answer id, since which id sits at position 1
        // comes from the server's answer list.
        assertFalse(ownProfile().getHeight().getId().isEmpty());
    }

    /**
     * One photo comes from the gallery, a camera capture is cancelled, a second gallery photo
     * follows, then the second is made main and the main one deleted; each count is read back from
     * the server.
     */
    @Test
    public void uploadSetMainAndDeletePhotos() throws Exception {
        signedIn("Mike");
        app().getFragmentMediator().showOwnProfile();
        OwnProfileFragment profile = waitForContent(OwnProfileFragment.class);
        // The bottom menu fragment has to have its view before the profile list is used.
        waitFor("own profile's bottom menu", () -> app().getFragmentMediator().findBottomMenuNavigation() != null
                && app().getFragmentMediator().findBottomMenuNavigation().getView() != null);
        ListView rows = (ListView) profile.getView().findViewById(android.R.id.list);
        // The first row of the own profile list opens the own photos screen.
        rows.getChildAt(0).performClick();
        waitForContent(OwnProfilePhotosFragment.class);

        // gallery: pick, crop, upload
        clickText(getString(R.string.photo_upload_gallery));
        // Pops the intent the gallery button started and answers it with a file Uri, as a picker
        // would; the crop dialog then has to be accepted before the upload.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // jpeg writes a real image file into the cache directory, so the app has something to
        // decode.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg("a.jpg"))));
        acceptCrop();
        waitForPhotos(1);

        // camera: the capture intent names where the camera puts the picture
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // External storage is marked mounted before the camera button is tapped; the capture
        // intent must then carry an output location.
        clickText(getString(R.string.photo_upload_camera));
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertNotNull(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // A cancelled capture with no data adds nothing, so the next gallery upload takes the
        // count from 1 to 2, as waitForPhotos(2) expects.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);

        clickText(getString(R.string.photo_upload_gallery));
        pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg("b.jpg"))));
        acceptCrop();
        List<Photo> photos = waitForPhotos(2);
        String first = photos.get(0).getPhotoId();
        String second = photos.get(1).getPhotoId();
        // The first photo uploaded becomes the primary one.
        assertTrue(primary(first));

        // the second photo in the pager: set as main
        app().getFragmentMediator().showOwnPhotosPager(second);
        // The pager was asked to open at the second photo, so the set-main button acts on it.
        waitForContent(OwnPhotosPagerFragment.class);
        // the pager's buttons are labelled from the string resources
        clickText(getString(R.string.menu_title_set_main));
        // waitFor re-runs this condition each round, so the crop dialog is accepted whenever it
        // shows and the check passes whether or not it appears.
        waitFor("second is main", () -> {
            // with the picture cached, the face is chosen on the crop screen first
            Fragment crop = activity.getSupportFragmentManager().findFragmentByTag("crop_dialog");
            if (crop != null && ((DialogFragment) crop).getDialog() != null && ((DialogFragment) crop).getDialog().isShowing()) {
                acceptCrop();
            }
            return primary(second);
        });

        // delete the main photo: the one left becomes main
        clickText(getString(R.string.menu_title_remove_photo));
        // Lets the confirmation dialog be added before it is looked up by tag.
        idle();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("remove_photo_confirm_dialog_tag"))
                .getDialog().findViewById(R.id.dialog_positive_button).performClick();
        // Deleting the main (second) photo leaves only the first, which the server must then
        // report as primary.
        photos = waitForPhotos(1);
        assertEquals(first, photos.get(0).getPhotoId());
        assertTrue(primary(first));
    }

    /**
     * After the login screen is requested, the test feeds the import screen two photos itself and
     * opens a session with a known token before importing.
     */
    @Test
    public void facebookPhotosChosenFromTheListAreImported() throws Exception {
        signedIn("Mike");
        app().getFragmentMediator().showOwnPhotos();
        waitForContent(OwnProfilePhotosFragment.class);
        clickText(getString(R.string.photo_upload_facebook));
        // without a Facebook session, the SDK's login screen opens
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Two photos with ids 11 and 12 are posted to the import screen; the grid must show both.
        GridView grid = facebookPhotos(2);
        // the screen reads the list it shows: no "all uploaded" dialog
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("no_photo_dialog_tag"));
        // Position 1 selects the photo with id 12.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);

        // the session the SDK holds after the login
        Session.openActiveSessionWithAccessToken(activity, AccessToken.createFromExistingAccessToken("fb-token",
                null, null, AccessTokenSource.TEST_USER, Arrays.asList("user_photos")), null);
        // The add button sends the import request, which the server records under fbPhotosUpload.
        content().getView().findViewById(R.id.fb_add_photos).performClick();
        waitFor("import request", () -> !server.getRecords("fbPhotosUpload").isEmpty());
        String sent = server.getRecords("fbPhotosUpload").get(0);
        // The recorded request must name id 12 but not id 11 and carry the session's token; the
        // record itself is the failure message.
        assertTrue(sent, sent.contains("[\"12\"]") && !sent.contains("[\"11\"]") && sent.contains("[\"fb-token\"]"));

        // imported as the member's photo, it is no longer offered
        waitForPhotos(1);
        // The session is closed before the import screen is opened again.
        Session.getActiveSession().closeAndClearTokenInformation();
        // The same two photos are posted again, but id 12 is now the member's, so the single grid
        // item left has id 11.
        assertEquals(11L, facebookPhotos(1).getAdapter().getItemId(0));
    }

    /**
     * The views, winks and favourites are read from the server on the side of the member who
     * receives or holds them.
     */
    @Test
    public void anotherMembersProfileTracksTheViewAndOffersWinkFavouriteMessage() throws Exception {
        // Anna's own client, used to read what reaches her side.
        PhoenixAPI anna = AppTestSupport.otherMember("Anna", Gender.FEMALE);
        signedIn("Mike");
        openProfileFromSearch("Anna");
        // All texts in the window are joined into one string, so the name may sit in any view.
        waitFor("Anna's name", () -> texts(activity.getWindow().getDecorView()).toString().contains("Anna"));
        waitFor("Anna sees the view", () -> hasUser(
                AppTestSupport.execute(anna, new ViewsActivityAction()).getResponse().getData().getUsers(), "Mike"));

        tap(R.id.action_button_wink);
        // Polls Anna's winks list until Mike is on it.
        waitFor("Anna gets the wink", () -> hasUser(
                AppTestSupport.execute(anna, new WinksActivityAction()).getResponse().getData().getUsers(), "Mike"));
        // the buttons follow what succeeded: no second wink, the favourite button offers removal
        waitFor("wink button off", () -> !activity.findViewById(R.id.action_button_wink).isEnabled());

        // The favourite button is tapped twice: once adding Anna, which must also select the
        // button, once removing her, which must unselect it.
        tap(R.id.action_button_favorites);
        waitFor("Anna is a favourite", () -> hasUser(favourites(), "Anna")
                && activity.findViewById(R.id.action_button_favorites).isSelected());
        tap(R.id.action_button_favorites);
        waitFor("Anna no longer a favourite", () -> !hasUser(favourites(), "Anna")
                && !activity.findViewById(R.id.action_button_favorites).isSelected());

        tap(R.id.action_button_message);
        // The message button opens a conversation screen, matched only by the prefix of its
        // fragment class name.
        waitFor("conversation", () -> content().getClass().getSimpleName().startsWith("Communications"));
    }

    /**
     * Blocking and unblocking both go through the same profile menu item.
     */
    @Test
    public void blockFromProfileAndUnblockFromBlacklist() throws Exception {
        AppTestSupport.otherMember("Anna", Gender.FEMALE);
        signedIn("Mike");
        openProfileFromSearch("Anna");
        // The block item is selected through the activity's menu handler, with no menu shown.
        menu(R.id.profile_menu_action_block);
        waitFor("Anna blocked", () -> hasUser(blocked(), "Anna"));
        // A search run as Mike with SearchAction.Builder(0, 50) must no longer return Anna.
        List<tn.phoenix.api.data.User> found = AppTestSupport.execute(me,
                new SearchAction.Builder(0, 50).create()).getResponse().getData().getUsers();
        assertFalse(hasUser(found, "Anna"));

        app().getFragmentMediator().showSettings();
        idle();
        clickText(getString(R.string.settings_blacklist));
        waitFor("blacklist", () -> fragment(BlackListFragment.class) != null);
        final BlackListFragment blackList = fragment(BlackListFragment.class);
        // clickUser returns false until the blacklist shows Anna's row, so waitFor retries the
        // tap.
        waitFor("Anna on the blacklist", () -> clickUser(blackList.getView(), "Anna"));
        waitForContent(UserProfileFragment.class);
        // On a blocked member's profile the block item lifts the block.
        menu(R.id.profile_menu_action_block);
        waitFor("Anna unblocked", () -> !hasUser(blocked(), "Anna"));
    }

    /**
     * The report state is read with GetReportUserReasonsAction, which tells whether Anna is
     * already reported by Mike.
     */
    @Test
    public void reportWithAReasonThenCancelTheReport() throws Exception {
        AppTestSupport.otherMember("Anna", Gender.FEMALE);
        signedIn("Mike");
        openProfileFromSearch("Anna");
        // Anna's server id, found by her address, used to ask the server about the report.
        final String annaId = server.findUserId("anna@example.com");
        menu(R.id.profile_menu_action_report);
        ReportUserFragment report = waitForContent(ReportUserFragment.class);
        ListView reasons = (ListView) report.getView().findViewById(R.id.reason_list);
        // The reason list is loaded from the server; waiting for more than one reason leaves room
        // for "Other" among them.
        waitFor("reasons", () -> reasons.getAdapter() != null && reasons.getAdapter().getCount() > 1);
        View send = report.getView().findViewById(R.id.button_continue);
        // Send stays disabled until a reason is picked.
        assertFalse(send.isEnabled());
        // "Other" is sent only with a word of explanation
        AppTestSupport.clickItem(reasons, "Other");
        EditText explanation = (EditText) report.getView().findViewById(R.id.report_other_edit_text);
        // Picking "Other" enables send and shows the explanation field.
        assertTrue(send.isEnabled() && explanation.isShown());
        // Sending with an empty explanation brings a dialog asking for one instead of sending.
        send.performClick();
        waitFor("explanation asked", () -> AppTestSupport.dialogTexts().contains(
                getString(R.string.cs_cancel_confirm_request_enter_custom_reason)));
        ((DialogFragment) lastDialog()).dismiss();
        explanation.setText("Asks for money");
        send.performClick();
        // the answer's dialog is closed as the member does, so the next dialog is the only one
        waitFor("reported", () -> AppTestSupport.dialogTexts().contains(getString(R.string.report_user_dialog_success_text)));
        ((DialogFragment) lastDialog()).getDialog().findViewById(R.id.dialog_positive_button).performClick();
        // Once the success dialog is closed, the server must report Anna as reported.
        assertTrue(AppTestSupport.execute(me, new GetReportUserReasonsAction(annaId)).getResponse().getData().isAlreadyReported());

        openProfileFromSearch("Anna");
        // Reporting an already reported profile opens ReportedProfileDialog, matched by class
        // name; its negative button cancels the report.
        menu(R.id.profile_menu_action_report);
        waitFor("already-reported dialog", () -> lastDialog() != null
                && lastDialog().getClass().getSimpleName().equals("ReportedProfileDialog"));
        ((DialogFragment) lastDialog()).getDialog().findViewById(R.id.dialog_negative_button).performClick();
        // The server is polled until it no longer reports Anna as reported.
        waitFor("report cancelled", () -> !AppTestSupport.execute(me, new GetReportUserReasonsAction(annaId))
                .getResponse().getData().isAlreadyReported());
    }

    // ------------------------------------------------------------------ helpers

    private void signedIn(String name) throws Exception {
        // Signs the member up with AppTestSupport, logs in through the app's own network manager,
        // waits for the login, and only then builds MainActivity.
        me = AppTestSupport.signedUpHere(name, Gender.MALE);
        app().getNetworkManager().requestLogin(new com.galbeto.sdk.model.LoginData(name.toLowerCase() + "@example.com", name.toLowerCase() + "@example.com", "secret123"));
        waitFor("login", () -> app().getNetworkManager().isLoggedIn());
        // setup() runs the activity through create, start and resume; idle then lets its first
        // posted work run.
        activity = AppTestSupport.track(Robolectric.buildActivity(MainActivity.class).setup()).get();
        idle();
    }

    /**
     * The application object cast to DatingApplication, for its managers and event bus.
     */
    private static DatingApplication app() {
        return (DatingApplication) RuntimeEnvironment.getApplication();
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Passes a condition that holds from the start, so it ends at the first check idleUntil makes;
     * the idling done before that check is up to idleUntil.
     */
    private static void idle() throws Exception {
        AppTestSupport.idleUntil("idle", () -> true);
    }

    /**
     * what is the label idleUntil gets for this wait.
     */
    private static void waitFor(String what, final Callable<Boolean> condition) throws Exception {
        AppTestSupport.idleUntil(what, condition);
    }

    /**
     * The fragment in the main content container, or null while none is there.
     */
    private Fragment content() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_container);
    }

    @SuppressWarnings("unchecked")
    private <F extends Fragment> F waitForContent(final Class<F> type) throws Exception {
        // Waits until the content fragment is of the type and has its view, then returns it cast
        // to that type.
        waitFor(type.getSimpleName(), () -> type.isInstance(content()) && content().getView() != null);
        return (F) content();
    }

    @SuppressWarnings("unchecked")
    private <F extends Fragment> F fragment(Class<F> type) {
        // Returns the first fragment of the type that has a view, walking top-level fragments and
        // their children depth first; null if none.
        for (Fragment f : allFragments(activity.getSupportFragmentManager().getFragments())) {
            if (type.isInstance(f) && f.getView() != null) {
                return (F) f;
            }
        }
        return null;
    }

    /**
     * found is overwritten on each match, so of the dialogs showing it returns the one met last in
     * allFragments' depth-first order; null if none shows.
     */
    private Fragment lastDialog() {
        Fragment found = null;
        for (Fragment f : allFragments(activity.getSupportFragmentManager().getFragments())) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) {
                found = f;
            }
        }
        return found;
    }

    /**
     * Depth first: each non-null fragment, then the fragments of its child manager, recursively; a
     * null list gives an empty result.
     */
    private static List<Fragment> allFragments(List<Fragment> fragments) {
        List<Fragment> all = new ArrayList<Fragment>();
        if (fragments != null) {
            for (Fragment f : fragments) {
                if (f != null) {
                    all.add(f);
                    all.addAll(allFragments(f.getChildFragmentManager().getFragments()));
                }
            }
        }
        return all;
    }

    private void tap(final int id) throws Exception {
        // The label is the id's resource entry name; the view must exist and be shown before the
        // click, and idle afterwards lets the click's posted work run.
        waitFor(RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id), () -> activity.findViewById(id) != null && activity.findViewById(id).isShown());
        activity.findViewById(id).performClick();
        idle();
    }

    private void menu(int id) throws Exception {
        // Delivers a RoboMenuItem with the id to the activity's menu handler, as if picked from
        // the options menu.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(id));
        idle();
    }

    private UserProfileFragment openProfileFromSearch(final String name) throws Exception {
        app().getFragmentMediator().showSearch();
        // clickUser returns false until the search results show the named member, so waitFor
        // retries it.
        waitFor(name + " in search", () -> clickUser(activity.findViewById(R.id.content_container), name));
        return waitForContent(UserProfileFragment.class);
    }

    /** Taps the row of the named member in a shown list or grid; false if none shows it yet. */
    private static boolean clickUser(View root, String name) {
        // A missing or hidden subtree is skipped, so a page not on screen is not tapped.
        if (root == null || !root.isShown()) {
            return false;
        }
        if (root instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) root;
            Adapter adapter = list.getAdapter();
            // Walks the adapter's items rather than the child views, so a member whose row is not
            // laid out is still found; the match is on the vCard screen name.
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                Object item = adapter.getItem(i);
                if (item instanceof User && ((User) item).getVCard() != null
                        && name.equals(((User) item).getVCard().getScreenName())) {
                    // A fresh row view is built; if it has a user_photo_random view that view is
                    // clicked, otherwise the list gets an item click with the adapter's id.
                    View row = adapter.getView(i, null, list);
                    View photo = row.findViewById(R.id.user_photo_random);
                    if (photo != null) {
                        photo.performClick();
                    } else {
                        list.performItemClick(row, i, adapter.getItemId(i));
                    }
                    return true;
                }
            }
        }
        // Any other group is searched child by child, stopping at the first tap.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (clickUser(((ViewGroup) root).getChildAt(i), name)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void clickText(final String text) throws Exception {
        // Waits until some view in the window shows exactly the text, then takes the first one
        // findText meets.
        waitFor(text, () -> findText(activity.getWindow().getDecorView(), text) != null);
        View view = findText(activity.getWindow().getDecorView(), text);
        // Climbs from the text view to the nearest ancestor that has a click listener or sits
        // directly in an AdapterView, stopping at the root; e.g. a label inside a list row climbs
        // to the row, which then gets an item click at its position.
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView)
                && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
    }

    private static View findText(View root, String text) {
        // Depth first; returns the first TextView whose whole text equals the given one, or null.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> texts(View root) {
        List<String> out = new ArrayList<String>();
        // Collects the text of every TextView in the tree, parents before children.
        if (root instanceof TextView) {
            out.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    private static EditableProfileItem row(AbsListView rows, String title) {
        // Only laid-out children are searched; a row is matched by a title text anywhere inside
        // it, and a missing row raises AssertionError naming the title.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View child = rows.getChildAt(i);
            if (child instanceof EditableProfileItem && findText(child, title) != null) {
                return (EditableProfileItem) child;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private Profile ownProfile() throws Exception {
        // Fetched from the server on each call, not kept between calls.
        return AppTestSupport.execute(me, new ProfileAction()).getResponse().getData();
    }

    /**
     * The import screen opened with the photos that the SDK's Graph answers give (once for the own
     * photos screen, once for the list); its grid once it shows the count of them.
     */
    private GridView facebookPhotos(int count) throws Exception {
        // Two photos with ids 11 and 12 are parsed from a JSON answer.
        List<FacebookPhoto> photos = new FacebookPhotosParser().parse(new JSONObject(
                "{data:[{id:11,picture:'p11',source:'s11'},{id:12,picture:'p12',source:'s12'}]}"));
        app().getEventBus().post(new BusEventFacebookPhotosDownloaded(photos));
        UploadPhotoFromFbFragment upload = waitForContent(UploadPhotoFromFbFragment.class);
        app().getEventBus().post(new BusEventFacebookPhotosDownloaded(photos));
        GridView grid = (GridView) upload.getView().findViewById(R.id.photos_grid);
        // Waits for the grid to hold exactly count items, e.g. 2 before an import and 1 after
        // photo 12 is imported.
        waitFor(count + " Facebook photos", () -> grid.getAdapter().getCount() == count);
        return grid;
    }

    private List<Photo> waitForPhotos(final int count) throws Exception {
        // Polls the server until the photo list has exactly count entries, then reads the list
        // once more to return it.
        waitFor(count + " photos", () -> ownProfile().getPhotos() != null && ownProfile().getPhotos().size() == count);
        return ownProfile().getPhotos();
    }

    private boolean primary(String photoId) throws Exception {
        // False when no photo has the id.
        for (Photo photo : ownProfile().getPhotos()) {
            if (photo.getPhotoId().equals(photoId)) {
                return photo.isPrimary();
            }
        }
        return false;
    }

    private void acceptCrop() throws Exception {
        // Waits for the fragment tagged crop_dialog, then taps its positive button; the cast
        // expects its dialog to be an android.app.AlertDialog.
        waitFor("crop dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("crop_dialog") != null);
        Dialog crop = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("crop_dialog")).getDialog();
        ((android.app.AlertDialog) crop).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private List<tn.phoenix.api.data.User> favourites() throws Exception {
        return AppTestSupport.execute(me, new FavoritesActivityAction()).getResponse().getData().getUsers();
    }

    private List<tn.phoenix.api.data.User> blocked() throws Exception {
        return AppTestSupport.execute(me, new BlockedListAction()).getResponse().getData().getUsers();
    }

    /**
     * Matches by login, not screen name; a null list has no users.
     */
    private static boolean hasUser(List<tn.phoenix.api.data.User> users, String name) {
        if (users != null) {
            for (tn.phoenix.api.data.User user : users) {
                if (name.equals(user.getLogin())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static File jpeg(String name) throws Exception {
        // The named file in the app's cache directory, rewritten on each call.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        writeJpeg(file);
        return file;
    }

    private static void writeJpeg(File file) throws Exception {
        // Creates the parent directory, fills a 64x64 bitmap with one colour and writes it as JPEG
        // at quality 90; the stream is closed in finally even when compress throws.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
    }

    // a tapped wink button turns off at once, so no second wink goes out while the first is answered
    @Test
    public void theWinkButtonTurnsOffAsItIsTapped() throws Exception {
        AppTestSupport.otherMember("Anna", Gender.FEMALE);
        signedIn("Mike");
        openProfileFromSearch("Anna");
        waitFor("wink button", () -> activity.findViewById(R.id.action_button_wink) != null
                && activity.findViewById(R.id.action_button_wink).isShown());
        View wink = activity.findViewById(R.id.action_button_wink);
        assertTrue(wink.isEnabled());
        // The state is read right after the click with no idling, so the button has to turn off in
        // the click handler itself, before any server answer.
        wink.performClick();
        assertFalse(wink.isEnabled());
    }
}
