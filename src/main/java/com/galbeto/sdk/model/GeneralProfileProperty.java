/*
 * A profile property whose value is held as a list of index keys. getValues resolves each key to
 * display text through the inherited dictionary for this property's type. Parcelling writes only
 * the type and the raw keys, never the resolved text.
 */
package com.galbeto.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GeneralProfileProperty extends ProfileProperty<List<String>> implements Parcelable {

    public GeneralProfileProperty(PropertyType type, String[] valueIndexes) {
        super(type, valueIndexes);
    }

    @Override
    public List<String> getValues() {
        Map<String, String> typeDictionary;
        List<String> values = null;

        // Returns null, not an empty list, when there is no dictionary or none for this type. A
        // key missing from the dictionary adds a null element, so a non-null result has exactly
        // valueIndexes.length entries in key order.
        if (valuesDict != null) {
            typeDictionary = valuesDict.get(type);
            if (typeDictionary != null) {
                values = new ArrayList<String>(valueIndexes.length);
                for (String index : valueIndexes) {
                    String value = typeDictionary.get(index);
                    values.add(value);
                }
            }
        }

        return values;
    }

    public static final Parcelable.Creator<GeneralProfileProperty> CREATOR = new Parcelable.Creator<GeneralProfileProperty>() {
        public GeneralProfileProperty createFromParcel(Parcel in) {
            return new GeneralProfileProperty(in);
        }

        public GeneralProfileProperty[] newArray(int size) {
            return new GeneralProfileProperty[size];
        }

    };

    private GeneralProfileProperty(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type is stored by ordinal, so reordering the PropertyType constants changes how
        // existing parcels read back.
        dest.writeInt(this.type.ordinal());
        dest.writeStringArray(valueIndexes);
    }

}
