/*
 * Keeps one shared static list of key-to-text pairs. parse replaces its contents with the entries
 * of a JSON object, and getScammerTexts exposes the list.
 */
package com.galbeto.sdk.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ScammerHelper {

	private static List<ProfilePropertyPair> scammerTexts = new ArrayList<ProfilePropertyPair>();

	/**
	 * Returns the live shared list, not a copy.
	 */
	public static List<ProfilePropertyPair> getScammerTexts() {
		return scammerTexts;
	}
	
	
	/**
	 * Clears first, so a JSONException part way through leaves the list partly filled. The pair
	 * order follows the iteration order of obj.keys().
	 */
	public static void parse(JSONObject obj) throws JSONException {
		scammerTexts.clear();
		ProfilePropertyPair scammerDummy;
		Iterator it = obj.keys();
		while(it.hasNext()) {
			String key = (String) it.next();
			String text = obj.getString(key);
			scammerDummy = new ProfilePropertyPair(key, text);
			scammerTexts.add(scammerDummy);
		}
	}
}
