/*
 * Turns a JSON profile object into one GeneralProfileProperty for each requested type whose key is
 * present, in the order of availableTypes. Each value may be a single string or an array of
 * strings.
 */
package com.galbeto.sdk.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutMePropertiesHelper implements ProfilePropertiesHelper {
	
	@Override
	public List<GeneralProfileProperty> parseProfileProperties(JSONObject propertiesObject,
			ProfileProperty.PropertyType[] availableTypes) throws JSONException {
		List<GeneralProfileProperty> aboutProperties = new ArrayList<GeneralProfileProperty>();
		
		for (ProfileProperty.PropertyType type : availableTypes) {
			if (propertiesObject.has(type.getKey())) {
				String[] indexes;

				// A string value yields a one-element array; an array value is read as a JSON
				// array.
				try {
					// Throwing here sends array values into the catch branch, which reads them as
					// a JSON array.
					if (propertiesObject.optJSONArray(type.getKey()) != null) {
						throw new JSONException("Value is an array");
					}
					String index = propertiesObject.getString(type.getKey());
					indexes = new String[] { index };
				} catch (JSONException e) {
					JSONArray jsonArray = propertiesObject.getJSONArray(type.getKey());

					indexes = new String[jsonArray.length()];
					for (int j = 0; j < jsonArray.length(); j++) {
						String index = jsonArray.optString(j);

						boolean uniqueIndex = true;

						// A value already held at an earlier position leaves this slot null, so
						// the array length always equals the JSON array length; for ["a","a"] the
						// result is {"a", null}.
						for (String existingIndex : indexes) {
							if (index.equals(existingIndex)) {
								uniqueIndex = false;
								break;
							}
						}

						if (uniqueIndex) {
							indexes[j] = index;
						}
					}
				}

				aboutProperties.add(new GeneralProfileProperty(type, indexes));
			}
		}
		
		return aboutProperties;
	}

	@Override
	public int getPropertyIcon(ProfileProperty property) {
		return 0;
	}

}
