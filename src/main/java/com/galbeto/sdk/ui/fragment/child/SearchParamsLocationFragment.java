/*
 * An advanced-search child screen that edits the location and distance of a SearchData object held
 * by the base class. Views are found in onViewCreated, then onActivityCreated fetches the network
 * manager and wires the location autocomplete. GeoSuggestAction replies are handled between
 * onResume and onPause to fill the suggestion list. The OK button, or GO or Enter in the input,
 * writes location and distance into searchData and calls onEditFinish. Because setSearchData may
 * come before or after the views exist, updateSearchUI checks for null views and runs from both
 * setSearchData and onViewCreated.
 */
package com.galbeto.sdk.ui.fragment.child;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.manager.NetworkManager;
import com.galbeto.sdk.model.SearchData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tn.phoenix.api.actions.GeoSuggestAction;

public class SearchParamsLocationFragment extends BaseAdvancedSearchParamFragment {

    /**
     * Distances written to searchData, each matching one radio button.
     */
    private final int DISTANCE_25 = 25;
    private final int DISTANCE_50 = 50;
    private final int DISTANCE_100 = 100;

    /**
     * The second setText fires the text watcher, so a chosen suggestion of three or more
     * characters sends a fresh lookup.
     */
    private AdapterView.OnItemClickListener locationItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            locationInput.setText("");
            String selectedValue = locationAdapter.getItem(position);
            locationInput.setText(selectedValue);
        }
    };

    private ArrayAdapter<String> locationAdapter;

    private AutoCompleteTextView locationInput;

    private RadioGroup distanceRadioGroup;

    private View okButton;

    private NetworkManager networkManager;

    /**
     * afterTextChanged checks searchData for null because text can change before setSearchData has
     * been called.
     */
    private final TextWatcher locationTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Typing the third character of "Par" (before 0, count 1, length 3) sends a lookup;
            // shorter text sends none.
            if (isNeedLocationRequest(s, before, count)) networkManager.requestLookupAddress(s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (searchData != null && !TextUtils.isEmpty(s)) {
                searchData.setLocation(s.toString());
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_params_location, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // locationInput was already found in onViewCreated, which runs before this method, so
        // initLocationView can wire it.
        networkManager = ((DatingApplication) getActivity().getApplication()).getNetworkManager();
        initLocationView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        locationInput = (AutoCompleteTextView) view.findViewById(R.id.search_location_input);
        distanceRadioGroup = (RadioGroup) view.findViewById(R.id.distance_group);
        okButton = view.findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fillSearchData();
                onEditFinish();
            }
        });
        // Shows any search data that was set before the views existed.
        updateSearchUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        networkManager.registerServerAction(this, GeoSuggestAction.class);
    }

    public void onServerAction(GeoSuggestAction geoSuggestAction) {
        if (geoSuggestAction.isSuccess()) {
            processAddressChange(geoSuggestAction.getResponse().getData()
                    .getLocations(), geoSuggestAction.getException());
        }
    }

    /**
     * GO, Enter or a null event hides the keyboard and clicks OK, so the same fill-and-finish path
     * runs as for a tap; any key-down or null event is consumed.
     */
    protected void initLocationView() {
        List<String> mockList = new ArrayList<String>();
        locationAdapter = new ArrayAdapter<String>(getActivity()
                .getBaseContext(), R.layout.list_item_text, mockList);
        locationInput.setAdapter(locationAdapter);
        locationInput.setOnItemClickListener(locationItemClickListener);
        locationInput.addTextChangedListener(locationTextWatcher);
        locationInput
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        boolean result = false;
                        if ((event == null) || (event.getAction() == KeyEvent.ACTION_DOWN)) {
                            if (actionId == EditorInfo.IME_ACTION_GO || event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                                InputMethodManager imm = (InputMethodManager) getActivity()
                                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(locationInput.getWindowToken(), 0);
                                okButton.performClick();
                            }
                            result = true;
                        }
                        return result;
                    }


                });
    }


    /**
     * A lookup needs a changed character count and at least three characters.
     */
    protected boolean isNeedLocationRequest(CharSequence s, int before, int count) {
        return before != count && s.length() >= 3;
    }

    /**
     * Errors and null lists are dropped silently. Otherwise the list is sorted in place, the
     * adapter contents are replaced, and the adapter is filtered by the current input text.
     */
    private void processAddressChange(List<String> locations, Throwable exception) {
        List<String> searchLocations;
        if (exception != null || locations == null) {
            return;
        }
        searchLocations = locations;
        if (searchLocations != null) {
            Collections.sort(searchLocations);
            FragmentActivity activity = getActivity();
            if (activity != null) {
                if (locationAdapter == null) {
                    locationAdapter = new ArrayAdapter<String>(activity.getApplicationContext(), R.layout.list_item_text, searchLocations);
                    locationInput.setAdapter(locationAdapter);
                } else {
                    locationAdapter.clear();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        locationAdapter.addAll(searchLocations);
                    } else {
                        for (String loc : searchLocations) {
                            locationAdapter.add(loc);
                        }
                    }
                    locationInput.setAdapter(locationAdapter);
                    locationAdapter.notifyDataSetChanged();
                }
                locationAdapter.getFilter().filter(locationInput.getText());
            }

        }
    }

    @Override
    public void setSearchData(SearchData searchData) {
        super.setSearchData(searchData);
        updateSearchUI();
    }

    /**
     * Only a non-empty location overwrites the input. A distance of 25 or 100 checks its own
     * button, and any other positive value, such as 50 or 75, checks the 50 button. Zero or a
     * negative distance leaves the group unchanged.
     */
    private void updateSearchUI() {
        if (searchData != null) {
            if (!TextUtils.isEmpty(searchData.getLocation()) && locationInput != null) {
                locationInput.setText(searchData.getLocation());
            }
            if (searchData.getDistance() > 0 && distanceRadioGroup != null) {
                switch (searchData.getDistance()) {
                    case DISTANCE_25:
                        distanceRadioGroup.check(R.id.search_distance_25);
                        break;
                    case DISTANCE_100:
                        distanceRadioGroup.check(R.id.search_distance_100);
                        break;
                    default:
                        distanceRadioGroup.check(R.id.search_distance_50);
                        break;
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        networkManager.unregisterServerActions(this);
    }

    /**
     * The input text is always copied, even when empty. Distance changes only when one of the
     * three buttons is checked; with none checked, the previous distance is kept.
     */
    private void fillSearchData() {
        if (searchData != null) {
            searchData.setLocation(locationInput.getText().toString());
            if (distanceRadioGroup.getCheckedRadioButtonId() == R.id.search_distance_25) {
                searchData.setDistance(DISTANCE_25);
            } else if (distanceRadioGroup.getCheckedRadioButtonId() == R.id.search_distance_50) {
                searchData.setDistance(DISTANCE_50);
            } else if (distanceRadioGroup.getCheckedRadioButtonId() == R.id.search_distance_100) {
                searchData.setDistance(DISTANCE_100);
            }
        }
    }

}
