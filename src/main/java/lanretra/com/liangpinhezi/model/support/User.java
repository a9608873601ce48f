/*
 * Holds the signed-in user as a Parcelable. The three-argument constructor fills what login gives;
 * the other fields are set separately. getValueForKey reads a public field by name through
 * reflection, so keys must match field names exactly. Parceling packs all fields into one string
 * array whose positions both directions share.
 */
package lanretra.com.liangpinhezi.model.support;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The signed-in user: the token from the login, the rest from the profile.
 */
public class User implements Parcelable {
    public String _id;
    public String username;
    public String token;
    public String nickname;
    public String face;
    public String phone;
    public String school;
    public String name;
    public String gender;
    public String studentID;
    public String email;
    public String grade;
    public String major;
    public String wechat;

    public User() {
    }

    /**
     * Only the login values are set; every profile field stays null.
     */
    public User(String id, String username, String token) {
        this._id = id;
        this.username = username;
        this.token = token;
    }

    /**
     * The profile value named by key, as the profile rows show it; null for an unknown key or an
     * unset value.
     */
    public String getValueForKey(String key) {
        try {
            // For example, "nickname" returns that field. A misspelt key throws
            // NoSuchFieldException, and a non-String field such as CREATOR fails the cast; both
            // are caught and return null.
            return (String) User.class.getField(key).get(this);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fourteen values, from index 0 (_id) to 13 (wechat). The constructor below reads them
        // back by these indexes, so a new field must take the same position in both places.
        dest.writeStringArray(new String[]{_id, username, token, nickname, face, phone, school,
                name, gender, studentID, email, grade, major, wechat});
    }

    protected User(Parcel in) {
        // Expects the array exactly as writeToParcel wrote it.
        String[] values = in.createStringArray();
        _id = values[0];
        username = values[1];
        token = values[2];
        nickname = values[3];
        face = values[4];
        phone = values[5];
        school = values[6];
        name = values[7];
        gender = values[8];
        studentID = values[9];
        email = values[10];
        grade = values[11];
        major = values[12];
        wechat = values[13];
    }

    /**
     * Parcelable lookup needs this public static CREATOR to rebuild users from a Parcel.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
