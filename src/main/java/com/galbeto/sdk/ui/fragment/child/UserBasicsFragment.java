/*
 * Shows a user's headline profile: name with age, location, an optional description, a large
 * avatar photo, and a gender-specific placeholder icon when the user has no photos. A user can be
 * bound before or after the view exists. bindUser fills the views at once only when the fragment
 * is added and has a view; otherwise onViewCreated does it after initUI has looked the views up.
 * Between onStart and onStop the fragment listens for successful ProfileAction results, which
 * refresh the text and load the photo. It also listens for bottom menu height changes, which
 * resize a spacer at the bottom. The application field is set in onActivityCreated, and onStart
 * relies on that having run first.
 */
package com.galbeto.sdk.ui.fragment.child;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.model.Gender;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.FragmentMediator;
import com.galbeto.sdk.ui.widget.ProgressImageSwitcher;

import tn.phoenix.api.actions.ProfileAction;
import tn.phoenix.api.data.Photo;

public class UserBasicsFragment extends Fragment {

    protected DatingApplication application;
    protected User user;

    private View footerDummy;
    private ImageView emptyViewIcon;
    private View photoShadow;
    private TextView userName;
    private ProgressImageSwitcher userAvatar;
    private TextView userLocation;
    private TextView userDescription;

    /**
     * Filled with the screen name and then the age, so a user "Sam" aged 30 shows as "Sam, 30".
     */
    private final String NAME_FORMAT = "%s, %s";

    /**
     * Keeps the spacer as tall as the bottom menu so content is not covered by it; the isAdded
     * check ignores heights that arrive while the fragment is detached.
     */
    private FragmentMediator.BottomMenuHeightChangeListener layoutListener = new FragmentMediator.BottomMenuHeightChangeListener(){
        @Override
        public void OnHeightChanged(int height) {
            if( isAdded() ){
                footerDummy.getLayoutParams().height = height;
                footerDummy.requestLayout();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_basics, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI();
        // A user bound before the view existed is shown only here, because bindUser skipped
        // initViews when there was no view.
        if(user != null){
            initViews();
        }
    }

    /**
     * Called only after a successful profile action, so the large photo is loaded once profile
     * data has arrived rather than in initViews.
     */
    protected void setUserPhoto() {
        userAvatar.bindLargePhoto(user.getVCard().getPhoto());
    }

    /**
     * Subclasses can replace the avatar tap behaviour. The default opens the photo pager at the
     * first photo entry and does nothing when the user has no photo entries.
     */
    protected View.OnClickListener getAvatarClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(user.getPhotoEntries() != null && !user.getPhotoEntries().isEmpty()){
                    // The first entry's photo id tells the pager which photo to open on.
                    Photo photo = (Photo) user.getPhotoEntries().get(0);
                    application.getFragmentMediator().showUserPhotosPager(user, photo.getPhotoId());
                }
            }
        };
    }

    public void bindUser(User user){
        this.user = user;
        // Without a view there is nothing for initViews to update; the stored user is applied
        // later by onViewCreated.
        if(isAdded() && getView() != null){
            initViews();
        }
    }

    /**
     * Uses ==, so any gender other than MALE, including an unset one, gets the female placeholder.
     * The same drawable serves as the empty-view icon and as the avatar's loading image.
     */
    private void initProgressImage() {
        int emptyIcon;
        if (user.getVCard().getGender() == Gender.MALE){
            emptyIcon = R.drawable.ic_basics_loading_dummy_male;
        } else {
            emptyIcon = R.drawable.ic_basics_loading_dummy_female;
        }
        emptyViewIcon.setImageResource(emptyIcon);
        userAvatar.setProgressImage(emptyIcon);
    }


    /**
     * Reads every view from getView(), so it needs the layout inflated by onCreateView. The avatar
     * listener is set once here but reads the user field when tapped, so rebinding a user needs no
     * new listener.
     */
    private void initUI() {
        userName = (TextView) getView().findViewById(R.id.user_name);
        userLocation = (TextView) getView().findViewById(R.id.user_location);
        userDescription = (TextView) getView().findViewById(R.id.user_description);
        footerDummy = getView().findViewById(R.id.bottom_menu_dummy);
        emptyViewIcon = (ImageView) getView().findViewById(R.id.empty_view);
        photoShadow = getView().findViewById(R.id.photo_shadow);
        userAvatar = (ProgressImageSwitcher) getView().findViewById(R.id.user_avatar);
        userAvatar.setOnClickListener(getAvatarClickListener());
        userAvatar.setProgressText(R.string.loading);
    }

    /**
     * Needs a non-null user and initUI to have run, since every view field and VCard value is used
     * without a null check.
     */
    protected void initViews() {
        photoShadow.setVisibility(View.VISIBLE);
        userName.setText(String.format(NAME_FORMAT, user.getVCard().getScreenName(), user.getVCard().getAge()));
        userLocation.setText(user.getVCard().getLocationString());
        String description = user.getVCard().getDescription();
        // TextUtils.isEmpty treats null and "" alike, so a missing description removes the view
        // instead of leaving a blank gap.
        if(TextUtils.isEmpty(description)){
            userDescription.setVisibility(View.GONE);
        }else{
            userDescription.setText(description);
            userDescription.setVisibility(View.VISIBLE);
        }
        initProgressImage();
        checkEmptyViewVisibility();
    }

    /**
     * The null check covers calls made before initUI has found the view.
     */
    protected void setEmptyViewVisibility(boolean visibile) {
        if(emptyViewIcon != null){
            int vis = visibile ? View.VISIBLE : View.GONE;
            emptyViewIcon.setVisibility(vis);
        }
    }

    /**
     * The placeholder is visible when photo entries are null or empty, and hidden otherwise.
     */
    protected void checkEmptyViewVisibility(){
        setEmptyViewVisibility(user.getPhotoEntries() == null || user.getPhotoEntries().isEmpty());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onStart and onStop both use this field, so it has to be assigned here first.
        application = (DatingApplication) getActivity().getApplication();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Routes ProfileAction results to onServerAction; the matching unregister in onStop stops
        // updates once the fragment is stopped.
        application.getNetworkManager().registerServerAction(this, ProfileAction.class);
        application.getFragmentMediator().addBottomMenuHeightChangedListener(layoutListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        application.getNetworkManager().unregisterServerActions(this);
        application.getFragmentMediator().removeBottomMenuHeightChangedListener(layoutListener);
    }

    @SuppressWarnings("unused")
    public void onServerAction(ProfileAction action){
        // Failed responses, and responses arriving before any user is bound, are ignored.
        if(action.isSuccess() && user != null){
            initViews();
            setUserPhoto();
        }
    }
}
