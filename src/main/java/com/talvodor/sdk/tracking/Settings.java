package com.talvodor.sdk.tracking;

/*
 * This class declares some global settings. You can change them to get desired results.
 * 
 */

public class Settings {
	//toggles Logcat logging
	public static boolean LOGCAT_ENABLED  = false;
}
