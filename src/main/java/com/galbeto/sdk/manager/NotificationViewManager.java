/*
 * Shows incoming in-app notifications one at a time, in an overlay strip added to the current
 * activity's window just under the status bar. processNewNotification queues each item, and when
 * the strip is empty tryToShowNextNotification sorts and filters the queue, then shows its head
 * and removes it. Each shown view is hidden 5.5 seconds later by hideRunnable. The end of its hide
 * animation posts runDestroyNotification, which removes the view and shows the next queued item,
 * so the queue drains one view per cycle. setCurrentActivity must run before the first
 * notification, because filtering reads the current activity's fragment, and logout or
 * onApplicationHide empty the queue.
 */
package com.galbeto.sdk.manager;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.events.BusEventLogout;
import com.galbeto.sdk.model.NotificationData;
import com.galbeto.sdk.model.NotificationData.NotificationType;
import com.galbeto.sdk.ui.activity.MainActivity;
import com.galbeto.sdk.ui.communications.CommunicationsChat;
import com.galbeto.sdk.ui.fragment.BaseFragment;
import com.galbeto.sdk.ui.fragment.CommunicationsFragment;
import com.galbeto.sdk.ui.fragment.SearchFragmentMain;
import com.galbeto.sdk.ui.widget.notification.NotificationView;
import com.galbeto.sdk.ui.widget.notification.NotificationViewFactory;
import com.galbeto.sdk.util.WidgetUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Singleton whose queue, current view and overlay layout are shared by the public methods and by
 * the runnables posted to the handler.
 */
public class NotificationViewManager {

    protected static NotificationViewManager instance;

    /**
     * Pending notifications not yet shown; the item on screen has already been taken out of this
     * list.
     */
    protected List<NotificationData> queue = new ArrayList<NotificationData>();

    protected Context context;

    protected DatingApplication application;

    protected NotificationManager notificationManager;

    private NotificationViewFactory notificationViewFactory;

    protected ViewGroup notificationsLayout;

    private WindowManager windowManager;

    protected MainActivity activity;

    /**
     * View now in the strip, or null between a destroy and the next show; hideRunnable and
     * runDestroyNotification both act on it.
     */
    protected NotificationView currentNotificationView;

    /**
     * Orders by score: one point goes to the newer of the two and one to each communication, and
     * the higher score sorts first. Example: a newer MAIL (2) against an older SHOW_MATCHES (0)
     * returns -2, so the MAIL comes first; an older MAIL (1) against a newer CHAT (1) returns 0,
     * and the stable Collections.sort keeps their queue order. A null on either side also returns
     * 0.
     */
    private Comparator<NotificationData> notificationsComparator = new Comparator<NotificationData>() {
        @Override
        public int compare(NotificationData lhs, NotificationData rhs) {

            int lhsLuck = 0;
            int rhsLuck = 0;

            if (lhs != null && rhs != null) {
                long d = lhs.getTime() - rhs.getTime();
                // old notification - low luck
                if (d > 0) {
                    lhsLuck++;
                } else if (d < 0) {
                    rhsLuck++;
                }

                if (isCommunication(lhs)) {
                    lhsLuck++;
                }
                if (isCommunication(rhs)) {
                    rhsLuck++;
                }
            }

            return rhsLuck - lhsLuck;
        }
    };

    /**
     * Created in the constructor with no looper argument, so it posts to the looper of the thread
     * that first calls getInstance.
     */
    protected Handler handler;

    /**
     * Registers for logout events and starts with the application's WindowManager, which
     * setCurrentActivity later replaces with the activity's own.
     */
    protected NotificationViewManager(Context context) {
        this.context = context;
        application = (DatingApplication) context.getApplicationContext();
        notificationManager = application.getNotificationManager();
        notificationViewFactory = notificationManager.getNotificationViewFactory();
        application.getEventBus().register(NotificationViewManager.this, BusEventLogout.class);
        windowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        handler = new Handler();
    }

    /**
     * Lazily creates the single instance; the context passed on later calls is ignored.
     */
    public static NotificationViewManager getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationViewManager(context);
        }
        return instance;
    }

    /**
     * Drops pending items, then posts runDestroyNotification to remove the visible view; with the
     * queue empty, its call to tryToShowNextNotification shows nothing and hides the strip.
     */
    public void onEvent(BusEventLogout event) {
        queue.clear();
        handler.post(runDestroyNotification);
    }

    public void processNewNotification(NotificationData notification) {
        if (notification != null) {
            // The strip is rebuilt lazily on the first notification after setCurrentActivity
            // cleared it.
            if (notificationsLayout == null) {
                initNotificationsLayout();
            }

            queue.add(notification);
            // A child in the strip means a notification is on screen, so the new item waits until
            // that one's hide animation ends.
            if (notificationsLayout.getChildCount() == 0) {
                tryToShowNextNotification();
            }
        }
    }

    /**
     * Removes the visible view and clears the queue without running the hide animation; the strip
     * stays attached to the window and is only set to GONE.
     */
    public synchronized void onApplicationHide() {
        if (notificationsLayout != null) {
            notificationsLayout.removeAllViews();
            checkLayoutVisibility();
        }
        queue.clear();
    }

    /**
     * Two passes after sorting: the first drops items past the fourth, items whose screen is
     * already open, items without a sender unless they are MAIL, and every item while the payment
     * page is open; the second keeps only the first non-communication. Removals are collected in a
     * list so indices stay valid while each loop runs.
     */
    protected void filterNotifications() {
        Collections.sort(queue, notificationsComparator);
        List<NotificationData> itemsForRemove = new ArrayList<NotificationData>();
        // keep just the first 4 after sorting
        for (int i = 0; i < queue.size(); i++) {
            NotificationData notificationData = queue.get(i);
            if (i > 3
                // same communications
                    || isSameScreenOpened(notificationData)
                    // user deleted
                    || (notificationData.getSender() == null && notificationData.getType() != NotificationType.MAIL)
                    || isPaymentPageOpened()) {
                itemsForRemove.add(notificationData);
            }
        }

        queue.removeAll(itemsForRemove);
        itemsForRemove.clear();

        // keep just 1 event from Activities (Show Match, etc)
        int activityCount = 0;
        // CHAT counts as a non-communication here. Every non-communication after the first is
        // dropped; communications stay. [SHOW_MATCHES, CHAT, MAIL] keeps SHOW_MATCHES and MAIL.
        for (int i = 0; i < queue.size(); i++) {
            NotificationData notificationData = queue.get(i);
            if (!isCommunication(notificationData)) {
                activityCount++;
            }
            if (!isCommunication(notificationData) && activityCount > 1) {
                itemsForRemove.add(notificationData);
            }
        }

        queue.removeAll(itemsForRemove);

    }

    /**
     * Compares the current content fragment's tag with a fixed string, so activity must be set and
     * have a current fragment.
     */
    private boolean isPaymentPageOpened() {
        BaseFragment baseFragment = activity.getCurrentContentFragment();
        String tag = baseFragment.getTagForFragment();
        return "payment_fragment".equals(tag);
    }

    /**
     * Only the listed types can match an open screen; any other type returns false.
     */
    protected boolean isSameScreenOpened(NotificationData data) {
        boolean isSameOpened = false;
        BaseFragment baseFragment = activity.getCurrentContentFragment();
        String tag = baseFragment.getTagForFragment();

        switch (data.getType()) {
            case CHAT:
            case MAIL:
            case WINK:
            case SHOW_MAIL:
                isSameOpened = isSameCommunicationIsOpened(baseFragment, tag, data);
                break;
            case SHOW_MATCHES:
                isSameOpened = SearchFragmentMain.TAG.equals(tag);
                break;
        }

        return isSameOpened;
    }

    protected boolean isSameCommunicationIsOpened(BaseFragment baseFragment, String tag,
            NotificationData data) {
        boolean isSameCommunicationOpened = false;
        // Only a communications screen with a selected chat can match, and the sender's id must
        // equal that chat's id; a null sender returns false before the cast.
        if ("communications_fragment".equals(tag) && data.getSender() != null) {

            CommunicationsFragment communicationsFragment = (CommunicationsFragment) baseFragment;
            CommunicationsChat chat = communicationsFragment.getSelectedChat();
            if (chat != null) {
                isSameCommunicationOpened = data.getSender().getId().equals(chat.getChatId());
            }
        }
        return isSameCommunicationOpened;
    }

    /**
     * MAIL, WINK and SHOW_MAIL count as communications; CHAT and SHOW_MATCHES do not.
     */
    private boolean isCommunication(NotificationData data) {
        return data.type.equals(NotificationType.MAIL) || data.type.equals(NotificationType.WINK)
                || data.type.equals(NotificationType.SHOW_MAIL);
    }

    /**
     * Starts the hide animation of whatever view is current when it fires; the listener set in
     * showNotification takes over from there.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (currentNotificationView != null) {
                currentNotificationView.hide();
            }
        }
    };

    protected void sheduleAutomaticHide() {
        // Fires 5.5 seconds after show. Each show cancels any earlier post before posting again.
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, 5500);
    }

    private Animation.AnimationListener hideAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Removal is posted instead of being done inside the animation callback, so it runs on
            // a later pass of the looper.
            handler.post(runDestroyNotification);
        }
    };

    /**
     * If no view is tracked but the strip still has a child, the first child is taken as the one
     * to remove. removeAllViews afterwards clears any other child, so the strip is empty before
     * the next item is shown.
     */
    private Runnable runDestroyNotification = new Runnable() {

        @Override
        public void run() {
            if (notificationsLayout != null) {
                if (currentNotificationView == null && notificationsLayout.getChildCount() > 0) {
                    currentNotificationView = (NotificationView) notificationsLayout.getChildAt(0);
                }
                if (currentNotificationView != null) {
                    notificationsLayout.removeView(currentNotificationView);
                    currentNotificationView.destroyDrawingCache();
                }
                currentNotificationView = null;

                notificationsLayout.removeAllViews();
                tryToShowNextNotification();
            }
        }
    };

    protected void tryToShowNextNotification() {
        // Filtering runs only when something is queued, and it can empty the queue, in which case
        // nothing is shown.
        if (queue.size() > 0) {
            filterNotifications();
        }

        // Only the head is shown and removed. The rest wait until its hide animation ends and
        // runDestroyNotification calls this again.
        int i = 0;
        if (queue.size() > 0 && i < queue.size()) {
            NotificationData notification = queue.get(i);
            showNotification(notification);
            queue.remove(notification);
        }

        // Sets the strip to GONE when nothing is showing and to VISIBLE otherwise;
        // notificationsLayout must already exist here.
        checkLayoutVisibility();
    }

    /**
     * activity is read by filterNotifications, so this must run before the first notification is
     * processed. The overlay added to the previous activity's window goes with it; the next
     * notification adds a new one to this activity's window.
     */
    public void setCurrentActivity(MainActivity activity) {
        // The parent check skips a strip that was never added to a window; clearing the field
        // makes the next notification build a fresh one.
        if (notificationsLayout != null && notificationsLayout.getParent() != null) {
            windowManager.removeView(notificationsLayout);
        }
        notificationsLayout = null;
        this.activity = activity;
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
    }

    protected void showNotification(final NotificationData data) {
        final NotificationView notificationView = notificationViewFactory.createNotificationView(data);
        notificationView.setHideAnimationListener(hideAnimationListener);
        // The view is added before it is shown, so a processNewNotification call that follows sees
        // a child and only queues its item.
        notificationsLayout.addView(notificationView);

        notificationView.show();
        sheduleAutomaticHide();
        currentNotificationView = notificationView;
    }

    protected void checkLayoutVisibility() {
        boolean visible = notificationsLayout.getChildCount() > 0;
        notificationsLayout.setVisibility(!visible ? View.GONE : View.VISIBLE);
    }

    protected void initNotificationsLayout() {
        // Built on the application context and added to the activity's window once. Later
        // notifications reuse it until setCurrentActivity gets another activity.
        notificationsLayout = new FrameLayout(application);
        windowManager.addView(notificationsLayout, getNotificationsLayoutParams());
        notificationsLayout.removeAllViews();
    }

    /**
     * Places the strip at the top left below the status bar, at full screen width and one action
     * bar tall. FLAG_NOT_FOCUSABLE leaves key input with the activity, FLAG_NOT_TOUCH_MODAL lets
     * touches outside the strip reach the windows behind it, and TRANSLUCENT allows see-through
     * pixels.
     */
    private WindowManager.LayoutParams getNotificationsLayoutParams() {

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        params.gravity = Gravity.TOP | Gravity.LEFT;

        params.x = 0;
        params.y = WidgetUtil.getStatusBarHeight(context);

        params.width = context.getResources().getDisplayMetrics().widthPixels;
        params.height = WidgetUtil.getActionBarHeight(context);

        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

        params.format = PixelFormat.TRANSLUCENT;

        return params;
    }

}
