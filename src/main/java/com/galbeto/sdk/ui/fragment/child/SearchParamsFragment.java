/*
 * A search-criteria screen that loads stored or default search settings into gender, age range,
 * location and status controls. On search it writes the controls back into one shared SearchData
 * object, forwards it to a listener and stores it as preferences. Typing a location asks the
 * NetworkManager for geographic suggestions, and replies arrive through onServerAction while the
 * fragment is resumed to refill the autocomplete list. Managers are fetched in onAttach, params
 * and UI are built in onActivityCreated, and a login event rebuilds both from the same searchData
 * field.
 */
package com.galbeto.sdk.ui.fragment.child;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.manager.NetworkManager;
import com.galbeto.sdk.manager.PreferenceManager;
import com.galbeto.sdk.manager.SearchManager;
import com.galbeto.sdk.manager.TrackingManager;
import com.galbeto.sdk.manager.UserManager;
import com.galbeto.sdk.model.SearchData;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.fragment.SearchFragmentActions;
import com.galbeto.sdk.ui.widget.AgeRangeSeekBar;
import com.galbeto.sdk.ui.widget.GenderSelector;
import com.galbeto.sdk.ui.widget.SafeModeLayout;
import com.galbeto.sdk.util.Debug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tn.phoenix.api.actions.GeoSuggestAction;
import tn.phoenix.api.data.SafeModeSettings;

public class SearchParamsFragment extends Fragment implements SearchFragmentActions {

    public static final String SEARCH_CRITERIAS_FRAGMENT_TAG = "search_criterias_fragment";

    /**
     * Bundle key for the SearchData parcelable written in onSaveInstanceState and read back in
     * initSearchParams.
     */
    private static final String EXTRA_SEARCH_PARAMS = "extra_search_params";

    protected final String TAG = "SearchFragment";

    /**
     * Label format for the age range; startAge 25 and endAge 40 render as "25 - 40".
     */
    private final String FORMAT_AGE_RANGE = "%d - %d";

    /**
     * Attached to the location input in initOtherLocationView, so the soft keyboard closes
     * whenever that input loses focus.
     */
    protected View.OnFocusChangeListener onEditTextFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (!hasFocus) {
                hideKeyboard();
            }
        }
    };

    /**
     * Treats GO, Enter, or an editor action without a key event as a search request: the keyboard
     * is hidden and the search button is clicked, so the search takes the same path as a tap. Any
     * key-down or null event is consumed, while key-up events return false.
     */
    protected TextView.OnEditorActionListener locationEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean result = false;
            if ((event == null) || (event.getAction() == KeyEvent.ACTION_DOWN)) {
                // The null check comes before getKeyCode, so a null event never reaches that call.
                if (actionId == EditorInfo.IME_ACTION_GO || event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    hideKeyboard();
                    searchButton.performClick();
                }
                result = true;
            }
            return result;
        }
    };

    /**
     * Touches on the criteria container clear the location input's focus, which in turn hides the
     * keyboard through the focus listener; returning false lets the touch continue to other
     * handlers.
     */
    @SuppressLint("ClickableViewAccessibility")
    private View.OnTouchListener focusInterceptorListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent ev) {
            clearFocuses();
            return false;
        }
    };

    /**
     * Requests suggestions while typing and mirrors non-empty text into searchData; clearing the
     * field leaves the previous location in searchData until getSearchData reads the input again.
     */
    protected final TextWatcher otherLocationTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Typing the third character of "Ber" gives before 0, count 1 and length 3, so a
            // lookup is sent; after "Be" none is sent.
            if (isNeedLocationRequest(s, start, before, count)) requestLookupAddress(s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(s)) {
                searchData.setLocation(s.toString());
            }
        }
    };

    /**
     * Receives the final search; onSearchClick forwards only once this has been set through
     * setSearchActionsListener.
     */
    protected SearchFragmentActions searchActionsListener;

    /**
     * Shared search state, filled by initSearchParams, edited by the text watcher and
     * getSearchData, and saved both to preferences and instance state.
     */
    protected SearchData searchData;

    protected GenderSelector genderSelector;

    protected TextView ageRangeView;

    protected AgeRangeSeekBar<Integer> ageSeekBar;

    protected AutoCompleteTextView otherLocationInput;

    private ArrayAdapter<String> otherLocationAdapter;

    /**
     * Current age bounds; after each seek bar change or getSearchData call they are ordered so
     * startAge is not greater than endAge.
     */
    protected int startAge;

    protected int endAge;

    protected CompoundButton isOnlineCheckBox;

    protected CompoundButton isOnlyNew;

    protected Button searchButton;

    protected CompoundButton checkboxAll;

    /**
     * The first setText("") fires the watcher with length 0, so no lookup is sent; the second
     * setText fires it again, and a suggestion of three or more characters sends a new lookup.
     */
    private AdapterView.OnItemClickListener otherLocationItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            otherLocationInput.setText("");
            String selectedValue = otherLocationAdapter.getItem(position);
            otherLocationInput.setText(selectedValue);
            hideKeyboard();
        }
    };

    /**
     * Goes through fragmentActions, which by default is this fragment and reaches
     * searchActionsListener; the same searchData instance is then stored as search preferences.
     */
    protected View.OnClickListener searchButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            fragmentActions.onSearchClick(getSearchData());
            preferenceManager.setSearchPreferences(searchData);
        }
    };

    protected DatingApplication application;

    private NetworkManager networkManager;

    /**
     * Target of search clicks, taken from getSearchFragmentActions in onAttach.
     */
    private SearchFragmentActions fragmentActions;

    protected SearchManager searchManager;

    private UserManager userManager;

    private TrackingManager trackingManager;

    protected PreferenceManager preferenceManager;

    protected View containerView;

    public SearchParamsFragment() {
        super();
    }

    public static SearchParamsFragment newInstance() {
        SearchParamsFragment fragment = new SearchParamsFragment();
        return fragment;
    }

    /**
     * Managers must be set here because onActivityCreated, onStart and onResume all use them.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        fragmentActions = getSearchFragmentActions();
        application = (DatingApplication) getActivity().getApplication();
        preferenceManager = application.getPreferenceManager();
        networkManager = application.getNetworkManager();
        searchManager = application.getSearchManager();
        trackingManager = application.getTrackingManager();
        userManager = application.getUserManager();
    }

    /**
     * Overridable hook; the default routes search clicks to this fragment's onSearchClick.
     */
    protected SearchFragmentActions getSearchFragmentActions() {
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_criterias, container,
                false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Suggestion results are delivered to onServerAction only between this call and the
        // unregister in onPause.
        networkManager.registerServerAction(this, GeoSuggestAction.class);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs before super, using the view that onCreateView has already returned.
        initSearchParams(savedInstanceState);
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Passes no bundle, so an existing searchData field or stored preferences are used.
     */
    protected void initSearchParams() {
        initSearchParams(null);

    }

    /**
     * Precedence is saved instance state, then an already held searchData, then stored
     * preferences. Gender falls back to the current user's target gender only when none is set and
     * a user is logged in. initUI then binds every control to the result.
     */
    protected void initSearchParams(Bundle savedInstanceState) {
        Debug.logD(TAG, "Reading search params");
        if (savedInstanceState != null) {
            searchData = savedInstanceState.getParcelable(EXTRA_SEARCH_PARAMS);
        }

        if (searchData == null) {
            searchData = preferenceManager.getSearchPreferences();
        }

        User currentUser = userManager.getCurrentUser();
        if(currentUser!=null) {
            if (searchData.getGender() == null)
                searchData.setGender(currentUser.getVCard().getTargetGender());

        }

        initUI();
    }

    /**
     * Delivered while registered between onStart and onStop; re-running initSearchParams lets the
     * newly logged in user's target gender fill an unset gender and rebinds the UI.
     */
    public void onEvent(BusEventLogin event) {
        initSearchParams();
    }

    @Override
    public void onStart() {
        super.onStart();
        application.getEventBus().register(this, BusEventLogin.class);
    }

    @Override
    public void onStop() {
        super.onStop();
        application.getEventBus().unregister(this);
    }

    /**
     * Orders the two thumbs so startAge is the smaller; min 40 and max 30 give startAge 30 and
     * endAge 40, and equal values take the else branch with the same result.
     */
    protected void calcCurrentAgeRange() {
        int seekBarStartAge = ageSeekBar.getSelectedMinValue();
        int seekBarEndAge = ageSeekBar.getSelectedMaxValue();
        if (seekBarStartAge < seekBarEndAge) {
            startAge = seekBarStartAge;
            endAge = seekBarEndAge;
        } else {
            startAge = seekBarEndAge;
            endAge = seekBarStartAge;
        }
    }

    /**
     * The bar spans 18 to 79 with scale labels every ten years from 18. Each change reorders the
     * bounds and refreshes the label. initAgeValues must run before the two setSelected calls,
     * which read startAge and endAge.
     */
    protected void initAgeRangeSelector() {
        ageSeekBar = (AgeRangeSeekBar<Integer>) getView().findViewById(
                R.id.search_menu_age);
        ageSeekBar.init(18, 79);
        ageSeekBar.setScaleNumbersToShow(new Integer[] { 18, 28, 38, 48, 58,
                68, 78 });
        ageSeekBar.setOnRangeSeekBarChangeListener(new AgeRangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {

            @Override
            public void onRangeSeekBarValuesChanged(AgeRangeSeekBar<?> bar,
                    Integer minValue, Integer maxValue) {

                calcCurrentAgeRange();

                refreshAgeRangeText();
            }
        });
        initAgeValues();

        ageSeekBar.setSelectedMinValue(startAge);
        ageSeekBar.setSelectedMaxValue(endAge);
    }

    /**
     * Only a stored pair of 0 and 0 counts as unset and takes the search manager's range; any
     * other pair, such as 25 and 0, is used as stored.
     */
    protected void initAgeValues() {
        if (searchData.getStartAge() == 0 && searchData.getEndAge() == 0) {
            startAge = searchManager.getMinAgeInRange();
            endAge = searchManager.getMaxAgeInRange();
        } else {
            startAge = searchData.getStartAge();
            endAge = searchData.getEndAge();
        }
    }

    /**
     * The adapter starts empty; processAddressChange fills it when suggestions arrive.
     */
    protected void initOtherLocationView() {
        List<String> mockList = new ArrayList<String>();
        otherLocationAdapter = new ArrayAdapter<String>(getActivity()
                .getBaseContext(), R.layout.list_item_text, mockList);
        otherLocationInput = (AutoCompleteTextView) getView().findViewById(
                R.id.search_location_other_input);
        otherLocationInput.setAdapter(otherLocationAdapter);
        otherLocationInput.setOnItemClickListener(otherLocationItemClickListener);
        otherLocationInput.addTextChangedListener(otherLocationTextWatcher);
        otherLocationInput
                .setOnEditorActionListener(locationEditorActionListener);
        otherLocationInput.setOnFocusChangeListener(onEditTextFocusChangeListener);
    }

    /**
     * Uses the location input's window token, so initOtherLocationView must have run first.
     */
    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(otherLocationInput.getWindowToken(), 0);
    }

    /**
     * Rebinds every control from searchData. The label view is looked up before
     * refreshAgeRangeText writes to it, and focus is requested on the root view before the
     * container touch listener is set.
     */
    protected void initUI() {
        genderSelector = (GenderSelector) getView().findViewById(R.id.search_gender);
        if (searchData.getGender() != null) genderSelector.setGender(searchData.getGender());
        ageRangeView = (TextView) getView().findViewById(
                R.id.search_criterias_age_range);
        initAgeRangeSelector();
        refreshAgeRangeText();
        initOtherLocationView();
        initOnlineStatusSelector();
        searchButton = (Button) getView().findViewById(R.id.search_user_button);
        searchButton.setOnClickListener(searchButtonClickListener);
        getView().requestFocus();
        containerView = getView().findViewById(R.id.search_chriterias_container);
        containerView.setOnTouchListener(focusInterceptorListener);
        initSafeModeLayout();
    }

    /**
     * When neither online nor only-new is set, search-all is forced on before its checkbox is
     * bound, so at least one of the three options shows checked.
     */
    protected void initOnlineStatusSelector() {
        isOnlineCheckBox = (CompoundButton) getView().findViewById(
                R.id.search_user_is_online);
        isOnlineCheckBox.setChecked(searchData.isOnline());
        isOnlyNew = (CompoundButton) getView().findViewById(R.id.search_user_is_new);
        isOnlyNew.setChecked(searchData.isOnlyNew());
        if (!searchData.isOnline() && !searchData.isOnlyNew()) {
            searchData.setSearchAll(true);
        }
        checkboxAll = (CompoundButton) getView().findViewById(R.id.search_all);
        checkboxAll.setChecked(searchData.isSearchAll());
    }

    /**
     * Hides the safe mode section when the user's settings mark it unavailable, otherwise shows
     * the current mode; nothing changes when the layout is absent, no user is logged in, or
     * settings are null.
     */
    private void initSafeModeLayout() {
        SafeModeLayout safeModeLayout = (SafeModeLayout) getView().findViewById(R.id.safe_mode_layout);
        User currentUser = userManager.getCurrentUser();

        if (safeModeLayout != null && currentUser != null) {
            SafeModeSettings safeModeSettings = currentUser.getVCard().getSafeModeSettings();

            if (safeModeSettings != null) {
                if (!safeModeSettings.isAvailable()) {
                    safeModeLayout.setVisibility(View.GONE);
                    getView().findViewById(R.id.safe_mode_title).setVisibility(View.GONE);
                } else {
                    safeModeLayout.setSafeMode(safeModeSettings.getMode());
                }
            }
        }
    }

    /**
     * Does nothing before initOtherLocationView has assigned the input.
     */
    protected void clearFocuses() {
        if (otherLocationInput != null) {
            if (otherLocationInput.hasFocus()) {
                otherLocationInput.clearFocus();
            }
        }
    }

    protected void refreshAgeRangeText() {
        ageRangeView.setText(String.format(FORMAT_AGE_RANGE, startAge, endAge));
    }

    /**
     * Same ordering as calcCurrentAgeRange; getSearchData calls it so the saved bounds match the
     * bar even if no change event fired.
     */
    protected void updateCurrentRange() {
        int seekBarStartAge = ageSeekBar.getSelectedMinValue();
        int seekBarEndAge = ageSeekBar.getSelectedMaxValue();
        if (seekBarStartAge < seekBarEndAge) {
            startAge = seekBarStartAge;
            endAge = seekBarEndAge;
        } else {
            startAge = seekBarEndAge;
            endAge = seekBarStartAge;
        }
    }

    /**
     * A lookup needs a changed character count and at least three characters; replacing one
     * character with one (before 1, count 1) sends none.
     */
    protected boolean isNeedLocationRequest(CharSequence s, int start,
            int before, int count) {
        return (before != count && s.length() >= 3);
    }

    protected void requestLookupAddress(String location) {
        networkManager.requestLookupAddress(location);
    }

    @Override
    public void onPause() {
        super.onPause();
        networkManager.unregisterServerActions(this);
    }

    /**
     * Only successful actions are handled; the locations and any exception go to
     * processAddressChange.
     */
    public void onServerAction(GeoSuggestAction geoSuggestAction) {
        if (geoSuggestAction.isSuccess()) {
            processAddressChange(geoSuggestAction.getResponse().getData()
                    .getLocations(), geoSuggestAction.getException());
        }
    }

    /**
     * Stops after logging when there is an exception or no list. Otherwise it sorts the list in
     * place, replaces the adapter contents (addAll on API 11 and up, one by one below), re-sets
     * the adapter and filters by the current input text so the dropdown shows the new data.
     * Without an attached activity it only logs a warning.
     */
    private void processAddressChange(List<String> locations, Throwable exception) {
        Debug.logD(TAG, "New addresses = " + locations);
        List<String> searchLocations;
        if (exception != null || locations == null) {
            Debug.logE(TAG, "showSearchLocationsDialog: items=" + locations, exception);
            return;
        }
        searchLocations = locations;
        if (searchLocations != null) {
            Collections.sort(searchLocations);
            FragmentActivity activity = getActivity();
            if (activity != null) {
                if (otherLocationAdapter == null) {
                    otherLocationAdapter = new ArrayAdapter<String>(activity.getApplicationContext(), R.layout.list_item_text, searchLocations);
                    otherLocationInput.setAdapter(otherLocationAdapter);
                } else {
                    otherLocationAdapter.clear();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        otherLocationAdapter.addAll(searchLocations);
                    } else {
                        for (String loc : searchLocations) {
                            otherLocationAdapter.add(loc);
                        }
                    }
                    otherLocationInput.setAdapter(otherLocationAdapter);
                    otherLocationAdapter.notifyDataSetChanged();
                }
                otherLocationAdapter.getFilter().filter(otherLocationInput.getText());
            } else {
                Debug.logW(TAG, "getActivity() return null");
            }
        }
    }

    /**
     * Default target of fragmentActions; passes the data on only when an external listener is set.
     */
    @Override
    public void onSearchClick(SearchData searchData) {
        if (searchActionsListener != null) {
            searchActionsListener.onSearchClick(searchData);
        }
    }

    /**
     * Copies every control into searchData and returns that same instance, so the listener,
     * preferences and saved state share one object; initUI must have bound the controls first.
     */
    protected SearchData getSearchData() {
        searchData.setGender(genderSelector.getGender());
        updateCurrentRange();
        searchData.setStartAge(startAge);
        searchData.setEndAge(endAge);
        searchData.setOnline(isOnlineCheckBox.isChecked());
        searchData.setLocation(otherLocationInput.getText().toString());
        searchData.setOnlyNew(isOnlyNew.isChecked());
        searchData.setSearchAll(checkboxAll.isChecked());
        return searchData;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // State is saved only while a view exists; otherwise nothing is stored and
        // initSearchParams falls back to the held data or preferences.
        if (getView() != null) {
            outState.putParcelable(EXTRA_SEARCH_PARAMS, getSearchData());
        }
        super.onSaveInstanceState(outState);
    }

    public void setSearchActionsListener(SearchFragmentActions listener) {
        searchActionsListener = listener;
    }
}
