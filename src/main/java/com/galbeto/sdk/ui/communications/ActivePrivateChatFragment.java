/*
 * Keeps one conversation's list in step with MailManager: the mail observer and the bus events
 * lead to refreshMessages, which rebuilds the shared messages list from MailManager's items and
 * reuses one wrapper object per mail. History requests carry an offset equal to the rows already
 * held. isHistoryLoading holds off further requests until the MessagesAction for this chat
 * returns. Observer, network and bus registrations are paired in onStart and onStop, so updates
 * stop while the fragment is stopped, and all list and view work from these callbacks is posted to
 * the UI thread.
 */
package com.galbeto.sdk.ui.communications;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.galbeto.sdk.events.BusEventChangePaymentLayerVisibility;
import com.galbeto.sdk.events.BusEventChangeProgressVisibility;
import com.galbeto.sdk.events.BusEventClearActiveMailCommunication;
import com.galbeto.sdk.manager.ChatManager;
import com.galbeto.sdk.manager.PaymentManager;
import com.galbeto.sdk.model.GATracking;
import com.galbeto.sdk.model.MailMessage;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.widget.SenderSection;
import com.galbeto.sdk.util.ScreenUtils;
import com.galbeto.sdk.util.AdvancedObservable;
import com.galbeto.sdk.util.AdvancedObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tn.phoenix.api.actions.MessagesAction;

/**
 * The private conversation with one user. It shows the mails of that conversation from MailManager
 * (oldest first), loads the history page by page with MessagesAction, sends with SendMailAction
 * through MailManager.composeMail, adds incoming mail as MailManager reports it, and marks the
 * conversation read on the server. A tap on a mail that cannot be read opens its payment page.
 * Paid members in the "first to be read" split are offered that feature on their first message to
 * a user after login.
 */
public class ActivePrivateChatFragment extends BaseActiveChatFragment implements AbsListView.OnScrollListener {

    /**
     * Key under which newInstance stores the chat mate, so processExtras can restore it when the
     * fragment is recreated.
     */
    private static final String EXTRAS_KEY_CHAT_MATE = "extras_key_chat_mate";

    private User chatMate;
    /**
     * True from requestHistory until the MessagesAction for this chat comes back; while set, no
     * further page is requested.
     */
    private boolean isHistoryLoading;
    /**
     * Cleared when a page returns fewer than MESSAGES_LIMIT messages or the request fails; after
     * that, reaching the top asks for nothing more.
     */
    private boolean hasMoreHistory = true;
    /**
     * Offset of the latest request: 0 is the newest page, and larger values are older pages that
     * go in above the current rows.
     */
    private int historyOffset;
    /**
     * Set when a scroll to the bottom is queued or a mail is sent, and cleared by onScroll once
     * the last row is visible; while set, new mail keeps the list at the bottom.
     */
    private boolean isBottomScrollRunning;
    /**
     * Whether the user has seen the conversation; only then is its mail marked read.
     */
    private boolean isShown;

    /**
     * Wrappers are kept per mail, so a mail keeps one list entry across refreshes.
     */
    private final Map<MailMessage, CommunicationsMessage> wrappers = new HashMap<MailMessage, CommunicationsMessage>();

    public static ActivePrivateChatFragment newInstance(User chatMate) {
        ActivePrivateChatFragment fragment = new ActivePrivateChatFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(EXTRAS_KEY_CHAT_MATE, chatMate);
        fragment.setArguments(arguments);
        // Also set on the field, so getChatMate has a value before processExtras runs.
        fragment.chatMate = chatMate;
        return fragment;
    }

    public User getChatMate() {
        return chatMate;
    }

    private final AdvancedObserver<List<MailMessage>> mailObserver = new AdvancedObserver<List<MailMessage>>() {
        @Override
        public void update(AdvancedObservable<List<MailMessage>> o, List<MailMessage> allData,
                           List<MailMessage> addedData, List<MailMessage> removedData) {
            // Only additions matter; removals, empty updates and updates after the fragment has
            // left its activity are ignored.
            if (getActivity() == null || addedData == null || addedData.isEmpty()) {
                return;
            }
            boolean hasIncoming = false;
            boolean hasNew = false;
            for (MailMessage mail : addedData) {
                if (belongsToChat(mail)) {
                    hasNew = true;
                    // A mail is incoming when its sender is not the current user; only such mail
                    // needs a read mark.
                    hasIncoming |= !application.getUserManager().isCurrentUser(mail.getSender());
                }
            }
            if (hasNew) {
                // Copied into a final local so the Runnable can capture it.
                final boolean markRead = hasIncoming;
                // The list and its views are changed only on the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onConversationChanged(markRead);
                    }
                });
            }
        }
    };

    @Override
    protected void processExtras(Bundle savedInstanceState) {
        // The arguments win over the field set by newInstance, so a recreated fragment gets its
        // chat mate back from the bundle.
        if (getArguments() != null && getArguments().containsKey(EXTRAS_KEY_CHAT_MATE)) {
            chatMate = getArguments().getParcelable(EXTRAS_KEY_CHAT_MATE);
        }
        // The cached user carries the vCard that the rows and the send path need.
        User knownUser = application.getUserManager().findUserById(chatMate.getId());
        if (knownUser != null) {
            chatMate = knownUser;
        }
        // chatId is the chat mate's user id; belongsToChat, the server requests and the events all
        // match against it.
        chatId = chatMate.getId();
    }

    @Override
    protected BaseAdapter createAdapter() {
        // Created once and bound to the shared messages list, so later refreshes only need
        // notifyDataSetChanged.
        if (adapter == null) {
            adapter = new ActiveChatAdapter(getActivity());
            // Taps on a view inside a row go through the tag listener, taps on the whole row
            // through lockedMailClickListener; both end in openLockedMailPayment.
            adapter.setOnMessageClickListener(lockedMailTapListener);
            adapter.setData(messages);
            adapter.setLoadMoreMessagesListener(loadMoreMessagesListener);
        }
        return adapter;
    }

    @Override
    public void initUI() {
        super.initUI();
        // The fragment watches scrolling itself to learn when the last row is visible.
        getListView().setOnScrollListener(this);
    }

    @Override
    protected AdapterView.OnItemClickListener getOnListItemClickListener() {
        return lockedMailClickListener;
    }

    private final AdapterView.OnItemClickListener lockedMailClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            openLockedMailPayment(parent.getItemAtPosition(position));
        }
    };

    /**
     * The message rows carry their message as the tag of the tapped view.
     */
    private final View.OnClickListener lockedMailTapListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openLockedMailPayment(v.getTag());
        }
    };

    private void openLockedMailPayment(Object item) {
        if (item instanceof CommunicationsMessage
                && ((CommunicationsMessage) item).getMessage() instanceof MailMessage) {
            MailMessage mail = (MailMessage) ((CommunicationsMessage) item).getMessage();
            // Only a mail that cannot be read and carries an upgrade banner opens the payment
            // page; readable mails and any other item do nothing.
            if (!mail.isCanBeRead() && mail.getBehaviourBanners() != null
                    && mail.getBehaviourBanners().getUserprofileUptoread() != null) {
                trackClickEvent(GATracking.Label.MESSAGE);
                // The banner's action is passed together with the chat mate's id.
                application.getPaymentManager().showPaymentPage(
                        mail.getBehaviourBanners().getUserprofileUptoread().getAction(), chatId);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The same set of registrations is undone in onStop.
        application.getNetworkManager().registerServerAction(this, MessagesAction.class);
        application.getEventBus().register(this, BusEventClearActiveMailCommunication.class,
                BusEventChangePaymentLayerVisibility.class);
        application.getMailManager().addObserver(mailObserver);
    }

    @Override
    public void onStop() {
        super.onStop();
        application.getNetworkManager().unregisterServerActions(this);
        application.getEventBus().unregister(this, BusEventClearActiveMailCommunication.class,
                BusEventChangePaymentLayerVisibility.class);
        application.getMailManager().deleteObserver(mailObserver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Posts a hide-progress event so that no progress indicator stays on screen after the
        // fragment leaves.
        application.getEventBus().post(BusEventChangeProgressVisibility.getEventHideProgress());
    }

    /**
     * Shows what MailManager already holds for this conversation and asks the server for the latest
     * page. In portrait the chat list can lie over it: it is marked read once shown (onShown).
     */
    @Override
    protected void initChatData() {
        // Local data is shown first, then the scroll is queued, then page 0 is requested from the
        // server.
        refreshMessages();
        scrollToBottom();
        requestHistory(0);
        // Outside portrait nothing covers the conversation, so it counts as shown now.
        if (!ScreenUtils.isPortrait(getActivity())) {
            onShown();
        }
    }

    /**
     * The conversation is in view: its mail is read.
     */
    public void onShown() {
        // From here on, incoming mail is also marked read by onConversationChanged.
        isShown = true;
        markConversationRead(true);
    }

    private void requestHistory(int offset) {
        // The flag is set before the request goes out, so loadMoreMessages cannot issue a second
        // one in the meantime.
        isHistoryLoading = true;
        historyOffset = offset;
        application.getNetworkManager().requestMailMessagesWithPhoenix(chatId, offset);
    }

    private void markConversationRead(boolean trackActivity) {
        // Each matching unread mail is changed and saved locally, then one request tells the
        // server about the whole conversation.
        for (MailMessage mail : application.getMailManager().getItems()) {
            if (mail.isUnread() && belongsToChat(mail)) {
                mail.setUnread(false);
                application.getDatabaseManager().getMessagesDAO().updateItem(mail);
            }
        }
        // Also clears the chat mate's new-activity flag when their vCard carries an activity.
        if (chatMate.getVCard() != null && chatMate.getVCard().getActivity() != null) {
            chatMate.getVCard().getActivity().setIsNew(false);
        }
        application.getNetworkManager().requestMailMessageSetAsReadWithPhoenix(chatId);
        // Chat activity is tracked only when the conversation is opened (onShown), not for mail
        // read while it is already open.
        if (trackActivity) {
            application.getNetworkManager().requestTrackChatActivityAsRead(chatId);
        }
    }

    private boolean belongsToChat(MailMessage mail) {
        // Covers both directions: mail from the chat mate and mail sent to them.
        return isChatMate(mail.getSender()) || isChatMate(mail.getRecipient());
    }

    private boolean isChatMate(User user) {
        // False while chatId is null, so nothing matches before processExtras sets it.
        return user != null && chatId != null && chatId.equals(user.getId());
    }

    /**
     * Rebuilds the list from MailManager, oldest first, and returns how many entries are new.
     */
    private int refreshMessages() {
        List<MailMessage> mails = new ArrayList<MailMessage>();
        for (MailMessage mail : application.getMailManager().getItems()) {
            if (belongsToChat(mail)) {
                mails.add(mail);
            }
        }
        // Sorted ascending by time; Collections.sort is stable, so mails with equal times keep
        // MailManager's order.
        Collections.sort(mails, new Comparator<MailMessage>() {
            @Override
            public int compare(MailMessage first, MailMessage second) {
                return first.getTime() < second.getTime() ? -1 : (first.getTime() > second.getTime() ? 1 : 0);
            }
        });

        int newCount = 0;
        // The shared list is cleared and refilled in place because the adapter holds a reference
        // to it.
        messages.clear();
        for (MailMessage mail : mails) {
            CommunicationsMessage message = wrappers.get(mail);
            if (message == null) {
                // A mail seen for the first time gets a wrapper and counts as new; for example, 10
                // matching mails of which 3 have no wrapper yet return 3.
                message = CommunicationsMessage.obtainMailMessages(Collections.singletonList(mail)).get(0);
                wrappers.put(mail, message);
                newCount++;
            }
            messages.add(message);
        }
        // Drops unread markers for rows that are no longer in the list.
        unreadMessages.retainAll(messages);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        return newCount;
    }

    private void onConversationChanged(boolean hasIncoming) {
        if (getView() == null) {
            return;
        }
        // Measured before the refresh, because the refresh changes the rows.
        boolean isLastItemVisible = isLastItemVisible();
        int oldSize = messages.size();
        CommunicationsMessage oldFirst = messages.isEmpty() ? null : messages.get(0);
        int newCount = refreshMessages();
        // The new index of the old first row equals the number of rows added above it: if it now
        // sits at index 20, twenty older mails went on top. When the old row is gone, indexOf
        // gives -1 and the count clamps to 0.
        int olderCount = oldFirst != null ? Math.max(messages.indexOf(oldFirst), 0) : 0;
        // Applies only while an older page (offset above 0) is loading; page 0 and live mail are
        // treated as new rows at the bottom.
        if (isHistoryLoading && historyOffset > 0 && olderCount > 0) {
            // An older page went in above the rows on screen; keep them in place.
            getListView().setSelection(getListView().getFirstVisiblePosition() + olderCount);
            // What remains are new mails outside the older page; if there are none, nothing else
            // is done.
            newCount -= olderCount;
            if (newCount <= 0) {
                return;
            }
        }
        // Mail is marked read only while the fragment is resumed and the conversation has been
        // shown.
        if (hasIncoming && isResumed() && isShown) {
            markConversationRead(false);
        }
        // The list follows new mail if the user was at the bottom, a scroll there was pending, or
        // the list was empty; otherwise the new rows go to the unread badge.
        if (isLastItemVisible || isBottomScrollRunning || oldSize == 0) {
            scrollToBottom();
        } else if (newCount > 0) {
            // New rows are taken from the end, where the newest mails sort: with 50 rows and 2
            // new, rows 48 and 49.
            unreadMessages.addAll(messages.subList(messages.size() - newCount, messages.size()));
            updateUnreadMessagesLayout();
        }
    }

    /**
     * Called by the adapter when row 0 is bound.
     */
    private final ActiveChatAdapter.LoadMoreMessagesListener loadMoreMessagesListener = new ActiveChatAdapter.LoadMoreMessagesListener() {
        @Override
        public void loadMoreMessages() {
            // Row 0 is bound on every redraw, so only one page request is open at a time.
            if (!isHistoryLoading && hasMoreHistory && !messages.isEmpty()) {
                // The offset is the number of rows held: with 40 rows, the next request starts at
                // 40.
                requestHistory(messages.size());
            }
        }
    };

    private void onServerAction(MessagesAction action) {
        // Responses for every chat use this action type and are told apart by their tag.
        if (!chatId.equals(action.getTag())) {
            return;
        }
        if (action.isSuccess() && action.getResponse().getData() != null
                && action.getResponse().getData().getMessages() != null) {
            // A full page of at least MESSAGES_LIMIT means there may be more; a shorter page ends
            // paging.
            hasMoreHistory = action.getResponse().getData().getMessages().size() >= MessagesAction.MESSAGES_LIMIT;
        } else {
            // On failure, paging stops and any progress indicator is hidden.
            hasMoreHistory = false;
            application.getEventBus().post(BusEventChangeProgressVisibility.getEventHideProgress());
        }
        if (getActivity() != null) {
            // The flag is cleared on the UI thread, the same thread where onConversationChanged
            // reads it.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isHistoryLoading = false;
                }
            });
        }
    }

    private void onEvent(BusEventClearActiveMailCommunication event) {
        // Mails of earlier sessions are gone from storage; drop them from memory and the list too.
        application.getMailManager().clearOldSessionMessages(chatId);
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Rebuilding the list also drops unread markers for the removed rows.
                    refreshMessages();
                }
            });
        }
    }

    private void onEvent(BusEventChangePaymentLayerVisibility event) {
        // Locked mails are drawn blurred, so a new readability state needs a redraw.
        if (chatId.equals(event.getUserId()) && adapter != null && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    protected void sendChatMessage(String body) {
        // Chat input goes out as a mail with no subject.
        sendMail(null, body);
    }

    private void sendMail(String subject, String body) {
        // Built as a sent mail that is already read and readable, stamped with the current time so
        // it sorts last.
        MailMessage mail = new MailMessage(MailMessage.MailFolder.SENT);
        mail.setSender(application.getUserManager().getCurrentUser());
        mail.setRecipient(chatMate);
        mail.setSubject(subject != null ? subject : "");
        mail.setBody(body);
        mail.setTime(System.currentTimeMillis());
        mail.setUnread(false);
        mail.setCanBeRead(true);
        mail.setSessionId(application.getPreferenceManager().getMailSessionId());
        // Records the chat mate as someone the user has written to, before the mail is handed to
        // MailManager.
        application.getDatabaseManager().getActivityUsersDAO().storeOutgoingMessengerItem(chatId);
        application.getMailManager().composeMail(mail);
        // Keeps the list at the bottom so the sent mail scrolls into view when it reaches the
        // list.
        isBottomScrollRunning = true;
        offerFirstToBeRead();
    }

    /**
     * Paid members in the split are offered, once per chat mate and login, to have their message
     * read first.
     */
    private void offerFirstToBeRead() {
        ChatManager chatManager = application.getChatManager();
        PaymentManager paymentManager = application.getPaymentManager();
        // All three must hold: the promotion is allowed, it has not been shown for this chat mate,
        // and a payment URL exists for the private chat feature.
        if (chatManager.isFirstToBeReadPromotionCanBeShown() && !chatManager.isFirstToBeReadShownForUser(chatId)
                && paymentManager.isPaymentUrlExist(PaymentManager.PaidFeature.CHAT_PRIVATE)) {
            // Marked as shown before the page opens, so the next send to this user skips the
            // offer.
            chatManager.setFirstToBeReadShownForUser(chatId);
            paymentManager.trackPaymentAction(GATracking.Label.PAYMENT_FROM_MESSAGE_SENDING);
            paymentManager.showPaymentPage(PaymentManager.PaidFeature.CHAT_PRIVATE);
        }
    }

    @Override
    protected SenderSection.SenderClickListener getSendButtonClickListener() {
        return senderClickListener;
    }

    private final SenderSection.SenderClickListener senderClickListener = new SenderSection.SenderClickListener() {
        @Override
        public void onSendClick(String subject, String message) {
            // Empty input is ignored; the editor is cleared only after a send.
            if (!TextUtils.isEmpty(message)) {
                trackClickEvent(GATracking.Label.USER);
                sendMail(subject, message);
                editTextSender.clear();
            }
        }

        @Override
        public String getIdentifier() {
            // The sender section is identified by the chat id.
            return chatId;
        }
    };

    @Override
    protected void scrollToBottom() {
        if (getView() == null) {
            return;
        }
        // Set before the post so that mail arriving before the scroll lands still follows to the
        // bottom.
        isBottomScrollRunning = true;
        // Posted so the selection applies after the list has taken in the latest adapter change.
        getListView().post(new Runnable() {
            @Override
            public void run() {
                if (getView() != null && !messages.isEmpty()) {
                    getListView().setSelection(messages.size() - 1);
                }
            }
        });
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Reaching the last row by any means ends a pending scroll; scrolling away does not set it
        // again.
        if (isLastItemVisible(view)) {
            isBottomScrollRunning = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
