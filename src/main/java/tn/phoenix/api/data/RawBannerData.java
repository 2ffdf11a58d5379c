/*
 * Raw banner description whose URL, type, size and key are all kept as strings. Gson fills it from
 * JSON, and Android passes it between components as a Parcelable. writeToParcel and the Parcel
 * constructor must keep the same five-field order, because a Parcel stores values by position
 * only.
 */
package tn.phoenix.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class RawBannerData implements Parcelable {
    @Expose
    public String url;
    @Expose
    public String type;
    @Expose
    public String width;
    @Expose
    public String height;
    @Expose
    public String key;

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(type);
        dest.writeString(width);
        dest.writeString(height);
        dest.writeString(key);
    }

    public static final Parcelable.Creator<RawBannerData> CREATOR = new Parcelable.Creator<RawBannerData>() {
        public RawBannerData createFromParcel(Parcel source) {
            return new RawBannerData(source);
        }

        public RawBannerData[] newArray(int size) {
            return new RawBannerData[size];
        }
    };

    /**
     * Reads back in writeToParcel's order: url, type, width, height, key. Reordering either side
     * shifts every later value into the wrong field.
     */
    public RawBannerData(Parcel source) {
        url = source.readString();
        type = source.readString();
        width = source.readString();
        height = source.readString();
        key = source.readString();
    }
}
