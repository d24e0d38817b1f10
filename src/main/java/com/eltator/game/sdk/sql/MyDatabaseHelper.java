/*
 * Defines the SQLite file and the single table that OrderDbUtils reads and writes.
 */
package com.eltator.game.sdk.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The order pool's database: orders saved before paying, re-checked until the server says paid. */
public class MyDatabaseHelper extends SQLiteOpenHelper {
    public static final String TABLE = "orders";

    public MyDatabaseHelper(Context ctx) {
        super(ctx, "eltator_order.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The AUTOINCREMENT id records the order in which rows were saved, which
        // queryFirstOrderInfo uses to read oldest first; orderid is UNIQUE, so there is one row
        // per order id.
        db.execSQL("CREATE TABLE " + TABLE
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, orderid TEXT UNIQUE, payparams TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
