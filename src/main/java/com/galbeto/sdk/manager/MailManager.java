/*
 * Keeps the in-memory list of mail messages in step with the local messages database and with the
 * server. Server mail arrives as MessagesAction responses and as pushed MailMessage objects. It is
 * converted into local MailMessage models, reusing cached instances by id, and stored both in
 * memory and in the database. composeMail sends mail. A SendMailAction reply either records the
 * message under its server id or, when a behaviour banner blocks it, parks it as pendingMessage
 * and opens a payment page; a later payment success resends it. Login reloads cached mail from the
 * database, and logout empties memory.
 */
package com.galbeto.sdk.manager;

import android.content.Context;
import android.widget.Toast;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.database.MessagesDAO;
import com.galbeto.sdk.database.MessengerListDAO;
import com.galbeto.sdk.events.BusEventChangePaymentLayerVisibility;
import com.galbeto.sdk.events.BusEventChangeProgressVisibility;
import com.galbeto.sdk.events.BusEventClearActiveMailCommunication;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.events.BusEventLogout;
import com.galbeto.sdk.events.BusEventPaymentSuccess;
import com.galbeto.sdk.model.GATracking;
import com.galbeto.sdk.model.MailMessage;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.dialog.ReviewDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import tn.phoenix.api.actions.MessagesAction;
import tn.phoenix.api.data.chatrooms.SendPrivateMessageResult;
import tn.phoenix.api.data.payment.BehaviourBannerData;
import tn.phoenix.api.rpc.DeleteConversationAction;
import tn.phoenix.api.rpc.RPCResult;
import tn.phoenix.api.rpc.SendMailAction;

public class MailManager extends BasicNotificationManager<MailMessage> {

    private final String TAG = MailManager.class.getName();

    private static MailManager instance;

    protected Context context;
    private MessagesDAO messagesDAO;
    private PreferenceManager preferenceManager;
    private NetworkManager networkManager;

    /**
     * Holds a message back while the user is sent to a payment page. It is set by the failed-send
     * handler and cleared when the message is recomposed or on logout.
     */
    protected MailMessage pendingMessage;

    /**
     * The context matters only on the first call; later calls return the existing instance and
     * ignore it.
     */
    public static MailManager getInstance(Context context) {
        if (instance == null) {
            instance = new MailManager(context);
        }

        return instance;
    }

    protected final DatingApplication application;

    protected MailManager(Context context) {
        this.context = context;
        DatingApplication app = (DatingApplication) context.getApplicationContext();
        this.application = app;
        this.messagesDAO = app.getDatabaseManager().getMessagesDAO();
        this.preferenceManager = app.getPreferenceManager();
        this.networkManager = app.getNetworkManager();

        // Registers this object for the login, logout and payment-success bus events. It also
        // registers for pushed mail, send and delete-conversation RPC replies, and message-list
        // responses, which are handled by the onRPCAction and onServerAction methods below.
        app.getEventBus().register(this, BusEventLogin.class, BusEventLogout.class);
        app.getNetworkManager().registerServerMessage(this, tn.phoenix.api.data.MailMessage.class);
        app.getNetworkManager().registerRPCAction(this, SendMailAction.class, DeleteConversationAction.class);
        app.getNetworkManager().registerServerAction(this, MessagesAction.class);
        app.getEventBus().register(this, BusEventPaymentSuccess.class);
    }

    public void onEvent(BusEventLogin event) {
        loadCachedData();
    }

    public void onEvent(BusEventLogout event) {
        clearCache();
    }

    protected void clearCache() {
        // Only memory is cleared. The database rows stay, so the next login can reload them
        // through loadCachedData.
        items.clear();
        pendingMessage = null;
    }

    @Override
    protected Comparator<MailMessage> buildComparator() {
        return new Comparator<MailMessage>() {
            @Override
            public int compare(MailMessage object1, MailMessage object2) {
                if (object1 == null || object2 == null) {
                    throw new NullPointerException("Could not compare objects to null");
                }

                // Orders messages by time, newest first; equal times compare as 0. A null on
                // either side throws instead of being sorted to one end.
                return object1.getTime()>object2.getTime()?-1:
                        (object1.getTime()<object2.getTime() ? 1: 0);
            }
        };
    }

    private void loadCachedData() {
        List<MailMessage> mails = messagesDAO.readItems();
        items.addAll(mails);
    }

    @Override
    public boolean addItem(final MailMessage item) {
        // The item is persisted only when the base class accepts it, so a rejected item never
        // reaches the database.
        if (super.addItem(item)) {
            messagesDAO.storeItem(item);
            return true;
        }

        return false;
    }

    @Override
    public boolean addItems(List<MailMessage> items) {
        // Unlike addItem, this writes the whole list to the database before the base class sees
        // it. It returns true whatever the base class decides.
        messagesDAO.storeItems(items);
        super.addItems(items);
        return true;
    }

    @Override
    public void removeItem(MailMessage item) {
        messagesDAO.deleteItem(item);
        super.removeItem(item);
    }

    @Override
    public void removeItems(List<MailMessage> items) {
        messagesDAO.deleteItem(items);
        super.removeItems(items);
    }

    public static void fillPendingUser(MailMessage item, User user) {
        // Relies on User.equals. If the given user matches the sender, that object replaces the
        // sender; otherwise it becomes the recipient, without any check of the current recipient.
        if (item.getSender().equals(user)) {
            item.setSender(user);
        } else {
            item.setRecipient(user);
        }
    }

    public void composeMail(MailMessage msg) {
        networkManager.requestMailMessageCompose(msg);
    }

    /**
     * Mails rejected by canConvertMessage are skipped, so the result can be shorter than the
     * input; onServerAction compares the two sizes.
     */
    public List<MailMessage> convertFromPhoenixMails(List<tn.phoenix.api.data.MailMessage> phoenixMails) {
        List<MailMessage> convertedMessages = new ArrayList<MailMessage>(phoenixMails.size());
        for (tn.phoenix.api.data.MailMessage phoenixMail : phoenixMails) {
            if (canConvertMessage(phoenixMail)){
                MailMessage message = convertFromPhoenixMailMessage(phoenixMail);
                convertedMessages.add(message);
            }
        }
        return convertedMessages;
    }

    protected MailMessage convertFromPhoenixMailMessage(tn.phoenix.api.data.MailMessage phoenixMail) {
        DatingApplication application = (DatingApplication) context.getApplicationContext();
        UserManager userManager = application.getUserManager();

        boolean needToUpdateMail = false;

        // Reusing the cached instance by id updates the object already held in memory in place
        // instead of creating a duplicate.
        MailMessage mailMessage = getItemById(phoenixMail.getId());

        if (mailMessage == null) {
            mailMessage = new MailMessage();
        } else {
            needToUpdateMail = true;
        }

        mailMessage.setId(phoenixMail.getId());
        mailMessage.setBody(phoenixMail.getMessage());
        mailMessage.setSubject(phoenixMail.getSubject());
        mailMessage.setTime(phoenixMail.getTime().getTime());
        mailMessage.setSessionId(preferenceManager.getMailSessionId());
        mailMessage.setBehaviourBanners(phoenixMail.getBehaviourBanners());

        if (mailMessage.getBehaviourBanners() != null) {
            // A pending up-to-read banner makes the mail unreadable; a mail with no banners at all
            // can be read.
            mailMessage.setCanBeRead(mailMessage.getBehaviourBanners().getUserprofileUptoread() == null);
        } else {
            mailMessage.setCanBeRead(true);
        }


        User sender = userManager.findUserById(phoenixMail.getFrom().getId());
        // An unknown user is created with just its id and registered with UserManager, so later
        // lookups return the same object.
        if (sender == null) {
            sender = new User(phoenixMail.getFrom().getId());
            userManager.addUser(sender);
        }
        mailMessage.setSender(sender);

        String toId;

        // A missing recipient id means the mail was addressed to the current user.
        if (phoenixMail.getTo() == null) {
            toId = userManager.getCurrentUserId();
        } else {
            toId = phoenixMail.getTo();
        }

        User recipient = userManager.findUserById(toId);

        if (recipient == null) {
            recipient = new User(toId);
            userManager.addUser(recipient);
        }
        mailMessage.setRecipient(recipient);

        {
            // Mail sent by the current user is never flagged unread, whatever the server says.
            boolean isRead = phoenixMail.isRead() || userManager.isCurrentUser(sender);
            mailMessage.setUnread(!isRead);
        }

        mailMessage.setFolder(sender.equals(userManager.getCurrentUser()) ? MailMessage.MailFolder.SENT : MailMessage.MailFolder.INBOX);

        // Only mails that were already cached are updated in the database here. New ones are
        // stored when they are later added through addItem or addItems.
        if (needToUpdateMail) {
            application.getDatabaseManager().getMessagesDAO().updateItem(mailMessage);
        }

        return mailMessage;
    }

    private void onEvent(BusEventPaymentSuccess event) {
        processPendingMessage();
    }

    protected void processPendingMessage() {
        if (pendingMessage != null) {
            // Recomposing sends a fresh request. Its reply returns through
            // onRPCAction(SendMailAction) and may set pendingMessage again.
            composeMail(pendingMessage);
            pendingMessage = null;
        }
    }

    /**
     * By default every mail is accepted; subclasses can override this to filter.
     */
    protected boolean canConvertMessage(tn.phoenix.api.data.MailMessage phoenixMail) {
        return true;
    }

    public void onServerAction(MessagesAction action) {
        if (action.isSuccess()) {
            application.getEventBus().post(BusEventChangeProgressVisibility.getEventHideProgress());

            DatingApplication application = (DatingApplication) context.getApplicationContext();

            List<tn.phoenix.api.data.MailMessage> mails = action.getResponse().getData().getMessages();
            if (mails != null && mails.size() > 0) {
                // The action tag carries the id of the user whose conversation was requested.
                String userId = (String) action.getTag();
                List<MailMessage> convertedMails = convertFromPhoenixMails(mails);

                MessagesDAO dao = application.getDatabaseManager().getMessagesDAO();

                // Mails already stored for this user under the current session id are dropped, so
                // only new ones are added. Example: if 10 mails arrive and 3 are already in this
                // session, 7 are added and the old-session mails are kept.
                List<MailMessage> lastSession = dao.getMailsBySession(userId, application.getPreferenceManager().getMailSessionId());
                convertedMails.removeAll(lastSession);
                if (convertedMails != null && convertedMails.size() > 0) {
                    // When none of the received mails matched the current session, the user's
                    // older-session mails are deleted from the database, and a clear event is
                    // posted before the new batch is added.
                    if (convertedMails.size() == mails.size()) {
                        application.getDatabaseManager().getMessagesDAO().removeOldSessionMails(userId);
                        application.getEventBus().post(new BusEventClearActiveMailCommunication());
                    }
                    application.getMailManager().addItems(convertedMails);
                }
                // The payment-layer event is posted whenever the response contained mails, even if
                // all of them were already stored.
                checkForPaymentLayer(action);
            }
        }
    }

    private void checkForPaymentLayer(MessagesAction action) {
        application.getEventBus().post(new BusEventChangePaymentLayerVisibility(action.getUserId()));
    }

    @SuppressWarnings("unused")
	private void onRPCAction(SendMailAction action) {
        // The cast requires the request's tag to be the MailMessage being sent.
        MailMessage message = (MailMessage) action.getTag();

        if (action.getResponse().getResult().getStatus() == RPCResult.Status.SUCCESS) {
            SendPrivateMessageResult result = (SendPrivateMessageResult) action.getResponse().getResult().getData();

            // The server-assigned id lets getItemById and later pushes match this message.
            message.setId(result.getId());
            addItem(message);

            // Only messages sent to recipients whose vCard is not hot count toward the
            // review-dialog trigger.
            if (!message.getRecipient().getVCard().isHot()) {
                application.getPreferenceManager().incSentToNotHotMessageCount();

                if (application.getRateTheAppPopupManager().needToShowAfterSendMessage()) {
                    application.getDialogHelper().showReviewDialog(ReviewDialog.FromType.AFTER_MESSAGE);
                }
            }

        } else if (action.getResponse().getResult().getBehaviourBanner() != null) {
            // The message is parked before the payment page opens, so processPendingMessage can
            // resend it after BusEventPaymentSuccess.
            pendingMessage = message;
            BehaviourBannerData banners = action.getResponse().getResult().getBehaviourBanner();

            if (banners.getUserprofileUptowrite() != null) {
                showPaymentWithPendingMessage(banners.getUserprofileUptowrite().getAction());
            }

            // Each banner is checked separately, so when both are present two payment pages are
            // requested.
            if (banners.getHotUserChatBanner() != null) {
                showPaymentWithPendingMessage(banners.getHotUserChatBanner().getAction());
            }

        }
    }

    /**
     * Requires pendingMessage to be set, because the page is opened for its recipient's id.
     */
    protected void showPaymentWithPendingMessage(String paymentAction) {
        application.getPaymentManager().trackPaymentAction(GATracking.Label.PAYMENT_FROM_MESSAGE_SENDING);
        showPhoenixPaymentPage(paymentAction, pendingMessage.getRecipient().getId());
    }

    @SuppressWarnings("unused")
	protected void onRPCAction(tn.phoenix.api.data.MailMessage phoenixMail) {
        MailMessage message = convertFromPhoenixMailMessage(phoenixMail);
        // Records the sender in the messenger list before the mail is added to memory and to the
        // database.
        application.getDatabaseManager().getActivityUsersDAO().storeIncomingMessengerItem(phoenixMail.getFrom().getId());
        addItem(message);
    }

    public void clearOldSessionMessages(String userId) {
        int maxSessionId = application.getDatabaseManager().getMessagesDAO().getMaxMailSessionByUser(userId);
        Iterator<MailMessage> iterator = items.iterator();
        while (iterator.hasNext()) {
            MailMessage message = iterator.next();
            // Removes any cached message, whatever its user, whose session id is below this user's
            // highest stored session. The database is not touched. Example: a maximum session of 5
            // drops messages from sessions 1 to 4.
            if (message.getSessionId() < maxSessionId) {
                iterator.remove();
            }
        }

    }

    protected void showPhoenixPaymentPage(String paymentAction, String id) {
        application.getPaymentManager().trackPaymentAction(GATracking.Label.PAYMENT_FROM_MESSAGE_SENDING);
        application.getPaymentManager().showPaymentPage(paymentAction, id);
    }

    public MailMessage getItemById(String id) {
        MailMessage foundMessage = null;
        List<MailMessage> corruptedMessages = new ArrayList<MailMessage>();
        // Scans the list and stops at the first id match; messages with no id that come before the
        // match are collected for removal.
        for(MailMessage message : items) {
            if(message.getId() == null) {
                corruptedMessages.add(message);
                continue;
            }

            if(message.getId().equals(id)) {
                foundMessage = message;
                break;
            }
        }

        //delete all corrupted messages from memory
        items.removeAll(corruptedMessages);

        return foundMessage;
    }

    public void deleteConversation(String userId) {
        application.getNetworkManager().requestDeleteConversation(Collections.singletonList(userId));
    }

    /**
     * On success, the conversation and its mails are deleted from the database for each user id in
     * the action, then current user info is requested again. The in-memory mail list is not
     * changed here.
     */
    public void onRPCAction(DeleteConversationAction action) {
        if (action.isSuccess()) {
            MessengerListDAO dao = application.getDatabaseManager().getActivityUsersDAO();
            List<String> userIdList = action.getUserList();
            for (String userId : userIdList) {
                dao.removeConversationById(userId);
                application.getDatabaseManager().getMessagesDAO().removeMailsByUserId(userId);
            }
            application.getNetworkManager().requestCurrentUserInfo(false);
        } else {
            Toast.makeText(application, R.string.error_occurred_try_again, Toast.LENGTH_LONG).show();
        }
    }

}
