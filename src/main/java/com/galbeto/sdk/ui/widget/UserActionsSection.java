/*
 * Row or column of user action buttons (chat, mail, wink, favorite) bound to one User.
 * Construction loads application managers and reads from XML attributes which actions to show and
 * whether to use text labels. It then inflates one of four layouts, and initUI finds and tags the
 * buttons and hides those not listed. bindData hides the whole section when the user disallows
 * communication, and otherwise enables or disables wink from the vCard state. A wink click goes
 * through NetworkManager. The SendWinkAction result comes back through onRPCAction, is matched to
 * the bound user and passed to winkCallback, which updates the vCard, shows a toast and posts
 * BusEventActionSectionChanged.
 */
package com.galbeto.sdk.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventActionSectionChanged;
import com.galbeto.sdk.manager.NetworkManager;
import com.galbeto.sdk.manager.PreferenceManager;
import com.galbeto.sdk.manager.TrackingManager;
import com.galbeto.sdk.manager.UserManager;
import com.galbeto.sdk.model.GATracking;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.network.OperationCallback;
import com.galbeto.sdk.util.WidgetUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import tn.phoenix.api.rpc.SendWinkAction;

public class UserActionsSection extends LinearLayout {
    protected Context context;
    /**
     * Actions whose buttons stay visible; kept as a LinkedList so bindData can add and remove
     * WINK.
     */
    protected List<UserAction> availableActions;
    /**
     * Buttons found by initUI, each tagged with its UserAction for checkAvailableActions.
     */
    protected List<View> actionViews = new ArrayList<View>();
    protected boolean useText;
    private GATracking.Category category;
    protected NetworkManager networkManager;
    protected PreferenceManager preferenceManager;
    protected UserManager userManager;
    protected TrackingManager trackingManager;
    private DatingApplication application;
    private EventBus eventBus;

    /**
     * Button to show when clicked the chat window.
     */
    protected View chatButton;
    /**
     * Button to show when clicked the compose mail screen.
     */
    protected View mailButton;
    /**
     * Button to send wink from.
     */
    protected View winkButton;
    /**
     * Button to add to favorites.
     */
    protected View favoriteButton;

    protected User user;

    /**
     * Called from onRPCAction with either an exception or a result; the section-changed event is
     * posted after both outcomes.
     */
    protected OperationCallback winkCallback = new OperationCallback() {
        @Override
        public void callback(ResultEntry response) {
            User sender = (User) response.tag;

            if (response.exception != null) {
                onWinkFailed();
            } else {
                onWinkSuccess();
            }

            eventBus.post(new BusEventActionSectionChanged());
        }
    };

    /**
     * With null attributes, useText takes its default of true in readAttrs.
     */
    public UserActionsSection(Context context) {
        this(context, null, 0);
        this.context = context;
        initUI();
    }

    public UserActionsSection(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context, attrs);
    }

    public UserActionsSection(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init(context, attrs);
    }

    protected void initManagers() {
        // Must run first, since onAttachedToWindow and winkCallback rely on application and
        // eventBus.
        application = (DatingApplication) context.getApplicationContext();
        networkManager = application.getNetworkManager();
        preferenceManager = application.getPreferenceManager();
        userManager = application.getUserManager();
        trackingManager = application.getTrackingManager();
        eventBus = application.getEventBus();
    }

    protected void init(Context context, AttributeSet attrs) {
        initManagers();
        readAttrs(attrs);
        inflateLayout();
    }

    protected void inflateLayout() {
        int layoutId;

        // Orientation comes from the LinearLayout attributes already applied by super; for
        // example, horizontal with useText false inflates section_user_actions_horizontal.
        if (getOrientation() == LinearLayout.HORIZONTAL) {
            layoutId = useText ? R.layout.section_user_actions_horizontal_usetext : R.layout.section_user_actions_horizontal;
        } else { // vertical
            layoutId = useText ? R.layout.section_user_actions_vertical_usetext : R.layout.section_user_actions_vertical;
        }

        inflate(context, layoutId, this);
    }

    private void readAttrs(AttributeSet attrs) {
        // Recycled in finally so the TypedArray is released even if reading throws.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.UserActions);
        try {
            availableActions = WidgetUtil.readAttrValues(a, R.styleable.UserActions_action, UserAction.values());
            // Defaults to true when the attribute is absent.
            useText = a.getBoolean(R.styleable.UserActions_useText, true);
        } finally {
            a.recycle();
        }

        // if no actions specified, we use all actions as available ones
        if (availableActions == null) {
            availableActions = new LinkedList<UserAction>(Arrays.asList(UserAction.values()));
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Runs only for XML inflation; the one-argument constructor looks the buttons up itself.
        initUI();
    }

    protected void initUI() {
        // Chat, wink and favorite must exist in every layout, as they are used with no null check;
        // only mail is optional.
        chatButton = findViewById(R.id.user_action_chat);
        chatButton.setTag(UserAction.CHAT);
        actionViews.add(chatButton);
        mailButton = findViewById(R.id.user_action_mail);
        if (mailButton != null) { // some layouts doesn't contain mails
            mailButton.setTag(UserAction.MAIL);
            actionViews.add(mailButton);
        }
        winkButton = findViewById(R.id.user_action_wink);
        winkButton.setTag(UserAction.WINK);
        actionViews.add(winkButton);
        favoriteButton = findViewById(R.id.user_action_favorite);
        favoriteButton.setTag(UserAction.FAVORITE);
        actionViews.add(favoriteButton);

        // Listeners are attached after all lookups, so mail is included only when the layout has
        // it.
        for (View actionView : actionViews)
            actionView.setOnClickListener(buttonClickListener);

        checkAvailableActions();
    }

    private OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatch by identity; a missing mailButton is null and never matches.
            if (v.equals(chatButton)) {
                onChatClick(v);
            } else if (v.equals(mailButton)) {
                onMailClick(v);
            } else if (v.equals(winkButton)) {
                onWinkClick(v);
            } else if (v.equals(favoriteButton)) {
                onFavoriteClick(v);
            }
        }
    };

    protected void onChatClick(View v) {
        // getCategory throws unless a subclass overrides it, so tracked clicks need that override.
        trackingManager.trackEvent(getCategory(v), GATracking.Action.CLICK, GATracking.Label.USER_ACTION_CHAT);
        // no default action
    }

    protected void onMailClick(View v) {
        trackingManager.trackEvent(getCategory(v), GATracking.Action.CLICK, GATracking.Label.USER_ACTION_MAIL);
    }

    protected void onWinkClick(View v) {
        // A disabled wink button does nothing, as after a successful wink or a bindData with an
        // already-winked user.
        if (v.isEnabled()) {
            trackingManager.trackEvent(getCategory(v), GATracking.Action.CLICK, GATracking.Label.USER_ACTION_WINK);

            // The result arrives later through onRPCAction, not as a return value.
            networkManager.sendWink(user);
        }
    }

    protected void onFavoriteClick(View v) {
    }

    private void onWinkSuccess() {
        // The toast is shown even when no user or vCard is bound.
        if (user != null && user.getVCard() != null) {
            user.getVCard().setWinked(true);

            disableWinkButton();
        }

        notifyWinkSuccess();
    }

    private void onWinkFailed() {
        if (user != null && user.getVCard() != null) {
            user.getVCard().setWinked(false);
        }

        notifyWinkFailed();
    }

    protected void notifyWinkSuccess() {
        Toast.makeText(getContext(), R.string.wink_sent_content, Toast.LENGTH_SHORT).show();
    }

    protected void notifyWinkFailed() {
        Toast.makeText(getContext(), R.string.wink_not_sent_content, Toast.LENGTH_SHORT).show();
    }

    /**
     * Each constant reports its value through getAttrIndex, and readAttrValues receives
     * UserAction.values() to match against the action attribute.
     */
    public enum UserAction implements WidgetUtil.AttrValue {
        CHAT(0x01), MAIL(0x02), WINK(0x04), FAVORITE(0x20);

        private final int attrIndex;

        UserAction(int attrIndex) {
            this.attrIndex = attrIndex;
        }

        @Override
        public int getAttrIndex() {
            return attrIndex;
        }
    }

    public void setAvailableActions(UserAction... actions) {
        // Copied into a LinkedList because Arrays.asList is fixed-size and bindData adds and
        // removes WINK; visibility follows this list when checkAvailableActions next runs from
        // initUI.
        availableActions = new LinkedList<>(Arrays.asList(actions));
    }

    private void checkAvailableActions() {
        for (View actionView : actionViews) {
            // Tags hold the UserAction values set in initUI, so contains compares enum constants.
            if (availableActions.contains(actionView.getTag()))
                actionView.setVisibility(View.VISIBLE);
            else
                actionView.setVisibility(View.GONE);
        }
    }

    public void bindData(GATracking.Category category, User data) {
        // Stored only; getCategory in this class does not read it.
        this.category = category;
        bindData(data);
    }

    public void bindData(User data) {
        // data must be non-null; it is assigned before setVisibility because the override consults
        // it.
        this.user = data;

        if (!user.isCommunicationAllowed()) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);

            // An already-winked user loses WINK from availableActions and gets a disabled button;
            // otherwise WINK is re-added once, with no duplicate, and the button is re-enabled.
            if (user.getVCard().isWinked()) {
                availableActions.remove(UserAction.WINK);
                disableWinkButton();
            } else {
                if (!availableActions.contains(UserAction.WINK)) {
                    availableActions.add(UserAction.WINK);
                }
                enableWinkButton();
            }
        }
    }

    protected void disableWinkButton() {
        // An ImageButton swaps its image; a text Button swaps its left compound drawable.
        if (winkButton instanceof ImageButton) {
            ((ImageButton) winkButton).setImageResource(R.drawable.ic_action_wink_pressed);
        } else if (winkButton instanceof Button) {
            Button wb = (Button) winkButton;
            wb.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_wink_pressed, 0, 0, 0);
        }

        // onWinkClick's isEnabled check makes a disabled button do nothing.
        winkButton.setEnabled(false);
    }

    protected void enableWinkButton() {
        if (winkButton instanceof ImageButton) {
            ((ImageButton) winkButton).setImageResource(R.drawable.ic_action_wink);
        } else if (winkButton instanceof Button) {
            Button wb = (Button) winkButton;
            wb.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_wink, 0, 0, 0);
        }

        winkButton.setClickable(true);
        winkButton.setEnabled(true);
    }

    @Override
    public void setVisibility(int visibility) {
        // prevent from showing user actions when communication is not allowed
        if (visibility == GONE || (user != null && user.isCommunicationAllowed()))
            super.setVisibility(visibility);
    }

    protected GATracking.Category getCategory(View v) {
        // Subclasses must supply the tracking category; this default throws.
        throw new IllegalStateException("Tracking category must be defined");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Clears this view's RPC registrations, then registers for SendWinkAction, whose results
        // onRPCAction handles; detach clears them again.
        application.getNetworkManager().unregisterRPCActions(this);
        application.getNetworkManager().registerRPCAction(this, SendWinkAction.class);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        application.getNetworkManager().unregisterRPCActions(this);
    }

    private void onRPCAction(SendWinkAction sendWinkAction) {
        User taggedUser = (User) sendWinkAction.getTag();
        // Only results tagged with the bound user are handled, so sections showing other users
        // ignore a wink sent elsewhere.
        if (user != null && user.equals(taggedUser)) {
            OperationCallback.ResultEntry resultEntry = new OperationCallback.ResultEntry<>();
            if (sendWinkAction.isSuccess()) {
                resultEntry.item = sendWinkAction.getResponse().getResult();
            } else {
                resultEntry.exception = new IllegalStateException("Wink not sent");
            }
            // The tag is copied so winkCallback can read the user the wink was sent for.
            resultEntry.tag = sendWinkAction.getTag();

            winkCallback.callback(resultEntry);
        }
    }
}
