/*
 * Models one photo as read by Gson and passed between Android components as a Parcelable.
 * writeToParcel and the private Parcel constructor must keep the same field order, because a
 * Parcel stores no field names. CREATOR sends unparceling into that constructor. Null size and
 * face data are replaced with empty instances on write, so a copy read back holds objects instead
 * of null. FaceCoordinates, nested here, holds a face rectangle and keeps its own matching write
 * and read order.
 */
package tn.phoenix.api.data;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class Photo implements Parcelable {

    @Expose
    private String id;
    @Expose
    private String avatar;
    @Expose
    private String normal;
    @Expose
    private String downsize;
    @Expose
    private int offset;
    @Expose
    private int limit;
    private boolean isPrimary;
    private int totalLikes;

    private ImageSize imgSize;

    @Expose
    private FaceCoordinates coords;

    @Expose
    private PhotoAttributes attributes;

    private Photo(Parcel in) {
        totalLikes = 0;
        id = in.readString();
        avatar = in.readString();
        normal = in.readString();
        downsize = in.readString();
        offset = in.readInt();
        limit = in.readInt();
        // Any non-zero byte counts as true, which matches the 1 or 0 that writeToParcel writes.
        isPrimary = in.readByte() != 0;
        totalLikes = in.readInt();
        imgSize = in.readParcelable(ImageSize.class.getClassLoader());
        coords = in.readParcelable(FaceCoordinates.class.getClassLoader());
        attributes = in.readParcelable(PhotoAttributes.class.getClassLoader());
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        public Photo createFromParcel(Parcel source) {
            return new Photo(source);
        }

        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };

    public Photo() {
        totalLikes = 0;
    }

    public String getPhotoId() {
        return id;
    }

    public ImageSize getImgSize() {
        return imgSize;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getFullSizeUrl() {
        return normal;
    }

    public String getPreviewUrl() {
        return downsize;
    }

    public int getOffset() {
        return offset;
    }

    public int getLimit() {
        return limit;
    }

    public boolean isPrimary() {
        return isPrimary;
    }

    public void setIsPrimary(boolean isPrimary) {
        this.isPrimary = isPrimary;
    }

    public void setFullSizeUrl(String normal) {
        this.normal = normal;
    }

    public void setPreviewUrl(String downsize) {
        this.downsize = downsize;
    }

    public void setPhotoId(String id) {
        this.id = id;
    }

    public int getTotalLikes() {
        return totalLikes;
    }

    public FaceCoordinates getCoords() {
        return coords;
    }

    public void setCoords(FaceCoordinates coords) {
        this.coords = coords;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(avatar);
        dest.writeString(normal);
        dest.writeString(downsize);
        dest.writeInt(offset);
        dest.writeInt(limit);
        // A boolean goes out as one byte: 1 for true and 0 for false.
        dest.writeByte((byte) (isPrimary ? 1 : 0));
        dest.writeInt(totalLikes);
        // A null imgSize is written as a new ImageSize, so the reader always finds a Parcelable in
        // this slot. The same swap follows for coords, which then reads back with all four values
        // zero and isEmpty true.
        if (imgSize != null) {
            dest.writeParcelable(imgSize, flags);
        } else {
            dest.writeParcelable(new ImageSize(), flags);
        }
        if (coords != null) {
            dest.writeParcelable(coords, flags);
        } else {
            dest.writeParcelable(new FaceCoordinates(), flags);
        }
        // attributes goes out as it is. writeParcelable records a null marker for null, and
        // readParcelable then returns null on the other side.
        dest.writeParcelable(attributes, flags);
    }

    public PhotoAttributes getAttributes() {
        return attributes;
    }

    public static class FaceCoordinates implements Parcelable {

        @Expose
        public int x;
        @Expose
        public int y;
        @Expose
        public int w;
        @Expose
        public int h;

        public FaceCoordinates() {

        }

        @Override
        public String toString() {
            return "FaceCoordinates [x=" + x + ", y=" + y + ", w=" + w + ", h=" + h + "]";
        }

        /**
         * True only when all four values are zero; x=5 with w=0 still counts as not empty.
         */
        public boolean isEmpty() {
            return x == 0 && y == 0 && w == 0 && h == 0;
        }

        /**
         * Converts an origin plus a size into Rect edges: x=10, y=20, w=30, h=40 gives left 10,
         * top 20, right 40, bottom 60.
         */
        public Rect getRect() {
            return new Rect(x, y, x + w, y + h);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(x);
            dest.writeInt(y);
            dest.writeInt(w);
            dest.writeInt(h);
        }

        public static final Creator<FaceCoordinates> CREATOR = new Creator<FaceCoordinates>() {
            public FaceCoordinates createFromParcel(Parcel source) {
                return new FaceCoordinates(source);
            }

            @Override
            public FaceCoordinates[] newArray(int size) {
                return new FaceCoordinates[size];
            }
        };

        /**
         * Reads x, y, w and h in the order writeToParcel writes them.
         */
        private FaceCoordinates(Parcel in) {
            x = in.readInt();
            y = in.readInt();
            w = in.readInt();
            h = in.readInt();
        }
    }

}
