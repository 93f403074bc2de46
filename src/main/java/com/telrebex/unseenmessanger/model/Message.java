/*
 * Plain value holder whose fields are set once in the constructor and only read through getters.
 * The database, the broadcasts, the list adapters and the widget all pass it around.
 */
package com.telrebex.unseenmessanger.model;

import java.io.Serializable;

/**
 * One stored chat row, or one conversation row when built by getMessagesByApp, where total is its
 * unread count. Serializable so it travels in broadcast and activity extras.
 */
public class Message implements Serializable {

    /**
     * Database row id. The broadcast copy of a stored message carries the same id, and the widget
     * uses it as a stable item id.
     */
    private long id;
    private String title;
    private String message;
    private long date;
    /**
     * For a one-to-one chat this also holds the contact's title, so lookups by group name work for
     * both types.
     */
    private String groupName;
    private int type;
    private int status;
    private int appId;
    private int total;

    public Message(long id, String title, String message, long date, String groupName, int type,
                   int status, int appId, int total) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.date = date;
        this.groupName = groupName;
        this.type = type;
        this.status = status;
        this.appId = appId;
        this.total = total;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public long getDate() {
        return date;
    }

    public String getGroupName() {
        return groupName;
    }

    /**
     * 0 for a one-to-one chat, 1 for a group message.
     */
    public int getType() {
        return type;
    }

    /**
     * 1 while unread, 0 once read.
     */
    public int getStatus() {
        return status;
    }

    /**
     * The AppController.AppType ordinal of the source app.
     */
    public int getAppId() {
        return appId;
    }

    public int getTotal() {
        return total;
    }
}
