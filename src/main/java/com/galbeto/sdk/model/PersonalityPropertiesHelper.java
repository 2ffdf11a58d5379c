/*
 * Turns the "personality" array of a user JSON object into a list of personality properties, one
 * for each array position. The position alone decides which property type an answer belongs to, so
 * the server's element order is the contract. A missing key gives an empty list, and elements
 * beyond the known positions are dropped.
 */
package com.galbeto.sdk.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalityPropertiesHelper implements ProfilePropertiesHelper {

    @Override
    public int getPropertyIcon(ProfileProperty property) {
        return 0;
    }

    @Override
    public List<PersonalityProfileProperty> parseProfileProperties(JSONObject userObject, ProfileProperty.PropertyType[] availableTypes) throws JSONException{
        List<PersonalityProfileProperty> profileProperties = new ArrayList<PersonalityProfileProperty>();
        // Without this key the loop never runs and the caller receives an empty list, not null.
        if(userObject.has("personality")){
            JSONArray personalityArray = userObject.optJSONArray("personality");
            ProfileProperty.PropertyType currentType;
            for(int currentIndex = 0; currentIndex < personalityArray.length(); currentIndex++){
                // Maps positions to types in a fixed order: index 0 is PERSONALITY_DOWN_ON_YOU and
                // index 12 is PERSONALITY_TO_WATCH. An array of 15 elements therefore gives 13
                // properties, because indexes 13 and 14 take the default branch.
                switch (currentIndex) {
                case 0:
                    currentType = ProfileProperty.PropertyType.PERSONALITY_DOWN_ON_YOU;
                    break;
                case 1:
                    currentType = ProfileProperty.PropertyType.PERSONALITY_DO_THE_SAME;
                    break;
                case 2:
                    currentType = ProfileProperty.PropertyType.PERSONALITY_PLAYING_WITH_TOYS;
                    break;
                case 3:
                    currentType = ProfileProperty.PropertyType.PERSONALITY_TAKE_FROM_BEHIND;
                    break;
                case 4:
                    currentType = ProfileProperty.PropertyType.PERSONALITY_TAKEN_FROM_BEHIND;
                    break;
                case 5:
                    currentType = ProfileProperty.PropertyType.PERSONALITY_SAME_GENDER_FUN;
                    break;
                case 6:
                    currentType = ProfileProperty.PropertyType.PERSONALITY_COUPLES_OR_GROUPS;
                    break;
                case 7:
                    currentType = ProfileProperty.PropertyType.PERSONALITY_DRESSING_UP;
                    break;
                case 8:
                    currentType = ProfileProperty.PropertyType.PERSONALITY_BE_MASTER;
                    break;
                case 9:
                    currentType = ProfileProperty.PropertyType.PERSONALITY_DO_IT_OUTSIDE;
                    break;
                case 10:
                    currentType = ProfileProperty.PropertyType.PERSONALITY_WHEN_IT_HURTS;
                    break;
                case 11:
                    currentType = ProfileProperty.PropertyType.PERSONALITY_GOLDEN_RAIN;
                    break;
                case 12:
                    currentType = ProfileProperty.PropertyType.PERSONALITY_TO_WATCH;
                    break;
                default:
                    // Skips the add below, so currentType is never used for an index it was not
                    // assigned for.
                    continue;
                }
                // Each answer is wrapped as a one-element array so that getValues can read it from
                // slot 0; optString converts non-string elements to their string form.
                profileProperties.add(new PersonalityProfileProperty(currentType, new String[]{personalityArray.optString(currentIndex)}));
            }
        }
        return profileProperties;
    }
}
