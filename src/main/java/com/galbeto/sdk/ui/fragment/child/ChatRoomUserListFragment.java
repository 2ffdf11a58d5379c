/*
 * Shows the users present in a chat room whose vcards are loaded, filtered by gender through a
 * radio group. A successful JoinRoomAction seeds two lists: loadedUserList, which holds users
 * whose vcard is known, and userIds, which holds ids still to be fetched. loadMoreUsers requests
 * vcards for up to 20 pending ids at a time, and a RoomVCardRequestAction moves those ids across.
 * Join and leave messages keep both lists current. The handlers are registered in onStart and
 * dropped in onStop. Every change ends in refresh, which rebuilds the adapter's visible subset
 * from loadedUserList.
 */
package com.galbeto.sdk.ui.fragment.child;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.model.GATracking;
import com.galbeto.sdk.model.Gender;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.widget.ChatListUserPhotoSection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tn.phoenix.api.rpc.chatrooms.JoinRoomAction;
import tn.phoenix.api.rpc.chatrooms.RoomVCardRequestAction;
import tn.phoenix.api.rpc.chatrooms.UserJoinedRoomMessage;
import tn.phoenix.api.rpc.chatrooms.UserLeftRoomMessage;

public class ChatRoomUserListFragment extends Fragment {

    public static final String TAG = "CommunicationsUserListFragment";
    private static String EXTRAS_KEY_ROOM_ID = "extras_room_jid";
    /**
     * Distance from the end of the visible rows within which binding a row asks for more vcards.
     */
    protected final int START_LOAD_MORE_USER_OFFSET = 10;
    protected DatingApplication application;
    private String roomId;
    private UserChatListAdapter adapter;
    /**
     * Null means no gender filter; it is set only by filterChangedListener.
     */
    private Gender currentFilter;
    /**
     * Ids from the room that have no loaded vcard yet; loadMoreUsers reads its batches from the
     * front of this list.
     */
    List<String> userIds = new ArrayList<String>();
    /**
     * Users the adapter filters from. Users are added here once their vcard is loaded, and filter
     * never displays a user without one.
     */
    protected List<User> loadedUserList = new ArrayList<User>();
    /**
     * Blocks a second vcard request until the current JoinRoomAction or RoomVCardRequestAction
     * answers; both handlers clear it even on failure, so a failed request does not stall loading.
     */
    private boolean isLoadingMore;

    public ChatRoomUserListFragment() {
    }

    public static ChatRoomUserListFragment newInstance() {
        ChatRoomUserListFragment f = new ChatRoomUserListFragment();

        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        application = (DatingApplication) activity.getApplication();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        restoreState(savedInstanceState);
        // The adapter is built once per fragment instance and wraps loadedUserList itself, so
        // changes to that list appear on the next refresh without rebinding.
        if (adapter == null) {
            adapter = createAdapter();
            ListView listView = (ListView) getView().findViewById(android.R.id.list);
            listView.setAdapter(adapter);
            RadioGroup filterGroup = (RadioGroup) getView().findViewById(R.id.filter_group);
            filterGroup.setOnCheckedChangeListener(filterChangedListener);
        }
    }

    protected UserChatListAdapter createAdapter() {
        return new UserChatListAdapter(getActivity(), loadedUserList);
    }

    private void onRPCAction(RoomVCardRequestAction action) {
        isLoadingMore = false;

        if (action.isSuccess()) {
            // Each requested id goes through addUser; ids whose vcard is still missing stay in
            // userIds and can be requested again by a later load.
            for (String id : action.getRequestedIds()) {
                addUser(id);
            }
            refresh();
        }
    }

    /**
     * Moves an id into loadedUserList when its user has a vcard, otherwise queues it in userIds;
     * the contains checks keep both lists free of duplicates when the same id arrives twice.
     */
    protected void addUser(String id) {
        User user = application.getUserManager().findUserById(id);
        // don't add any user to list unless we have his vcard
        if (user != null && user.getVCard() != null) {
            if (!loadedUserList.contains(user)) {
                loadedUserList.add(user);
            }
            userIds.remove(id);
        } else if (!userIds.contains(id)) {
            userIds.add(id);
        }
    }

    protected void refresh() {
        adapter.filter(currentFilter);
    }

    public void onRPCAction(UserJoinedRoomMessage message) {
        addUser(message.getUid());
        refresh();
    }

    public void onRPCAction(UserLeftRoomMessage message) {
        String userId = message.getUid();
        // The id is dropped from the pending list too, so a user who leaves before their vcard
        // loads is never fetched; the loop stops at the first match, since addUser allows only one
        // entry per user.
        userIds.remove(userId);
        Iterator<User> iterator = loadedUserList.iterator();
        while (iterator.hasNext()) {
            User nextUser = iterator.next();
            if (nextUser.getId().equals(userId)) {
                iterator.remove();
                break;
            }
        }
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_communications_users_list, container, false);
    }

    /**
     * Only roomId survives recreation; the user lists are rebuilt from network responses.
     */
    protected void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            roomId = savedInstanceState.getString(EXTRAS_KEY_ROOM_ID);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(EXTRAS_KEY_ROOM_ID, roomId);
        super.onSaveInstanceState(outState);
    }

    private void onRPCAction(JoinRoomAction action) {
        isLoadingMore = false;

        if (action.isSuccess()) {
            roomId = action.getRoomId();

            // Both lists are cleared first so joining another room replaces the previous room's
            // users instead of merging with them.
            loadedUserList.clear();
            userIds.clear();
            // If the result data is not a List, the lists stay empty but refresh still runs, so
            // the view shows no users.
            if (action.getResponse().getResult().getData() instanceof List) {
                List list = (List) action.getResponse().getResult().getData();
                // Users with a loaded vcard go straight into loadedUserList, and their ids are removed from the
                // response list itself. What remains are the ids still to be fetched.
                for (Iterator<String> iterator = list.iterator(); iterator.hasNext(); ) {
                    String id = iterator.next();
                    User user = application.getUserManager().findUserById(id);
                    if (user != null && user.getVCard() != null) {
                        loadedUserList.add(user);
                        iterator.remove();
                    }
                }
                userIds.addAll(list);
                loadMoreUsers();
            }

            refresh();
        }
    }

    /**
     * Takes the first up to 20 pending ids, e.g. 35 pending gives ids 0 to 19; addUser removes
     * those that load, so the next call starts with the remaining 15.
     */
    protected void loadMoreUsers() {
        if (!isLoadingMore && !userIds.isEmpty()) {
            int start = 0;
            int end = Math.min(20, userIds.size());
            List<String> idsToLoad = userIds.subList(start, end);
            isLoadingMore = true;
            application.getChatManager().requestChatVCards(idsToLoad);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        application.getNetworkManager().registerRPCAction(this, JoinRoomAction.class, RoomVCardRequestAction.class);
        application.getNetworkManager().registerRoomMessage(this, UserJoinedRoomMessage.class,
                UserLeftRoomMessage.class);
    }

    @Override
    public void onStop() {
        super.onStop();
        application.getNetworkManager().unregisterRPCActions(this);
        application.getNetworkManager().unregisterRoomMessages(this);
    }

    private RadioGroup.OnCheckedChangeListener filterChangedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            // R.id.all clears the filter; an unknown id leaves the previous filter in place but
            // still refreshes.
            if (checkedId == R.id.all) {
                currentFilter = null;
            } else if (checkedId == R.id.male) {
                currentFilter = Gender.MALE;
            } else if (checkedId == R.id.female) {
                currentFilter = Gender.FEMALE;
            }
            refresh();
        }
    };

    protected class UserChatListAdapter extends BaseAdapter {

        protected LayoutInflater inflater;
        private List<User> users;

        /**
         * The subset of users shown, rebuilt by filter; getCount and getItem read only this list.
         */
        private List<User> usersToDisplay = new ArrayList<User>();

        public UserChatListAdapter(Context context, List<User> users) {
            inflater = LayoutInflater.from(context);
            this.users = users;
        }

        @Override
        public int getCount() {
            return usersToDisplay.size();
        }

        @Override
        public Object getItem(int i) {
            return usersToDisplay.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        private ViewHolder getViewHolder(View v) {
            ViewHolder holder = new ViewHolder();
            holder.location = (TextView) v.findViewById(R.id.chat_item_location);
            holder.author = (TextView) v.findViewById(R.id.chat_item_screenname);
            holder.avatar = (ChatListUserPhotoSection) v.findViewById(R.id.chat_item_avatar);
            holder.avatar.hideOnlineStatus();
            holder.avatar.hideCounter();
            return holder;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {

            ViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.section_private_chat_list_front_view, null);
                holder = getViewHolder(convertView);
                convertView.setTag(holder);
                convertView.setClickable(true);
                // The listener is attached once per inflated row and reads the user from the row's
                // tag, so recycled rows open the user bound last.
                convertView.setOnClickListener(userClickListener);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            User user = (User) getItem(position);
            holder.author.setText(user.getVCard().getScreenName());
            holder.avatar.bindData(user);
            holder.location.setText(user.getVCard().getCity() + ", " + user.getVCard().getCountry());
            // Stored for the click listener, which finds the user through the view's tag.
            holder.user = user;

            // Any row within the offset of the end triggers a load, so a list shorter than the
            // offset still loads more.
            if (position >= getCount() - START_LOAD_MORE_USER_OFFSET) {
                loadMoreUsers();
            }

            return convertView;
        }

        protected View.OnClickListener userClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                application.getTrackingManager().trackEvent(GATracking.Category.CHAT, GATracking.Action.CLICK, GATracking.Label.USER);
                ViewHolder holder = (ViewHolder) v.getTag();
                User user = holder.user;
                application.getFragmentMediator().showUserProfile(user);
            }
        };

        public void filter(Gender filterGender) {
            usersToDisplay.clear();
            for (User user : users) {
                // A user is shown only with a vcard and, when a filter is set, a matching gender.
                if (user.getVCard() != null &&
                        (filterGender == null || user.getVCard().getGender().equals(filterGender))) {
                    usersToDisplay.add(user);
                }
            }
            notifyDataSetChanged();
        }
    }

    public class ViewHolder {
        public TextView location;
        public TextView author;
        public User user;
        ChatListUserPhotoSection avatar;
    }
}
