/*
 * Parcelable pair of width and height with no setters. The private Parcel constructor reads in the
 * same order writeToParcel writes, width then height; changing one order without the other swaps
 * the values. The no-argument constructor leaves both at 0.
 */
package tn.phoenix.api.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Pixel size of a photo; zero when unknown.
 */
public class ImageSize implements Parcelable {

    private int width;
    private int height;

    public ImageSize() {
    }

    private ImageSize(Parcel in) {
        width = in.readInt();
        height = in.readInt();
    }

    public static final Creator<ImageSize> CREATOR = new Creator<ImageSize>() {
        public ImageSize createFromParcel(Parcel source) {
            return new ImageSize(source);
        }

        public ImageSize[] newArray(int size) {
            return new ImageSize[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
    }
}
