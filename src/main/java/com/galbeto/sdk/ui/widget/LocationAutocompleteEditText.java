/*
 * Turns typing into server address lookups and shows the returned locations as autocomplete
 * suggestions. The text watcher sends a lookup for qualifying edits. While the view is attached,
 * the network manager delivers the result to onServerAction. processAddressChange then sorts the
 * list, refills the adapter and filters it again by the current text.
 */
package com.galbeto.sdk.ui.widget;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.manager.NetworkManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tn.phoenix.api.actions.GeoSuggestAction;

public class LocationAutocompleteEditText extends AutoCompleteTextViewAPI8 {
	private NetworkManager networkManager;
	private ArrayAdapter<String> locationAdapter;

	private AdapterView.OnItemClickListener locationItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Both calls go through the text watcher. The clear has length 0 and sends nothing;
			// setting a value of three or more characters has before 0 and count equal to its
			// length, so it requests a lookup for the chosen value.
			setText("");
			String selectedValue = locationAdapter.getItem(position);
			setText(selectedValue);
		}
	};

	private final TextWatcher locationTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (isNeedLocationRequest(s, before, count)) {
				networkManager.requestLookupAddress(s.toString());
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	public LocationAutocompleteEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public LocationAutocompleteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LocationAutocompleteEditText(Context context) {
		super(context);
		init();
	}

	private void init() {
		DatingApplication application = (DatingApplication) getContext().getApplicationContext();
		networkManager = application.getNetworkManager();
		locationAdapter = new ArrayAdapter<String>(this.getContext(),
				R.layout.list_item_text, new ArrayList<String>());
		setAdapter(locationAdapter);
		setOnItemClickListener(locationItemClickListener);
		addTextChangedListener(locationTextWatcher);
	}

	@SuppressWarnings("unused")
	public void onServerAction(GeoSuggestAction geoSuggestAction) {
		// Failed actions are dropped here, so the suggestions keep their previous contents.
		if (geoSuggestAction.isSuccess()) {
			processAddressChange(geoSuggestAction.getResponse().getData().getLocations(), geoSuggestAction.getException());
		}
	}

	private void processAddressChange(List<String> searchLocations, Throwable exception) {
		if (exception == null && searchLocations != null) {
			Collections.sort(searchLocations);

			if (locationAdapter == null) {
				locationAdapter = new ArrayAdapter<String>(getContext()
						.getApplicationContext(),
						R.layout.list_item_text, searchLocations);
			} else {
				locationAdapter.clear();

				// ArrayAdapter.addAll exists only from API 11, so older versions add the items one
				// by one.
				if (Build.VERSION.SDK_INT >= 11) {
					locationAdapter.addAll(searchLocations);
				} else {
					for (String searchLocation : searchLocations) {
						locationAdapter.add(searchLocation);
					}
				}

				locationAdapter.notifyDataSetChanged();
			}

			setAdapter(locationAdapter);
			// Filtering by the current text makes the dropdown show only the entries that
			// ArrayAdapter's filter matches against what is typed.
			locationAdapter.getFilter().filter(getText());
		}
	}

	private boolean isNeedLocationRequest(CharSequence s, int before, int count) {
		final int requestThreshold = 3;
		// Skips edits where the replaced and inserted lengths are equal, and skips text shorter
		// than three characters. Typing the third letter of "Ber" has before 0 and count 1, so it
		// sends "Ber".
		return !(before == count || s.length() < requestThreshold);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Unregistering first stops repeated attaches from registering this view twice.
		networkManager.unregisterServerActions(this);
		networkManager.registerServerAction(this, GeoSuggestAction.class);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		networkManager.unregisterServerActions(this);
	}
}
