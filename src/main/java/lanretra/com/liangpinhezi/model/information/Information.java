/*
 * Represents one posted item with an author, categories, required enrollment fields, images,
 * dispatch ways, a sale address, prices, four dates, counters and a status. Identity is the _id
 * alone, so lists and sets match items by id regardless of other fields. The class moves between
 * Android components as a Parcel: writeToParcel and the Parcel constructor walk the same field
 * order, nesting User, GoodCategory and Receiver through their own Parcelable code and encoding
 * each Date as epoch milliseconds with -1 for null.
 */
package lanretra.com.liangpinhezi.model.information;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Date;

import lanretra.com.liangpinhezi.model.good.GoodCategory;
import lanretra.com.liangpinhezi.model.good.Receiver;
import lanretra.com.liangpinhezi.model.support.User;

public class Information implements Parcelable {
    public String _id;

    /**
     * Builds an instance holding only the id; since equals compares _id alone, it matches any full
     * instance with the same id, which suits lookups in a list.
     */
    public Information(String _id) {
        this._id = _id;
    }

    /**
     * Pinned flag; it is written to and read from the Parcel after the dates.
     */
    public boolean isTop = false;
    public User author;
    public String postBy;
    public String type;
    public String name;
    public String contact;
    public String company;
    public int capacity;
    public boolean shareInSchools;
    public String address;
    public GoodCategory rootCategory;
    public GoodCategory category;
    public String[] enrollRequired;
    public int visit;
    public int commentNumber;
    public String[] images;
    public String descriptionPhone;
    public String[] dispatchWay;
    public Receiver sellAddress;
    /**
     * Prices are strings here, unlike Good's Double fields, so they travel as text with no numeric
     * parsing.
     */
    public String price;
    public String originPrice;
    public boolean inSell;
    public Date addDate;
    public Date startDate;
    public Date endDate;
    public Date enrollStartDate;
    public String status;


    public Information() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Information that = (Information) o;

        // Only _id takes part, and hashCode below uses the same field, keeping equal objects in
        // the same hash bucket.
        return _id.equals(that._id);

    }

    @Override
    public int hashCode() {
        return _id.hashCode();
    }

    @Override
    public String toString() {
        // Prints most fields but skips isTop, category, shareInSchools, inSell and status.
        return "Information{" +
                "_id='" + _id + '\'' +
                ", author=" + author +
                ", postBy='" + postBy + '\'' +
                ", type='" + type + '\'' +
                ", name='" + name + '\'' +
                ", contact='" + contact + '\'' +
                ", company='" + company + '\'' +
                ", capacity=" + capacity +
                ", address='" + address + '\'' +
                ", rootCategory=" + rootCategory +
                ", enrollRequired=" + Arrays.toString(enrollRequired) +
                ", visit=" + visit +
                ", commentNumber=" + commentNumber +
                ", images=" + Arrays.toString(images) +
                ", descriptionPhone='" + descriptionPhone + '\'' +
                ", dispatchWay=" + Arrays.toString(dispatchWay) +
                ", sellAddress=" + sellAddress +
                ", price='" + price + '\'' +
                ", originPrice='" + originPrice + '\'' +
                ", addDate=" + addDate +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", enrollStartDate=" + enrollStartDate +
                '}';
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this._id);
        // writeParcelable records the nested object's class name with its data, which is why the
        // reader passes a class loader for each nested type.
        dest.writeParcelable(this.author, flags);
        dest.writeString(this.postBy);
        dest.writeString(this.type);
        dest.writeString(this.name);
        dest.writeString(this.contact);
        dest.writeString(this.company);
        dest.writeInt(this.capacity);
        // Booleans go out as single bytes, 1 or 0, and come back true for any nonzero byte.
        dest.writeByte(this.shareInSchools ? (byte) 1 : (byte) 0);
        dest.writeString(this.address);
        dest.writeParcelable(this.rootCategory, flags);
        dest.writeParcelable(this.category, flags);
        dest.writeStringArray(this.enrollRequired);
        dest.writeInt(this.visit);
        dest.writeInt(this.commentNumber);
        dest.writeStringArray(this.images);
        dest.writeString(this.descriptionPhone);
        dest.writeStringArray(this.dispatchWay);
        dest.writeParcelable(this.sellAddress, flags);
        dest.writeString(this.price);
        dest.writeString(this.originPrice);
        dest.writeByte(this.inSell ? (byte) 1 : (byte) 0);
        // Each date becomes its millisecond time, with -1 meaning null; the reader turns -1 back
        // into null.
        dest.writeLong(this.addDate != null ? this.addDate.getTime() : -1);
        dest.writeLong(this.startDate != null ? this.startDate.getTime() : -1);
        dest.writeLong(this.endDate != null ? this.endDate.getTime() : -1);
        dest.writeLong(this.enrollStartDate != null ? this.enrollStartDate.getTime() : -1);
        // isTop and status come after the dates, and the constructor reads them at this same
        // position.
        dest.writeByte(this.isTop ? (byte) 1 : (byte) 0);
        dest.writeString(this.status);
    }

    /**
     * Must read every field in writeToParcel's exact order; a field added or moved on only one
     * side shifts all later reads.
     */
    protected Information(Parcel in) {
        this._id = in.readString();
        // The class loader lets readParcelable find the nested User's CREATOR.
        this.author = in.readParcelable(User.class.getClassLoader());
        this.postBy = in.readString();
        this.type = in.readString();
        this.name = in.readString();
        this.contact = in.readString();
        this.company = in.readString();
        this.capacity = in.readInt();
        this.shareInSchools = in.readByte() != 0;
        this.address = in.readString();
        this.rootCategory = in.readParcelable(GoodCategory.class.getClassLoader());
        this.category = in.readParcelable(GoodCategory.class.getClassLoader());
        this.enrollRequired = in.createStringArray();
        this.visit = in.readInt();
        this.commentNumber = in.readInt();
        this.images = in.createStringArray();
        this.descriptionPhone = in.readString();
        this.dispatchWay = in.createStringArray();
        this.sellAddress = in.readParcelable(Receiver.class.getClassLoader());
        this.price = in.readString();
        this.originPrice = in.readString();
        this.inSell = in.readByte() != 0;
        long tmpAddDate = in.readLong();
        this.addDate = tmpAddDate == -1 ? null : new Date(tmpAddDate);
        long tmpStartDate = in.readLong();
        this.startDate = tmpStartDate == -1 ? null : new Date(tmpStartDate);
        long tmpEndDate = in.readLong();
        this.endDate = tmpEndDate == -1 ? null : new Date(tmpEndDate);
        long tmpEnrollStartDate = in.readLong();
        this.enrollStartDate = tmpEnrollStartDate == -1 ? null : new Date(tmpEnrollStartDate);
        this.isTop = in.readByte() != 0;
        this.status = in.readString();
    }

    public static final Parcelable.Creator<Information> CREATOR = new Parcelable.Creator<Information>() {
        @Override
        public Information createFromParcel(Parcel source) {
            return new Information(source);
        }

        @Override
        public Information[] newArray(int size) {
            return new Information[size];
        }
    };
}
