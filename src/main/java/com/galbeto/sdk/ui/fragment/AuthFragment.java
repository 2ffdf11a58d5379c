/*
 * Runs the sign-in entry screen, which swaps child screens (start, login, registration, restore
 * password) in one container and drives authorization against the server. On activity creation it
 * reads the first-run and ignore-autologin flags, restores or shows the start screen, then checks
 * the network and, if the session is alive, requests current user info or plays an animated login.
 * Results come back through the onServerAction overloads, which are registered with the network
 * manager in onStart and released in onStop. Bus events from child screens trigger login,
 * registration or the login screen. A successful current-user reply opens the main activity, and
 * failures show dialogs whose retry re-enters initConnection, guarded by the shared
 * isConnectionInProgress flag.
 */
package com.galbeto.sdk.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventChangeProgressVisibility;
import com.galbeto.sdk.events.BusEventFunnelScreenNameCompleted;
import com.galbeto.sdk.events.BusEventShowLoginScreen;
import com.galbeto.sdk.events.BusEventTryLogin;
import com.galbeto.sdk.events.BusEventTryRegistration;
import com.galbeto.sdk.listener.SimpleAnimatorListener;
import com.galbeto.sdk.manager.GooglePlusManager;
import com.galbeto.sdk.manager.NetworkManager;
import com.galbeto.sdk.manager.PreferenceManager;
import com.galbeto.sdk.manager.TrackingManager;
import com.galbeto.sdk.model.GATracking;
import com.galbeto.sdk.model.Gender;
import com.galbeto.sdk.model.LoginData;
import com.galbeto.sdk.model.RegistrationData;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.model.VCard;
import com.galbeto.sdk.ui.activity.MainActivity;
import com.galbeto.sdk.ui.dialog.DefaultDialog;
import com.galbeto.sdk.ui.fragment.child.LoginFragment;
import com.galbeto.sdk.ui.fragment.child.RegistrationFragment;
import com.galbeto.sdk.ui.fragment.child.StartFragment;
import com.galbeto.sdk.ui.widget.EditTextWithClickableDrawables;
import com.galbeto.sdk.ui.widget.LoginInputSwitcher;
import com.galbeto.sdk.util.TelephonyHelper;
import com.galbeto.sdk.util.WidgetUtil;
import com.nineoldandroids.animation.Animator;

import java.net.SocketException;
import java.net.UnknownHostException;

import tn.phoenix.api.actions.FunnelAction;
import tn.phoenix.api.actions.LoginAction;
import tn.phoenix.api.actions.ProfileAction;
import tn.phoenix.api.actions.ServerAction;
import tn.phoenix.api.actions.TrackInstallAction;
import tn.phoenix.api.data.ServerResponse;
import tn.phoenix.api.messages.RefreshTokenReceivedEvent;

/**
 * Application start fragment hosting login and registration screens.
 */
@SuppressLint("NewApi")
public class AuthFragment extends BaseFragment {
	/**
	 * Intent extra key that showSearch fills from isAddPhoneEnable, telling the main activity
	 * whether to offer adding a phone number.
	 */
	public static final String SMS_CHAT_ADD_PHONE_ENABLE = "sms_chat_add_phone";
	/**
	 * Delay in milliseconds before onResume shows the registration screen on first run.
	 */
	private static final int REGISTRATION_ON_FIRST_RUN_DELAY = 500;
	/**
	 * Intent boolean extra read in init; when true, performUITasks hides the progress bar.
	 */
	public static final String IGNORE_AUTOLOGIN = "ignore_autologin";
	public static final String AUTH_FRAGMENT_TAG = "auth_fragment";
	private static final String LOGIN_FRAGMENT_TAG = "login_fragment";
	private static final String RESTORE_PASSWORD_FRAGMENT_TAG = "restore_password_fragment";
	/**
	 * Saved-state key that tryRestoreState checks to re-show the content of a restored child
	 * screen.
	 */
	public static final String FRAGMENT_CONTENT_SHOWN_KEY = "fragment_content_shown_key";
	protected final String REGISTRATION_FRAGMENT = "registration_fragment";
	/**
	 * Tag that getStartFragment uses to reuse an existing start screen instead of creating a new
	 * one.
	 */
	protected static final String START_FRAGMENT_TAG = "start_fragment_design";
	protected NetworkManager networkManager;
	/**
	 * Copied from preferences in init, which then clears the stored flag at once, so this field is
	 * what still marks the current launch as the first.
	 */
	protected boolean isApplicationFirstRun = false;

	/**
	 * True when recreated from a saved bundle; performUITasks then keeps the restored child screen
	 * rather than showing the start screen.
	 */
	private boolean fromSavedState;

	/**
	 * Set by requestLogin from the animation manager; decides whether a successful current-user
	 * reply runs the exit animation or goes straight to showSearch; hideAnimationContainer clears
	 * it.
	 */
	protected boolean canAnimateLogin;

    /**
     * Looked up in the activity's view hierarchy, not the fragment's own view, by initUI.
     */
    protected LoginInputSwitcher loginSwitcher;
	private EditText passwordEditText;
	private PreferenceManager preferenceManager;
	private TrackingManager trackingManager;
	private View loginButton;
	private ProgressBar progressBar;
	private boolean ignoreAutoLogin;
	/**
	 * Assigned only in initLoginAnimationViews, so showLoginAnimatedLayout and
	 * hideAnimationContainer need that call first.
	 */
	protected View loginAnimationContainer, fragmentContainer;

	/**
	 * true if connection in progress
	 */
	protected boolean isConnectionInProgress = false;
	/**
	 * Filled from preferences in initUI and replaced by tryLogin only when the new login is
	 * non-empty.
	 */
	private LoginData loginData;
	/**
	 * Registration fragment stored in member to handle back press
	 */
	protected BaseRegistrationFragment registrationFragment;
	/**
	 * Main fragment manager
	 */
	protected FragmentManager fragmentManager;

	/**
	 * Shows registration screen, posted with a delay on first run
	 */
	private Runnable showRegistrationFragment = new Runnable() {
		@Override
		public void run() {
			showRegistrationFragment();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_auth, container, false);
		return view;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must be set before initConnection, because performUITasks, reached through it, reads
		// this flag.
		fromSavedState = savedInstanceState != null;
		tryRestoreState(savedInstanceState);
		// init comes before checkState and initConnection, since both use the managers, child
		// fragment manager and progress bar it assigns.
		init();
		checkState(savedInstanceState);
		// Also called from onResume(). The isConnectionInProgress flag makes the second call a
		// no-op until onServerAction(ProfileAction) or a connection retry clears it.
		initConnection();
	}

	protected void init() {
		actionBar.hide();
		networkManager = getApplication().getNetworkManager();
		preferenceManager = getApplication().getPreferenceManager();
        trackingManager = getApplication().getTrackingManager();
		fragmentManager = getChildFragmentManager();

		if (activity.getIntent() != null) {
			// A missing extra yields false.
			ignoreAutoLogin = activity.getIntent().getBooleanExtra(IGNORE_AUTOLOGIN, false);
		}

		// The flag is read and then cleared in preferences, so later launches see false while this
		// instance keeps true in isApplicationFirstRun.
		isApplicationFirstRun = preferenceManager.getFirstRun();

		if (isApplicationFirstRun) {
			preferenceManager.setFirstRun(false);
		}

		// show and hide progress in this class toggle this bar directly, so it must be found
		// before any connection step runs.
		progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);

	}


	/**
	 * Try restore fragment state to show content if it is visible
	 * @param savedInstanceState saved state
	 */
	protected void tryRestoreState(Bundle savedInstanceState) {
		// Acts only when there is both a bundle and a current child, and the bundle holds the
		// shown flag as true.
		Fragment f = getCurrentFragment();
		if (savedInstanceState != null && f != null) {
			if (savedInstanceState.containsKey(FRAGMENT_CONTENT_SHOWN_KEY) && savedInstanceState.getBoolean
					(FRAGMENT_CONTENT_SHOWN_KEY)) {
				if (f instanceof IContentFragment) {
					((IContentFragment) f).showContent();
				}

			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onResume() {
		super.onResume();
		GooglePlusManager plusManager = getApplication().getGooglePlusManager();
		// For example, with a 500 ms delay and a network found, initConnection below first shows
		// the start or login screen, and half a second later registration replaces it, unless a
		// Google+ auth is underway.
		if (isApplicationFirstRun && !plusManager.isAuthInProgress()) {
			getView().postDelayed(showRegistrationFragment, REGISTRATION_ON_FIRST_RUN_DELAY);
		}
		initConnection();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Subscriptions here and in onStop use the same event classes, so bus and server callbacks
		// are registered only between onStart and onStop.
		getApplication().getEventBus().register(this, BusEventTryRegistration.class, BusEventTryLogin.class, BusEventShowLoginScreen.class,
                BusEventFunnelScreenNameCompleted.class, RefreshTokenReceivedEvent.class
				);

		// Results for these actions are handled by the matching onServerAction overloads.
		networkManager.registerServerAction(this, LoginAction.class, ProfileAction.class, TrackInstallAction.class,
                FunnelAction.class);
	}

	@Override
	public void onStop() {
		super.onStop();
		getApplication().getEventBus().unregister(this, BusEventTryRegistration.class, BusEventTryLogin.class, BusEventShowLoginScreen.class,
                BusEventFunnelScreenNameCompleted.class, RefreshTokenReceivedEvent.class
				);
		networkManager.unregisterServerActions(this);
	}


	/**
	 * Fragment actions performed when screen is started (found connection, onCreate)
	 */
	private void performUITasks() {
		// Runs only after initConnection found a network.
		if (ignoreAutoLogin) {
			hideActionBarProgress();
		}
		if (isApplicationFirstRun) {
			hideActionBarProgress();
			tryToShowLogin();
		}

		// On a fresh creation the start screen is shown and its content revealed; after recreation
		// the restored child screen is left as it is.
		if (!fromSavedState) {
			showStartFragment();
			showContent();
		}
	}

	public void showRegistrationFragment() {
		showRegistrationFragment(null);
	}

	/**
	 * Override point for another registration screen; the base returns a one-step registration
	 * fragment.
	 */
	protected RegistrationFragment getRegistrationFragment() {
		return new OneStepRegistrationFragment();
	}

	public void showRegistrationFragment(RegistrationData regData) {
		// A new instance each call, kept in the field so back handling can reach it.
		registrationFragment = getRegistrationFragment();
		// Null data leaves the fragment without arguments; otherwise the data is stored under the
		// RegistrationData class name as key.
		if(regData != null) {
			Bundle b = new Bundle();
			b.putParcelable(RegistrationData.class.getName(), regData);
			registrationFragment.setArguments(b);
		}

		trackingManager.trackPageView(GATracking.Pages.REGISTRATION);
		showFragment(registrationFragment, REGISTRATION_FRAGMENT);
	}

	private void showContent() {
		Fragment contentFragment = getCurrentFragment();
		if (contentFragment instanceof IContentFragment) {
			((IContentFragment) contentFragment).showContent();
		}
	}

	protected void showStartFragment() {
		StartFragment startFragment = getStartFragment();
		showFragment(startFragment, START_FRAGMENT_TAG);
	}

	protected void showFragment(Fragment f, String tag) {

		// A fragment of the same class as the current child, or a detached host, makes this a
		// no-op; e.g. showLogin while a LoginFragment is shown does nothing.
		Fragment currFragment = getCurrentFragment();
		if ((currFragment != null && f.getClass().equals(currFragment.getClass()))
				|| !isAdded()) {
			return;
		}
		getApplication().getFragmentMediator().hideKeyboard(getActivity());

		FragmentTransaction transaction =
				getAnimatedTransaction(currFragment, f);

		transaction.replace(R.id.fragment_container, f, tag);
		// Start screens are kept off the back stack; other screens are added under their tag.
		if (!(f instanceof StartFragment)) {
			transaction.addToBackStack(tag);
		}
		// On API 11 and up the commit allows state loss, so it can run after state is saved; below
		// 11 it commits only while the activity reports being resumed, and otherwise the
		// transaction is dropped.
		if (Build.VERSION.SDK_INT >= 11) {
			transaction.commitAllowingStateLoss();
		} else {
			if (activity.isActivityResumed()) {
				transaction.commit();
			}
		}

	}


	/**
	 * Check instance state after we are created
	 *
	 * @param savedInstanceState bundle with instance state
	 */
	private void checkState(Bundle savedInstanceState) {
		// Only a fresh creation shows the start screen here; processEmptyInstanceState is the
		// override point.
		if (savedInstanceState == null) {
			processEmptyInstanceState();
		}
	}

	/**
	 * This screen state was empty.
	 */
	protected void processEmptyInstanceState() {
		showStartFragment();
	}

	/**
	 * The auth screen adds no right menu items.
	 */
	@Override
	protected void initRightMenu() {

	}

	/**
	 * Init UI for login tab
	 */
	public void initUI() {
		loginSwitcher = (LoginInputSwitcher) getActivity().findViewById(R.id.mail_phone_input);
		passwordEditText = (EditText) getView().findViewById(R.id.login_edit_password);
		// Enter or the Go action on the password field presses the login button through
		// EditorActionListener.
		passwordEditText.setOnEditorActionListener(new EditorActionListener(passwordEditText));

		// loginButton must be set before EditorActionListener can fire, since it clicks this view.
		loginButton = getView().findViewById(R.id.login_button_login);
		loginButton.setOnClickListener(loginClickListener);

		loginData = preferenceManager.getLoginData();
		fillLoginDataUI(loginData);
	}

	private void fillLoginDataUI(LoginData loginData) {
		if (loginData == null) {
			loginSwitcher.requestMailFocus();
			return;
		}

		String emailOrPhone = loginData.getEmailOrPhone();
		if (TextUtils.isEmpty(emailOrPhone)) {
			emailOrPhone = loginData.getLogin();
		}

		boolean isEsemesePhone = false;

		if (!TextUtils.isEmpty(emailOrPhone)) {
			isEsemesePhone = TelephonyHelper.isPhoneNumber(emailOrPhone);
		}

		if (isEsemesePhone) {
			loginSwitcher.setPhone(emailOrPhone);
			loginSwitcher.requestPhoneFocus();
		} else {
			loginSwitcher.setMail(emailOrPhone);
			loginSwitcher.requestMailFocus();
		}

		passwordEditText.setText(loginData.getPassword());
	}

	public boolean canShowAnimatedLoginLayout() {
		return canAnimateLogin;
	}

	/**
	 * Init layouts for animated login
	 */
	public void initLoginAnimationViews() {

		loginAnimationContainer = getView().findViewById(R.id.login_animation_container);
		fragmentContainer = getView().findViewById(R.id.fragment_container);
	}

	/**
	 * Init phoenix API & initializes server authorization
	 */
	private void initConnection() {
		// The flag blocks re-entry until a ProfileAction reply or a retry dialog clears it.
		if (!isConnectionInProgress) {
			isConnectionInProgress = true;

			boolean isNetworkFound = networkManager.checkNetworkStatus();
			if (isNetworkFound) {
				doPhoenixAuthorization();
				performUITasks();
			} else {
				// Offline: the dialog's positive button clears the flag and calls initConnection
				// again, repeating until a network is found.
				getDialogHelper().showConnectionProblem(new DefaultDialog.DefaultDialogContract() {
					@Override
					public void onPositiveButtonClicked(String inputText) {
						isConnectionInProgress = false;
						initConnection();
					}
				});
			}
		}
	}


	/**
	 * show login fragment if login & password saved locally, otherwise show start screen with Login & registration
	 * tabs
	 */
	private void tryToShowLogin() {
		LoginData logData = preferenceManager
				.getLoginData();
		// The login screen is shown only if saved data has a non-empty login; otherwise the start
		// screen.
		if (logData == null || TextUtils.isEmpty(logData.getLogin())) {
			showStartFragment();
		} else {
			showLogin();
		}
	}

	public void showLogin() {
		trackingManager.trackPageView(GATracking.Pages.LOGIN);
		showFragment(getLoginFragment(), LOGIN_FRAGMENT_TAG);
	}

	/**
	 * Looks up by container id, so it returns whatever child is shown there, or null before the
	 * first transaction.
	 */
	protected Fragment getCurrentFragment() {
		return getChildFragmentManager().findFragmentById(R.id.fragment_container);
	}

	protected LoginFragment getLoginFragment() {
		return new LoginFragment();
	}

	/**
	 * Initialize authroization on server. Requests logged user info or registration or animated login if needed.
	 */
	protected void doPhoenixAuthorization() {
		GooglePlusManager plusManager = getApplication().getGooglePlusManager();
		// Live session: progress is shown, then Google+ users request current info, users logged
		// in by neither Google+ nor Facebook go through requestLogin, and Facebook users get no
		// request here. A dead session just hides progress.
		if (networkManager.getPhoenixSession().isAlive()) {
			getApplication().getEventBus().post(BusEventChangeProgressVisibility.getEventShowProgressDisabledUI());
			if (plusManager.isLoggedInByGPlus()) {
				networkManager.requestCurrentUserInfo(true);
			} else if (!getApplication().getFacebookManager().isLoggedInByFb()) {
				requestLogin();
			}

		} else {
			hideActionBarProgress();
		}
	}


	/**
	 * Login listener for login button
	 */
	private View.OnClickListener loginClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			trackClickAction(GATracking.Label.LOGIN_BUTTON);
			// The login is trimmed but the password is not, and the same string fills both login
			// fields of LoginData.
			String login = WidgetUtil.trimString(loginSwitcher.getActiveField().getText().toString());
			String password = passwordEditText.getText().toString();
			LoginData loginData = new LoginData(login, login, password);
			tryLogin(loginData);
		}
	};

	/**
	 * Request login on server by phoenix session. update ui
	 */
	protected void requestLogin() {
		networkManager.requestCurrentUserInfo(true);


		// Read after the request is issued; a true value swaps the container for the animated
		// layout.
		canAnimateLogin = getApplication().getAnimationManager()
				.isAnimatedLoginAvailable();

		if (canAnimateLogin) {
			showAutologinAnimation();
		}

	}

	/**
	 * Views are looked up before showLoginAnimatedLayout toggles them, and only then does the
	 * pre-login animation start.
	 */
	private void showAutologinAnimation() {
		initLoginAnimationViews();
		showLoginAnimatedLayout();
		getApplication().getAnimationManager().animateBeforeLogin(getView());
	}

	/**
	 * Show animated layout
	 */
	public void showLoginAnimatedLayout() {
		loginAnimationContainer.setVisibility(View.VISIBLE);
		fragmentContainer.setVisibility(View.GONE);
	}

	/**
	 * Login
	 *
	 * @param loginData user input which used to login
	 */
	protected void tryLogin(LoginData loginData) {
		// Valid data shows progress and sends the request. If not, an empty login focuses mail and
		// picks a message by whether the password is also empty; otherwise an empty password
		// focuses that field. Invalid data with both fields filled shows no message.
		if (loginData.isValid()) {
			showActionBarProgress(false);
			if (!TextUtils.isEmpty(loginData.getLogin())) {
				this.loginData = loginData;
			}
			networkManager.requestLogin(loginData);
		} else {
			if (TextUtils.isEmpty(loginData.getLogin())) {
				loginSwitcher.requestMailFocus();

				if (TextUtils.isEmpty(loginData.getPassword())) {
					processValidationError(R.string.error_login_pass_and_email_is_empty);
				} else {
					processValidationError(R.string.error_login_email_is_empty);
				}
			} else if (TextUtils.isEmpty(loginData.getPassword())) {
				passwordEditText.requestFocus();
				processValidationError(R.string.error_profile_invalid_password_length);
			}
		}
	}

	/**
	 * Notify user about validation error
	 *
	 * @param errorText text of error
	 */
	private void processValidationError(int errorText) {
		String message = getResources().getString(errorText);
		getApplication().getDialogHelper().showDefaultError(message);
	}

	/**
	 * Callback for {@link ProfileAction}
	 *
	 * @param action logged user info result
	 */
	public void onServerAction(ProfileAction action) {
		// Cleared before the isAdded check, so a reply that arrives while detached still lets a
		// later initConnection run.
		isConnectionInProgress = false;
		if (!isAdded()) {
			return;
		}
		// A null or false tag means this was not a current-user request, so success only hides
		// progress; e.g. tag true with canAnimateLogin false calls showSearch.
		Boolean isRequestedCurrentUserInfo = action.getTag() != null && (Boolean) action.getTag();
		if (action.isSuccess()) {
			if (isRequestedCurrentUserInfo) {
				if (canAnimateLogin) {
					animateLoginFinish();
				} else {
					showSearch();
				}
			}
		} else {
			// A funnel redirect hides progress, shows the screen-name dialog and returns early;
			// onEvent for BusEventFunnelScreenNameCompleted later restarts requestLogin.
			if (action.isRedirectFunnel()) {
                getApplication().getEventBus().post(BusEventChangeProgressVisibility.getEventHideProgress());
                showFunnelDialog();
                return;
            }
            tryProcessException(action);

			// Brings the fragment container back if the animated layout was showing.
			if (canAnimateLogin) {
				hideAnimationContainer();
			}
		}

		hideActionBarProgress();
	}


	protected void showSearch() {
		Intent intent = new Intent(getApplication(), getMainActivityClass());
		// The intent is built against the application with the NEW_TASK flag.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(SMS_CHAT_ADD_PHONE_ENABLE, isAddPhoneEnable());
		startActivity(intent);
	}

	private boolean isAddPhoneEnable() {
		boolean isEnable = false;

		// True only for a current user with a vCard whose SMS-chat msisdn is empty and whose
		// gender is MALE; e.g. a male user with msisdn "" gives true, and a female user gives
		// false.
		User currentUser = getApplication().getUserManager().getCurrentUser();
		if(currentUser != null && currentUser.getVCard() != null) {
			VCard vcard = currentUser.getVCard();
			String phoneNumber = vcard.getSmsChatDataParcelable().getMsisdn();
			if(TextUtils.isEmpty(phoneNumber) && vcard.getGender() == Gender.MALE)  isEnable = true;
		}

		return isEnable;
	}

	protected Class getMainActivityClass() {
		return MainActivity.class;
	}

	/**
	 * Hide animation view and show fragment.
	 */
	protected void hideAnimationContainer() {
		// Cleared so later successful replies go straight to showSearch.
		canAnimateLogin = false;
		loginAnimationContainer.setVisibility(View.GONE);
		fragmentContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Finish login in animation.
	 */
	protected void animateLoginFinish() {
		getApplication().getAnimationManager().animateAfterLogin(getView(), loginAnimationListener);
	}

	/**
	 * Animation listener completed listener
	 */
	protected Animator.AnimatorListener loginAnimationListener = new SimpleAnimatorListener() {
		@Override
		public void onAnimationEnd(Animator animation) {
			// The animation can end after the fragment is detached, so the main screen opens only
			// while it is still added.
			if (isAdded()) {
				showSearch();
			}
		}
	};

	/**
	 * Catch exception occured when performing requests to server. Exception handler depends on exception type
	 *
	 * @param action login action containing response and
	 */
	private void tryProcessException(ServerAction action) {
		hideActionBarProgress();

		// Unknown-host and socket failures get the retry dialog, which resets the flag and reruns
		// initConnection; any other exception, or none, shows the server's first meta message or
		// the generic error.
		if (action.getException() != null) {
			if (action
					.getException() instanceof UnknownHostException || action.getException() instanceof SocketException) {
				getDialogHelper().showConnectionProblem(new DefaultDialog.DefaultDialogContract() {
					@Override
					public void onPositiveButtonClicked(String inputText) {
						isConnectionInProgress = false;
						initConnection();
					}
				});
			} else {
				showExceptionDialog(action);
			}
		} else {
			showExceptionDialog(action);
		}
	}



    /**
     * Only a redirect-to-start result switches to the login screen.
     */
    private void onServerAction(FunnelAction action) {
        if (action.isRedirectToStart()) {
            showLogin();
        }
    }

    public void onEvent(BusEventFunnelScreenNameCompleted event) {
        showActionBarProgress(false);
        requestLogin();
    }

	/**
	 * If animated login is available it plays the pre-login animation; otherwise it posts the
	 * disabled-UI progress event.
	 */
	public void onEvent(RefreshTokenReceivedEvent event) {
		if (getApplication().getAnimationManager().isAnimatedLoginAvailable()) {
			showAutologinAnimation();
		} else {
			getApplication().getEventBus().post(BusEventChangeProgressVisibility.getEventShowProgressDisabledUI());
		}
	}

    private void showFunnelDialog() {
        hideActionBarProgress();
        getDialogHelper().showFunnelScreennameDialog();
    }

    private void showExceptionDialog(ServerAction action) {
		ServerResponse response = action.getResponse();
		String error = null;

		// A missing response or meta, or a null first message, falls back to the generic try-again
		// text.
		if (response != null && response.getMeta() != null) {
			error = response.getMeta().getFirstMessage();
		}

		if (error == null) {
			error = getString(R.string.error_occurred_try_again);
		}

		hideActionBarProgress();
		getDialogHelper().showDefaultError(error);
	}

	/**
	 * Callback for LoginAction. If error then process it.
	 *
	 * @param action containing login result
	 */
	public void onServerAction(LoginAction action) {
		// Only failures are handled here.
		if (!action.isSuccess()) {
			tryProcessException(action);
		}

	}

	/**
	 * Show restore password fragment.
	 */
	public void showRestorePasswordFragment() {
		trackingManager.trackPageView(GATracking.Pages.RESTORE_PASSWORD);

		showFragment(getRestorePasswordFragment(), RESTORE_PASSWORD_FRAGMENT_TAG);
	}

	protected RestorePasswordFragment getRestorePasswordFragment() {
		return new
				RestorePasswordFragment();
	}

	/**
	 * Handle back pressed in current fragment.
	 *
	 * @return true if we handled back press and no more action required to exit from activity
	 */
	@Override
	public boolean onBackPressed() {
		// Each known child maps to a target: login goes to start, registration goes to start
		// unless it consumes back itself, start hides the application, terms goes to registration,
		// and restore password goes to login. Any other child returns false.
		Fragment currentFragment = getCurrentFragment();
		boolean handled = false;

		if (currentFragment instanceof LoginFragment) {
			showStart();
			handled = true;
		} else if (currentFragment instanceof RegistrationFragment) {
			RegistrationFragment registrationFragment = (RegistrationFragment) currentFragment;
			if(!registrationFragment.onBackPressed())
				showStart();
			handled = true;
		} else if (currentFragment instanceof StartFragment) {
            fragmentMediator.hideApplication();
			handled = true;
		} else if(currentFragment instanceof TermsAndConditionsFragment) {
			showRegistrationFragment();
			handled = true;
		} else if (currentFragment instanceof RestorePasswordFragment) {
			showLogin();
			handled = true;
		}

		if (handled) {
			// The keyboard is hidden only when a screen switch was handled.
			getApplication().getFragmentMediator().hideKeyboard();
		}

		return handled;

	}

	protected void showStart() {
		showStartFragment();
		showContent();
	}

	/**
	 * @return already existing Start fragment or create new one
	 */
	protected StartFragment getStartFragment() {
		// Reuses the start fragment already registered under the tag, else creates one.
		StartFragment f = (StartFragment) getChildFragmentManager().findFragmentByTag(START_FRAGMENT_TAG);
		if (f == null) {
			f = new StartFragment();
		}
		return f;
	}

	public void onEvent(BusEventTryRegistration event) {
		tryRegistration(event.getRegistrationData());
	}

	public void onEvent(BusEventTryLogin event) {
		tryLogin(event.getLoginData());
	}

	public void onEvent(BusEventShowLoginScreen event) {
		showLogin();
	}

	public void tryRegistration(RegistrationData registrationData) {
		showRegistrationFragment(registrationData);
	}

	/**
	 * Callback to show popup button in password input. e.g show password chars
	 *
	 * @param listener drawable listener
	 */
	public void setPasswordDrawableClickListener(EditTextWithClickableDrawables.DrawableClickListener listener) {
		// Has effect only once initUI has set the field, and only if the field is that widget
		// type.
		if (passwordEditText instanceof EditTextWithClickableDrawables) {
			EditTextWithClickableDrawables et = (EditTextWithClickableDrawables) passwordEditText;
			et.setDrawableClickListener(listener);
		}
	}

	@Override
	public String getTagForFragment() {
		return AUTH_FRAGMENT_TAG;
	}

    @Override
    public void showActionBarProgress(boolean setActivityEnabled) {
        // The argument is ignored; this only shows the progress bar.
        progressBar.setVisibility(View.VISIBLE);
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are passed on to the Facebook manager, which needs them to finish a Facebook
		// login.
		getApplication().getFacebookManager()
				.onActivityResult(getActivity(), requestCode, resultCode, data);

	}

    @Override
	public void hideActionBarProgress() {
        progressBar.setVisibility(View.GONE);
	}

	private class EditorActionListener implements TextView.OnEditorActionListener {
		private TextView mv;

		public EditorActionListener(TextView v) {
			mv = v;
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Trace: an Enter key-down hides the keyboard, clicks login and returns true; a key-up
			// returns false; a key-down of another key with a non-Go action returns true without
			// logging in.
			boolean handled = false;

			// if triggered by a key event be sure action is down or do nothing
			if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
				// if user hit enter or soft keyboard Go action do it
				if (actionId == EditorInfo.IME_ACTION_GO || event == null ||
						event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					final InputMethodManager imm = (InputMethodManager) activity.getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mv.getWindowToken(), 0);
					loginButton.performClick();
				}
				handled = true;
			}

			return handled;
		}
	}

    /**
     * Every tracked click is in the LOGIN category with the CLICK action; only the label varies.
     */
    private void trackClickAction(GATracking.Label label) {
        trackingManager.trackEvent(GATracking.Category.LOGIN, GATracking.Action.CLICK, label);
    }
}
