/*
 * Carries a list of RemarketingBanner objects, read from the JSON key placements, plus a
 * frequency, and can pass between Android components as a Parcelable. The Parcel constructor and
 * writeToParcel must keep the same order, list first and then the int; swapping either side would
 * read the frequency from the wrong bytes.
 */
package tn.phoenix.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BannerListData implements Parcelable {

    @SerializedName("placements")
    @Expose
    private List<RemarketingBanner> bannersList = new ArrayList<>();

    @Expose
    private int frequency;

    protected BannerListData(Parcel in) {
        bannersList = new ArrayList<>();
        in.readTypedList(bannersList, RemarketingBanner.CREATOR);
        frequency = in.readInt();
    }

    public List<RemarketingBanner> getBannersList() {
        return bannersList;
    }

    public static final Creator<BannerListData> CREATOR = new Creator<BannerListData>() {
        @Override
        public BannerListData createFromParcel(Parcel in) {
            return new BannerListData(in);
        }

        @Override
        public BannerListData[] newArray(int size) {
            return new BannerListData[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(bannersList);
        dest.writeInt(frequency);
    }
}
