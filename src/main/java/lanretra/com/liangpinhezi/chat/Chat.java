/*
 * Maps server JSON chat messages to locally stored RushORM rows and queries them per conversation
 * partner. json2Chat builds an unsaved Chat. saveChatToDB then inserts it only when no row with
 * the same modelID exists, and markRead sets the read flag and saves again. The static queries
 * match a partner's modelID against either fromUser or toUser, newest addDate first. The unread
 * count also requires toUser to be the logged-in user from UserBuffer. Every database call
 * swallows exceptions and returns a neutral value instead.
 */
package lanretra.com.liangpinhezi.chat;

import co.uk.rushorm.core.RushObject;
import co.uk.rushorm.core.RushSearch;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lanretra.com.liangpinhezi.model.support.User;
import lanretra.com.liangpinhezi.singleton.UserBuffer;
import lanretra.com.liangpinhezi.util.HttpUtil;
import lanretra.com.liangpinhezi.util.JSONObjectUtilKt;
import lanretra.com.liangpinhezi.util.TimeUtil;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class Chat extends RushObject {
    /**
     * modelID holds the server's _id and is the key for duplicate checks; fromUser and toUser are
     * compared with user ids.
     */
    public String type, modelID, fromUser, toUser, content;
    public boolean read;
    public Date addDate;

    @Override
    public String toString() {
        return "Chat{" +
                "type='" + type + '\'' +
                ", modelID='" + modelID + '\'' +
                ", fromUser='" + fromUser + '\'' +
                ", toUser='" + toUser + '\'' +
                ", content='" + content + '\'' +
                ", read=" + read +
                ", addDate=" + addDate +
                '}';
    }

    /**
     * Returns null for null input. A missing type becomes "text", and read always starts false
     * whatever the JSON says.
     */
    public static Chat json2Chat(JSONObject object) {
        if (object == null)
            return null;
        Chat chat = new Chat();
        chat.type = JSONObjectUtilKt.safeString(object, "type");
        if (chat.type == null)
            chat.type = "text";
        chat.modelID = JSONObjectUtilKt.safeString(object, "_id");
        chat.fromUser = JSONObjectUtilKt.safeString(object, "fromUser");
        chat.toUser = JSONObjectUtilKt.safeString(object, "toUser");
        chat.content = JSONObjectUtilKt.safeString(object, "content");
        chat.read = false;
        chat.addDate = TimeUtil.getDateByUTCTime(JSONObjectUtilKt.safeString(object, "addDate"));
        return chat;
    }

    public static Chat getLastChatByUser(ChatUser user) {
        try {
            return new RushSearch().whereEqual("fromUser", user.getModelID()).or()
                    .whereEqual("toUser", user.getModelID()).orderDesc("addDate").findSingle(Chat.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Counts unread rows sent to the current user. With a null user it counts across all senders,
     * and it returns 0 when nobody is logged in or the query fails.
     */
    public static int getUnreadNumberByUser(ChatUser user) {
        try {
            User me = UserBuffer.Companion.getInstance().getUser();
            if (me != null) {
                RushSearch search = new RushSearch().whereEqual("toUser", me._id)
                        .and().whereEqual("read", false);
                if (user != null) {
                    search.and().whereEqual("fromUser", user.getModelID());
                }
                return (int) search.count(Chat.class);
            } else {
                return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Page size is 5 for the first page and 10 afterwards, but it is widened to the unread count
     * so every unread message loads: start 0 with 12 unread gives limit 12, and start 20 with 3
     * unread gives limit 10.
     */
    public static List<Chat> getChatListByUser(@NotNull ChatUser user, int start) {
        int size = 5;
        if (start != 0)
            size = 10;
        try {
            int number = getUnreadNumberByUser(user);
            number = Math.max(number, size);
            return new RushSearch().whereEqual("fromUser", user.getModelID()).or()
                    .whereEqual("toUser", user.getModelID()).orderDesc("addDate")
                    .setOffset(start).setLimit(number).find(Chat.class);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public void safeSave() {
        try {
            save();
        } catch (Exception e) {

        }
    }

    /**
     * A failed lookup counts as existing, so saveChatToDB then skips the save.
     */
    public boolean chatExist() {
        try {
            Chat chat = new RushSearch()
                    .whereEqual("modelID", modelID)
                    .findSingle(Chat.class);
            if (chat != null)
                return true;
            else
                return false;
        } catch (Exception e) {
            return true;
        }
    }

    public void saveChatToDB() {
        if (!chatExist())
            safeSave();
    }

    public void markRead() {
        if (!read) {
            read = true;
            safeSave();
        }
    }

    /**
     * Sends this chat's modelID as the id query parameter through HttpUtil.putIdentify, with the
     * other three arguments null.
     */
    public void informServerReceive() {
        String url = "https://www.campus-market.example/chat?id=" + modelID;
        HttpUtil.Companion.putIdentify(url, null, null, null);
    }
}
