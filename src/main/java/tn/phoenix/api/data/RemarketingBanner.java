/*
 * Remarketing banner that pairs server HTML with its RawBannerData and a URL; Gson parses it and
 * it is Parcelable. url has no @Expose, so when Gson requires the annotation the field is set
 * through setUrl rather than from JSON, yet it still travels in the parcel.
 */
package tn.phoenix.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

@SuppressWarnings("unused")
public class RemarketingBanner implements Parcelable {

    @Expose
    public String html;
    @Expose
    private RawBannerData raw;
    private String url;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(html);
        // writeParcelable records the class name before the data, and writes a null marker when
        // raw is null, so readParcelable can rebuild it or return null.
        dest.writeParcelable(raw, flags);
        dest.writeString(url);
    }

    public static final Parcelable.Creator<RemarketingBanner> CREATOR = new Parcelable.Creator<RemarketingBanner>() {
        public RemarketingBanner createFromParcel(Parcel source) {
            return new RemarketingBanner(source);
        }

        public RemarketingBanner[] newArray(int size) {
            return new RemarketingBanner[size];
        }
    };

    private RemarketingBanner(Parcel source) {
        html = source.readString();
        // Needs RawBannerData's class loader to instantiate the recorded class. The read order
        // html, raw, url mirrors writeToParcel.
        raw = source.readParcelable(RawBannerData.class.getClassLoader());
        url = source.readString();
    }

    public RawBannerData getRaw() {
        return raw;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
