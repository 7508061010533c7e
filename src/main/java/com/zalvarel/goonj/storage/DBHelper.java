/*
 * Keeps the user's followed names in one SQLite table, where each row is a name with its type
 * code. The name column is UNIQUE, so a name can be stored under only one type. Every method opens
 * the database and closes it through try-with-resources before returning. Lists come back ordered
 * by the autoincrement _id, which is insertion order.
 */
package com.zalvarel.goonj.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.zalvarel.goonj.models.Anchor;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite store of what the user follows, by name and type: 0 topics, 1 anchors, 2 programs.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "Goonj.db";
    private static final String TBL_FOLLOWING = "tblUserFollowing";
    private static final String COL_NAME = "name";
    private static final String COL_TYPE = "type";

    public DBHelper(Context context) {
        // Schema version 1. Raising it runs onUpgrade, which drops and recreates the table and so
        // loses every stored follow.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TBL_FOLLOWING + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_NAME + " TEXT UNIQUE, " + COL_TYPE + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TBL_FOLLOWING);
        onCreate(db);
    }

    /**
     * Following a name twice keeps one row.
     */
    public void insertUserFollowing(String name, int type) {
        ContentValues values = new ContentValues();
        values.put(COL_NAME, name);
        values.put(COL_TYPE, type);
        try (SQLiteDatabase db = getWritableDatabase()) {
            // CONFLICT_IGNORE skips the insert when the name already exists, even with a different
            // type, so the first row's type is kept and no error is raised.
            db.insertWithOnConflict(TBL_FOLLOWING, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    public void deleteUserFollowing(String name) {
        try (SQLiteDatabase db = getWritableDatabase()) {
            // Matches on name alone, so the row is removed whatever its type.
            db.delete(TBL_FOLLOWING, COL_NAME + " = ?", new String[]{name});
        }
    }

    public boolean isAnchorTopicProgramFollowed(String name) {
        try (SQLiteDatabase db = getReadableDatabase();
             Cursor c = db.query(TBL_FOLLOWING, new String[]{COL_NAME}, COL_NAME + " = ?", new String[]{name}, null, null, null)) {
            // True when at least one row has this name, under any type.
            return c.moveToFirst();
        }
    }

    /**
     * The followed names of one type, oldest first.
     */
    public List<String> getUserFollowings(int type) {
        List<String> names = new ArrayList<>();
        try (SQLiteDatabase db = getReadableDatabase();
             Cursor c = db.query(TBL_FOLLOWING, new String[]{COL_NAME}, COL_TYPE + " = ?",
                     new String[]{String.valueOf(type)}, null, null, "_id")) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names;
    }

    /**
     * The followed names of one type joined by commas, as the my-feed request sends them; empty
     * when none are followed.
     */
    public String getUserFollowingString(int type) {
        // Anchors "a" then "b" give "a,b"; a single name gives just that name, with no comma.
        return TextUtils.join(",", getUserFollowings(type));
    }

    /**
     * The followed anchors.
     */
    public List<Anchor> getAnchors() {
        List<Anchor> anchors = new ArrayList<>();
        // Each Anchor is built from its stored name alone, since the table keeps nothing else
        // about it.
        for (String name : getUserFollowings(1)) {
            anchors.add(new Anchor(name));
        }
        return anchors;
    }
}
