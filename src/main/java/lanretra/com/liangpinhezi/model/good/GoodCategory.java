/*
 * Holds one node of a category tree with display assets, a boxed tax rate that may be null, and
 * its child categories. Fields are written and read in one matched order, recursing into children
 * through CREATOR. toString leaves out children, so printing a node does not walk its subtree.
 */
package lanretra.com.liangpinhezi.model.good;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class GoodCategory implements Parcelable {
    public String _id;

    /**
     * Sets only the id; every other field stays null.
     */
    public GoodCategory(String _id) {
        this._id = _id;
    }

    public String parentCategory;
    public String thumbnail;
    public String name;
    public Double taxRate;
    public String bgColor;
    public String bgImage;
    public List<GoodCategory> children;

    @Override
    public String toString() {
        return "GoodCategory{" +
                "_id='" + _id + '\'' +
                ", parentCategory='" + parentCategory + '\'' +
                ", thumbnail='" + thumbnail + '\'' +
                ", name='" + name + '\'' +
                ", taxRate=" + taxRate +
                ", bgColor='" + bgColor + '\'' +
                ", bgImage='" + bgImage + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this._id);
        dest.writeString(this.parentCategory);
        dest.writeString(this.thumbnail);
        dest.writeString(this.name);
        // writeValue is used so a null taxRate comes back null instead of failing on unboxing.
        dest.writeValue(this.taxRate);
        dest.writeString(this.bgColor);
        dest.writeString(this.bgImage);
        // Children are written last, and the constructor reads them last through this class's
        // CREATOR, rebuilding the subtree.
        dest.writeTypedList(this.children);
    }

    public GoodCategory() {
    }

    protected GoodCategory(Parcel in) {
        this._id = in.readString();
        this.parentCategory = in.readString();
        this.thumbnail = in.readString();
        this.name = in.readString();
        this.taxRate = (Double) in.readValue(Double.class.getClassLoader());
        this.bgColor = in.readString();
        this.bgImage = in.readString();
        this.children = in.createTypedArrayList(GoodCategory.CREATOR);
    }

    public static final Parcelable.Creator<GoodCategory> CREATOR = new Parcelable.Creator<GoodCategory>() {
        @Override
        public GoodCategory createFromParcel(Parcel source) {
            return new GoodCategory(source);
        }

        @Override
        public GoodCategory[] newArray(int size) {
            return new GoodCategory[size];
        }
    };
}
