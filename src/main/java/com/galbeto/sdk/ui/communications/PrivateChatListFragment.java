/*
 * Shows one row per private conversation partner. Rows are built first from user ids stored in the
 * local messenger database, then from pages of partners fetched over the network, and they are
 * added or moved when new inbox or sent mail arrives. The ordered items list that backs the
 * adapter and the chatsMap lookup by user are both changed through updateChat. Setup runs in a
 * fixed order: onAttach creates the list, onActivityCreated runs init once the user is logged in
 * or after the current user's info arrives, and onStart/onStop add and remove every network, event
 * bus and mail listener. Removing a conversation takes two steps: the remove event records what to
 * delete and which neighbour to open, and the swipe list's onDismiss callback applies both.
 */
package com.galbeto.sdk.ui.communications;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.galbeto.sdk.R;
import com.galbeto.sdk.database.MessengerListDAO;
import com.galbeto.sdk.events.BusEventCancelRemoveConversation;
import com.galbeto.sdk.events.BusEventChangeProgressVisibility;
import com.galbeto.sdk.events.BusEventCurrentUserInfoReceived;
import com.galbeto.sdk.events.BusEventRemoveConversation;
import com.galbeto.sdk.model.GATracking;
import com.galbeto.sdk.model.MailMessage;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.fragment.AbstractListFragment;
import com.galbeto.sdk.ui.fragment.CommunicationsFragment;
import com.galbeto.sdk.ui.widget.swipelistview.BaseSwipeListViewListener;
import com.galbeto.sdk.ui.widget.swipelistview.SwipeListView;
import com.galbeto.sdk.util.AdvancedObservable;
import com.galbeto.sdk.util.AdvancedObserver;
import com.galbeto.sdk.util.Debug;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import tn.phoenix.api.actions.MessengerAction;
import tn.phoenix.api.actions.ProfileAction;
import tn.phoenix.api.data.ActivitiesData;
import tn.phoenix.api.data.ServerResponse;
import tn.phoenix.api.rpc.chatrooms.RoomVCardRequestAction;

public class PrivateChatListFragment extends AbstractListFragment<CommunicationsChat> {
    public final String TAG = "  CommunicationsPrivateChatsListFragment";
    /**
     * Both values are milliseconds. The buttons start fading in 150 ms after the icon starts
     * fading out, so the two fades overlap for half of the icon's 300 ms fade.
     */
    private final int SHOW_REMOVE_CONTROLS_ANIMATION_DURATION = 300;
    private final int SHOW_REMOVE_CONTROLS_ANIMATION_START_DELAY = 150;

    private CommunicationsChatClickListener chatListener;

    private View emptyView;

    /**
     * Keyed by User, so lookups depend on User equality. clearExistingChats takes chats out of
     * items but leaves them here, so this map can hold more chats than the list shows.
     */
    private Map<User, CommunicationsChat> chatsMap = new HashMap<User, CommunicationsChat>();

    protected PrivateChatListAdapter adapter;
    /**
     * Cleared by a failed response or by a short or empty later page; once false, loadNextPage
     * does nothing.
     */
    private boolean hasMoreUsers = true;
    /**
     * Stops a second page request while one is still pending; onServerAction(MessengerAction)
     * resets it.
     */
    private boolean loadingInProgress;
    /**
     * Starts at 0 and is incremented before each request, so the first page this fragment asks for
     * is page 1.
     */
    private int currentPage;

    /**
     * Bound to the main looper; onStop drops anything still queued on it.
     */
    private Handler handler;

    /**
     * The adapter calls this, after initListView hands it over, when more rows are wanted.
     */
    private LoadMorePrivateChatsListener loadMoreListener = new LoadMorePrivateChatsListener() {
        @Override
        public void loadMoreChatsListener() {
            loadNextPage();
        }
    };
    private SwipeListView listView;

    /**
     * Both pending actions are set by the remove event and applied only in onDismiss, after the
     * row's dismiss animation ends.
     */
    private CommunicationsChat chatToSelect;
    private CommunicationsChat chatToRemove;

    /**
     * Set when the activity is created before login; onStart then listens for the current user's
     * info so that init can run later.
     */
    private boolean waitingForUserInfo;

    public void setChatListener(CommunicationsChatClickListener chatListener) {
        this.chatListener = chatListener;
    }

    /**
     * Skips updates that arrive while detached or that contain no new mail. Filtering works in
     * place on the addedData list it receives.
     */
    protected AdvancedObserver<List<MailMessage>> mailObserver = new AdvancedObserver<List<MailMessage>>() {

        @Override
        public void update(AdvancedObservable<List<MailMessage>> o,
                           List<MailMessage> allData, List<MailMessage> addedData,
                           List<MailMessage> removedData) {
            if (getActivity() == null) return;

            if (addedData == null || addedData.size() <= 0) {
                return;
            }
            Debug.logD(TAG, "incoming mails. count=" + addedData.size());
            addedData = filterMailMessages(addedData);
            List<CommunicationsMessage> messages = CommunicationsMessage.obtainMailMessages(addedData);
            addMessages(messages);
        }
    };
    private BaseSwipeListViewListener swipeListListener = new BaseSwipeListViewListener() {
        // Turns an adapter position into an index among the visible children; getChildAt returns
        // null when the row is scrolled off screen.
        private View getItemView(int position) {
            return listView.getChildAt(position - listView.getFirstVisiblePosition());
        }

        // Swaps the row's icon for the remove buttons by fading one out and the other in.
        @Override
        public void onOpened(int position, boolean toRight) {
            View itemView = getItemView(position);
            View iconRoot = itemView.findViewById(R.id.icon_root);
            View buttonsRoot = itemView.findViewById(R.id.buttons_layout);

            ViewPropertyAnimator.animate(iconRoot)
                    .alpha(0)
                    .setDuration(SHOW_REMOVE_CONTROLS_ANIMATION_DURATION)
                    .start();
            ViewPropertyAnimator.animate(buttonsRoot).alpha(1)
                    .setStartDelay(SHOW_REMOVE_CONTROLS_ANIMATION_START_DELAY)
                    .setDuration(SHOW_REMOVE_CONTROLS_ANIMATION_DURATION)
                    .start();
        }

        @Override
        public void onClosed(int position, boolean fromRight) {
            // The null check covers rows that scrolled away while closing; the alphas are reset at
            // once, with no animation.
            View itemView = getItemView(position);
            if (itemView != null) {
                View iconRoot = itemView.findViewById(R.id.icon_root);
                View buttonsRoot = itemView.findViewById(R.id.buttons_layout);
                ViewHelper.setAlpha(iconRoot, 1);
                ViewHelper.setAlpha(buttonsRoot, 0);
            }
        }

        @Override
        public void onClickFrontView(int position) {
            // A tap on either face opens the chat, unless the row is already checked as the
            // selected chat.
            if (!listView.isChecked(position)) {
                onChatSelected(position);
            }
        }

        @Override
        public void onClickBackView(int position) {
            if (!listView.isChecked(position)) {
                onChatSelected(position);
            }
        }

        // Deletes the conversation first, from the mail manager, the list and the map. Only then
        // does it open the neighbour chosen by the remove event, so the list is already updated
        // when the parent shows it.
        @Override
        public void onDismiss(int[] reverseSortedPositions) {

            if (chatToRemove != null) {
                application.getMailManager().deleteConversation(chatToRemove.getChatId());
                items.remove(chatToRemove);
                // Removing through values() also removes the user key that maps to this chat.
                chatsMap.values().remove(chatToRemove);
                chatToRemove = null;
                adapter.notifyDataSetChanged();
            }

            if (chatToSelect != null) {
                CommunicationsFragment parent = (CommunicationsFragment) getParentFragment();
                parent.showPrivateChat(chatToSelect);
                chatToSelect = null;
            }
        }

        @Override
        public int onChangeSwipeMode(int position) {
            // Every row gets the same mode, whatever its position.
            return 3;
        }
    };

    public static PrivateChatListFragment newInstance() {
        return new PrivateChatListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_communications_private_list, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Each attach starts with a new empty list; createItems returns this same list to the base
        // class.
        items = new ArrayList<CommunicationsChat>();
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The layout must put a SwipeListView under android.R.id.list, or this cast fails.
        listView = (SwipeListView) getView().findViewById(android.R.id.list);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (chatListener == null) {
            // If no listener was set, the parent fragment must implement the interface, or this
            // cast throws.
            chatListener = (CommunicationsChatClickListener) getParentFragment();
        }

        if (application.getNetworkManager().isLoggedIn()) {
            init();
        } else {
            waitingForUserInfo = true;
        }
    }

    /**
     * Runs at most once, because it unregisters this event type after init.
     */
    private void onEvent(BusEventCurrentUserInfoReceived event) {
        waitingForUserInfo = false;
        init();
        application.getEventBus().unregister(this, BusEventCurrentUserInfoReceived.class);
    }

    private void closeActiveChat() {
        CommunicationsFragment parent = (CommunicationsFragment) getParentFragment();
        parent.closePrivateChat();
    }

    /**
     * Starts the row's dismiss animation and remembers the chat for onDismiss. If it is the
     * selected chat, the next row is picked, or the previous one when it is last. With five rows,
     * removing position 4 picks position 3, and removing position 2 picks position 3, which
     * becomes position 2 after the removal. If it is the only row, the open chat is closed and
     * nothing is picked.
     */
    private void onEvent(BusEventRemoveConversation event) {
        CommunicationsChat chat = event.getChat();

        int position = items.indexOf(chat);
        listView.dismiss(position);
        chatToRemove = chat;

        if (chat.equals(adapter.getSelectedChat())) {
            int selectedPosition = -1;
            if (adapter.getCount() == 1) {
                closeActiveChat();
            } else if (position == adapter.getCount() - 1) {
                selectedPosition = position - 1;
            } else {
                selectedPosition = position + 1;
            }

            if (selectedPosition != -1) {
                chatToSelect = items.get(selectedPosition);
            }
        }
    }

    private void onEvent(BusEventCancelRemoveConversation event) {
        CommunicationsChat chat = event.getChat();

        int position = items.indexOf(chat);
        // Slides the row back to closed, keeping the conversation.
        listView.closeAnimate(position);
    }

    /**
     * Wires the search button, fills rows from the database, and puts additionalUser on top. If no
     * rows exist it asks for the next page; otherwise it reports at once that the list was
     * created. The swipe listener is attached last.
     */
    protected void init() {
        emptyView = getView().findViewById(R.id.empty_view);
        View startSearchButton = getView().findViewById(R.id.start_search_button);
        startSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                application.getFragmentMediator().showSearch();
            }
        });

        loadMails();
        // additionalUser must be set before init runs, or it gets no row here.
        if (additionalUser != null) {
            updateChat(additionalUser, true);
        }
        getListView().setEmptyView(emptyView);

        if (items.size() == 0) {
            loadNextPage();
        } else {
            chatListener.onChatListCreated();
        }

        listView.setSwipeListViewListener(swipeListListener);
    }

    /**
     * Adds rows in the order the database returns ids. Users that are unknown or lack a vCard get
     * a placeholder User, marked as allowed to communicate, and are queued for one info request
     * after the loop.
     */
    protected void loadMails() {

        List<String> usersToInfoRequest = new ArrayList<String>();
        MessengerListDAO dao = application.getDatabaseManager().getActivityUsersDAO();
        List<String> ids = dao.getUserIdsList();
        for (String userId : ids) {
            User user = application.getUserManager().findUserById(userId);

            if (user == null || user.getVCard() == null) {
                user = new User(userId);
                user.setCommunicationAllowed(true);
                userManager.addUser(user);
                usersToInfoRequest.add(user.getId());
            }

            // A null message picks the CommunicationsMessage overload, which appends without
            // moving the row.
            updateChat(user, null);
        }


        adapter.setData(items);
        adapter.notifyDataSetChanged();

        requestUserInfo(usersToInfoRequest);
    }

    /**
     * Subclasses can narrow the mail further; by default only the inbox/sent filter is applied.
     */
    protected List<MailMessage> filterMailMessages(List<MailMessage> mailsList) {
        mailsList = filterInboxAndSent(mailsList);
        return mailsList;
    }

    /**
     * Removes mail from the given list in place and returns that same list. It keeps all INBOX
     * mail and SENT mail that is not a WINK; sent winks and every other folder are dropped.
     */
    protected List<MailMessage> filterInboxAndSent(List<MailMessage> mailsList) {
        for (Iterator<MailMessage> iterator = mailsList.iterator(); iterator.hasNext(); ) {
            MailMessage mail = iterator.next();
            if (!(mail.getFolder().equals(MailMessage.MailFolder.INBOX) || (mail.getFolder().equals(MailMessage.MailFolder.SENT) && !mail.getType().equals(MailMessage.MailType.WINK)))) {
                iterator.remove();
            }
        }
        return mailsList;
    }

    public CommunicationsChat communicateWithUser(User chatMate) {
        return updateChat(chatMate, true);
    }

    /**
     * The message is ignored; the row is appended if new and left where it is if it exists.
     */
    protected CommunicationsChat updateChat(User chatMate, CommunicationsMessage newMessage) {
        return updateChat(chatMate, false);
    }

    /**
     * An existing chat stays in place unless moveToTop is true, in which case it is taken out and
     * put at index 0. A new chat is appended or placed at index 0. A chat still in the map but no
     * longer in items is not put back when moveToTop is false. The listener is told about every
     * call.
     */
    protected CommunicationsChat updateChat(User chatMate, boolean moveToTop) {

        CommunicationsChat chat;
        if (chatsMap.containsKey(chatMate)) {
            chat = chatsMap.get(chatMate);
            if (moveToTop) {
                items.remove(chat);
            }
        } else {
            chat = new CommunicationsChat();
            chat.setChatId(chatMate.getId());
            chat.setType(CommunicationsFragment.ChatType.PRIVATE);

            chatsMap.put(chatMate, chat);
            if (!moveToTop) {
                items.add(chat);
            }
        }

        if (moveToTop) {
            items.add(0, chat);
        }

        chatListener.onChatReceivedMessage(chat);
        return chat;
    }

    @Override
    protected List<CommunicationsChat> createItems() {
        return items;
    }

    @Override
    protected BaseAdapter createAdapter() {
        // The adapter field is set only here, so the base class must call this before init or
        // loadMails use it.
        adapter = new PrivateChatListAdapter(getActivity());
        return adapter;
    }

    @Override
    protected void initListView() {
        super.initListView();

        adapter.setLoadMoreChatsListener(loadMoreListener);
        // listView comes from onViewCreated, so this has to run after it.
        adapter.setListView(listView);
    }

    /**
     * The reply comes back through onServerAction(MessengerAction), which hides the progress and
     * clears loadingInProgress.
     */
    private void loadNextPage() {
        if (hasMoreUsers && !loadingInProgress) {
            application.getEventBus().post(BusEventChangeProgressVisibility.getEventShowProgressEnabledUI());
            loadingInProgress = true;
            currentPage++;
            application.getNetworkManager().requestPrivateChatsPage(currentPage);
        }
    }

    @Override
    protected AdapterView.OnItemClickListener getOnListItemClickListener() {
        // Returning null leaves item clicks to the swipe listener's front and back click
        // callbacks.
        return null;
    }

    public void setChatSelected(CommunicationsChat chat) {
        // Clearing only resets the adapter's selection; the list's checked state is not changed.
        if (chat == null) {
            adapter.setSelectedChat(null);
        } else {
            application.getTrackingManager().trackPageView(GATracking.Pages.PRIVATE_CHAT_LIST);
            getListView().setItemChecked(items.indexOf(chat), true);
            adapter.setSelectedChat(chat);

            refresh();
        }
    }

    public void clearSelection() {
        setChatSelected(null);
    }

    private void onChatSelected(int position) {
        // Assumes adapter positions match positions in items.
        CommunicationsChat chat = (CommunicationsChat) adapter.getItem(position);

        chatListener.onCommunicationsChatSelected(chat);
        setChatSelected(chat);
    }

    /**
     * The partner is the sender, or the recipient when the current user sent the mail. Only
     * partners the user manager already knows get a row. A new partner's row goes to the top,
     * while an existing row stays where it is.
     */
    public void addMessages(List<CommunicationsMessage> messages) {
        User chatMate;
        for (CommunicationsMessage message : messages) {
            chatMate = message.getMessage().getSender();

            if (chatMate != null) {
                if (userManager.isCurrentUser(chatMate)) {
                    chatMate = message.getMessage().getRecipient();
                }
                User user = userManager.findUserById(chatMate.getId());
                if (user != null) {
                    updateChat(user, !chatsMap.containsKey(user));
                }
            }
        }
        if (isResumed()) {
            refresh();
        }
    }

    // Requests vCards over the chat socket when connected, otherwise user info one by one
    protected void requestUserInfo(List<String> idsToRequest) {
        // Nothing is posted for an empty list.
        if (!idsToRequest.isEmpty()) {
            application.getEventBus().post(BusEventChangeProgressVisibility.getEventShowProgressEnabledUI());

            if (application.getNetworkManager().isSocketConnected()) {
                application.getChatManager().requestChatVCardsByBathes(idsToRequest);
            } else {
                for (String id : idsToRequest) {
                    application.getNetworkManager().requestUserInfo(id, "PrivateChatListFragment.requestUserInfo");
                }
            }
        }
    }

    @Override
    public void refresh() {
        // Skips the redraw while detached.
        if (getActivity() != null) {
            adapter.notifyDataSetChanged();
        }
    }

    protected void bindObservers() {
        // Called from onStart; unbindObservers in onStop removes the observer again.
        application.getMailManager().addObserver(mailObserver);
    }

    protected void unbindObservers() {
        application.getMailManager().deleteObserver(mailObserver);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each registration here is undone in onStop.
        application.getNetworkManager().registerRPCAction(this, RoomVCardRequestAction.class);
        application.getNetworkManager().registerServerAction(this, ProfileAction.class, MessengerAction.class);
        application.getEventBus().register(this, BusEventRemoveConversation.class, BusEventCancelRemoveConversation.class);
        // The user-info listener is needed only while init is still waiting for login.
        if (waitingForUserInfo) {
            application.getEventBus().register(this, BusEventCurrentUserInfoReceived.class);
        }
        bindObservers();
    }

    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacksAndMessages(null);

        application.getNetworkManager().unregisterRPCActions(this);
        application.getNetworkManager().unregisterServerActions(this);
        application.getEventBus().unregister(this);
        unbindObservers();
    }

    public CommunicationsChat getChatByPosition(int position) {
        // Throws IndexOutOfBoundsException for a position outside items.
        return items.get(position);
    }

    public int getChatsCount() {
        // Counts map entries, which can include chats taken out of items by clearExistingChats.
        return chatsMap.size();
    }

    private void onRPCAction(RoomVCardRequestAction action) {
        // A successful vCard reply redraws the rows, so placeholder users can show the data that
        // just arrived.
        if (isAdded() && action.isSuccess()) {
            refresh();
        }
    }

    private void onServerAction(ProfileAction action) {
        if (action.isSuccess()) {
            String userId = action.getUserId();
            // Profile replies about the current user do not trigger a redraw.
            if (!application.getUserManager().isCurrentUserId(userId)) {
                refresh();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Hides the progress indicator so it does not stay on after this fragment leaves.
        application.getEventBus().post(BusEventChangeProgressVisibility.getEventHideProgress());
    }

    /**
     * Handles a page of partners. A page 0 reply moves those users to the top in server order,
     * while later pages append. A missing or failed response stops further paging.
     */
    public void onServerAction(MessengerAction action) {
        loadingInProgress = false;

        application.getEventBus().post(BusEventChangeProgressVisibility.getEventHideProgress());

        ServerResponse<ActivitiesData> response = action.getResponse();

        if (response != null && response.getStatus() == ServerResponse.Status.SUCCESS && response.getData() != null && response.getData().getUsers() != null) {

            List<tn.phoenix.api.data.User> users = response.getData().getUsers();

            int lastChatCount = items.size();
            List<User> datingUsers = application.getUserManager().convertPhoenixUsers(users);

            // cleaning chats for updated users
            if (action.getPage() == 0)
                clearExistingChats(datingUsers);

            // Page 0 never changes hasMoreUsers. On later pages, paging stops at an empty page or
            // once conversion returns fewer users than the server sent, e.g. 18 of 20.
            if (action.getPage() > 0) {
                hasMoreUsers = !users.isEmpty() && datingUsers.size() == users.size();
            }

            if (action.getPage() == 0) {
                addUserChatsToTop(datingUsers);
            } else {
                addUserChatsToList(datingUsers);
            }

            // onChatListCreated fires only when the list had no rows before this page and now
            // gains some.
            if (lastChatCount == 0 && datingUsers.size() > 0) {
                chatListener.onChatListCreated();
            }

            refresh();
        } else {
            hasMoreUsers = false;
        }
    }

    private void addUserChatsToTop(List<User> incomingUsers) {

        int size = incomingUsers.size();
        // Going backwards and inserting each user at index 0 keeps server order: for A, B, C it
        // inserts C, then B, then A, leaving A, B, C on top.
        for (int i = size - 1; i >= 0; --i) {
            User user = incomingUsers.get(i);
            updateChat(user, true);
        }
    }

    private void addUserChatsToList(List<User> incomingUsers) {

        for (User user : incomingUsers) {
            updateChat(user, null);
        }
    }

    /**
     * Takes the rows of users in this page out of items but keeps their map entries, so
     * addUserChatsToTop reuses the same chat objects when it puts them back on top.
     */
    private void clearExistingChats(List<User> incomingUsers) {
        // map contains chats so we just need to find intersection

        List<User> usersToReplace = new ArrayList<User>(incomingUsers);
        usersToReplace.retainAll(chatsMap.keySet());

        for (User user : usersToReplace) {
            CommunicationsChat chat = chatsMap.get(user);
            if (chat != null) {
                items.remove(chat);
            }
        }
    }

    /**
     * Shown at the top by init; it has no effect if set after init has run.
     */
    private User additionalUser;

    public void setAdditionalUser(User additionalUser) {
        this.additionalUser = additionalUser;
    }

    /**
     * Implemented by the parent fragment unless setChatListener supplies another listener.
     * onChatReceivedMessage fires on every updateChat, including initial loads and paging.
     */
    public interface CommunicationsChatClickListener {
        void onCommunicationsChatSelected(CommunicationsChat chat);

        void onChatListCreated();

        void onChatReceivedMessage(CommunicationsChat chat);
    }

    public interface LoadMorePrivateChatsListener {
        void loadMoreChatsListener();
    }
}
