/*
 * Routes the SDK's navigation requests. Each show method creates a fragment, or reuses one found
 * by tag, and puts its inputs into a Bundle under fixed keys. It then hands the fragment to
 * showFragment, which swaps the main content container and notifies change listeners. A second
 * path drives the bottom menu container: it is made visible, the fragment's class is checked
 * against an allow list, the current bottom menu is hidden, and the new one is committed;
 * visibility changes push the effective height to height listeners. The constructor resolves the
 * application managers, but init must run with the host activity before any screen or listener
 * call. Protected create methods let subclasses substitute their own fragments.
 */
package com.galbeto.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.manager.UserManager;
import com.galbeto.sdk.model.AskForActivity;
import com.galbeto.sdk.model.CallbackSimple;
import com.galbeto.sdk.model.MailMessage;
import com.galbeto.sdk.model.NotificationData;
import com.galbeto.sdk.model.SDKFeedActivity;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.model.Visitor;
import com.galbeto.sdk.model.Wink;
import com.galbeto.sdk.ui.activity.AuthActivity;
import com.galbeto.sdk.ui.activity.BaseActivity;
import com.galbeto.sdk.ui.activity.MainActivity;
import com.galbeto.sdk.ui.fragment.ActivitiesFragment;
import com.galbeto.sdk.ui.fragment.AuthFragment;
import com.galbeto.sdk.ui.fragment.BaseBottomMenuFragment;
import com.galbeto.sdk.ui.fragment.BaseFragment;
import com.galbeto.sdk.ui.fragment.BaseUserProfileFragment;
import com.galbeto.sdk.ui.fragment.BottomMenuLikeOrNot;
import com.galbeto.sdk.ui.fragment.BottomMenuNavigation;
import com.galbeto.sdk.ui.fragment.BottomMenuUserPhotos;
import com.galbeto.sdk.ui.fragment.BottomMenuUserPhotosPager;
import com.galbeto.sdk.ui.fragment.BottomMenuUserProfile;
import com.galbeto.sdk.ui.fragment.CommunicationsFragment;
import com.galbeto.sdk.ui.fragment.ContactUsFragment;
import com.galbeto.sdk.ui.fragment.FavoritesFragment;
import com.galbeto.sdk.ui.fragment.FeedPhotoFragment;
import com.galbeto.sdk.ui.fragment.FeedStatusFragment;
import com.galbeto.sdk.ui.fragment.LikeOrNotFragment;
import com.galbeto.sdk.ui.fragment.MatchesFragment;
import com.galbeto.sdk.ui.fragment.NearMeFragment;
import com.galbeto.sdk.ui.fragment.OwnPhotosPagerFragment;
import com.galbeto.sdk.ui.fragment.OwnProfileFragment;
import com.galbeto.sdk.ui.fragment.OwnProfilePhotosFragment;
import com.galbeto.sdk.ui.fragment.PaymentFragmentWeb;
import com.galbeto.sdk.ui.fragment.PinBoardFragment;
import com.galbeto.sdk.ui.fragment.ReportUserFragment;
import com.galbeto.sdk.ui.fragment.SearchFragmentMain;
import com.galbeto.sdk.ui.fragment.SettingsFragment;
import com.galbeto.sdk.ui.fragment.UploadPhotoFromFbFragment;
import com.galbeto.sdk.ui.fragment.UserPhotoPagerFragment;
import com.galbeto.sdk.ui.fragment.UserProfileFragment;
import com.galbeto.sdk.util.Debug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tn.phoenix.api.data.Property;
import tn.phoenix.api.data.feed.event.FeedAttachSharedPinBoard;

public class FragmentMediator {
    
    /**
     * Receives the bottom menu's effective height in pixels. The value is 0 whenever the container
     * is hidden, so listeners can use it directly as bottom padding.
     */
    public interface BottomMenuHeightChangeListener {
        void OnHeightChanged(int paddingInPX);  
    }
    
    /**
     * Called after showFragment commits a new content fragment. It is not called when the
     * transaction was skipped because the activity was not resumed.
     */
    public interface FragmentChangeListener {
        public void onFragmentChanged(BaseFragment fragment);
    }
    
    /**
     * Fixed tags under which each bottom menu fragment is committed. The find methods look the
     * fragments up again by these same tags.
     */
    private final String TAG_BOTTOM_MENU_FRAGMENT_NAVIGATION = "bottom_menu_fragment_navigation";
    private final String TAG_BOTTOM_MENU_FRAGMENT_USER_PROFILE = "bottom_menu_fragment_user_profile";
    protected final String TAG_BOTTOM_MENU_FRAGMENT_USER_PHOTOS = "bottom_menu_fragment_user_photos";
    protected final String TAG_BOTTOM_MENU_FRAGMENT_USER_PHOTOS_PAGER = "bottom_menu_fragment_user_photos_pager";
    protected final String TAG_BOTTOM_MENU_FRAGMENT_LIKE_OR_NOT = "bottom_menu_fragment_like_or_not";

    private static final String TAG="Fragment Mediator";
    
    protected BaseActivity activity;
    protected DatingApplication application; 
    private UserManager userManager;
    
    /**
     * Last height reported through setBottomMenuHeight. It is only exposed through
     * getBottomMenuHeight, which returns 0 while the container is not visible.
     */
    protected int bottomMenuHeight;
    
    /**
     * Exact classes that tryToShowBottomFragment will commit. Subclasses that return a subclass
     * from a create method must add that class here by overriding initAllowedBottomMenus.
     */
    protected List<Class> allowedBottomMenus = new ArrayList<Class>();
    
    /**
     * Created in init, not in the constructor. Adding or removing listeners before init therefore
     * fails, and calling init again drops every listener registered so far.
     */
    private ArrayList<FragmentChangeListener> fragmentChangeListeners;
    
    /**
     * A HashSet, so adding the same listener twice keeps only one entry.
     */
    private Set<BottomMenuHeightChangeListener> heightChangeListenerList = new HashSet<BottomMenuHeightChangeListener>();
    
    
    public FragmentMediator(Context context) {
        initManagers(context);
    }

    protected void initManagers(Context context) {
        this.application = (DatingApplication) context.getApplicationContext();
        this.userManager = application.getUserManager();
    }
    
    /**
     * Must run before any navigation method, because they all dereference activity. Each call
     * appends the allowed menu classes again; duplicates do not affect the contains checks.
     */
    public void init( BaseActivity activity ) {
        this.activity = activity;
        initAllowedBottomMenus();
        this.fragmentChangeListeners = new ArrayList<FragmentMediator.FragmentChangeListener>();
    }

    protected void initAllowedBottomMenus() {
        allowedBottomMenus.add(BottomMenuUserProfile.class);
        allowedBottomMenus.add(BottomMenuUserPhotos.class);
        allowedBottomMenus.add(BottomMenuLikeOrNot.class);
        allowedBottomMenus.add(BottomMenuNavigation.class);
        allowedBottomMenus.add(BottomMenuUserPhotosPager.class);
    }
    
    /**
     * Does nothing at all when the activity is not resumed: no transaction is made and no listener
     * is notified. With addToBackStack true, the current content fragment's tag becomes the name
     * of the back stack entry, so pressing back returns to that screen. This path casts the
     * activity to MainActivity, so back-stack navigation requires that host. If there is no
     * current content fragment, nothing is pushed even when requested.
     */
    protected void showFragment(BaseFragment fragment, boolean addToBackStack){
    	if(activity.isActivityResumed()) {
    		// Closes the soft keyboard before the content is replaced, so it does not stay open
    		// over the new screen.
    		hideKeyboard();
	        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
	        String tag = fragment.getTagForFragment();
	        transaction.replace( R.id.content_container, fragment, tag );
			if( addToBackStack ){
				final BaseFragment currentFragment = ((MainActivity)activity).getCurrentContentFragment();
				if( currentFragment != null ){
					String oldFragmentTag = currentFragment.getTagForFragment();
					transaction.addToBackStack(oldFragmentTag);
				}
			}
			
			// commit is asynchronous, so listeners are told about the fragment before the replace
			// has actually run.
			transaction.commit();
			notifyListeners(fragment);
		}
	}
    
    private void notifyListeners(BaseFragment fragment) {
        for( FragmentChangeListener current:fragmentChangeListeners ) {
            current.onFragmentChanged(fragment);
        }
    }

    /**
     * Ignores duplicates and logs them instead of adding them, so each listener is notified at
     * most once per change.
     */
    public void addFragmentChangeListener( FragmentChangeListener listener ) {
        if( fragmentChangeListeners.contains(listener) ) {
            Debug.logD(TAG, "Listener is already added!");
        } else {
            fragmentChangeListeners.add(listener);
        }
    }
    
    public void removeFragmentChangeListener( FragmentChangeListener listener ) {
        if( !fragmentChangeListeners.contains(listener) ) {
            Debug.logD(TAG, "Listener not added!");
        } else {
            fragmentChangeListeners.remove(listener);
        }
    }
    
    /**
     * Skips the launch when the host already is the auth activity, so no second auth screen is
     * stacked on itself.
     */
    public void showAuthActivity(){
    	if( !(activity instanceof AuthActivity) ){
        	Intent intent = new Intent(activity, getAuthActivityClass());  
            activity.startActivity(intent);
    	}
    }
    
    /**
     * Reuses the instance already registered under "auth_fragment" if there is one. Auth is shown
     * without a back stack entry, so back cannot return to the previous screen.
     */
    public void showAuth(){
    	BaseFragment auth = (BaseFragment) activity.getSupportFragmentManager().findFragmentByTag("auth_fragment");
    	if(auth == null){
    		auth = createAuthFragment();
    	}
    	showFragment( auth, false );
    }

	protected AuthFragment createAuthFragment() {
		return new AuthFragment();
	}

	public AuthFragment findAuthFragment(){
		return (AuthFragment) activity.getSupportFragmentManager().findFragmentByTag("auth_fragment");
	}
	
	/**
	 * FLAG_ACTIVITY_CLEAR_TOP finishes every activity above an existing auth activity in the task
	 * instead of creating one on top. The boolean extra is set to true so the auth screen receives
	 * the logout-banner flag.
	 */
	public void showAuthAfterLogout(){
        Intent intent = new Intent(activity, getAuthActivityClass());  
        Bundle bundle = new Bundle();
        bundle.putBoolean("extras_key_show_logout_banner", true);
        intent.putExtras(bundle);
        intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
        activity.startActivity(intent);
	}

	/**
	 * if you have custom auth page - override this method and return your custom auth activity
	 * for example: return MyCustomAuthActivity.class;
	 * @return AuthActivity or custom AuthActivity class
	 */
	protected Class getAuthActivityClass() {
		return AuthActivity.class;
	}
    
	/**
	 * Search is the root screen, so it is shown without a back stack entry. An existing instance
	 * found under SearchFragmentMain.TAG is reused rather than recreated.
	 */
	public void showSearch(){
		BaseFragment search = findSearchFragment();
		if(search == null){
			search = createMainSearchFragment();
		}
    	showFragment( search, false );
	}
	
	public void showHome() {
	    showSearch();
	}
	
	public SearchFragmentMain findSearchFragment(){
		return (SearchFragmentMain) activity.getSupportFragmentManager().findFragmentByTag(SearchFragmentMain.TAG);
	}
	
	protected SearchFragmentMain createMainSearchFragment(){
		return new SearchFragmentMain();
	}
    
    /**
     * Like search, it reuses an instance found by tag. Unlike search, it is pushed onto the back
     * stack so back returns to the previous screen.
     */
    public void showNearMe() {
    	
    	BaseFragment nearme = findNearMeFragment();
    	
    	if(nearme == null){
    		nearme = createNearMeFragment();
    	}
    	
        showFragment(nearme, true);
    }
    
    public NearMeFragment findNearMeFragment(){
    	return (NearMeFragment) activity.getSupportFragmentManager().findFragmentByTag(NearMeFragment.TAG);
    }

	protected NearMeFragment createNearMeFragment() {
		return new NearMeFragment();
	}
    
    public void showSettings() {
        BaseFragment settings = new SettingsFragment();
        showFragment(settings, true);
    }
    
    /**
     * Opens the pin board of the signed-in user with no preselected feed event.
     */
    public void showPinBoard() {
        showUserPinBoard(userManager.getCurrentUser(), null);
    }
    /**
     * Makes the container visible first, then requests the navigation menu. If its class is not
     * allowed, tryToShowBottomFragment hides the container again.
     */
    public void showBottomMenuNavigation() {
    	showBottomFragment();
    	final Fragment bottomFragmentNavigation = createBottomMenuNavigation();
    	
    	tryToShowBottomFragment(bottomFragmentNavigation, TAG_BOTTOM_MENU_FRAGMENT_NAVIGATION);
    }
    
    public BottomMenuNavigation findBottomMenuNavigation(){
    	return (BottomMenuNavigation) activity.getSupportFragmentManager().findFragmentByTag(TAG_BOTTOM_MENU_FRAGMENT_NAVIGATION);
    }
    
    /**
     * The user travels in the arguments under the User class name, which is the key the profile
     * bottom menu reads back.
     */
    public void showBottomMenuUserProfile(final User user) {
    	showBottomFragment();
    	final Bundle bundle = new Bundle();
    	bundle.putParcelable(User.class.getName(), user);
    	final Fragment bottomFragmentNavigation = createBottomMenuUserProfile();
    	bottomFragmentNavigation.setArguments(bundle);
    	tryToShowBottomFragment(bottomFragmentNavigation, TAG_BOTTOM_MENU_FRAGMENT_USER_PROFILE);
    }

	protected BottomMenuUserProfile createBottomMenuUserProfile() {
		return new BottomMenuUserProfile();
	}
    
    public void showBottomMenuUserPhotos() {
    	showBottomFragment();
    	final BottomMenuUserPhotos bottomFragmentNavigation = new BottomMenuUserPhotos();
    	tryToShowBottomFragment(bottomFragmentNavigation, TAG_BOTTOM_MENU_FRAGMENT_USER_PHOTOS);
    }

    public void showBottomMenuLikeOrNot() {
    	showBottomFragment();
    	final BottomMenuLikeOrNot bottomFragmentNavigation = createBottomMenuLikeOrNot();
    	tryToShowBottomFragment(bottomFragmentNavigation, TAG_BOTTOM_MENU_FRAGMENT_LIKE_OR_NOT);
    }

	protected BottomMenuLikeOrNot createBottomMenuLikeOrNot() {
		return new BottomMenuLikeOrNot();
	}
    
    public BottomMenuUserPhotos findBottomMenuUserPhotos(){
    	return (BottomMenuUserPhotos) activity.getSupportFragmentManager().findFragmentByTag(TAG_BOTTOM_MENU_FRAGMENT_USER_PHOTOS);
    }
    
    public BottomMenuUserProfile findBottomMenuUserProfile(){
    	return (BottomMenuUserProfile) activity.getSupportFragmentManager().findFragmentByTag(TAG_BOTTOM_MENU_FRAGMENT_USER_PROFILE);
    }
    
    /**
     * Matches on the exact runtime class, so a subclass is rejected unless it is in
     * allowedBottomMenus. A rejected class hides the whole bottom menu. An allowed class on a
     * non-MainActivity host does nothing. If a bottom menu is already shown, the replacement is
     * deferred until that menu's hide call invokes the callback, which keeps the two menus from
     * overlapping.
     */
    protected void tryToShowBottomFragment(final Fragment fragment, final String tag) {
    	if (allowedBottomMenus.contains(fragment.getClass())) {
    		if (activity instanceof MainActivity) {
    			BaseBottomMenuFragment currentBottomFragment = ((MainActivity) activity).getCurrentBottomMenuFragment();
    			if (currentBottomFragment != null) {
    				CallbackSimple callback = new CallbackSimple() {
    					@Override
    					public void callback() {
    						setBottomFragment(fragment, tag);
    					}
    				};
    				currentBottomFragment.hide(callback);
    			} else {
    				setBottomFragment(fragment, tag);
    			}
    		}
    	}else{
    		hideBottomMenu();
    	}
    }
    
    /**
     * Rechecks the resumed state because this can run later from the hide callback, when the
     * activity may no longer be resumed. On API 11 and above, commitAllowingStateLoss avoids an
     * exception if state was already saved. Below that, plain commit is used.
     */
    private void setBottomFragment(final Fragment fragment, final String tag){
    	if(activity.isActivityResumed() && activity instanceof MainActivity){

    		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
    		
    		if(Build.VERSION.SDK_INT>=11) {
    			ft.replace(R.id.bottom_menu_container, fragment, tag).commitAllowingStateLoss();
    		}
    		else if( activity.isActivityResumed() ){
    			ft.replace(R.id.bottom_menu_container, fragment, tag).commit();
    		}
    		try {
				// Applies the replace right away so a find method called next can already see the
				// new bottom menu by its tag. Any failure here is printed and ignored.
				activity.getSupportFragmentManager().executePendingTransactions();
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    }
    
    /**
     * Re-sends the height after making the container visible. getBottomMenuHeight returns 0 while
     * hidden, so listeners now receive the stored height instead of 0.
     */
    protected void showBottomFragment(){
    	final View bottomContainer = activity.findViewById(R.id.bottom_menu_container);
    	if (bottomContainer != null) {
    		bottomContainer.setVisibility(View.VISIBLE);
    		bottomMenuHeightChanged( getBottomMenuHeight() );
    	}
    }
    
    /**
     * Listeners receive 0 so content can drop its bottom padding. If the container view is
     * missing, nothing changes and nothing is sent.
     */
    public void hideBottomMenu(){
    	final View bottomContainer = activity.findViewById(R.id.bottom_menu_container);
    	if (bottomContainer != null) {
    		bottomContainer.setVisibility(View.GONE);
    		bottomMenuHeightChanged( 0 );
    	}
    }
    
    public boolean isBottomMenuVisible(){
    	final View bottomContainer = activity.findViewById(R.id.bottom_menu_container);
    	return bottomContainer != null && bottomContainer.getVisibility() == View.VISIBLE;
    }
    
    /**
     * The signed-in user is routed to the own-profile screen. Every other user goes to the generic
     * profile fragment.
     */
    public void showUserProfile(User user){
    	if (userManager.isCurrentUser(user)) {
			showOwnProfile();
		} else {
	    	final Bundle bundle = new Bundle();
	        bundle.putParcelable(User.class.getName(), user);
	    	showUserProfile(bundle);
		}
    }
    
    /**
     * Looks up the cached user by the sender id. If the lookup finds no user, a null User is
     * stored next to the wink, and the profile fragment must handle that.
     */
    public void showUserProfile(Wink wink) {
    	User user = userManager.findUserById(wink.getSender().getId());
    	final Bundle bundle = new Bundle();
        bundle.putParcelable(Wink.class.getName(), wink);
        bundle.putParcelable(User.class.getName(), user);
    	showUserProfile(bundle);
    }
    
    /**
     * Same as the wink variant: the request object and the cached sender travel together, each
     * under its class name.
     */
    public void showUserProfile(AskForActivity askForPhoto) {
    	User user = userManager.findUserById(askForPhoto.getSender().getId());
    	final Bundle bundle = new Bundle();
    	bundle.putParcelable(AskForActivity.class.getName(), askForPhoto);
    	bundle.putParcelable(User.class.getName(), user);
    	showUserProfile(bundle);
    }

    /**
     * Private because it is only reached from visitor notifications in showNotification.
     */
    private void showUserProfile(Visitor visitor) {
        User user = userManager.findUserById(visitor.getSender().getId());
        final Bundle bundle = new Bundle();
        bundle.putParcelable(Visitor.class.getName(), visitor);
        bundle.putParcelable(User.class.getName(), user);
        showUserProfile(bundle);
    }
    
    /**
     * All profile variants meet here, so an overridden createUserProfileFragment applies to every
     * one of them.
     */
    protected void showUserProfile(final Bundle bundle) {
        BaseFragment profile = createUserProfileFragment();
        profile.setArguments(bundle);
        showFragment(profile, true);
    }

	protected BaseUserProfileFragment createUserProfileFragment() {
		return new UserProfileFragment();
	}

    /**
     * The boolean argument selects the private chats view of the communications fragment rather
     * than a conversation.
     */
    public void showPrivateChats() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_private_chats", true);
        BaseFragment chat = getCommunicationsFragment();
        chat.setArguments(bundle);
        showFragment(chat, true);
    }
    
    /**
     * A new communications fragment opened on the conversation with the given user, pushed onto
     * the back stack.
     */
    public void communicateWithUser(final User user) {
    	Bundle bundle = new Bundle();
        bundle.putParcelable("show_chat_with_uer", user);
        BaseFragment chat = getCommunicationsFragment();
        chat.setArguments(bundle);
        showFragment(chat, true);
    }
    
    public void showActivity() {
        BaseFragment activity = new ActivitiesFragment();
        showFragment(activity, true);
    }
    
    public void showFavorites() {
        BaseFragment favorites = new FavoritesFragment();
        showFragment(favorites, true);
    }
    
    /**
     * Opens this app's store page through an ACTION_VIEW intent, building the market URI from the
     * running package name.
     */
    public void showAndroidMarket() {
    	final Intent im = new Intent(Intent.ACTION_VIEW);
    	String url = "market://details?id="+ activity.getPackageName();
    	im.setData(Uri.parse(url));
    	activity.startActivity(im);
    }
    
    /**
     * When requested, the notification is removed before navigating, so it is gone even if the
     * chosen screen is not shown. Types not listed in the switch are removed, if requested, but
     * cause no navigation.
     */
    public void showNotification( NotificationData notification, boolean removeNotification ) {
        
        if( removeNotification ) {
            application.getNotificationManager().removeItem(notification);
        }
        
        switch (notification.getType()) {
            case MAIL:
                final MailMessage mail = (MailMessage)notification.getData();
                // A mail notification without message data falls back to the chat list.
                if( mail == null ) {
                    showPrivateChats();
                    break;
                }
                showMail(mail);
                break;
            case VISITOR: 
                showUserProfile((Visitor)notification.getData());
                break;
            case WINK:
                showUserProfile((Wink)notification.getData());
                break;
            case ASK_FOR_PHOTO_UPLOADED:
                showUserProfile((AskForActivity)notification.getData());
                break;
            // If the signed-in user has no photos yet, the request leads to the photo upload
            // screen instead of the requester's profile. With one or more photos, the profile
            // opens as for an uploaded-photo notification.
            case ASK_FOR_PHOTO:
                User owner = application.getUserManager().getCurrentUser();
                int uploadCount = owner.getVCard().getPhotoCount();
                if( uploadCount == 0 ) {
                    application.getFragmentMediator().showPhotoUpload();
                    break;
                } 
                showUserProfile((AskForActivity)notification.getData());
                break;
            case SHOW_USER:
            case SHOW_WINK:
                // Prefers the cached copy of the sender and falls back to the sender object
                // carried by the notification. When both are null, nothing is shown.
                User sender = notification.getSender() == null ? null : application.getUserManager().findUserById(notification.getSender().getId());
                if( sender == null ) {
                    sender = notification.getSender();
                }
                if( sender != null ) {
                    showUserProfile(sender);
                }
                break;
            case CHAT:
            case SHOW_MAIL:
                // Only a sender found in the user cache opens a chat. An unknown sender leads to
                // no navigation.
                sender = application.getUserManager().findUserById(notification.getSender().getId());
                if( sender != null ) {
                    communicateWithUser(sender);
                }
                break;
            case SHOW_MATCHES:
                showSearch();
                break;
            default:
                break;
        }
    }
    
    /**
     * Both participants must be found in the cache with a non-null VCard; otherwise the chat list
     * opens instead. On success, the caller's message object is changed to point at the cached
     * users before the chat with the sender opens.
     */
    public void showMail( MailMessage message ) {
        User sender = userManager.findUserById(message.getSender().getId());
        User recipient = userManager.findUserById(message.getRecipient().getId());
        
        if( sender == null || sender.getVCard() == null
                || recipient == null || recipient.getVCard() == null ) {
            showPrivateChats();
        } else {
            message.setSender(sender);
            message.setRecipient(recipient);
            communicateWithUser(sender);
        }
    }
    
    public void showBottomMenu() {
    	showBottomFragment();
    }
    
    /**
     * Shows the payment web page.
     * @param url: the url for the payment web page
     * @param userID: the id of the user
     * @param invocationPlace: the place from which the payment was initiated
     */
    public void showPhoenixPaymentPage(String url, String userID, PaymentFragmentWeb.InvocationPlace invocationPlace){
    	// showFragment also hides the keyboard, but only while the activity is resumed. This call
    	// closes it even when the activity is not resumed.
    	hideKeyboard();
    	BaseFragment phoenixFragmentWeb = new PaymentFragmentWeb(url,userID,invocationPlace);
        showFragment(phoenixFragmentWeb, true);
    }
    
    /**
     * Needs a focused view, because its window token is what the input method manager uses to
     * close the keyboard. With no focus, the call is skipped.
     */
    public void hideKeyboard(){
    	if(activity != null && activity.getCurrentFocus() != null){
	    	InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    	}
    }
    
    /**
     * Same as the no-argument version but for any given activity, such as one not bound through
     * init.
     */
    public void hideKeyboard(Activity activity){
    	if(activity != null && activity.getCurrentFocus() != null){
	    	InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    	}
    }
    
    public void showOwnProfile() {
    	final BaseFragment ownProfile = createOwnProfileFragment();
    	showFragment(ownProfile, true);
    }

	protected BaseFragment createOwnProfileFragment() {
		return new OwnProfileFragment();
	}
    
    public void showPhotoUpload() {
        showPhotoUpload( true );
    }
    /**
     * The boolean argument tells the own-photos screen whether to open its upload dialog right
     * away. The no-argument overload passes true.
     */
    public void showPhotoUpload(boolean showUploadDialog) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("extra_key_show_upload_dialog", showUploadDialog);
        showOwnPhotos(bundle);
    }
    
    /**
     * Returns the stored height only while the container is visible. For example, after
     * setBottomMenuHeight(120) it returns 120 while the menu is shown and 0 once hideBottomMenu
     * has set it to GONE.
     */
    public int getBottomMenuHeight() {
    	int height = 0;
    	if (isBottomMenuVisible()) {
        	height = bottomMenuHeight;
		}
    	return height;
    }

	/**
	 * Stores the measured height and immediately notifies listeners. They receive 0 if the
	 * container is currently hidden.
	 */
	public void setBottomMenuHeight(int bottomMenuHeight) {
		this.bottomMenuHeight = bottomMenuHeight;
		bottomMenuHeightChanged(getBottomMenuHeight());
	}

    public void showOwnPhotos() {
        showOwnPhotos(null);
    }
    
    /**
     * A null bundle is allowed, as showOwnPhotos() passes, and leaves the fragment without
     * arguments.
     */
    public void showOwnPhotos(Bundle bundle) {
        BaseFragment ownPhotos = new OwnProfilePhotosFragment();
        ownPhotos.setArguments(bundle);
        showFragment(ownPhotos, true);
    }

	/**
	 * Requests the photo pager bottom menu. It is committed only because BottomMenuUserPhotosPager
	 * is in the default allow list.
	 */
	public void showBottomMenuOwnPhotosPager() {
		showBottomFragment();
		BottomMenuUserPhotosPager bmUserPhotosPager = new BottomMenuUserPhotosPager();
		tryToShowBottomFragment(bmUserPhotosPager, TAG_BOTTOM_MENU_FRAGMENT_USER_PHOTOS_PAGER);
	}
    
    /**
     * The selected photo id tells the pager which photo to open first.
     */
    public void showOwnPhotosPager(String photoId) {
        BaseFragment ownProfilePhotosPagerFragment = createOwnPhotosPager();
        Bundle bundle = new Bundle();
        bundle.putString("extra_selected_photo_id",photoId);
        ownProfilePhotosPagerFragment.setArguments(bundle);
        showFragment(ownProfilePhotosPagerFragment, true);
    }
    
    public void showContactUs() {
        BaseFragment feedbackFragment = ContactUsFragment.newInstance();
        showFragment(feedbackFragment, true);
    }
    
    public void showLikeOrNot() {
        BaseFragment likeOrNotFragment = createLikeOrNotFragment();
        showFragment(likeOrNotFragment, true);
    }
    
    protected BaseFragment createLikeOrNotFragment(){
    	return new LikeOrNotFragment();    	
    }

    /**
     * A listener added while the menu is visible with a nonzero height is called at once, so it
     * does not wait for the next change. A listener added while the height is 0 waits for the next
     * change.
     */
    public void addBottomMenuHeightChangedListener(BottomMenuHeightChangeListener listner){
    	heightChangeListenerList.add(listner);
    	if (getBottomMenuHeight() != 0) {
			listner.OnHeightChanged(getBottomMenuHeight());
		}
    }

    public void removeBottomMenuHeightChangedListener(BottomMenuHeightChangeListener listner){
    	heightChangeListenerList.remove(listner);
    }

    /**
     * Strips null entries before iterating so that a null listener cannot break the loop for the
     * others.
     */
    protected void bottomMenuHeightChanged(int bottomMenuHeight) {
    	heightChangeListenerList.removeAll(Collections.singleton(null));
    	for (BottomMenuHeightChangeListener listner : heightChangeListenerList) {
    		listner.OnHeightChanged(bottomMenuHeight);
    	}
    }

	protected CommunicationsFragment getCommunicationsFragment() {
		return new CommunicationsFragment();
	}

	protected BottomMenuNavigation createBottomMenuNavigation() {
		return new BottomMenuNavigation();
	}
    
    public void showChatRooms() {
    	showCommunication(null);
    }
    
    /**
     * Without an opponent the fragment gets no arguments and opens its default chat room view.
     * With one, it opens that conversation.
     */
    protected void showCommunication(final User oponent) {
    	BaseFragment chat = getCommunicationsFragment();
    	if(oponent != null){
    		Bundle bundle = new Bundle();
    		bundle.putParcelable("show_chat_with_uer", oponent);
    		chat.setArguments(bundle);
    	}
    	showFragment(chat, true);
    }
    
    protected BaseFragment createOwnPhotosPager(){
		return new OwnPhotosPagerFragment();
    }
    
    /**
     * Carries the viewed user and the photo to show first, using the same selected-photo key as
     * the own-photos pager.
     */
    public void showUserPhotosPager(User user, String selectedPhotoId) {
        BaseFragment ownProfilePhotosPagerFragment = createUserPhotosPager();
        Bundle bundle = new Bundle();
        bundle.putParcelable(User.class.getName(), user);
        bundle.putString("extra_selected_photo_id",selectedPhotoId);
        ownProfilePhotosPagerFragment.setArguments(bundle);
        showFragment(ownProfilePhotosPagerFragment, true);
    }
    protected BaseFragment createUserPhotosPager(){
    	return new UserPhotoPagerFragment();
    }
    
    /**
     * The feed event is passed through a setter, not the arguments bundle, so the fragment
     * receives it as a live object.
     */
    public void showFeedStatus(final SDKFeedActivity activity) {
        FeedStatusFragment statusFragment = new FeedStatusFragment();
        Bundle bundle = new Bundle();
        statusFragment.setArguments(bundle);
        statusFragment.setActivity(activity);
        showFragment(statusFragment, true);
    }
    
    /**
     * The comments flag goes in the arguments, while the feed event itself is passed through a
     * setter.
     */
    public void showFeedPhoto(final SDKFeedActivity activity, boolean showComments) {
        FeedPhotoFragment photoFragment = new FeedPhotoFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(FeedPhotoFragment.ARG_SHOW_COMMENTS, showComments);
        photoFragment.setArguments(bundle);
        photoFragment.setActivity(activity);
        showFragment(photoFragment, true);
    }
    
    /**
     * Unlike the other overload, this one needs no feed object: the event id and photo URL go in
     * the arguments.
     */
    public void showFeedPhoto(FeedAttachSharedPinBoard attach) {
        FeedPhotoFragment photoFragment = new FeedPhotoFragment();
        Bundle bundle = new Bundle();
        bundle.putString(FeedPhotoFragment.ARG_EVENT_ID, attach.getEventId());
        bundle.putString(FeedPhotoFragment.ARG_PHOTO_URL, attach.getPhotoUrl());
        photoFragment.setArguments(bundle);
        showFragment(photoFragment, true);
    }
    
    /**
     * The event is optional; when it is null, the pin board opens without a preselected feed
     * event.
     */
    public void showUserPinBoard(User user, SDKFeedActivity event) {
        PinBoardFragment pinBoardFragment = createPinBoardFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("extras_user", user);
        pinBoardFragment.setArguments(arguments);
        if (event != null) {
        	pinBoardFragment.setPinBoardFeedEvent(event);
        }
        showFragment(pinBoardFragment, true);
    }
    
    protected PinBoardFragment createPinBoardFragment() {
        return new PinBoardFragment();
    }
    
    public void showUploadPhotoFromFbFragment(){
        BaseFragment fragment = createUploadPhotoFromFbFragment();
        showFragment(fragment, true);       
    }
    
    protected BaseFragment createUploadPhotoFromFbFragment(){
        return new UploadPhotoFromFbFragment();
    }

	public void showReportUserFragment(User user, ArrayList<Property> reportUserReasons){
		showReportUserFragment(user, reportUserReasons, null);
	}

	/**
	 * The reasons list and the preselected reason id go in the arguments. The id is null when this
	 * is called through the two-argument overload.
	 */
	public void showReportUserFragment(User user, ArrayList<Property> reportUserReasons, String checkedReasonId) {
		final BaseFragment fragment = createReportUserFragment();
		final Bundle args = new Bundle();
		args.putParcelable(User.class.getName(), user);
		args.putParcelableArrayList(Property.class.getName(), reportUserReasons);
		args.putString(ReportUserFragment.CURRENT_REASON_ID, checkedReasonId);
		fragment.setArguments(args);
		showFragment(fragment, true);
	}

    public void showMatches(){
        final BaseFragment fragment = getMatchesFragment();
        showFragment(fragment, true);
    }
    
    protected BaseFragment getMatchesFragment() {
        return new MatchesFragment();
    }

	protected ReportUserFragment createReportUserFragment() {
		return new ReportUserFragment();
	}

	/**
	 * Sends the app to the background by starting the home screen. Because it starts from the
	 * application context rather than an activity, FLAG_ACTIVITY_NEW_TASK is required.
	 */
	public void hideApplication() {
		final Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		application.startActivity(startMain);
	}

	/**
	 * Exact class match against the allow list, the same test tryToShowBottomFragment uses before
	 * committing a bottom menu.
	 */
	public boolean isAllowedBottomMenu(Class c){
		return allowedBottomMenus.contains(c);
	}
}
