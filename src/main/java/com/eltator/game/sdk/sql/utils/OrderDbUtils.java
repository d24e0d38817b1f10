/*
 * Keeps pending orders in the table MyDatabaseHelper defines, opening a fresh writable database
 * for each call and closing it before returning. Orders come back one at a time, lowest id first,
 * and leave the table only through deleteOrder.
 */
package com.eltator.game.sdk.sql.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.eltator.game.sdk.sql.MyDatabaseHelper;
import com.eltator.game.sdk.sql.dao.Order;

/** Saves, reads (oldest first) and deletes the orders of the order pool. */
public class OrderDbUtils {
    private static OrderDbUtils instance;

    public static OrderDbUtils getDefault() {
        if (instance == null) instance = new OrderDbUtils();
        return instance;
    }

    private SQLiteDatabase db(Context ctx) {
        return new MyDatabaseHelper(ctx).getWritableDatabase();
    }

    public void saveOrderInfo(Context ctx, Order order) {
        SQLiteDatabase db = db(ctx);
        // Because orderid is UNIQUE, saving an existing id deletes its row and inserts a new one
        // with a higher id, which moves that order to the back of the queue.
        db.execSQL("INSERT OR REPLACE INTO " + MyDatabaseHelper.TABLE + " (orderid, payparams) VALUES (?, ?)",
                new Object[]{order.getOrderId(), order.getPayParams()});
        db.close();
    }

    /** The oldest saved order, or null. */
    public Order queryFirstOrderInfo(Context ctx) {
        SQLiteDatabase db = db(ctx);
        Cursor c = db.rawQuery("SELECT orderid, payparams FROM " + MyDatabaseHelper.TABLE + " ORDER BY id LIMIT 1", null);
        Order order = null;
        // On an empty table moveToFirst fails and null is returned.
        if (c.moveToFirst()) {
            order = new Order();
            order.setOrderId(c.getString(0));
            order.setPayParams(c.getString(1));
        }
        c.close();
        db.close();
        return order;
    }

    public void deleteOrder(Context ctx, String orderId) {
        SQLiteDatabase db = db(ctx);
        // An unknown orderId deletes nothing.
        db.delete(MyDatabaseHelper.TABLE, "orderid = ?", new String[]{orderId});
        db.close();
    }
}
