/*
 * Stores comment notifications from the server as RushORM rows and tracks whether each has been
 * read. json2Comment builds an unsaved Comment. saveCommentToDB inserts it only when no row shares
 * its modelID, and markRead sets read and saves again. Unlike the chat queries, the count and list
 * queries here are not filtered by user, and every database call returns a neutral value on
 * failure.
 */
package lanretra.com.liangpinhezi.chat;

import co.uk.rushorm.core.RushObject;
import co.uk.rushorm.core.RushSearch;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lanretra.com.liangpinhezi.util.HttpUtil;
import lanretra.com.liangpinhezi.util.JSONObjectUtilKt;
import lanretra.com.liangpinhezi.util.TimeUtil;

import org.json.JSONObject;

public class Comment extends RushObject {
    public String modelID, author, toUser, information, comment, inComment, good, content;
    public boolean read;
    public Date addDate;

    @Override
    public String toString() {
        return "Comment{" +
                "modelID='" + modelID + '\'' +
                ", author='" + author + '\'' +
                ", toUser='" + toUser + '\'' +
                ", information='" + information + '\'' +
                ", comment='" + comment + '\'' +
                ", inComment='" + inComment + '\'' +
                ", good='" + good + '\'' +
                ", content='" + content + '\'' +
                ", read=" + read +
                ", addDate=" + addDate +
                '}';
    }

    /**
     * Returns null for null input, and read always starts false.
     */
    public static Comment json2Comment(JSONObject object) {
        if (object == null)
            return null;
        Comment comment = new Comment();
        comment.modelID = JSONObjectUtilKt.safeString(object, "_id");
        comment.read = false;
        comment.content = JSONObjectUtilKt.safeString(object, "content");
        comment.information = JSONObjectUtilKt.safeString(object, "information");
        comment.comment = JSONObjectUtilKt.safeString(object, "comment");
        comment.toUser = JSONObjectUtilKt.safeString(object, "toUser");
        comment.good = JSONObjectUtilKt.safeString(object, "good");
        comment.inComment = JSONObjectUtilKt.safeString(object, "inComment");
        comment.addDate = TimeUtil.getDateByUTCTime(JSONObjectUtilKt.safeString(object, "addDate"));
        // author may arrive as a nested object or as a plain id string. The nested object's _id is
        // taken first, and the string form is read only if that left author null.
        JSONObject author = JSONObjectUtilKt.safeJSONObject(object, "author");
        if (author != null) {
            comment.author = JSONObjectUtilKt.safeString(author, "_id");
        }

        if (comment.author == null)
            comment.author = JSONObjectUtilKt.safeString(object, "author");
        return comment;
    }

    /**
     * Counts every unread comment in the table, and returns 0 on failure.
     */
    public static int getUnreadNumber() {
        try {
            return (int) new RushSearch().whereEqual("read", false).count(Comment.class);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns rows newest first from offset start, capped at 1000, or an empty list on failure.
     */
    public static List<Comment> getCommentList(int start) {
        try {
            return new RushSearch().orderDesc("addDate")
                    .setOffset(start).limit(1000).find(Comment.class);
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
     * A failed lookup counts as existing, so saveCommentToDB then skips the save.
     */
    public boolean commentExist() {
        try {
            Comment comment = new RushSearch()
                    .whereEqual("modelID", modelID)
                    .findSingle(Comment.class);
            if (comment != null)
                return true;
            else
                return false;
        } catch (Exception e) {
            return true;
        }
    }

    public void saveCommentToDB() {
        if (!commentExist())
            safeSave();
    }

    public void markRead() {
        if (!read) {
            read = true;
            safeSave();
        }
    }

    /**
     * Sends this comment's modelID as the id query parameter through HttpUtil.putIdentify, with
     * the remaining arguments null.
     */
    public void informServerReceive() {
        String url = "https://www.campus-market.example/information/comment?id=" + modelID;
        HttpUtil.Companion.putIdentify(url, null, null, null);
    }
}
