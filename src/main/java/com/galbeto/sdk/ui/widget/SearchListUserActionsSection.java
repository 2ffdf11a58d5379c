/*
 * Action row for search list entries, with favorite and wink controls drawn as check boxes.
 * Favorite clicks are tracked under the category given to setCategory. They toggle the user's
 * friend status through the user manager, and the box is checked and relabeled to match. Chat
 * clicks also ask the fragment mediator to open communication with the user. bindData syncs the
 * favorite box with the current friend status.
 */
package com.galbeto.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.model.GATracking;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.FragmentMediator;

public class SearchListUserActionsSection extends UserActionsSection {

    protected DatingApplication application;
    private FragmentMediator fragmentMediator;
    private GATracking.Category trackCategory;

    public SearchListUserActionsSection(Context context) {
        // Delegates to the three-argument constructor, which already runs init, then also calls
        // initUI.
        this(context, null, 0);
        this.context = context;
        initUI();
    }

    public SearchListUserActionsSection(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context, attrs);
    }

    public SearchListUserActionsSection(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init(context, attrs);
    }

    @Override
    protected void inflateLayout() {
        // Always inflates the horizontal text layout, with this view as root.
        int inflateRes = R.layout.search_list_section_user_actions_horizontal_usetext;
        inflate(context, inflateRes, this);
    }

    @Override
    protected void initManagers() {
        super.initManagers();
        application = (DatingApplication) context.getApplicationContext();
        // Resolved after the parent's managers; onChatClick uses it.
        fragmentMediator = application.getFragmentMediator();
    }

    @Override
    protected void onChatClick(View v) {
        super.onChatClick(v);
        fragmentMediator.communicateWithUser(user);
    }

    @Override
    protected void onFavoriteClick(View v) {
        // Throws IllegalStateException through getCategory if setCategory was never called, before
        // the friend status changes.
        trackingManager
                .trackEvent(
                        getCategory(v),
                        GATracking.Action.CLICK,
                        GATracking.Label.USER_ACTION_FAVORITE
                );

        // Toggle: a current friend is removed and the box unchecked; otherwise the user is added
        // and the box checked.
        if (userManager.isFriend(user)) {
            userManager.removeFriend(user);
            setNotFavoriteState();
        } else {
            userManager.addFriend(user);
            setFavoriteState();
        }
    }

    @Override
    public void bindData(User data) {
        super.bindData(data);
        // The box is set on every bind, so a view reused for another user shows that user's state.
        if (userManager.isFriend(user)) {
            setFavoriteState();
        } else {
            setNotFavoriteState();
        }
    }

    protected void setFavoriteState() {
        ((CheckBox) favoriteButton).setChecked(true);
        ((CheckBox) favoriteButton).setText(R.string.user_profile_activity_remove_from_favorite);
    }

    protected void setNotFavoriteState() {
        ((CheckBox) favoriteButton).setChecked(false);
        ((CheckBox) favoriteButton).setText(R.string.user_profile_activity_favorite);
    }

    @Override
    protected void disableWinkButton() {
        // A disabled wink shows as a checked box, an enabled one as unchecked.
        winkButton.setEnabled(false);
        ((CheckBox) winkButton).setChecked(true);
    }

    @Override
    protected void enableWinkButton() {
        // Restores clickability along with the enabled state before unchecking.
        winkButton.setClickable(true);
        winkButton.setEnabled(true);
        ((CheckBox) winkButton).setChecked(false);
    }

    public void setCategory(GATracking.Category category) {
        this.trackCategory = category;
    }

    @Override
    protected GATracking.Category getCategory(View v) {
        // Precondition: setCategory must be called before any tracked click; there is no default
        // category.
        if (trackCategory != null) {
            return trackCategory;
        } else {
            throw new IllegalStateException("Tracking category must be defined");
        }
    }
}
