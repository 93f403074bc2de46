/*
 * Stores captured messages and per-group member colors in a local SQLite database and reads them
 * back as Message objects. Each operation gets a database handle from DatabaseHelper, runs one
 * query, insert, update or delete on the chat or groupHistory table, and most close the handle
 * before returning. The shared database field only holds the handle of the latest call. Reads go
 * through the column names declared in DatabaseHelper.onCreate, so a column renamed there must be
 * renamed in every query string too.
 */
package com.telrebex.unseenmessanger.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.telrebex.unseenmessanger.model.Message;
import com.telrebex.unseenmessanger.utility.AppController;

import java.util.ArrayList;

public class MessageDatabase {

    private DatabaseHelper helper;
    private SQLiteDatabase database;

    public MessageDatabase(Context context) {
        helper = new DatabaseHelper(context);
    }

    /**
     * Reads the row at the cursor's current position, so the caller must already have moved it
     * onto a row. total is set to 0 because these queries carry no aggregate.
     */
    private Message cursorToMessage(Cursor cursor) {
        return new Message(
                cursor.getLong(cursor.getColumnIndex("_id")),
                cursor.getString(cursor.getColumnIndex("_title")),
                cursor.getString(cursor.getColumnIndex("_message")),
                cursor.getLong(cursor.getColumnIndex("_date")),
                cursor.getString(cursor.getColumnIndex("_group_name")),
                cursor.getInt(cursor.getColumnIndex("_type")),
                cursor.getInt(cursor.getColumnIndex("_status")),
                cursor.getInt(cursor.getColumnIndex("_appid")),
                0);
    }

    /**
     * Matches on group and member names alone and takes the newest row, since results are sorted
     * by _id descending. Returns 0 when no row matches.
     */
    int getGroupColor(String groupName, String memberName) {
        int color = 0;
        database = helper.getReadableDatabase();
        Cursor cursor = database.query("groupHistory",
                new String[]{"_color"},
                "_group_name =? AND _member_name =?",
                new String[]{groupName, memberName},
                null, null, "_id DESC");
        if (cursor.moveToFirst())
            color = cursor.getInt(cursor.getColumnIndex("_color"));
        cursor.close();
        database.close();
        return color;
    }

    /**
     * Every new row starts with _status 1 (unread) and _sent 0. Returns the new row id from
     * SQLite, or -1 if the insert fails.
     */
    public long insertMessage(String title, String message, long date, String groupName, int type, int appId) {
        database = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("_title", title);
        values.put("_message", message);
        values.put("_date", date);
        values.put("_group_name", groupName);
        values.put("_type", type);
        values.put("_status", 1);
        values.put("_appid", appId);
        values.put("_sent", 0);
        long insertId = database.insert("chat", null, values);
        database.close();
        return insertId;
    }

    /**
     * Returns null when no row has that id.
     */
    public Message getMessage(long id) {
        Message message = null;
        database = helper.getReadableDatabase();
        Cursor cursor = database.query("chat",
                new String[]{"_id", "_title", "_message", "_date", "_group_name", "_type", "_status", "_appid"},
                "_id =?", new String[]{String.valueOf(id)}, null, null, null);
        if (cursor.moveToFirst())
            message = cursorToMessage(cursor);
        cursor.close();
        return message;
    }

    // one row per conversation, with the sum of its unread flags as "total"
    public ArrayList<Message> getMessagesByApp(int appId) {
        ArrayList<Message> messages = new ArrayList<>();
        database = helper.getReadableDatabase();
        // Groups by conversation name and app, so under AppType.All two apps' conversations with
        // the same name stay separate. With _status 1 for unread and 0 for read, a conversation of
        // three rows with two unread gets total 2. The other columns come from one row that SQLite
        // chooses within each group.
        Cursor cursor = database.query("chat",
                new String[]{"_id", "_title", "_message", "_date", "_group_name", "_type", "_status", "_appid", "SUM(_status) AS total"},
                appId == AppController.AppType.All.ordinal() ? null : "_appid =?",
                appId == AppController.AppType.All.ordinal() ? null : new String[]{String.valueOf(appId)},
                "_group_name , _appid", null, "_id DESC");
        while (cursor.moveToNext()) {
            messages.add(new Message(cursor.getLong(cursor.getColumnIndex("_id")),
                    cursor.getString(cursor.getColumnIndex("_title")),
                    cursor.getString(cursor.getColumnIndex("_message")),
                    cursor.getLong(cursor.getColumnIndex("_date")),
                    cursor.getString(cursor.getColumnIndex("_group_name")),
                    cursor.getInt(cursor.getColumnIndex("_type")),
                    cursor.getInt(cursor.getColumnIndex("_status")),
                    cursor.getInt(cursor.getColumnIndex("_appid")),
                    cursor.getInt(cursor.getColumnIndex("total"))));
        }
        cursor.close();
        database.close();
        return messages;
    }

    public ArrayList<Message> findMessages(String name, int type, int appId) {
        ArrayList<Message> messages = new ArrayList<>();
        database = helper.getReadableDatabase();
        // Type 0 looks up a one-to-one chat by its title; any other type looks up a group by its
        // name.
        String column = type == 0 ? "_title =? AND _type =?" : "_group_name =? AND _type =?";
        Cursor cursor = database.query("chat",
                new String[]{"_id", "_title", "_message", "_date", "_group_name", "_type", "_status", "_appid"},
                column + " AND _appid =?", new String[]{name, String.valueOf(type), String.valueOf(appId)},
                null, null, "_id DESC");
        while (cursor.moveToNext()) {
            messages.add(cursorToMessage(cursor));
        }
        cursor.close();
        database.close();
        return messages;
    }

    /**
     * Sets _status to 0 on every row of the conversation, which brings its total in
     * getMessagesByApp to 0.
     */
    void markGroupRead(int appId, String groupName) {
        database = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("_status", 0);
        database.update("chat", values, "_appid =? AND _group_name =?", new String[]{String.valueOf(appId), groupName});
        database.close();
    }

    /**
     * Inserts a color only if no row exists yet for the same group, member and app, so the first
     * color saved for a member is the one kept.
     */
    public void saveGroupHistory(String group, String memberName, int color, int appId) {
        database = helper.getReadableDatabase();
        Cursor cursor = database.query("groupHistory",
                new String[]{"_id"},
                "_group_name=? AND _member_name =? AND _appid =?",
                new String[]{group, memberName, String.valueOf(appId)},
                null, null, "_id DESC");
        if (!cursor.moveToFirst()) {
            database = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("_group_name", group);
            values.put("_member_name", memberName);
            values.put("_color", color);
            values.put("_appid", appId);
            database.insert("groupHistory", null, values);
        }
        cursor.close();
        database.close();
    }

    /**
     * A match needs date, text and app all equal; the first such row makes the result true.
     */
    public boolean hasMessage(long date, String message, int appId) {
        boolean contain = false;
        database = helper.getReadableDatabase();
        Cursor cursor = database.query("chat",
                new String[]{"_id"},
                "_date=? AND _message =? AND _appid =?",
                new String[]{String.valueOf(date), message, String.valueOf(appId)},
                null, null, "_id DESC");
        if (cursor.moveToNext()) contain = true;
        cursor.close();
        database.close();
        return contain;
    }

    /**
     * Removes every chat row of groupName, whatever its app, and only the groupHistory rows for
     * that person in that group.
     */
    void deleteConversation(String person, String groupName) {
        database = helper.getWritableDatabase();
        database.delete("chat", "_group_name =?", new String[]{groupName});
        database.delete("groupHistory", "_member_name =? AND _group_name =?", new String[]{person, groupName});
        database.close();
    }

    /**
     * Opens messanger_db at version 2. onUpgrade drops all three tables and recreates them, so
     * stored messages and colors are lost when the version rises.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        private DatabaseHelper(Context context) {
            super(context, "messanger_db", null, 2);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.d("ContentValues", "onCreate: ");
            db.execSQL("create table contact (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "_title TEXT,_message TEXT" +
                    ",_date TEXT,_group_name TEXT" +
                    ",_type INTEGER" +
                    ",_status INTEGER" +
                    ",_appid INTEGER)");

            db.execSQL("create table groupHistory (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "_group_name TEXT,_member_name TEXT,_color INTEGER,_appid INTEGER)");

            // _sent defaults to 0, which insertMessage also writes explicitly.
            db.execSQL("create table chat (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "_title TEXT,_message TEXT" +
                    ",_date TEXT,_group_name TEXT" +
                    ",_type INTEGER" +
                    ",_status INTEGER" +
                    ",_appid INTEGER" +
                    ",_sent INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS contact");
            db.execSQL("DROP TABLE IF EXISTS groupHistory");
            db.execSQL("DROP TABLE IF EXISTS chat");
            onCreate(db);
        }
    }
}
