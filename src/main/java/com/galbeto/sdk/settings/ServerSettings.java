/*
 * Reads the server URL and terms path from resources and joins them into the terms URL, rejecting
 * an empty terms path at construction time.
 */
package com.galbeto.sdk.settings;

import android.content.Context;
import android.text.TextUtils;

import com.galbeto.sdk.R;

public class ServerSettings {
	
	private static ServerSettings instance;
	
	private final String TAG = getClass().getSimpleName();
	
	private Context context;
	public String serverUrl;
	public String serverRegisterTerms;
	
	/**
	 * The constructor is public, so instances can also be built outside getInstance; each one
	 * reads the resources again through initUrls.
	 */
	public ServerSettings(Context context) {
		this.context = context;
		initUrls();
	}
	
	public static ServerSettings getInstance(Context context) {
		// The first caller's context is kept for the life of the singleton.
		if (instance == null) {
			instance = new ServerSettings(context);			
		}
		return instance;
	}
	
	public void initUrls() {
		// MAIN SERVER 
		serverUrl = context.getString(R.string.server_url);
		String registerTermsPath = context.getString(R.string.phoenix_terms);
		serverRegisterTerms = serverUrl + registerTermsPath;
		// The check runs on phoenix_terms alone, so it throws whenever phoenix_terms is empty.
		if (TextUtils.isEmpty(registerTermsPath)) {
			// Both fields are already assigned when this throws, so a failed call on an existing
			// instance leaves the new values in place.
			throw new IllegalArgumentException("Fill phoenix_terms in config.xml");
		}
	}
	
}
