package com.brinotia.innotechpush.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brinotia.innotechpush.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送SDK的本地库：客户端日志、未发出的长连接 ack、未上报的通知事件
 */
public class DbUtils {
    static final String TABLE_CLIENT_LOG = "client_log";
    static final String TABLE_SOCKET_ACK = "socket_ack";
    public static final String TABLE_CLIENT_MSG_NOTIFY = "client_msg_notify";

    private static final String DB_NAME = "brinotia_push.db";
    /**
     * Maximum number of client_log rows kept by addClientLog.
     */
    private static final int MAX_CLIENT_LOGS = 200;

    private static PushDbHelper helper;
    private static Context helperContext;

    private static class PushDbHelper extends SQLiteOpenHelper {
        PushDbHelper(Context context) {
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // onCreate runs only on a new database file. With onUpgrade empty, editing these
            // statements does not change tables on existing installs.
            db.execSQL("CREATE TABLE " + TABLE_CLIENT_LOG + " (id INTEGER PRIMARY KEY AUTOINCREMENT, code INTEGER, log TEXT, time INTEGER)");
            db.execSQL("CREATE TABLE " + TABLE_SOCKET_ACK + " (id INTEGER PRIMARY KEY AUTOINCREMENT, cmd INTEGER, json TEXT)");
            db.execSQL("CREATE TABLE " + TABLE_CLIENT_MSG_NOTIFY + " (id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * 打开（或复用）推送库；context 为 null 时复用上次打开的库，没有则返回 null
     */
    static synchronized SQLiteDatabase getDb(Context context) {
        // Each process has its own helper. A different application context closes the old helper
        // and opens a new one; a null context keeps the current one.
        if (context != null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            if (helper == null || helperContext != app) {
                if (helper != null) {
                    helper.close();
                }
                helper = new PushDbHelper(app);
                helperContext = app;
            }
        }
        // Can throw while opening the file. Callers in this class catch it.
        return helper == null ? null : helper.getWritableDatabase();
    }

    public static void addClientLog(Context context, int code, String log) {
        try {
            // getDb returns null if no context was ever given. The resulting exception is caught
            // below and only logged.
            SQLiteDatabase db = getDb(context);
            ContentValues values = new ContentValues();
            values.put("code", code);
            values.put("log", log);
            values.put("time", System.currentTimeMillis());
            db.insert(TABLE_CLIENT_LOG, null, values);
            // 只保留最近的日志
            db.execSQL("DELETE FROM " + TABLE_CLIENT_LOG + " WHERE id NOT IN (SELECT id FROM " + TABLE_CLIENT_LOG
                    + " ORDER BY id DESC LIMIT ?)", new Object[]{MAX_CLIENT_LOGS});
        } catch (Exception e) {
            LogUtils.e(context, "addClientLog failed:" + e.getMessage());
        }
    }

    /**
     * 长连接断开时未能写出的 ack，下次登录后重发
     */
    public static void addSocketAck(Context context, String json, int cmd) {
        // Failure is only logged, and the ack is not stored.
        try {
            ContentValues values = new ContentValues();
            values.put("cmd", cmd);
            values.put("json", json);
            getDb(context).insert(TABLE_SOCKET_ACK, null, values);
        } catch (Exception e) {
            LogUtils.e(context, "addSocketAck failed:" + e.getMessage());
        }
    }

    public static void addClientMsgNotify(Context context, String data) {
        try {
            ContentValues values = new ContentValues();
            values.put("data", data);
            getDb(context).insert(TABLE_CLIENT_MSG_NOTIFY, null, values);
        } catch (Exception e) {
            LogUtils.e(context, "addClientMsgNotify failed:" + e.getMessage());
        }
    }

    /**
     * 客户端日志：每行 {id, "code:日志"}
     */
    public static List<String[]> getClientLogs(Context context, int limit) {
        // Example: code 3 and log "x" give "3:x". In SQLite a null log makes the whole value null.
        return query(context, "SELECT id, code || ':' || log FROM " + TABLE_CLIENT_LOG + " ORDER BY id LIMIT ?", limit);
    }

    /**
     * 未上报的通知事件：每行 {id, data}
     */
    public static List<String[]> getClientMsgNotifies(Context context, int limit) {
        // Oldest rows first, because ids grow with each insert.
        return query(context, "SELECT id, data FROM " + TABLE_CLIENT_MSG_NOTIFY + " ORDER BY id LIMIT ?", limit);
    }

    public static void deleteClientLogs(Context context, List<String[]> rows) {
        delete(context, TABLE_CLIENT_LOG, rows);
    }

    public static void deleteClientMsgNotifies(Context context, List<String[]> rows) {
        delete(context, TABLE_CLIENT_MSG_NOTIFY, rows);
    }

    /**
     * Never returns null. On error it returns the rows read so far, possibly none.
     */
    private static List<String[]> query(Context context, String sql, int limit) {
        List<String[]> rows = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getDb(context).rawQuery(sql, new String[]{String.valueOf(limit)});
            while (cursor.moveToNext()) {
                rows.add(new String[]{cursor.getString(0), cursor.getString(1)});
            }
        } catch (Exception e) {
            LogUtils.e(context, "query failed:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rows;
    }

    /**
     * No transaction: if a delete fails midway, the remaining rows stay and are sent again by the
     * next upload.
     */
    private static void delete(Context context, String table, List<String[]> rows) {
        try {
            SQLiteDatabase db = getDb(context);
            for (String[] row : rows) {
                db.delete(table, "id = ?", new String[]{row[0]});
            }
        } catch (Exception e) {
            LogUtils.e(context, "delete failed:" + e.getMessage());
        }
    }
}
