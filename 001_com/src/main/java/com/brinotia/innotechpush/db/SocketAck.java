package com.brinotia.innotechpush.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 长连接断开时未发出的 ack（表 socket_ack）
 */
public class SocketAck {
    /**
     * Primary key of the socket_ack row, used by delete().
     */
    private long id;
    private int cmd;
    private String json;

    /**
     * 按条件查询，whereClause 中的 ? 依次由 whereArgs 代入，例如 find(SocketAck.class, "cmd = ?", "6")
     */
    public static List<SocketAck> find(Class<SocketAck> type, String whereClause, String... whereArgs) {
        List<SocketAck> acks = new ArrayList<>();
        SQLiteDatabase db = DbUtils.getDb(null);
        if (db == null) {
            return acks;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(DbUtils.TABLE_SOCKET_ACK, new String[]{"id", "cmd", "json"}, whereClause, whereArgs,
                    null, null, "id");
            while (cursor.moveToNext()) {
                SocketAck ack = new SocketAck();
                ack.id = cursor.getLong(0);
                ack.cmd = cursor.getInt(1);
                ack.json = cursor.getString(2);
                acks.add(ack);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return acks;
    }

    /**
     * True only when a row was removed. Returns false if the database was never opened or the row
     * is already gone.
     */
    public boolean delete() {
        SQLiteDatabase db = DbUtils.getDb(null);
        return db != null && db.delete(DbUtils.TABLE_SOCKET_ACK, "id = ?", new String[]{String.valueOf(id)}) > 0;
    }

    public int getCmd() {
        return cmd;
    }

    public String getJson() {
        return json;
    }
}
