/*
 * Copies server-supplied profile dictionaries into ProfileProperty's static title and value
 * tables. fillProperties checks its input, wipes both tables, then calls fillProperty once per
 * property kind, pairing each field list with a localized title from resources. fillProperty adds
 * a title and options only when the list has entries, so kinds missing from the dictionary end up
 * with no entries at all. Callers need a Context that can resolve the string resources.
 */
package com.galbeto.sdk.network.parser;

import android.content.Context;

import com.galbeto.sdk.R;
import com.galbeto.sdk.model.ProfileProperty;

import java.util.List;

import tn.phoenix.api.data.ProfilePropertyDictionaries;
import tn.phoenix.api.data.Property;

/**
 * Class converts data from dictionaries object to {@link com.galbeto.sdk.model.ProfileProperty}
 */
public class UserProfilePropertiesParseAdapter {

    /**
     * Methods takes given {@link tn.phoenix.api.data.ProfilePropertyDictionaries} and
     * fills {@link com.galbeto.sdk.model.ProfileProperty} titles and values.
     */
    public static void fillProperties(ProfilePropertyDictionaries dict, Context context) {
        // A null dictionary or null field set returns before the clearing below, so whatever
        // ProfileProperty held from an earlier call stays intact.
        if (dict == null) {
            return;
        }

        ProfilePropertyDictionaries.Fields fields = dict.getFields();
        if (fields == null) {
            return;
        }

        // Both tables are wiped before refilling so options from a previous dictionary do not
        // linger beside the new ones; addTitle and addValue below write into this shared static
        // state.
        ProfileProperty.clearTitles();
        ProfileProperty.clearValues();

        fillProperty(ProfileProperty.PropertyType.ABOUT_DRINK, fields.getDrink(),
                R.string.property_title_drink, context);
        fillProperty(ProfileProperty.PropertyType.ABOUT_BUILD, fields.getBuild(),
                R.string.property_title_build, context);
        fillProperty(ProfileProperty.PropertyType.ABOUT_CHILDREN, fields.getChildren(),
                R.string.property_title_children, context);
        fillProperty(ProfileProperty.PropertyType.ABOUT_EDUCATION, fields.getEducation(),
                R.string.property_title_education, context);
        fillProperty(ProfileProperty.PropertyType.ABOUT_HEIGHT, fields.getHeight(),
                R.string.property_title_height, context);
        fillProperty(ProfileProperty.PropertyType.ABOUT_FAMILY_STATUS, fields.getMaritalStatus(),
                R.string.property_title_family_status, context);
        fillProperty(ProfileProperty.PropertyType.ABOUT_RELIGION, fields.getReligion(),
                R.string.property_title_religion, context);
        fillProperty(ProfileProperty.PropertyType.ABOUT_ORIENTATION, fields.getSexualOrientation(),
                R.string.property_title_orientation, context);
        fillProperty(ProfileProperty.PropertyType.ABOUT_SMOKER, fields.getSmoke(),
                R.string.property_title_smoker, context);
        fillProperty(ProfileProperty.PropertyType.ABOUT_RACE, fields.getRace(),
                R.string.property_title_ethnicity, context);
        fillProperty(ProfileProperty.PropertyType.ABOUT_HAIR_COLOR, fields.getHairColor(),
                R.string.property_title_hair_color, context);
        fillProperty(ProfileProperty.PropertyType.ABOUT_TATTOO, fields.getTattoo(),
                R.string.property_title_tattoos, context);
        fillProperty(ProfileProperty.PropertyType.ABOUT_INCOME, fields.getIncome(),
                R.string.property_title_income, context);
        fillProperty(ProfileProperty.PropertyType.ABOUT_PIERCED, fields.getPierced(),
                R.string.property_title_piercing, context);
        fillProperty(ProfileProperty.PropertyType.ABOUT_EYE_COLOR, fields.getEyeColor(),
                R.string.property_title_eye_color, context);
        fillProperty(ProfileProperty.PropertyType.ABOUT_WEIGHT, fields.getWeight(),
                R.string.property_title_weight, context);
        fillProperty(ProfileProperty.PropertyType.ABOUT_LIVING, fields.getLiving(),
                R.string.living, context);
    }

    private static void fillProperty(ProfileProperty.PropertyType type,
                                     List<Property> list, int propertyTitleId,
                                     Context context) {
        // Null or empty lists are skipped entirely, leaving the type with neither a title nor
        // values rather than a title with no options.
        if (list == null || list.size() <= 0) {
            return;
        }

        // One title per type, then one value per Property keyed by its id with its display title;
        // a list of three options adds one title and three values.
        ProfileProperty.addTitle(type, context.getString(propertyTitleId));
        for (Property prop : list) {
            ProfileProperty.addValue(type, prop.getId(), prop.getTitle());
        }
    }
}
