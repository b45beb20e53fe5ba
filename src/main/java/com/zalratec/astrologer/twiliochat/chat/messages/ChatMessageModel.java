/*
 * A serializable chat message record with public fields and setters. The text, type, user id and
 * sender getters turn a null field into an empty string, so callers reading through them never see
 * null.
 */
package com.zalratec.astrologer.twiliochat.chat.messages;

import java.io.Serializable;

/**
 * Used for Handing Chat
 */
public class ChatMessageModel implements Serializable {
    public String From = "";
    public String To = "";
    public String Text = "";
    public String UserId = "";
    /**
     * Unlike the string fields above, Type starts as null, though getType still returns an empty
     * string for it.
     */
    public String Type;
    public long MsgTime;
    /**
     * Private, but still serialized along with the public fields.
     */
    private boolean isSeen;

    public boolean isSeen() {
        return isSeen;
    }

    public void setSeen(boolean seen) {
        isSeen = seen;
    }


    public String getText() {
        return Text == null ? "" : Text;
    }

    public String getType() {
        return Type == null ? "" : Type;
    }

    public String getUserId() {
        return UserId == null ? "" : UserId;
    }

    public String getFrom() {
        return From == null ? "" : From;
    }

    public void setFrom(String from) {
        From = from;
    }

    public void setTo(String to) {
        To = to;
    }

    public void setText(String text) {
        Text = text;
    }

    public void setMsgTime(long msgTime) {
        MsgTime = msgTime;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public void setType(String type) {
        Type = type;
    }
}
