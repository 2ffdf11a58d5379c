/*
 * Models a profile visit as a notification whose identity is only its sender and recipient. equals
 * and hashCode ignore time, unread and deleted state, so two visits from the same sender to the
 * same recipient at different times compare equal and collide in hash-based collections. Parceling
 * writes all five fields in a fixed order, and CREATOR reads them back in that same order.
 */
package com.galbeto.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A visit of the current user's profile. Like the visitors_cache key, a visitor is identified by
 * sender and recipient.
 */
public class Visitor extends BaseNotification implements Parcelable {

    /**
     * New visits start unread.
     */
    public Visitor() {
        // Parcel restore calls this constructor too, and then overwrites this flag with the
        // parceled value.
        this.unread = true;
    }

    @Override
    public int hashCode() {
        // Adding the two hashes makes the result order-blind. A visit from A to B and one from B
        // to A share a hash but are not equal. The int sum wraps on overflow. With sender hash 5
        // and recipient hash 7 the result is 33 + 5 + 7 = 45.
        int hash = 33;
        hash += (sender == null) ? 0 : sender.hashCode();
        hash += (recipient == null) ? 0 : recipient.hashCode();
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // getClass rather than instanceof means that an instance of a subclass never equals a
        // plain Visitor.
        if (obj == null || getClass() != obj.getClass())
            return false;
        Visitor other = (Visitor) obj;
        return (sender == null ? other.sender == null : sender.equals(other.sender))
                && (recipient == null ? other.recipient == null : recipient.equals(other.recipient));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same layout as Wink: recipient, sender, time, unread, deleted.
        dest.writeParcelable(recipient, flags);
        dest.writeParcelable(sender, flags);
        dest.writeLong(time);
        // Booleans travel as 1 or 0; on reading, any value other than 1 becomes false.
        dest.writeInt(unread ? 1 : 0);
        dest.writeInt(isDeleted ? 1 : 0);
    }

    public static final Creator<Visitor> CREATOR = new Creator<Visitor>() {
        @Override
        public Visitor createFromParcel(Parcel source) {
            Visitor result = new Visitor();
            // Reads must follow the write order exactly; otherwise each field takes the bytes of
            // another.
            result.recipient = source.readParcelable(User.class.getClassLoader());
            result.sender = source.readParcelable(User.class.getClassLoader());
            result.time = source.readLong();
            result.unread = source.readInt() == 1;
            result.isDeleted = source.readInt() == 1;
            return result;
        }

        @Override
        public Visitor[] newArray(int size) {
            return new Visitor[size];
        }
    };
}
