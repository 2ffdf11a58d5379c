/*
 * Pairs an id with display text and can be passed between Android components through Parcelable,
 * as well as exposed to JSON. Only the title can change after construction, so the id stays fixed
 * while the shown text can be replaced.
 */
package tn.phoenix.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * One choice of a profile or search attribute: its id and the text shown for it.
 */
public class Property implements Parcelable {

    @Expose
    private String id;
    @Expose
    private String title;

    public Property(String id, String title) {
        this.id = id;
        this.title = title;
    }

    /**
     * Reads id then title, the same order writeToParcel writes them. Reordering either side swaps
     * the two strings.
     */
    private Property(Parcel in) {
        id = in.readString();
        title = in.readString();
    }

    public static final Creator<Property> CREATOR = new Creator<Property>() {
        public Property createFromParcel(Parcel source) {
            return new Property(source);
        }

        public Property[] newArray(int size) {
            return new Property[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The only mutator in the class; the id stays as it was created.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
    }
}
