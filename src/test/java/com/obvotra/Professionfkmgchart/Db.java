package com.obvotra.Professionfkmgchart;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

/** The app's database, as the tests read and write it. */
final class Db {

    private static SQLiteDatabase open() {
        return RuntimeEnvironment.getApplication().openOrCreateDatabase("Professionfkmgchart.db", 0, null);
    }

    /** The first column of the first row. */
    static String query(String sql) {
        SQLiteDatabase db = open();
        Cursor c = db.rawQuery(sql, null);
        c.moveToFirst();
        String s = c.getString(0);
        c.close();
        db.close();
        return s;
    }

    static void exec(String sql, Object... args) {
        SQLiteDatabase db = open();
        db.execSQL(sql, args);
        db.close();
    }
}
