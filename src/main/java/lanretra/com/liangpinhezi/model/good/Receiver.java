/*
 * Holds one receiver address as a Parcelable so it can travel in Intents and Bundles.
 * writeToParcel and the Parcel constructor must use the same field order: _id, name, phone,
 * address.
 */
package lanretra.com.liangpinhezi.model.good;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A receiver address of the user: who, which phone, where.
 */
public class Receiver implements Parcelable {
    public String _id;
    public String name;
    public String phone;
    public String address;

    public Receiver() {
    }

    @Override
    public String toString() {
        // Lists all four fields, printing null for unset ones.
        return "Receiver{" +
                "_id='" + _id + '\'' +
                ", name='" + name + '\'' +
                ", phone='" + phone + '\'' +
                ", address='" + address + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor below; null strings come back as null.
        dest.writeString(this._id);
        dest.writeString(this.name);
        dest.writeString(this.phone);
        dest.writeString(this.address);
    }

    protected Receiver(Parcel in) {
        this._id = in.readString();
        this.name = in.readString();
        this.phone = in.readString();
        this.address = in.readString();
    }

    /**
     * Parcelable lookup needs this public static CREATOR to rebuild receivers from a Parcel.
     */
    public static final Creator<Receiver> CREATOR = new Creator<Receiver>() {
        @Override
        public Receiver createFromParcel(Parcel source) {
            return new Receiver(source);
        }

        @Override
        public Receiver[] newArray(int size) {
            return new Receiver[size];
        }
    };
}
