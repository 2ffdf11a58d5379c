/*
 * A profile property whose value is a single string, taken from the first slot of its value array,
 * that can be passed between Android components as a Parcelable.
 */
package com.galbeto.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PersonalityProfileProperty extends ProfileProperty<String> implements Parcelable{

    public PersonalityProfileProperty(ProfileProperty.PropertyType type, String[] valueIndexes){
        super(type, valueIndexes);
    }

    /**
     * Only the first element is returned, and an empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    public String getValues() {
        return valueIndexes[0];
    }

    private PersonalityProfileProperty(Parcel input){
        super(input);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the type ordinal and then the string array; the superclass parcel constructor has to
     * read them back in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type.ordinal());
        dest.writeStringArray(valueIndexes);
    }

    public static final Parcelable.Creator<PersonalityProfileProperty> CREATOR = new Parcelable.Creator<PersonalityProfileProperty>() {
        @Override
        public PersonalityProfileProperty createFromParcel(Parcel source) {
            return new PersonalityProfileProperty(source);
        }

        @Override
        public PersonalityProfileProperty[] newArray(int size) {
            return new PersonalityProfileProperty[size];
        }
    };
}
