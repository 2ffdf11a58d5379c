/*
 * Holds app-wide settings in a lazily created singleton: a package-name prefix, the main
 * preferences name from resources, their combination, and a store update URL.
 */
package com.galbeto.sdk.settings;

import android.content.Context;

import com.galbeto.sdk.R;

public class ApplicationSettings {
	
	private final String TAG = ApplicationSettings.class.getSimpleName();

	protected static ApplicationSettings instance;

	private String appPrefix;
	private String sharedPreferences;
	private String mainPreferences;
	private String playStoreUpdateURL;
	
	/**
	 * 1000 * 60 * 1 evaluates to 60000, one minute when read as milliseconds.
	 */
	public static long ACTIVITY_CHECK_INTERVAL = 1000 * 60 * 1;
	
	protected ApplicationSettings(Context context) {
		appPrefix = context.getPackageName() + ".";
		mainPreferences = context.getString(R.string.main_prefs);
		// For example, package "com.example.app" and main_prefs "main" give
		// "com.example.app.main".
		sharedPreferences = appPrefix + getMainPreferences();
		playStoreUpdateURL = context.getString(R.string.update_app_market_url);
	}

	public static ApplicationSettings getInstance(Context context) {
		// The first caller's context fixes every value; contexts passed on later calls are
		// ignored.
		if (instance == null) {
			instance = new ApplicationSettings(context);
		}
		return instance;
	}
	
	public String getAppPrefix() {
		return appPrefix;
	}

	public String getMainPreferences() {
		return mainPreferences;
	}
}
