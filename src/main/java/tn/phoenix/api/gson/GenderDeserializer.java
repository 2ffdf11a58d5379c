/*
 * Turns a JSON primitive into a Gender. The words female and male, in any letter case, map to
 * indexes 2 and 1. Any other primitive is read as a numeric index for Gender.valueOfIndex. A value
 * that is not a primitive gives null.
 */
package tn.phoenix.api.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import tn.phoenix.api.data.Gender;

public class GenderDeserializer implements JsonDeserializer<Gender> {
    @Override
    public Gender deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            if (json.isJsonPrimitive()) {
                int index;
                String genderStr = json.getAsString().toLowerCase();
                if ("female".equals(genderStr)) {
                    index = 2;
                } else if ("male".equals(genderStr)) {
                    index = 1;
                } else {
                    index = json.getAsInt();
                }

                return Gender.valueOfIndex(index);
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return Gender.valueOfName(json.getAsString());
        }
    }
}
