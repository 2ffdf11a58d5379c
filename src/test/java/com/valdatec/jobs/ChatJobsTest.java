/*
 * Robolectric tests that run MainActivity against a server started before each test, and check the
 * private chat list, a live conversation, a chat room, the SMS chat dialog and a draft that
 * outlives a screen turn. Each test creates members through AppTestSupport and has some of them
 * send mail or room messages. It then logs in and opens the activity with mainActivity, moves
 * between screens through the app's fragment mediator, and polls with waitFor until the views or
 * the server agree. mainActivity must run before anything that uses the static controller. find
 * and showsText search the fragment and view trees, and rpc and conversation read the server
 * through other members' API clients.
 */
package com.valdatec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.annotation.Config;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.model.LoginData;
import com.galbeto.sdk.model.MailMessage;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.activity.MainActivity;
import com.galbeto.sdk.ui.communications.ActiveChatRoomFragment;
import com.galbeto.sdk.ui.communications.ActivePrivateChatFragment;
import com.galbeto.sdk.ui.communications.ChatRoomListFragment;
import com.galbeto.sdk.ui.communications.PrivateChatListFragment;
import com.galbeto.sdk.ui.dialog.SmsChatDialog;
import com.galbeto.sdk.ui.fragment.CommunicationsFragment;
import com.galbeto.sdk.ui.fragment.PaymentFragmentWeb;
import com.galbeto.sdk.ui.widget.swipelistview.SwipeListView;
import com.valdatec.AppTestSupport;

import standin.server.StandInServer;
import tn.phoenix.api.PhoenixAPI;
import tn.phoenix.api.actions.MessagesAction;
import tn.phoenix.api.actions.MessengerAction;
import tn.phoenix.api.actions.UpdatePhoneAction;
import tn.phoenix.api.actions.SmsAction;
import tn.phoenix.api.data.Gender;
import tn.phoenix.api.rpc.RPCAction;
import tn.phoenix.api.rpc.SendMailAction;
import tn.phoenix.api.rpc.chatrooms.ChatRoomMessage;
import tn.phoenix.api.rpc.chatrooms.JoinRoomAction;
import tn.phoenix.api.rpc.chatrooms.RoomHistoryAction;
import tn.phoenix.api.rpc.chatrooms.RoomsListAction;

/** Private chats, the conversation, chat rooms and SMS chat, from the running app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChatJobsTest {

    /**
     * Reassigned before each test; the tests use it to look up member ids by email or phone number
     * and to set members as paid.
     */
    private StandInServer server;
    /**
     * Static, and set by each mainActivity call; the screen-turn and room-quit tests recreate or
     * destroy the activity through it, so it must be set in the same test first.
     */
    private static org.robolectric.android.controller.ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Starts a server before every test, and tearDown stops it after, so each test creates its
        // own members.
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    public static DatingApplication app() {
        // The cast throws ClassCastException if the running application is not a
        // DatingApplication.
        return (DatingApplication) RuntimeEnvironment.getApplication();
    }

    /** Logs in with the app's NetworkManager, opens MainActivity and waits for its socket. */
    public static MainActivity mainActivity(String screenName) throws Exception {
        app().getNetworkManager().requestLogin(new LoginData(screenName, screenName.toLowerCase() + "@example.com", "secret123"));
        // The activity is built only after NetworkManager reports the login as done.
        waitFor("login", new Callable<Boolean>() {
            public Boolean call() {
                return app().getNetworkManager().isLoggedIn();
            }
        });
        // setup() takes the activity through create, start and resume; the controller is kept in
        // the static field for later recreate or destroy calls.
        controller = AppTestSupport.track(Robolectric.buildActivity(MainActivity.class).setup());
        MainActivity main = controller.get();
        waitFor("socket", new Callable<Boolean>() {
            public Boolean call() {
                return app().getNetworkManager().isSocketConnected();
            }
        });
        return main;
    }

    /**
     * All polling in these tests goes through AppTestSupport.idleUntil; the label names the
     * condition being awaited.
     */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        AppTestSupport.idleUntil(what, condition);
    }

    /**
     * The action is started, then polled until it holds a response, with its simple class name
     * (for example "SendMailAction") as the label. The same action object is returned, typed as
     * passed, so callers can chain getResponse() on it.
     */
    public static <A extends RPCAction> A rpc(PhoenixAPI api, final A action) throws Exception {
        api.executeRPCAction(action);
        waitFor(action.getClass().getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                return action.getResponse() != null;
            }
        });
        return action;
    }

    /** The conversation with another member as that member's API client sees it, newest first. */
    public static List<tn.phoenix.api.data.MailMessage> conversation(PhoenixAPI api, String withId) throws Exception {
        // Offset 0 asks for the first page; callers read element 0 as the newest message.
        MessagesAction messages = new MessagesAction();
        messages.setUserId(withId);
        messages.setMessagesOffset(0);
        return AppTestSupport.execute(api, messages).getResponse().getData().getMessages();
    }

    @SuppressWarnings("unchecked")
    public static <F extends Fragment> F find(FragmentManager manager, Class<F> type) {
        // The support FragmentManager can return null when no fragment was ever added, and that
        // case counts as not found.
        if (manager.getFragments() == null) {
            return null;
        }
        // Depth-first search in list order. A fragment of the wanted type is returned before its
        // own children are searched, null entries and fragments not added are skipped, and null is
        // returned when nothing matches, which is why every caller checks for null.
        for (Fragment fragment : manager.getFragments()) {
            if (fragment == null || !fragment.isAdded()) {
                continue;
            }
            if (type.isInstance(fragment)) {
                return (F) fragment;
            }
            F child = find(fragment.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    public static boolean showsText(View view, String text) {
        // A case-sensitive substring match anywhere in the tree, visible or not. EditText is a
        // TextView too, so text typed into an input field also counts.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Acts as the device: the alarm that MainActivity set starts the activity polling service. */
    public static void runScheduledActivityService() {
        // Robolectric fires no alarms by itself, so the next alarm is read from the shadow
        // AlarmManager and its PendingIntent's saved intent starts ActivityService once, with
        // flags 0 and start id 1. If no alarm is scheduled, reading operation throws
        // NullPointerException.
        android.app.AlarmManager alarms = (android.app.AlarmManager) app().getSystemService(android.content.Context.ALARM_SERVICE);
        android.content.Intent intent = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        Robolectric.buildService(com.galbeto.sdk.service.ActivityService.class, intent).create().startCommand(0, 1);
    }

    /** Whether the messenger list marks the conversation with the member as unread. */
    private static boolean unread(PhoenixAPI api, String login) throws Exception {
        // Scans the messenger list for the login and returns its activity's new flag; a missing
        // conversation fails with AssertionError rather than counting as read.
        for (tn.phoenix.api.data.User user : AppTestSupport.execute(api, new MessengerAction(0)).getResponse().getData().getUsers()) {
            if (user.getLogin().equals(login)) {
                return user.getActivity().isNew();
            }
        }
        throw new AssertionError("no conversation with " + login);
    }

    public static void type(View root, String text) {
        ((EditText) root.findViewById(R.id.sender_edit_text)).setText(text);
        // The root must hold both the sender_edit_text and sender_send_message_button ids; the
        // private chat and the chat room views are both passed here.
        root.findViewById(R.id.sender_send_message_button).performClick();
    }

    @Test
    public void privateChatsListShowsPartnersWithUnreadCounterAndSwipeDeletes() throws Exception {
        // Bob and Carl each send one mail before Anna's app starts, which is why the mail counter
        // is expected to be 2.
        final PhoenixAPI anna = AppTestSupport.signedUpHere("Anna", Gender.FEMALE);
        final String annaId = server.findUserId("anna@example.com");
        rpc(AppTestSupport.otherMember("Bob", Gender.MALE), new SendMailAction(annaId, "", "Hi from Bob"));
        rpc(AppTestSupport.otherMember("Carl", Gender.MALE), new SendMailAction(annaId, "", "Hi from Carl"));
        final MainActivity main = mainActivity("Anna");
        assertEquals(2, app().getUserManager().getCurrentUser().getVCard().getActivityCounters().mail);

        app().getFragmentMediator().showPrivateChats();
        // Runs the alarm's service after the chat list is shown; the wait below then expects
        // exactly two rows naming Bob and Carl.
        runScheduledActivityService();
        waitFor("two chats", new Callable<Boolean>() {
            public Boolean call() {
                PrivateChatListFragment list = find(main.getSupportFragmentManager(), PrivateChatListFragment.class);
                return list != null && list.getListView().getCount() == 2
                        && showsText(list.getListView(), "Bob") && showsText(list.getListView(), "Carl");
            }
        });

        // mail from before the start shows unread; Carl's (newest) conversation, opened behind the
        // list, stays unread until shown, as Bob's is when tapped
        final SwipeListView list = (SwipeListView) find(main.getSupportFragmentManager(), PrivateChatListFragment.class).getListView();
        // The row order is not assumed: Bob's index is 0 if row 0 names him and 1 otherwise, and
        // Carl takes the other row.
        final int bob = showsText(list.getChildAt(0), "Bob") ? 0 : 1;
        // Needs the conversation fragment showing Carl's mail and both rows' chat_counter views
        // shown at once.
        waitFor("unread markers, Carl's conversation behind the list", new Callable<Boolean>() {
            public Boolean call() {
                ActivePrivateChatFragment chat = find(main.getSupportFragmentManager(), ActivePrivateChatFragment.class);
                return chat != null && chat.getView() != null && showsText(chat.getListView(), "Hi from Carl")
                        && list.getChildAt(0).findViewById(R.id.chat_counter).isShown()
                        && list.getChildAt(1).findViewById(R.id.chat_counter).isShown();
            }
        });
        // Passes Bob's row index as both position and id.
        list.performItemClick(list.getChildAt(bob), bob, bob);
        waitFor("Bob's mail read", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !unread(anna, "Bob");
            }
        });
        // Checked at once, with no wait: reading Bob's conversation must leave Carl's unread.
        assertTrue(unread(anna, "Carl"));

        // swipe Bob's row open and tap its delete button: the conversation goes on the server too
        View row = list.getChildAt(bob);
        // The swipe starts at the vertical middle of Bob's row, 10 px inside the list's right
        // edge, and moves left by 40 px and then 300 px.
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        // Each step gives an action and a leftward offset from the start x; the up event is at the
        // same 300 px offset as the last move.
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 40}, {MotionEvent.ACTION_MOVE, 300},
                {MotionEvent.ACTION_UP, 300}}) {
            // Arguments are evaluated left to right, so each event's downTime is the previous
            // value of t and its eventTime is 20 ms later, for example t0 then t0+20 for the first
            // event.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t += 20, step[0], x - step[1], y, 0));
        }
        waitFor("row open", new Callable<Boolean>() {
            public Boolean call() {
                return list.isOpened(bob);
            }
        });
        // Matches views whose content description contains "Delete"; the first match is clicked,
        // and an empty result throws IndexOutOfBoundsException.
        ArrayList<View> delete = new ArrayList<View>();
        list.getChildAt(bob).findViewsWithText(delete, "Delete", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        delete.get(0).performClick();
        waitFor("Bob's conversation deleted", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Done only when the list shows one row and the server's messenger list holds only
                // Carl's conversation.
                List<tn.phoenix.api.data.User> chats = AppTestSupport.execute(anna, new MessengerAction(0)).getResponse().getData().getUsers();
                return list.getCount() == 1 && chats.size() == 1 && chats.get(0).getLogin().equals("Carl");
            }
        });
    }

    @Test
    public void conversationShowsHistorySendsAndReceivesLiveMarkedRead() throws Exception {
        AppTestSupport.signedUpHere("Anna", Gender.FEMALE);
        PhoenixAPI bob = AppTestSupport.otherMember("Bob", Gender.MALE);
        final String annaId = server.findUserId("anna@example.com");
        final String bobId = server.findUserId("bob@example.com");
        // Bob is marked paid and Anna is not; the locked-mail step at the end depends on Anna
        // staying unpaid.
        server.setPaid(bobId, true);
        rpc(bob, new SendMailAction(annaId, "", "Hi Anna"));
        final MainActivity main = mainActivity("Anna");

        // The User is built from Bob's id alone, and the fragment is expected to load the history
        // itself.
        app().getFragmentMediator().communicateWithUser(new User(bobId));
        waitFor("history", new Callable<Boolean>() {
            public Boolean call() {
                ActivePrivateChatFragment chat = find(main.getSupportFragmentManager(), ActivePrivateChatFragment.class);
                return chat != null && chat.getView() != null && showsText(chat.getListView(), "Hi Anna");
            }
        });
        final ActivePrivateChatFragment chat = find(main.getSupportFragmentManager(), ActivePrivateChatFragment.class);
        // Bob's view lists the newest message first, so element 0 must be the reply.
        type(chat.getView(), "Hello Bob");
        waitFor("Bob gets the reply", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return conversation(bob, annaId).get(0).getMessage().equals("Hello Bob");
            }
        });

        // Sent while the conversation is open; it must show up in the list without the screen
        // being reopened.
        rpc(bob, new SendMailAction(annaId, "", "Coffee?"));
        waitFor("live message shown", new Callable<Boolean>() {
            public Boolean call() {
                return showsText(chat.getListView(), "Coffee?");
            }
        });
        // Read state is checked from Bob's side: the open conversation must mark his new mail as
        // read on the server.
        waitFor("live message marked read", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                tn.phoenix.api.data.MailMessage last = conversation(bob, annaId).get(0);
                return last.getMessage().equals("Coffee?") && last.isRead();
            }
        });

        // Anna is unpaid: the server locks mail past her free ones, and the app keeps it unreadable
        rpc(bob, new SendMailAction(annaId, "", "Still there?"));
        // Anna has now received four mails from Bob. The wait below stays false until "Locked one"
        // reaches the app's MailManager, then requires that it cannot be read.
        rpc(bob, new SendMailAction(annaId, "", "Locked one"));
        waitFor("locked mail", new Callable<Boolean>() {
            public Boolean call() {
                for (MailMessage mail : app().getMailManager().getItems()) {
                    if ("Locked one".equals(mail.getBody())) {
                        return !mail.isCanBeRead();
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void chatRoomJoinShowsHistoryAndMembersSendsToAllAndQuitsOnLeaving() throws Exception {
        AppTestSupport.signedUpHere("Anna", Gender.FEMALE);
        PhoenixAPI bob = AppTestSupport.otherMember("Bob", Gender.MALE);
        // The first room Bob lists is used as the lobby; he joins it and posts one message so the
        // room has history before Anna arrives.
        final String lobby = rpc(bob, new RoomsListAction()).getResponse().getResult().getData().get(0).getRid();
        rpc(bob, new JoinRoomAction(lobby));
        rpc(bob, new tn.phoenix.api.rpc.chatrooms.SendMessageAction(lobby, "Welcome all"));
        final MainActivity main = mainActivity("Anna");

        app().getFragmentMediator().showChatRooms();
        waitFor("rooms", new Callable<Boolean>() {
            public Boolean call() {
                ChatRoomListFragment rooms = find(main.getSupportFragmentManager(), ChatRoomListFragment.class);
                // Waits for exactly three rooms in Anna's list.
                return rooms != null && rooms.getView() != null && rooms.getListView().getCount() == 3;
            }
        });
        ChatRoomListFragment rooms = find(main.getSupportFragmentManager(), ChatRoomListFragment.class);
        // Opens row 0 directly through onListItemClick, with a null view and id 0.
        rooms.onListItemClick(rooms.getListView(), null, 0, 0);
        waitFor("history and members", new Callable<Boolean>() {
            public Boolean call() {
                ActiveChatRoomFragment room = find(main.getSupportFragmentManager(), ActiveChatRoomFragment.class);
                // The room's members are shown in the right drawer, which must list Bob.
                View drawer = main.findViewById(R.id.right_drawer_container);
                return room != null && room.getView() != null && showsText(room.getListView(), "Welcome all")
                        && drawer != null && showsText(drawer, "Bob");
            }
        });
        ActiveChatRoomFragment room = find(main.getSupportFragmentManager(), ActiveChatRoomFragment.class);
        type(room.getView(), "Hi room");
        final PhoenixAPI bobApi = bob;
        waitFor("Bob sees it", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Two history entries: Bob's welcome and Anna's "Hi room".
                List<ChatRoomMessage> history = rpc(bobApi, new RoomHistoryAction(lobby)).getResponse().getResult().getData();
                return history.size() == 2;
            }
        });
        // Bob leaves through the API, and the drawer must drop him without a reload.
        rpc(bob, new tn.phoenix.api.rpc.chatrooms.LeaveRoomAction(lobby));
        final View drawer = main.findViewById(R.id.right_drawer_container);
        waitFor("Bob leaves live", new Callable<Boolean>() {
            public Boolean call() {
                return !showsText(drawer, "Bob");
            }
        });

        // Destroying the activity must take Anna out of the room. Bob has already left, so a count
        // of 0 for the first room means no members remain.
        controller.pause().stop().destroy();
        waitFor("Anna quit the room", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return rpc(bobApi, new RoomsListAction()).getResponse().getResult().getData().get(0).getCount() == 0;
            }
        });
    }

    @Test
    public void smsChatAddsPhoneRefusesUnpaidAndStartsForPaid() throws Exception {
        AppTestSupport.signedUpHere("Anna", Gender.FEMALE);
        PhoenixAPI bob = AppTestSupport.otherMember("Bob", Gender.MALE);
        // Bob registers a phone number for chat before Anna logs in, so his profile carries SMS
        // chat data.
        AppTestSupport.execute(bob, new UpdatePhoneAction("", "+15550100", SmsAction.Place.CHAT));
        final String annaId = server.findUserId("anna@example.com");
        rpc(bob, new SendMailAction(annaId, "", "Text me"));
        final MainActivity main = mainActivity("Anna");

        // Anna opens Bob's profile (which loads his SMS data), then writes to him from there
        final User bobUser = new User(server.findUserId("bob@example.com"));
        // Opening the profile is what loads Bob's SMS chat data into UserManager; the wait needs
        // that data before the dialog is opened.
        app().getFragmentMediator().showUserProfile(bobUser);
        waitFor("Bob's SMS data", new Callable<Boolean>() {
            public Boolean call() {
                User known = app().getUserManager().findUserById(bobUser.getId());
                return known != null && known.getVCard() != null && known.getVCard().getSmsChatDataParcelable() != null;
            }
        });
        View dialog = smsChatDialog(main, bobUser);
        // OK waits for the over-18 box
        assertFalse(dialog.findViewById(R.id.dialog_button_save).isEnabled());
        ((CheckBox) dialog.findViewById(R.id.years_confirm)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.phone_number)).setText("+15550111");
        // Anna is unpaid, so saving leads to the payment page. The new number must still be known
        // to the server, since findUserId is then asked for it.
        dialog.findViewById(R.id.dialog_button_save).performClick();
        waitFor("payment page", new Callable<Boolean>() {
            public Boolean call() {
                return find(main.getSupportFragmentManager(), PaymentFragmentWeb.class) != null;
            }
        });
        assertNotNull(server.findUserId("+15550111"));

        // once paid, the chat starts
        server.setPaid(annaId, true);
        // A new dialog is opened after Anna is set paid, and the age box and phone number are
        // filled again.
        final View paid = smsChatDialog(main, bobUser);
        ((CheckBox) paid.findViewById(R.id.years_confirm)).setChecked(true);
        ((EditText) paid.findViewById(R.id.phone_number)).setText("+15550111");
        paid.findViewById(R.id.dialog_button_save).performClick();
        waitFor("SMS chat started", new Callable<Boolean>() {
            public Boolean call() {
                // The close-button container being shown is taken as the sign that the SMS chat
                // has started.
                return paid.findViewById(R.id.dialog_button_close_container).isShown();
            }
        });
    }

    /** Opens the conversation with the user and, from its menu, the SMS chat dialog; its view. */
    private static View smsChatDialog(final MainActivity main, User with) throws Exception {
        // Opens the conversation first, because the SMS chat item is looked up in that screen's
        // options menu.
        app().getFragmentMediator().communicateWithUser(with);
        waitFor("SMS chat offered", new Callable<Boolean>() {
            public Boolean call() {
                // The menu is rebuilt on each poll so the item's visibility reflects what the app
                // knows at that moment.
                main.supportInvalidateOptionsMenu(); // as when the member opens the menu
                android.view.Menu menu = shadowOf(main).getOptionsMenu();
                return menu != null && menu.findItem(R.id.action_show_sms_chat) != null
                        && menu.findItem(R.id.action_show_sms_chat).isVisible();
            }
        });
        // Selects the item the way the framework does for an options-panel tap.
        main.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL,
                shadowOf(main).getOptionsMenu().findItem(R.id.action_show_sms_chat));
        waitFor("SMS chat dialog", new Callable<Boolean>() {
            public Boolean call() {
                SmsChatDialog dialog = find(main.getSupportFragmentManager(), SmsChatDialog.class);
                return dialog != null && dialog.getView() != null;
            }
        });
        // Returns the view of the first SmsChatDialog the depth-first search finds.
        return find(main.getSupportFragmentManager(), SmsChatDialog.class).getView();
    }

    // A draft typed in the conversation stays when the screen turns
    @Test
    public void conversationDraftSurvivesTurningTheScreen() throws Exception {
        AppTestSupport.signedUpHere("Anna", Gender.FEMALE);
        AppTestSupport.otherMember("Bob", Gender.MALE);
        mainActivity("Anna");
        app().getFragmentMediator().communicateWithUser(new User(server.findUserId("bob@example.com")));
        // The sender block is looked up again through controller.get() on each call, because
        // recreate builds a new activity and new fragments, and views held from before it would
        // belong to the destroyed ones.
        final Callable<View> sender = new Callable<View>() {
            public View call() {
                ActivePrivateChatFragment chat = find(controller.get().getSupportFragmentManager(), ActivePrivateChatFragment.class);
                return chat == null || chat.getView() == null ? null : chat.getView().findViewById(R.id.chat_room_edit_block);
            }
        };
        waitFor("conversation", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return sender.call() != null;
            }
        });
        ((EditText) sender.call().findViewById(R.id.sender_edit_text)).setText("Draft for Bob");

        // Recreates the activity as a configuration change does; the new activity's conversation
        // must show the same text in sender_edit_text.
        controller.recreate();
        waitFor("draft back", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return sender.call() != null && "Draft for Bob".equals(
                        ((EditText) sender.call().findViewById(R.id.sender_edit_text)).getText().toString());
            }
        });
    }
}
