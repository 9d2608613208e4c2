/*
 * Carries one inbox message's id, time, title, body and read flag through plain getters and
 * setters.
 */
package com.galriro.maitexi.bean;

import java.io.Serializable;

/**
 * A message of the member's inbox; Serializable, since it is handed on in the "message" extra.
 */
public class MessageBean implements Serializable {
    /**
     * Every field must stay serializable for the object to travel as an extra, and String and
     * boolean both are.
     */
    private String id;
    private String addTime;
    private String title;
    private String msg;
    private boolean isRead;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * addTime is a String, so any ordering by it compares text unless the caller parses it first.
     */
    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }
}
