/*
 * Keeps a local RushORM table of chat partners keyed by modelID, built either from server JSON or
 * from the logged-in User. saveUserToDB upserts by modelID and stamps refreshDate each time.
 * getListOfUsers returns every stored partner except the current user, most recently refreshed
 * first, so saving a user moves it to the top of that list. Failures in the database calls are
 * swallowed.
 */
package lanretra.com.liangpinhezi.chat;

import co.uk.rushorm.core.RushObject;
import co.uk.rushorm.core.RushSearch;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lanretra.com.liangpinhezi.model.support.User;
import lanretra.com.liangpinhezi.singleton.UserBuffer;
import lanretra.com.liangpinhezi.util.JSONObjectUtilKt;

import org.json.JSONObject;

public class ChatUser extends RushObject {

    public String nickname, modelID, face;
    public Date refreshDate;

    @Override
    public String toString() {
        return "ChatUser{" +
                "modelID='" + modelID + '\'' +
                ", nickname='" + nickname + '\'' +
                ", face='" + face + '\'' +
                ", refreshDate=" + refreshDate +
                '}';
    }

    public String getModelID() {
        return modelID;
    }

    public String getNickname() {
        return nickname;
    }

    public String getFace() {
        return face;
    }

    public Date getRefreshDate() {
        return refreshDate;
    }

    /**
     * Returns null for null input; refreshDate stays null until saveUserToDB sets it.
     */
    public static ChatUser json2ChatUser(JSONObject object) {
        if (object == null)
            return null;
        ChatUser user = new ChatUser();
        user.modelID = JSONObjectUtilKt.safeString(object, "_id");
        user.nickname = JSONObjectUtilKt.safeString(object, "nickname");
        user.face = JSONObjectUtilKt.safeString(object, "face");
        return user;
    }

    /**
     * user must be non-null, since its fields are read directly.
     */
    public static ChatUser user2ChatUser(User user) {
        ChatUser newUser = new ChatUser();
        newUser.modelID = user._id;
        newUser.nickname = user.nickname;
        newUser.face = user.face;
        return newUser;
    }

    /**
     * Returns an empty list when nobody is logged in or the query fails.
     */
    public static List<ChatUser> getListOfUsers() {
        try {
            User user = UserBuffer.Companion.getInstance().getUser();
            if (user != null) {
                return new RushSearch().whereNotEqual("modelID", user._id)
                        .orderDesc("refreshDate").find(ChatUser.class);
            } else {
                return new ArrayList<>();
            }
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public static ChatUser getUserByModelID(String modelID) {
        try {
            return new RushSearch().whereEqual("modelID", modelID).findSingle(ChatUser.class);
        } catch (Exception e) {
            return null;
        }
    }

    public void safeSave() {
        try {
            save();
        } catch (Exception e) {

        }
    }

    /**
     * When a row with this modelID already exists, that stored row gets the new nickname, face and
     * date and is saved, so this object itself stays unsaved. Otherwise this object is inserted. A
     * query failure skips the save entirely.
     */
    public void saveUserToDB() {
        try {
            ChatUser user = new RushSearch()
                    .whereEqual("modelID", modelID)
                    .findSingle(ChatUser.class);
            if (user == null) {
                refreshDate = new Date();
                safeSave();
            } else {
                user.nickname = nickname;
                user.face = face;
                user.refreshDate = new Date();
                user.safeSave();
            }
        } catch (Exception e) {
            return;
        }
    }

}
