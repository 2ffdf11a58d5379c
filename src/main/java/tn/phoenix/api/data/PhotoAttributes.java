/*
 * Wraps a photo's content level for Gson and Parcelable transport, and stores the level in a
 * Parcel as its integer index.
 */
package tn.phoenix.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class PhotoAttributes implements Parcelable {

    @Expose
    private PhotoLevel level;

    public PhotoLevel getLevel() {
        // A level missing from the JSON is replaced here with NORMAL and kept, so callers never
        // receive null.
        if (level == null) level = PhotoLevel.NORMAL;
        return level;
    }

    private PhotoAttributes(Parcel source) {
        this.level = PhotoLevel.valueOfIndex(source.readInt());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Goes through getLevel, so a null level is written as NORMAL's index 0; the constructor
        // turns it back with valueOfIndex.
        dest.writeInt(getLevel().getIndex());
    }

    public static Creator<PhotoAttributes> CREATOR = new Creator<PhotoAttributes>() {
        @Override
        public PhotoAttributes createFromParcel(Parcel source) {
            return new PhotoAttributes(source);
        }

        @Override
        public PhotoAttributes[] newArray(int size) {
            return new PhotoAttributes[size];
        }
    };

}
