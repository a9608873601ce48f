// Stand-in for KJChat (org.kymjs.chat.bean.Message): only the members this app calls, plus plain getters.
package org.kymjs.chat.bean;

import android.graphics.Bitmap;

import java.util.Date;

/**
 * One chat message. This app uses type 1 for a photo and 3 for text, and state 1 for sent and
 * 3 for sending.
 */
public class Message {

    private final int type;
    private final int state;
    private final String fromUserName;
    private final String fromUserAvatar;
    private final String toUserName;
    private final String toUserAvatar;
    private String content;
    private final Boolean isSend;
    private final Boolean sendSucces;
    private final Date time;
    private Bitmap mBitmap;

    public Message(int type, int state, String fromUserName, String fromUserAvatar, String toUserName,
                   String toUserAvatar, String content, Boolean isSend, Boolean sendSucces, Date time) {
        this.type = type;
        this.state = state;
        this.fromUserName = fromUserName;
        this.fromUserAvatar = fromUserAvatar;
        this.toUserName = toUserName;
        this.toUserAvatar = toUserAvatar;
        this.content = content;
        this.isSend = isSend;
        this.sendSucces = sendSucces;
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return state;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public String getFromUserAvatar() {
        return fromUserAvatar;
    }

    public String getToUserName() {
        return toUserName;
    }

    public String getToUserAvatar() {
        return toUserAvatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** Whether this user sent the message (as opposed to received it). */
    public Boolean getIsSend() {
        return isSend;
    }

    public Boolean getSendSucces() {
        return sendSucces;
    }

    public Date getTime() {
        return time;
    }

    public Bitmap getmBitmap() {
        return mBitmap;
    }

    public void setmBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
    }
}
