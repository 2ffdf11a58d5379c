/*
 * Extends the basic search form with two child panels, location and advanced criteria, shown in a
 * child frame that slides in from the right through a ViewTranslateHelper. Clicking a row finds
 * the tagged child fragment or creates one, gives it searchData and the shared edit-finish
 * listener, swaps it in if it differs from the current child, and slides the frame in. When a
 * child finishes, the frame is hidden, searchData is saved as search preferences and the location
 * label is refreshed. A back press while the frame is visible asks the current child to finish.
 * getSearchData copies gender, age range and checkbox states into searchData.
 */
package com.galbeto.sdk.ui.fragment.child;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galbeto.sdk.R;
import com.galbeto.sdk.model.Gender;
import com.galbeto.sdk.model.SearchData;
import com.galbeto.sdk.ui.widget.util.ViewTranslateFactory;
import com.galbeto.sdk.ui.widget.util.ViewTranslateHelper;

import tn.phoenix.api.actions.GeoSuggestAction;

public class SearchParamsExtendedFragment extends
		SearchParamsFragment {

	private final String SEARCH_LOCATION_CRITERIA_FRAGMENT_TAG = "search_location_criteria_fragment_tag";
	private final String SEARCH_ADVANCED_CRITERIA_FRAGMENT_TAG = "search_advanced_criteria_fragment_tag";

	private FragmentManager fragmentManager;
	private TextView locationTextView;
	private ViewTranslateHelper translator;
	private BaseAdvancedSearchParamFragment currentAdvancedFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The child fragment manager keeps the panels nested inside this fragment, under their
		// tags.
		fragmentManager = getChildFragmentManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_search_criterias_extended,
				container, false);
	}

	@Override
	protected void initUI() {
		super.initUI();
		View searchParamsLocation = getView().findViewById(
				R.id.search_params_location);
		View searchParamsAdvanced = getView().findViewById(
				R.id.search_params_advanced);

		searchParamsLocation
				.setOnClickListener(new SearchParamClickListener(
						SEARCH_LOCATION_CRITERIA_FRAGMENT_TAG));
		searchParamsAdvanced
				.setOnClickListener(new SearchParamClickListener(
						SEARCH_ADVANCED_CRITERIA_FRAGMENT_TAG));

		initViewTranslationHelper();

	}

	private void initViewTranslationHelper() {
		translator = ViewTranslateFactory
				.createViewTranslateHelper(ViewTranslateFactory.Direction.RIGHT,
						getView().findViewById(
								R.id.search_params_child_frame), true);
	}

	@Override
	protected SearchData getSearchData() {
		Gender gender = genderSelector.getGender();
		searchData.setGender(gender);
		updateCurrentRange();
		searchData.setStartAge(startAge);
		searchData.setEndAge(endAge);
		searchData.setOnline(isOnlineChecked());
		searchData.setOnlyNew(isOnlyNewChecked());
		searchData.setSearchAll(isSearchAllChecked());
		return searchData;
	}

	protected boolean isOnlineChecked() {
		return isOnlineCheckBox.isChecked();
	}

	protected boolean isOnlyNewChecked() {
		return isOnlyNew.isChecked();
	}

	protected boolean isSearchAllChecked() {
		return checkboxAll.isChecked();
	}

	private void showAdvancedFragment(
			BaseAdvancedSearchParamFragment fragment,
			String tag) {
		// Skips the replace transaction when the same child is already current, but still slides
		// the frame in.
		if (!fragment.equals(currentAdvancedFragment)) {
			fragmentManager.beginTransaction()
					.replace(R.id.search_params_child_frame, fragment, tag)
					.commit();
			currentAdvancedFragment = fragment;
		}
		showAdvancedParamsContainer();

	}

	private BaseAdvancedSearchParamFragment findFragment(
			String fragmentToShowTag) {
		BaseAdvancedSearchParamFragment fragment = (BaseAdvancedSearchParamFragment) fragmentManager
				.findFragmentByTag(fragmentToShowTag);
		// A child already found under its tag is given the current searchData and listener again,
		// so it edits the same object this fragment saves.
		if (fragment == null) {
			fragment = createFragment(fragmentToShowTag);
		} else {
			fragment.setSearchData(searchData);
			fragment.setOnEditFinish(editFinishListener);
		}
		return fragment;

	}

	private BaseAdvancedSearchParamFragment createFragment(
			String tag) {
		BaseAdvancedSearchParamFragment fragment;

        if (SEARCH_ADVANCED_CRITERIA_FRAGMENT_TAG.equals(tag)) {
            fragment = createAdvancedSearchParamsFragment();
        } else if (SEARCH_LOCATION_CRITERIA_FRAGMENT_TAG.equals(tag)) {
			fragment = new SearchParamsLocationFragment();
		} else {
			// Only the two tags used by the click listeners are accepted.
			throw new RuntimeException(
					"Cant create fragment. Unknown tag: " + tag);
		}
		fragment.setSearchData(searchData);
		fragment.setOnEditFinish(editFinishListener);
		return fragment;
	}

    /**
     * Overridable hook for supplying another advanced fragment type.
     */
    protected SearchParamsAdvancedFragment createAdvancedSearchParamsFragment() {
        return new SearchParamsAdvancedFragment();
    }

	@Override
	protected void initOtherLocationView() {
		// The label changes only when a non-empty location exists; otherwise the previous text
		// stays.
		if (searchData != null
				&& !TextUtils.isEmpty(searchData.getLocation())) {
			if (locationTextView == null) {
				locationTextView = (TextView) getView()
						.findViewById(R.id.location);
			}
			locationTextView.setText(searchData.getLocation());
		}
	}

	@Override
	public void onServerAction(GeoSuggestAction geoSuggestAction) {
	}

	public void showAdvancedParamsContainer() {
		// Creates the helper on demand, in case initUI has not set it up yet.
		if (translator == null) {
			initViewTranslationHelper();
		}
		translator.showView();
	}

	public boolean onBackPressed() {
		// Back is consumed only while the child frame is visible; currentAdvancedFragment is set
		// whenever a child is shown through a row click.
		if ((translator != null) && translator.isViewVisible()) {
			currentAdvancedFragment.onEditFinish();
			initOtherLocationView();
			return true;
		}
		return false;
	}

	private BaseAdvancedSearchParamFragment.OnSearchCriteriaEditFinish editFinishListener = new BaseAdvancedSearchParamFragment.OnSearchCriteriaEditFinish() {
		@Override
		public void onEditFinish() {
			// Hides the frame only if it is showing, then saves searchData on every finish,
			// including one from a back press.
			if (translator.isViewVisible()) {
				translator.hideView();
			}
			application.getPreferenceManager().setSearchPreferences(
					searchData);
			initOtherLocationView();
		}
	};

	private class SearchParamClickListener implements
			View.OnClickListener {

		private String fragmentToShowTag;

		public SearchParamClickListener(String fragmentToShowTag) {
			this.fragmentToShowTag = fragmentToShowTag;
		}

		@Override
		public void onClick(View v) {
			showAdvancedFragment(
					findFragment(fragmentToShowTag), fragmentToShowTag);
		}
	}

}
