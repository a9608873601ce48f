/*
 * Describes a sellable item that may hold child variants, with prices, stock counts, a tax rate
 * and named parameter lists. Identity rests on _id alone, so equals and hashCode treat two copies
 * from different sources as the same good. The Parcelable code writes fields in a fixed order and
 * the Parcel constructor reads them back in that same order, recursing into childGood through
 * CREATOR.
 */
package lanretra.com.liangpinhezi.model.good;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Good implements Parcelable {

    public String _id;
    public String type;
    public Double price;
    public Double originPrice;
    public int soldNO;
    public int leftNO;
    public boolean sell;
    public String name;
    public String thumbnail;
    public String parentGood;
    public String[] differs;

    /**
     * Starts as an empty list so callers can add to it without a null check; reading from a Parcel
     * replaces it with whatever list was written.
     */
    public List<Good> childGood = new ArrayList<>();

    public String[] parameters;
    public String[] parametersValue;
    public double taxRate;

    /**
     * Putting the literal first means a null type yields false rather than throwing.
     */
    public boolean isRoot() {
        return "root".equals(this.type);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Good good = (Good) o;

        // Two goods whose _id are both null count as equal, matching hashCode returning 0 for
        // both.
        return _id != null ? _id.equals(good._id) : good._id == null;
    }

    @Override
    public int hashCode() {
        return _id != null ? _id.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "Good{" +
                "_id='" + _id + '\'' +
                ", type='" + type + '\'' +
                ", price=" + price +
                ", originPrice=" + originPrice +
                ", soldNO=" + soldNO +
                ", leftNO=" + leftNO +
                ", name='" + name + '\'' +
                ", thumbnail='" + thumbnail + '\'' +
                ", parentGood='" + parentGood + '\'' +
                ", differs=" + Arrays.toString(differs) +
                ", childGood=" + childGood +
                ", parameters=" + Arrays.toString(parameters) +
                ", parametersValue=" + Arrays.toString(parametersValue) +
                ", taxRate=" + taxRate +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this._id);
        dest.writeString(this.type);
        // writeValue keeps the Double boxed, so a null price survives the round trip, which
        // writeDouble could not carry.
        dest.writeValue(this.price);
        dest.writeValue(this.originPrice);
        dest.writeInt(this.soldNO);
        dest.writeInt(this.leftNO);
        // A boolean is stored as one byte, 1 for true and 0 for false; the reader treats any
        // nonzero byte as true.
        dest.writeByte(this.sell ? (byte) 1 : (byte) 0);
        dest.writeString(this.name);
        dest.writeString(this.thumbnail);
        dest.writeString(this.parentGood);
        dest.writeStringArray(this.differs);
        // Each child is written through its own writeToParcel, so nesting goes as deep as the tree
        // of goods.
        dest.writeTypedList(this.childGood);
        dest.writeStringArray(this.parameters);
        dest.writeStringArray(this.parametersValue);
        dest.writeDouble(this.taxRate);
    }

    public Good() {
    }

    /**
     * Reads must follow writeToParcel field by field; a new field has to be added at the same
     * position on both sides.
     */
    protected Good(Parcel in) {
        this._id = in.readString();
        this.type = in.readString();
        this.price = (Double) in.readValue(Double.class.getClassLoader());
        this.originPrice = (Double) in.readValue(Double.class.getClassLoader());
        this.soldNO = in.readInt();
        this.leftNO = in.readInt();
        this.sell = in.readByte() != 0;
        this.name = in.readString();
        this.thumbnail = in.readString();
        this.parentGood = in.readString();
        this.differs = in.createStringArray();
        this.childGood = in.createTypedArrayList(Good.CREATOR);
        this.parameters = in.createStringArray();
        this.parametersValue = in.createStringArray();
        this.taxRate = in.readDouble();
    }

    public static final Parcelable.Creator<Good> CREATOR = new Parcelable.Creator<Good>() {
        @Override
        public Good createFromParcel(Parcel source) {
            return new Good(source);
        }

        @Override
        public Good[] newArray(int size) {
            return new Good[size];
        }
    };
}
