/*
 * Builds the profile property dictionaries from a JSON object keyed by field name, with one list
 * per profile field such as gender, height or religion. Each entry goes through parseProperties,
 * which accepts either a list of titles or a map from id to title, so both shapes produce the same
 * Property pairs. Every setter receives a list and never null, because a missing or unusable entry
 * becomes an empty list.
 */
package tn.phoenix.api.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tn.phoenix.api.data.ProfilePropertyDictionaries;
import tn.phoenix.api.data.Property;

public class DictionaryFieldsDeserializer implements JsonDeserializer<ProfilePropertyDictionaries.Fields> {

    @Override
    public ProfilePropertyDictionaries.Fields deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {

        // The input must be a JSON object; each key that is missing reaches parseProperties as
        // null.
        JsonObject jsonObject = json.getAsJsonObject();
        ProfilePropertyDictionaries.Fields fields = new ProfilePropertyDictionaries.Fields();
        fields.setSexualOrientation(parseProperties(jsonObject.get("sexual_orientation")));
        fields.setBuild(parseProperties(jsonObject.get("build")));
        fields.setChildren(parseProperties(jsonObject.get("children")));
        fields.setDrink(parseProperties(jsonObject.get("drink")));
        fields.setEducation(parseProperties(jsonObject.get("education")));
        fields.setEyeColor(parseProperties(jsonObject.get("eye_color")));
        fields.setGender(parseProperties(jsonObject.get("gender")));
        fields.setHairColor(parseProperties(jsonObject.get("hair_color")));
        fields.setHeight(parseProperties(jsonObject.get("height")));
        fields.setIncome(parseProperties(jsonObject.get("income")));
        fields.setLiving(parseProperties(jsonObject.get("living")));
        fields.setMaritalStatus(parseProperties(jsonObject.get("marital_status")));
        fields.setNaughtyMode(parseProperties(jsonObject.get("naughty_mode")));
        fields.setPierced(parseProperties(jsonObject.get("pierced")));
        fields.setRace(parseProperties(jsonObject.get("race")));
        fields.setReligion(parseProperties(jsonObject.get("religion")));
        fields.setSmoke(parseProperties(jsonObject.get("smoke")));
        fields.setWeight(parseProperties(jsonObject.get("weight")));
        fields.setTattoo(parseProperties(jsonObject.get("tattoo")));

        return fields;
    }

    /**
     * Returns a new list on each call. An array uses each position as the id, so ["Slim","Tall"]
     * gives (0, Slim) and (1, Tall). An object uses its keys in order, so {"3":"Blue"} gives (3,
     * Blue). Null, a missing key or a bare primitive gives an empty list.
     */
    private static List<Property> parseProperties(JsonElement json) {
        List<Property> properties = new ArrayList<>();
        if (json == null || json.isJsonNull()) {
            return properties;
        }
        if (json.isJsonArray()) {
            // Array form: the position is used as the id
            for (int i = 0; i < json.getAsJsonArray().size(); i++) {
                String title = json.getAsJsonArray().get(i).getAsString();
                properties.add(new Property(String.valueOf(i), title));
            }
        } else if (json.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                properties.add(new Property(entry.getKey(), entry.getValue().getAsString()));
            }
        }
        return properties;
    }
}
