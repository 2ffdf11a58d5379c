/*
 * Runs the communications screen: a two-tab pager of private-chat and chat-room lists beside an
 * area that shows one active conversation, which in portrait sits inside a SlidingPaneLayout whose
 * open pane shows the lists. Selections made in either list come back through listener callbacks;
 * each one swaps the child fragment in active_chat_root, records selectedChat, moves list
 * highlights, and sets the right-drawer lock, the action bar title and the menu. selectedChat is
 * the shared state: it is saved across recreation and read by the title, the menu items, SMS
 * availability and the first-chat logic in onChatListCreated. Pane moves and room reopening are
 * posted on a Handler, whose pending callbacks are dropped on detach. Network and event-bus
 * registrations are made in onStart and undone in onStop.
 */
package com.galbeto.sdk.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventResetCurrentFragment;
import com.galbeto.sdk.events.BusEventUpdateActionBarTitle;
import com.galbeto.sdk.manager.UserManager;
import com.galbeto.sdk.model.GATracking;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.activity.MainActivity;
import com.galbeto.sdk.ui.communications.ActiveChatRoomFragment;
import com.galbeto.sdk.ui.communications.ActivePrivateChatFragment;
import com.galbeto.sdk.ui.communications.ChatRoomListFragment;
import com.galbeto.sdk.ui.communications.CommunicationsChat;
import com.galbeto.sdk.ui.communications.PrivateChatListFragment;
import com.galbeto.sdk.ui.fragment.child.ChatRoomUserListFragment;
import com.galbeto.sdk.util.ScreenUtils;
import com.viewpagerindicator.TabPageIndicator;

import java.util.Map;

import tn.phoenix.api.actions.SmsAction;
import tn.phoenix.api.data.chatrooms.RoomInfo;
import tn.phoenix.api.rpc.RPCResult;
import tn.phoenix.api.rpc.chatrooms.CloseRoomMessage;
import tn.phoenix.api.rpc.chatrooms.JoinRoomAction;

/**
 * Implements both list listener interfaces so each list fragment reports selections back here; the
 * two list getters attach this fragment as listener again on every fetch, which also covers list
 * fragments the system recreated.
 */
public class CommunicationsFragment extends BaseContentFragment implements ChatRoomListFragment.ChatRoomListFragmentListener,
                                                                           PrivateChatListFragment.CommunicationsChatClickListener {


    /**
     * Kind of selectedChat: ROOM allows the user-list menu item and unlocks the right drawer,
     * while PRIVATE lets the title come from the chat mate's screen name.
     */
    public enum ChatType {
        PRIVATE, ROOM
    }

    /**
     * Set in onActivityCreated; its isActivityResumed check gates every chat fragment transaction
     * below.
     */
    protected MainActivity activity;

    /*** Constants ***/

    private static final String STATE_KEY_LAST_SELECTED_CHAT = "last_opened_chat";

    /**
     * Bound to the looper of the thread that builds the fragment; it carries the delayed pane
     * openings, room reopenings and read marks, and all of them are removed in onDetach.
     */
    Handler handler = new Handler();
    /**
     * Milliseconds to wait before the list pane opens.
     */
    private final int OPEN_PANE_DELAY = 300;
    /**
     * Milliseconds to wait after the room list arrives before a selected room is shown again.
     */
    private final int FIRST_OPEN_DURATION = 1000;

    private static final String FRAGMENT_CHAT_ROOM_KEY = "fragment_chat_room_";
    private static final String FRAGMENT_PRIVATE_CHAT_KEY = "fragment_chat_user_";

    private static final int GENERAL_CHAT_INDEX = 0;

    public static final String COMMUNICATIONS_FRAGMENT_TAG = "communications_fragment";
    /**
     * Tag of the active room fragment in active_chat_root; the private conversation uses the other
     * tag in the same container, so a replace with either tag swaps one out for the other.
     */
    public static final String FRAGMENT_CHAT_ROOM_TAG = "chat_rooms_fragment";
    public static final String FRAGMENT_PRIVATE_CHATS_KEY = "private_chats_fragment";

    /**
     * Tab indices must match the order of getFragmentForPosition and TAB_TITLE_ARRAY: 0 is private
     * chats, 1 is chat rooms.
     */
    protected static final int TAB_CHAT_ROOMS = 1;
    private static final int TAB_PRIVATE_CHATS = 0;

    public static final String EXTRAS_KEY_SHOW_PRIVATE_CHATS = "show_private_chats";
    /**
     * Only the presence of this argument key is checked; its value is never read.
     */
    public static final String EXTRAS_KEY_SHOW_CHAT_ROOMS = "show_chat_rooms";
    /**
     * Holds a parcelable User whose conversation should open on arrival.
     */
    public static final String EXTRAS_KEY_CHAT_WITH_USER = "show_chat_with_uer";

    /**
     * Titles indexed by tab position; the array length is also the adapter's page count.
     */
    private int[] TAB_TITLE_ARRAY = {
            R.string.chat_action_private_chats,
            R.string.chat_action_chat_rooms };


    protected TabPageIndicator pageIndicator;
    protected FragmentManager childFragmentManager;

    protected CommunicationsChat selectedChat;
    /**
     * Result of the last JoinRoomAction, reset when a private chat is shown; the user-list menu
     * item needs it to be true.
     */
    protected boolean joinedInChatRoom;

    /**
     * Stays null in landscape, so every pane method checks for null and does nothing there.
     */
    protected SlidingPaneLayout paneLayout;

    protected int currentTab;


    /**
     * True when the fragment was recreated from saved state; it stops onResume and
     * initPrivateChatList from moving the pane on their own.
     */
    private boolean wasRestored;

    /**
     * Order matters: the layout is injected before initUI and initTabs look up views in it, and
     * state is restored last so that the later onChatListCreated sees the restored selectedChat.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onActivityCreated(savedInstanceState);

        applyCustomTheme();

        injectViewById(R.layout.fragment_communications);
        activity = (MainActivity) getActivity();
        childFragmentManager = getChildFragmentManager();
        initUI();
        initTabs();
        getFragmentMediator().hideBottomMenu();
        tryRestoreState(savedInstanceState);
    }

    /**
     * Subclass hook run in onActivityCreated; its counterpart detachCustomTheme runs in onStop.
     */
    protected void applyCustomTheme() {
        // nothing special
    }

    protected void detachCustomTheme() {
        // nothing special
    }

    @Override
    public void onDetach() {
        super.onDetach();
        hideKeyboard();
        // A null token removes every pending runnable, so no delayed openPane, showChatRoom or
        // read mark touches views after detach.
        handler.removeCallbacksAndMessages(null);
    }

    public CommunicationsChat getSelectedChat() {
        return selectedChat;
    }

    /**
     * The indicator sets itself as the pager's page listener and forwards events, so the page
     * listener is set on the indicator rather than on the pager.
     */
    protected void initTabs() {
        FragmentPagerAdapter adapter = createChatListPagerAdapter();
        ViewPager pager = (ViewPager) getView().findViewById(R.id.pager);
        pager.setAdapter(adapter);
        pageIndicator = (TabPageIndicator) getView().findViewById(R.id.indicator);
        pageIndicator.setViewPager(pager);

        pageIndicator.setOnPageChangeListener(createPageChangeListener());
    }

    protected ViewPager.OnPageChangeListener createPageChangeListener() {

        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // On a tab switch, tracks a select event, clears the highlight in the other list and
            // highlights the current selectedChat in the newly shown one; for example, moving to
            // tab 1 clears the private list and marks the room whose id matches selectedChat.
            protected void selectChatInList(CommunicationsChat chat) {
                if(currentTab == TAB_CHAT_ROOMS) {
                    trackSelectEvent(GATracking.Label.CHAT_ROOM);
                    getPrivateChatsFragment().clearSelection();
                    getChatRoomsFragment().setChatSelected(selectedChat.getChatId());
                } else if(currentTab == TAB_PRIVATE_CHATS) {
                    trackSelectEvent(GATracking.Label.PRIVATE_CHAT);
                    getChatRoomsFragment().clearSelection();
                    getPrivateChatsFragment().setChatSelected(selectedChat);
                }
            }

            @Override
            public void onPageSelected(int position) {
                currentTab = position;

                if(selectedChat != null) {
                    selectChatInList(selectedChat);
                }
                refreshUsersListMenuItemVisibility();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
    }


    /**
     * Subclasses can supply a different adapter; the default uses the child fragment manager so
     * the list fragments belong to this fragment.
     */
    protected FragmentPagerAdapter createChatListPagerAdapter() {
        return new ChatListPagerAdapter(getChildFragmentManager());
    }


    @Override
    public int getActionBarTitleView() {
        // Uses the layout with a menu on the rooms tab or when the selected user can take an SMS
        // chat; otherwise it uses the plain layout.
        if(currentTab == TAB_CHAT_ROOMS || isSmsChatAvailable()) {
            return R.layout.action_bar_title;
        } else {
            return R.layout.action_bar_title_without_menu;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUsersListMenuItemVisibility();
        // Only on a fresh start: with no chat chosen and no chat-with-user argument, the list pane
        // slides open after a delay; otherwise it closes so the conversation shows.
        if (!wasRestored) {
            if (selectedChat == null && !isNeedShowPrivateChat()) {
                openPaneDelayed();
            } else {
                closePane();
            }
        }
        // Added here and removed in onPause, so vCard updates are only handled while the fragment
        // is resumed.
        getApplication().getUserManager().addUserInfoListener(userInfoReceiveListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        getApplication().getUserManager().removeUserInfoListener(userInfoReceiveListener);
    }

    /**
     * Does nothing in landscape; the posted run also rebuilds the menu once the pane is open.
     */
    public void openPaneDelayed() {
        if(paneLayout != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    openPane();
                    refreshUsersListMenuItemVisibility();
                }
            }, OPEN_PANE_DELAY);
        }
    }

    protected void openPane() {
        if(paneLayout != null) {
            paneLayout.openPane();
        }
    }

    protected void closePane() {
        if(paneLayout != null) {
            // The conversation comes into view: at once, or once the list has slid off it.
            boolean slides = paneLayout.canSlide() && paneLayout.isOpen();
            paneLayout.closePane();
            if (!slides) {
                handler.post(markShownChatRead);
            }
        }
    }

    /**
     * Posted, so that a conversation switch committed just before is done first.
     */
    private final Runnable markShownChatRead = new Runnable() {
        @Override
        public void run() {
            // isAdded is checked because the runnable may run after the fragment has left its
            // activity; a room fragment is stored under the other tag, so only a private
            // conversation with a built view gets onShown.
            Fragment chat = isAdded() ? childFragmentManager.findFragmentByTag(FRAGMENT_PRIVATE_CHATS_KEY) : null;
            if (chat instanceof ActivePrivateChatFragment && chat.getView() != null) {
                ((ActivePrivateChatFragment) chat).onShown();
            }
        }
    };

    /**
     * Needs the tabs to exist. Example: arguments holding only the chat-rooms key give tab 1;
     * arguments with only a chat-with-user user give tab 0 and, if nothing is selected yet, that
     * user's chat. A restored selection therefore wins over the argument.
     */
    protected void processExtras() {
        if(pageIndicator != null) {
            Bundle extras = getArguments();
            currentTab = 0;
            if (extras != null && extras.containsKey(EXTRAS_KEY_SHOW_CHAT_ROOMS)) {
                currentTab = TAB_CHAT_ROOMS;
            }
            if (currentTab == 0 && extras != null && extras.containsKey(EXTRAS_KEY_CHAT_WITH_USER) && selectedChat == null) {
                User chatMate = extras.getParcelable(EXTRAS_KEY_CHAT_WITH_USER);
                selectedChat = communicateWithUser(chatMate);
            }
            pageIndicator.setCurrentItem(currentTab);
        }
    }

    /**
     * Delegates to the private list, which returns the CommunicationsChat for that user.
     */
    public CommunicationsChat communicateWithUser(User chatMate) {
        return getPrivateChatsFragment().communicateWithUser(chatMate);
    }

    public boolean isNeedShowPrivateChat(){
        Bundle extras = getArguments();
        return extras != null ? extras.containsKey(EXTRAS_KEY_CHAT_WITH_USER) : false;
    }

    /**
     * The sliding pane is used only in portrait; the parallax distance comes from a dimension
     * resource, and fade color 0 is fully transparent, so the covered side does not dim.
     */
    protected void initUI(){
        if(ScreenUtils.isPortrait(getActivity())){
            paneLayout = (SlidingPaneLayout)getView().findViewById(R.id.sliding_pane_layout);
            paneLayout.setParallaxDistance(getResources().getDimensionPixelSize(R.dimen.Communications_ChatList_Slide_Margin));
            paneLayout.setShadowResource(R.drawable.bg_chat_shadow);
            paneLayout.setSliderFadeColor(0);

            paneLayout.setPanelSlideListener(paneListener);
        }
    }

    protected  void hideKeyboard() {
        getApplication().getFragmentMediator().hideKeyboard();
    }

    /**
     * Opening the list pane hides the keyboard; a finished close posts the read mark for the now
     * visible private conversation.
     */
    SlidingPaneLayout.PanelSlideListener paneListener = new SlidingPaneLayout.PanelSlideListener() {
        @Override
        public void onPanelSlide(View view, float slideOffset) {

        }

        @Override
        public void onPanelOpened(View view) {
            hideKeyboard();
        }

        @Override
        public void onPanelClosed(View view) {
            handler.post(markShownChatRead);
        }
    };


    /**
     * Shows the chosen conversation, moves the pager to the private tab and closes the pane to
     * reveal it.
     */
    @Override
    public void onCommunicationsChatSelected(CommunicationsChat chat) {
        showPrivateChat(chat);
        pageIndicator.setCurrentItem(TAB_PRIVATE_CHATS);
        closePane();
    }

    @Override
    protected void createOptionsMenu(Menu menu, MenuInflater inflater) {
        super.createOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_chat, menu);

        // The user list is offered only for a room chat whose join succeeded; this is evaluated
        // again each time the menu is invalidated.
        boolean showUserList = selectedChat != null && selectedChat.getType().equals(ChatType.ROOM) && joinedInChatRoom;
        menu.findItem(R.id.action_show_user_list).setVisible(showUserList);
        menu.findItem(R.id.action_show_sms_chat).setVisible(isSmsChatAvailable());
    }

    /**
     * Looks up the selected chat's id as a user; a missing user, vCard or SMS data, or a false
     * sms_chats_enable resource each give false.
     */
    private boolean isSmsChatAvailable() {
        boolean smsAvailable = false;
        if (selectedChat != null) {
            String selectedChatId = selectedChat.getChatId();
            User selectedUser = getApplication().getUserManager().findUserById(selectedChatId);
            if (selectedUser != null && selectedUser.getVCard() != null
                    && selectedUser.getVCard().getSmsChatDataParcelable() != null
                    && getApplication().getResources().getBoolean(R.bool.sms_chats_enable)) {
                smsAvailable = selectedUser.getVCard().getSmsChatDataParcelable().isSmsChatAvailable();
            }
        }
        return smsAvailable;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled. The user-list item toggles the right drawer.
        if(item.getItemId() == R.id.action_show_user_list){
            if(drawerLayout.isDrawerOpen(Gravity.RIGHT)){
                closeRightMenu();
            }else{
                openRightMenu();
            }
        } else if (item.getItemId() == R.id.action_show_sms_chat) {
            getApplication().getTrackingManager().trackEvent(GATracking.Category.CHAT,
                    GATracking.Action.CLICK, GATracking.Label.SMS_CHAT_BUTTON);
            // Needs selectedChat to be set; the SMS item is only made visible when
            // isSmsChatAvailable found one.
            String selectedChatId = selectedChat.getChatId();
            User selectedUser = getApplication().getUserManager().findUserById(selectedChatId);
            getDialogHelper().showSmsChatDialog(selectedUser, SmsAction.Place.CHAT);
        }
        return true;
    }

    public void showPrivateChat(CommunicationsChat chat) {

        // The join flag reset and page tracking happen even when the transaction below is skipped.
        joinedInChatRoom = false;
        getApplication().getTrackingManager().trackPageView(GATracking.Pages.PRIVATE_CHAT);
        // Fragment transactions are committed only while the activity is resumed and this fragment
        // is added, since commit after state saving throws IllegalStateException.
        if(activity.isActivityResumed() && isAdded()){
            User user = getApplication().getUserManager().findUserById(chat.getChatId());
            // An unknown user gets a User built from the chat id alone, so the conversation can
            // still open.
            if(user == null) user = new User(chat.getChatId());
            ActivePrivateChatFragment chatFragment = getActivePrivateChatFragment(user);
            childFragmentManager.beginTransaction().replace(R.id.active_chat_root, chatFragment, FRAGMENT_PRIVATE_CHATS_KEY).commit();
            selectedChat = chat;

            getPrivateChatsFragment().setChatSelected(chat);
            clearChatRoomSelection();
            // The right drawer holds the room user list, so it stays locked shut for private
            // chats.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
            refreshUsersListMenuItemVisibility();
            refreshActionBarTitle();
        }
    }

    protected void clearChatRoomSelection() {
        getChatRoomsFragment().clearSelection();
    }

    protected void refreshActionBarTitle(){
        getApplication().getEventBus().post(new BusEventUpdateActionBarTitle());
    }

    /**
     * Looks up the list fragment the pager adapter added under its generated tag; before the
     * adapter has added one, a new instance is created, which getItem then hands to the adapter.
     */
    protected PrivateChatListFragment getPrivateChatsFragment() {
        String name = makeFragmentName(R.id.pager, 0);
        PrivateChatListFragment privateChatsFragment = (PrivateChatListFragment) getChildFragmentManager().findFragmentByTag(name);
        if(privateChatsFragment == null) {
            privateChatsFragment = createPrivateChatsFragment();
        }

        privateChatsFragment.setChatListener(this);
        addPrivateChatIfNeeds(privateChatsFragment);

        return privateChatsFragment;
    }

    /**
     * Runs on every fetch, so the chat-with-user argument's user is handed again to recreated list
     * fragments.
     */
    private void addPrivateChatIfNeeds(PrivateChatListFragment privateChatsFragment) {
        Bundle extras = getArguments();
        if (extras != null && extras.containsKey(EXTRAS_KEY_CHAT_WITH_USER)) {
            User chatMate = extras.getParcelable(EXTRAS_KEY_CHAT_WITH_USER);
            privateChatsFragment.setAdditionalUser(chatMate);
        }
    }

    /**
     * Rebuilds the tag FragmentPagerAdapter gives its pages, e.g. "android:switcher:" + pager id +
     * ":1" for the rooms tab.
     */
    protected String makeFragmentName(int viewId, int index) {
        return "android:switcher:" + viewId + ":" + index;
    }


    protected ChatRoomListFragment getChatRoomsFragment() {
        String name = makeFragmentName(R.id.pager, 1);
        ChatRoomListFragment chatRoomsFragment = (ChatRoomListFragment) getChildFragmentManager().findFragmentByTag(name);
        if(chatRoomsFragment == null) {
            chatRoomsFragment = ChatRoomListFragment.newInstance();
        }

        chatRoomsFragment.setChatRoomListener(this);
        return chatRoomsFragment;
    }


    private String getActiveChatFragmentTag(User user) {
        String tag = FRAGMENT_PRIVATE_CHAT_KEY + user.getId();
        return tag;
    }

    /**
     * Called once a chat list is ready. Example with no arguments and no saved state: three
     * private chats on tab 0 open the first one; zero private chats switch to the rooms tab; a
     * restored room selection is left to onChatRoomsListReceived.
     */
    @Override
    public void onChatListCreated() {
        processExtras();
        if(selectedChat != null){
            if(selectedChat.getType().equals(ChatType.PRIVATE)) {
                initPrivateChatList();
            }
        }else{
            if(getPrivateChatsFragment().getChatsCount() > 0 && currentTab == TAB_PRIVATE_CHATS){
                selectedChat = getSelectedChatByPosition(0);
                showPrivateChat(selectedChat);
            } else if(getPrivateChatsCount() == 0){
                setCurrentTab(TAB_CHAT_ROOMS);
            }
        }
        refreshUsersListMenuItemVisibility();
    }

    protected void setCurrentTab(int index) {
        pageIndicator.setCurrentItem(index);
    }

    protected CommunicationsChat getSelectedChatByPosition(int position) {
        return getPrivateChatsFragment().getChatByPosition(position);
    }

    protected int getPrivateChatsCount() {
        return getPrivateChatsFragment().getChatsCount();
    }

    /**
     * Shows the restored or argument-chosen private chat; the pane is closed only on a fresh start
     * so a restored layout keeps its pane position.
     */
    protected void initPrivateChatList() {
        showPrivateChat(selectedChat);

        getPrivateChatsFragment().setChatSelected(selectedChat);
        if(!wasRestored) {
            closePane();
        }
    }

    @Override
    public void onChatReceivedMessage(CommunicationsChat chat) {
    }

    /**
     * A new or different room is shown and the pager moves to the rooms tab; choosing the room
     * already selected only closes the pane to reveal it.
     */
    @Override
    public void onChatRoomSelected(RoomInfo info) {
        trackSelectEvent(GATracking.Label.CHAT_ROOM);
        final String roomJid = info.getRid();
        if(selectedChat == null || !roomJid.equals(selectedChat.getChatId())){
            showChatRoom(roomJid);
            pageIndicator.setCurrentItem(TAB_CHAT_ROOMS);
            closePane();
        }else{
            if(roomJid.equals(selectedChat.getChatId())){
                closePane();
            }
        }
    }


    /**
     * Does nothing while detached; page tracking still happens when the activity is not resumed,
     * but no transaction is made.
     */
    protected void showChatRoom(final String rid) {
        if(isAdded()) {
            getApplication().getTrackingManager().trackPageView(GATracking.Pages.CHAT_ROOM);
            if (activity.isActivityResumed()) {
                ActiveChatRoomFragment chatFragment = (ActiveChatRoomFragment) childFragmentManager.findFragmentByTag(FRAGMENT_CHAT_ROOM_TAG);
                if (needCreateChatRoomFragment(chatFragment, rid)) {
                    chatFragment = getChatRoomFragment(rid);
                }
                showChatRoomFragment(chatFragment);
                // A new ROOM chat replaces selectedChat so the title, menu and saved state follow
                // the room.
                CommunicationsChat chat = new CommunicationsChat();
                chat.setType(ChatType.ROOM);
                chat.setChatId(rid);
                selectedChat = chat;

                getChatRoomsFragment().setChatSelected(rid);

                // Unlocks the right drawer so the room's user list can be opened.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
                refreshUsersListMenuItemVisibility();
                refreshActionBarTitle();
            }
        }
    }

    protected void showChatRoomFragment(ActiveChatRoomFragment chatFragment) {
        childFragmentManager.beginTransaction().replace(R.id.active_chat_root, chatFragment, FRAGMENT_CHAT_ROOM_TAG).commit();
    }

    /**
     * Example: an existing fragment for room "a" asked for "b" gives true, a fragment whose room
     * id is null is reused, and no fragment at all gives true.
     */
    protected boolean needCreateChatRoomFragment(ActiveChatRoomFragment chatFragment, String rid) {
        return chatFragment == null || (chatFragment.getRoomId() != null && !chatFragment.getRoomId().equals(rid));
    }

    protected ActiveChatRoomFragment getChatRoomFragment(String rid) {
        return ActiveChatRoomFragment.newInstance(rid);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // selectedChat is parcelable and written before super, so tryRestoreState can read it
        // back.
        outState.putParcelable(STATE_KEY_LAST_SELECTED_CHAT, selectedChat);
        super.onSaveInstanceState(outState);
    }

    /**
     * A fresh start posts a title update at once; a restored start only brings back selectedChat.
     */
    protected void tryRestoreState(Bundle savedInstanceState) {
        wasRestored =  savedInstanceState != null;
        if(savedInstanceState != null) {
            if(savedInstanceState.containsKey(STATE_KEY_LAST_SELECTED_CHAT)) {
                selectedChat = savedInstanceState.getParcelable(STATE_KEY_LAST_SELECTED_CHAT);
            }
        } else {
            refreshActionBarTitle();
        }
    }

    @Override
    public void onChatRoomsListReceived() {
        // A selected room, such as one restored from saved state, is shown again after
        // FIRST_OPEN_DURATION once the room list has loaded.
        if(selectedChat != null && selectedChat.getType().equals(ChatType.ROOM)){
            openChatroomDelayed(selectedChat.getChatId());
        }
    }

    private void openChatroomDelayed(final String jid) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showChatRoom(jid);
            }
        }, FIRST_OPEN_DURATION);
    }

    @Override
    public String getTagForFragment() {
        return COMMUNICATIONS_FRAGMENT_TAG;
    }

    @Override
    public boolean onBackPressed() {
        // Back first closes the right drawer, then in portrait reopens a closed list pane, and
        // only after that falls to the default handling; both first cases report the press as
        // consumed.
        if(drawerLayout.isDrawerOpen(Gravity.RIGHT)){
            closeRightMenu();
        } else if(paneLayout != null && !isPaneOpened()){
            openPane();
        } else {
            return super.onBackPressed();
        }
        return true;
    }

    /**
     * Returns false in landscape, where no pane exists.
     */
    protected boolean isPaneOpened() {
        boolean paneIsOpen = false;
        if(paneLayout != null) {
            paneIsOpen = paneLayout.isOpen();
        }
        return paneIsOpen;
    }

    protected void refreshUsersListMenuItemVisibility() {
        // Invalidates the whole options menu, so createOptionsMenu's visibility rules run again.
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    protected void initRightMenu() {
        super.initRightMenu();
        initUsersChatListFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        getApplication().getTrackingManager().trackPageView(GATracking.Pages.CHAT_ROOM_LIST);
        // Registered here and unregistered in onStop, so room close messages and join results are
        // only handled while started.
        getApplication().getNetworkManager().registerRoomMessage(this, CloseRoomMessage.class);
        getApplication().getNetworkManager().registerRPCAction(this, JoinRoomAction.class);
        getApplication().getEventBus().register(this, BusEventResetCurrentFragment.class);
    }


    @Override
    public void onStop() {
        super.onStop();
        detachCustomTheme();
        getApplication().getNetworkManager().unregisterRoomMessages(this);
        getApplication().getNetworkManager().unregisterRPCActions(this);
        getApplication().getEventBus().unregister(this);
    }

    /**
     * Placed in the activity's right drawer container with the activity's fragment manager, and
     * created once per instance of this fragment.
     */
    protected void initUsersChatListFragment() {
        if(userListFragment == null){
            userListFragment = ChatRoomUserListFragment.newInstance();
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.right_drawer_container, userListFragment).commit();
        }
    }

    @Override
    public boolean hasRightDrawerMenu() {
        return true;
    }

    protected ChatRoomUserListFragment userListFragment;
    
    /**
     * A private chat uses the chat mate's screen name; rooms, unknown users and users without a
     * vCard fall back to the communications string.
     */
    @Override
    public String getTitle() {
        String title = null;
        if(selectedChat != null && selectedChat.getType().equals(ChatType.PRIVATE)) {
            User user = getApplication().getUserManager().findUserById(selectedChat.getChatId());
            title = createChatTitle(user);
        }
        return title != null ? title : getString(R.string.side_navigation_communications);
    }

    protected String createChatTitle(User user) {
        String chatTitle = null;
        if(user != null && user.getVCard() != null) {
            chatTitle = user.getVCard().getScreenName();
        }
        return chatTitle;
    }

    protected void trackSelectEvent(GATracking.Label chatRoom) {
        getApplication().getTrackingManager().trackEvent(GATracking.Category.CHAT,
                GATracking.Action.SELECT, chatRoom);
    }


    // --- FRAGMENTS IMPLEMENTATION ---

    protected PrivateChatListFragment createPrivateChatsFragment() {
        return PrivateChatListFragment.newInstance();
    }

    /**
     * Reuses the tagged fragment when it has the same chat mate or none; otherwise a new one is
     * made for the given user.
     */
    protected ActivePrivateChatFragment getActivePrivateChatFragment(User chatWithUser) {
        ActivePrivateChatFragment activePrivateChatFragment = (ActivePrivateChatFragment) childFragmentManager.findFragmentByTag(FRAGMENT_PRIVATE_CHATS_KEY);
        if(needCreatePrivateChatFragment(activePrivateChatFragment, chatWithUser)) {
            activePrivateChatFragment = createActiveChatFragment(chatWithUser);
        }
        return activePrivateChatFragment;
    }

    private boolean needCreatePrivateChatFragment(ActivePrivateChatFragment activePrivateChatFragment, User chatWithUser) {
        return activePrivateChatFragment == null ||
                (activePrivateChatFragment.getChatMate() != null && !activePrivateChatFragment.getChatMate().equals(chatWithUser));
    }

    protected ActivePrivateChatFragment createActiveChatFragment(User chatWithUser) {
        return ActivePrivateChatFragment.newInstance(chatWithUser);
    }

    /**
     * Handles a CloseRoomMessage, the room message type registered in onStart.
     */
    private void onRPCAction(CloseRoomMessage unused){
        closeChatRoom();
    }

    /**
     * Does nothing when no room fragment is shown; otherwise it removes it and slides the list
     * pane back after a delay.
     */
    public void closeChatRoom(){
        Fragment fragment = childFragmentManager.findFragmentByTag(FRAGMENT_CHAT_ROOM_TAG);
        if(fragment != null) {
            childFragmentManager.beginTransaction().remove(fragment).commit();
            openPaneDelayed();
        }
    }

    public void closePrivateChat(){
        Fragment fragment = childFragmentManager.findFragmentByTag(FRAGMENT_PRIVATE_CHATS_KEY);
        if(fragment != null)
            childFragmentManager.beginTransaction().remove(fragment).commit();
    }

    /**
     * A failed join with ERROR status and a data map closes the room and opens the payment page
     * with the map's "body" value; either way the join flag follows the result and the menu is
     * rebuilt.
     */
    private void onRPCAction(JoinRoomAction joinRoomAction) {
        if(!joinRoomAction.isSuccess()){
            if(joinRoomAction.getResponse().getResult().getStatus() == RPCResult.Status.ERROR){
                Map<String,String> map= (Map<String,String>)joinRoomAction.getResponse().getResult().getData();
                if(map!=null){
                    closeChatRoom();
                    getApplication().getPaymentManager().showPaymentPage(map.get("body"));
                }
            }
        }
        joinedInChatRoom = joinRoomAction.isSuccess();
        refreshUsersListMenuItemVisibility();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs on destroy rather than stop, so the joined rooms are kept across a stop and start.
        getApplication().getChatManager().quitFromChatRooms();
    }

    /**
     * A reset event brings the list pane back into view.
     */
    public void onEvent(BusEventResetCurrentFragment event){
        openPane();
    }

    /**
     * Position 0 gives the private list and 1 the room list; any other position returns null.
     */
    protected class ChatListPagerAdapter extends FragmentPagerAdapter {


        public ChatListPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return getFragmentForPosition(position);
        }

        protected Fragment getFragmentForPosition(int position) {
            switch (position) {
                case 0:
                    return getPrivateChatsFragment();
                case 1:
                    return getChatRoomsFragment();
            }
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index within the array; with two titles, position 1 gives the
            // chat-rooms title.
            return getString(TAB_TITLE_ARRAY[position % TAB_TITLE_ARRAY.length]).toUpperCase();
        }

        @Override
        public int getCount() { return TAB_TITLE_ARRAY.length; }
    }


    private UserManager.UserInfoReceiveListener userInfoReceiveListener = new UserManager.UserInfoReceiveListener() {

        // Screen name and SMS data come from the vCard, so a vCard for the selected chat's user
        // refreshes the title and the menu.
        @Override
        public void vCardReceived(User user) {
            if (selectedChat != null) {
                String selectedChatId = selectedChat.getChatId();
                User selectedUser = getApplication().getUserManager().findUserById(selectedChatId);
                if (selectedUser != null && user.getId().equals(selectedUser.getId())) {
                    getApplication().getEventBus().post(new BusEventUpdateActionBarTitle());
                    refreshUsersListMenuItemVisibility();
                }
            }
        }


    };

}
