/*
 * Carries one province's id and name between screens as a Parcelable. writeToParcel writes _id and
 * then name, and the Parcel constructor, which CREATOR calls, reads them back in that same order.
 */
package lanretra.com.liangpinhezi.school_choose;

import android.os.Parcel;
import android.os.Parcelable;

import lanretra.com.liangpinhezi.model.support.ID;

/**
 * A province or city of the school choice.
 */
public class Province extends ID implements Parcelable {
    public String name;

    public Province() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this._id);
        dest.writeString(this.name);
    }

    /**
     * The reads must match writeToParcel's order: swapping them would put the name into _id.
     */
    protected Province(Parcel in) {
        this._id = in.readString();
        this.name = in.readString();
    }

    public static final Creator<Province> CREATOR = new Creator<Province>() {
        @Override
        public Province createFromParcel(Parcel source) {
            return new Province(source);
        }

        @Override
        public Province[] newArray(int size) {
            return new Province[size];
        }
    };
}
