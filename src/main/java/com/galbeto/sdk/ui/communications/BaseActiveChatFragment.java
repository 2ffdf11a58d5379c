package com.galbeto.sdk.ui.communications;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventSideMenuStateChanged;
import com.galbeto.sdk.model.GATracking;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.activity.BaseActivity;
import com.galbeto.sdk.ui.adapter.SwingBottomInAnimationAdapter;
import com.galbeto.sdk.ui.animation.UnreadItemsAnimationWrapper;
import com.galbeto.sdk.ui.fragment.AbstractListFragment;
import com.galbeto.sdk.ui.fragment.BaseContentFragment;
import com.galbeto.sdk.ui.widget.SenderSection;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;

import java.util.ArrayList;
import java.util.List;

import tn.phoenix.api.messages.SocketConnectedMessage;

/**
 * Chat screen base: subclasses supply scrolling, sending, argument parsing and chat loading. They
 * must also assign the adapter field before initListView runs, because initListView attaches the
 * bound listener to that field.
 */
public abstract class BaseActiveChatFragment extends AbstractListFragment<CommunicationsMessage> {

    protected BaseActivity activity;
    protected DatingApplication application;

    protected String chatId;
    protected List<CommunicationsMessage> messages;
    protected List<CommunicationsMessage> unreadMessages;
    protected ActiveChatAdapter adapter;
    protected SenderSection editTextSender;
    private int oldSoftInputMode;

    protected UnreadItemsAnimationWrapper unreadMessagesHandler;

    protected boolean scrollLock = false;

    private View.OnClickListener unreadMessagesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            scrollToBottom();
        }
    };

    protected View.OnClickListener messageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The row view's tag carries its message. A click on a row with no tag does nothing.
            CommunicationsMessage item = (CommunicationsMessage) v.getTag();
            if (item != null) {
                trackClickEvent(GATracking.Label.MESSAGE);
                User sender = item.getMessage().getSender();
                if (sender != null) {
                    // The sender may hold only an id (chat messages are built that way), so the
                    // full user is looked up before reading the vCard.
                    sender = application.getUserManager().findUserById(sender.getId());
                    if (sender != null && sender.getVCard() != null) {
                        // A screen name "anna" appends "@anna " to the input, with the trailing
                        // space so typing can continue.
                        String screenName = "@" + sender.getVCard().getScreenName() + " ";
                        editTextSender.appendText(screenName);
                    }
                }

            }
        }
    };

    public BaseActiveChatFragment() {
        super();
        // Created here so createItems hands the same list instance to the list view for the
        // fragment's whole life.
        messages = new ArrayList<CommunicationsMessage>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_communications_active_chat, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unreadMessages = new ArrayList<CommunicationsMessage>();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
        application = (DatingApplication) getActivity().getApplication();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onAttach normally sets this already; this is a fallback.
        if (application == null) {
            application = (DatingApplication) getActivity().getApplication();
        }
        // initUI must run before initChatData: it creates editTextSender and
        // unreadMessagesHandler, which later steps use.
        processExtras(savedInstanceState);
        initUI();
        initChatData();
    }

    @Override
    protected List<CommunicationsMessage> createItems() {
        return messages;
    }

    @Override
    protected BaseAdapter createAdapter() {
        // Subclasses override this. The result is wrapped in an animation adapter in initListView.
        return null;
    }

    @Override
    protected AdapterView.OnItemClickListener getOnListItemClickListener() {
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Saved so onStop can restore it. ADJUST_RESIZE shrinks the window for the keyboard,
        // keeping the sender box visible.
        oldSoftInputMode = getActivity().getWindow().getAttributes().softInputMode;
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        application.getEventBus().register(this, BusEventSideMenuStateChanged.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the socket is down, a progress dialog shows until a SocketConnectedMessage
        // arrives. onApiMessage then hides it and stops listening.
        if (!application.getNetworkManager().isSocketConnected()) {
            showConnectionDialog();
            application.getNetworkManager().registerApiMessage(this, SocketConnectedMessage.class);
        }
    }

    @Override
    public void onPause() {
        editTextSender.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().getWindow().setSoftInputMode(oldSoftInputMode);
        application.getEventBus().unregister(this, BusEventSideMenuStateChanged.class);
        if(getView() != null) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    hideConnectionDialog();
                }
            });
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Also unregistered here in case the socket never connected while the screen was shown.
        application.getNetworkManager().unregisterApiMessage(this, SocketConnectedMessage.class);
    }

    protected abstract void scrollToBottom();

    protected abstract void sendChatMessage(String chatId);

    protected void showConnectionDialog() {
        BaseContentFragment fragment = ((BaseContentFragment) getParentFragment());
        fragment.getDialogHelper().showProgressDialog("Connection", getString(R.string.notification_connecting));
    }

    protected void hideConnectionDialog() {
        if (isResumed()) {
            BaseContentFragment fragment = ((BaseContentFragment) getParentFragment());
            fragment.getDialogHelper().hideDialog("Connection");
        }
    }

    protected abstract void initChatData();

    protected abstract SenderSection.SenderClickListener getSendButtonClickListener();

    protected abstract void processExtras(Bundle savedInstanceState);

    protected void initUI() {
        editTextSender = (SenderSection) getView().findViewById(R.id.chat_room_edit_block);
        editTextSender.setSenderClickListener(getSendButtonClickListener());
        TextView unreadMessagesView = (TextView) getView().findViewById(R.id.unread_messages_count);
        unreadMessagesHandler = new UnreadItemsAnimationWrapper(unreadMessagesView, unreadMessagesClickListener);
    }

    protected boolean isLastItemVisible() {
        return isLastItemVisible(getListView());
    }

    protected boolean isLastItemVisible(AbsListView view) {
        int lastVisibleItem = view.getLastVisiblePosition();
        // With 10 items the last item is visible when position 9 is on screen.
        return (lastVisibleItem == items.size() - 1);
    }

    protected void updateUnreadMessagesLayout() {
        unreadMessagesHandler.updateMessagesCount(unreadMessages.size());
    }

    protected void trackClickEvent(GATracking.Label label) {
        application.getTrackingManager().trackEvent(GATracking.Category.CHAT, GATracking.Action.CLICK, label);
    }

    public void onApiMessage(SocketConnectedMessage action) {
        hideConnectionDialog();
        application.getNetworkManager().unregisterApiMessage(this, SocketConnectedMessage.class);
    }

    @Override
    protected void initListView() {
        items = createItems();
        AnimationAdapter animationAdapter = getAnimatedAdapter(createAdapter());
        animationAdapter.setAbsListView(getListView());
        setListViewAdapter(animationAdapter);
        AdapterView.OnItemClickListener clickListener = getOnListItemClickListener();
        getListView().setOnItemClickListener(clickListener);
        // Uses the adapter field, not the animation wrapper, so subclasses must have set it by
        // now.
        adapter.setMessageBoundListener(messageBoundListener);
    }

    protected void setListViewAdapter(BaseAdapter adapter) {
        getListView().setAdapter(adapter);
    }

    protected AnimationAdapter getAnimatedAdapter(BaseAdapter adapter) {
        return new SwingBottomInAnimationAdapter(adapter);
    }

    private void setMessageAsRead(CommunicationsMessage message) {
        // The count view is only updated when the unread set actually changes.
        if (unreadMessages.contains(message)) {
            unreadMessages.remove(message);
            updateUnreadMessagesLayout();
        }
    }

    protected CommunicationsMessage getItemByPosition(int position) {
        return adapter.getItem(position);
    }

    /**
     * A message counts as read once the adapter binds it to a row.
     */
    private ActiveChatAdapter.MessageBoundListener messageBoundListener = new ActiveChatAdapter.MessageBoundListener() {

        @Override
        public void onMessageBound(CommunicationsMessage message) {
            setMessageAsRead(message);
        }
    };

    public void onEvent(BusEventSideMenuStateChanged event) {
        // Hides smiles and keyboard only when the side menu ends up visible. Closing the menu
        // leaves them as they are.
        if (application.getLeftMenuManager().isMainMenuVisible()) {
            editTextSender.hideSmiles();
            application.getFragmentMediator().hideKeyboard();
        }
    }

}
