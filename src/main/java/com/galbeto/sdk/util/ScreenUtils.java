/*
 * Answers tablet and orientation questions from a boolean resource and the current configuration.
 * Orientation is mapped through the ScreenOrientation enum, which pairs each constant with a
 * Configuration value.
 */
package com.galbeto.sdk.util;

import android.content.Context;
import android.content.res.Configuration;

import com.galbeto.sdk.R;

public class ScreenUtils {

	public static boolean isTablet(Context context) {
		return context.getResources().getBoolean(R.bool.isTablet);
	}
	
	public static boolean isPortrait(Context context) {
		return getScreenOrientation(context) == ScreenOrientation.PORTRAIT;
	}
	
	public static boolean isLandscape(Context context) {
		return getScreenOrientation(context) == ScreenOrientation.LANDSCAPE;
	}
	
	public static ScreenOrientation getScreenOrientation(Context context) {
		return ScreenOrientation.getScreenOrientation(context.getResources().getConfiguration().orientation);
	}

	enum ScreenOrientation {
		
		PORTRAIT(Configuration.ORIENTATION_PORTRAIT), 
		LANDSCAPE(Configuration.ORIENTATION_LANDSCAPE);
		
		int value;
		
		private ScreenOrientation(int value) {
			this.value = value;
		}
		
		/**
		 * Searches the two constants in order. Any other value, such as ORIENTATION_UNDEFINED,
		 * throws, so isPortrait and isLandscape throw as well instead of returning false.
		 */
		public static ScreenOrientation getScreenOrientation(int value) {
			for (ScreenOrientation status : ScreenOrientation.values()) {
				if (status.value == value) {
					return status;
				}
			}
			throw new IllegalArgumentException("No orientation for value: " + value);
		}
	}

}
