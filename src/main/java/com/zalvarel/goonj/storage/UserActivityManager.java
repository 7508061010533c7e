/*
 * Keeps a SQLite log of user activity by type and turns it into OneSignal tags. trackActivity
 * inserts a row stamped with the current time in milliseconds and the untracked status. It then
 * reads every untracked row from the last seven days and counts them by type. When a count reaches
 * its threshold (one program, two headlines or three sports), changeStatus marks every untracked
 * row of that type as tracked and sends the matching tag, so those rows no longer count in later
 * checks. A schema upgrade drops the table along with all its history.
 */
package com.zalvarel.goonj.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalvarel.goonj.utility.Utility;
import com.onesignal.OneSignal;

public class UserActivityManager extends SQLiteOpenHelper {

    private static String DATABASE_NAME = "UserActivity.db";
    private             String TBL_ACTIVITY  = "tblUserActivity",
            COL_ID          = "_id",
            COL_TYPE        = "type",
            COL_STATUS      = "status",
            COL_DATE_TIME   = "insert_datetime";

    /**
     * Schema version 1; raising it makes onUpgrade wipe the table.
     */
    public UserActivityManager(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // IF NOT EXISTS lets onUpgrade reuse this after dropping the table. Errors are logged
            // and thrown on, so a failed create leaves the database to be created on the next open.
            String sql =  "CREATE TABLE IF NOT EXISTS " + TBL_ACTIVITY
                    + "(" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COL_TYPE + " INTEGER, "
                    + COL_STATUS + " INTEGER, "
                    + COL_DATE_TIME + " TEXT)";

            db.execSQL(sql);
            Utility.log("Database table created");
        }
        catch (Exception e) {
            Utility.log("DB Exception: " + e.getMessage());
            throw e;
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int old, int newVer) {

        // All stored rows are lost, and onCreate then creates the empty table again.
        String sql = "DROP TABLE IF EXISTS " + TBL_ACTIVITY;
        db.execSQL(sql);
        onCreate(db);
    }

    // Records an activity of the given type and, once enough untracked activities of a type
    // exist within the last week, marks them as tracked and sends a tag to OneSignal.
    public void trackActivity(int type){

        // The finally block closes this even when the insert or the query throws; the read and the
        // status updates go through this same helper.
        SQLiteDatabase db = getWritableDatabase();
        try {
            ContentValues data = new ContentValues();
            data.put(COL_TYPE, type);
            // Stored as epoch milliseconds so the query below can compare it with a cutoff in the
            // same unit.
            data.put(COL_DATE_TIME, System.currentTimeMillis());
            data.put(COL_STATUS, Status.STATUS_UNTRACKED);

            db.insert(TBL_ACTIVITY, null, data);

            // Untracked records of the last 7 days
            long last = System.currentTimeMillis() - (7L * 24 * 60 * 60 * 1000);
            String[] cols = new String[] {COL_TYPE, COL_STATUS};
            // The cutoff is 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms before now, and the row just
            // inserted also matches it.
            Cursor c = getReadableDatabase().query(TBL_ACTIVITY, cols, COL_DATE_TIME + ">=" + last + " AND " + COL_STATUS + "=" + Status.STATUS_UNTRACKED, null, null, null, null);
            if (c != null) {

                int programCount = 0;
                int headlineCount = 0;
                int sportsCount = 0;

                while (c.moveToNext()) {

                    // Setting up count for every type
                    if (c.getInt(c.getColumnIndex(COL_TYPE)) == ActivityType.TYPE_PROGRAM) {
                        programCount++;
                    } else if (c.getInt(c.getColumnIndex(COL_TYPE)) == ActivityType.TYPE_HEADLINE) {
                        headlineCount++;
                    } else if (c.getInt(c.getColumnIndex(COL_TYPE)) == ActivityType.TYPE_SPORTS) {
                        sportsCount++;
                    }
                    // These checks run inside the loop, so once a type reaches its threshold,
                    // changeStatus runs again on each later row. For example, a new headline plus
                    // one untracked headline from yesterday gives headlineCount 2 when the second
                    // headline row is read.
                    if (programCount >= 1) {
                        changeStatus(ActivityType.TYPE_PROGRAM);
                    }
                    if (headlineCount >= 2) {
                        changeStatus(ActivityType.TYPE_HEADLINE);
                    }
                    if(sportsCount >= 3){
                        changeStatus(ActivityType.TYPE_SPORTS);
                    }
                }

                c.close();
            } else {
                Utility.log("No criteria met");
            }

        }
        catch (Exception e) {
            // Errors are logged and not rethrown, so the caller gets no sign of whether the row
            // was stored.
            Utility.log("trackActivity exception: " + e.getMessage());
            e.printStackTrace();
        }
        finally {
            db.close();
        }
    }

    private void changeStatus(int type){
        try{
            ContentValues data = new ContentValues();
            data.put(COL_STATUS, Status.STATUS_TRACKED);

            SQLiteDatabase db = getWritableDatabase();

            // Updates untracked rows of this type of any age, not only those in the seven-day
            // window that trackActivity counted.
            db.execSQL("UPDATE " + TBL_ACTIVITY + " SET " + COL_STATUS +"=" + Status.STATUS_TRACKED + " WHERE " + COL_STATUS + "=" +Status.STATUS_UNTRACKED + " AND " + COL_TYPE + "=" + type);

            // A type outside the three constants still has its rows updated but sends no tag.
            if(type == ActivityType.TYPE_PROGRAM){
                OneSignal.sendTag("program_viewer", String.valueOf(true));
                Utility.log("Record updated for type programs, sending tags to OneSignal");
            }
            else if(type == ActivityType.TYPE_HEADLINE){
                OneSignal.sendTag("headline_viewer", String.valueOf(true));
                Utility.log("Record updated for type headlines, sending tags to OneSignal");
            }
            else if(type == ActivityType.TYPE_SPORTS){
                OneSignal.sendTag("sports_viewer", String.valueOf(true));
                Utility.log("Record updated for type sports, sending tags to OneSignal");
            }

            Utility.log("Tag sent");
        }
        catch (Exception e){
            // Failures are logged here and not rethrown, so trackActivity carries on with its
            // loop.
            e.printStackTrace();
            Utility.log("Failed to update record!");
        }
    }

    /**
     * Values stored in the type column and passed to trackActivity.
     */
    public static final class ActivityType {
        public static final int TYPE_PROGRAM = 1;
        public static final int TYPE_HEADLINE = 2;
        public static final int TYPE_SPORTS = 3;
    }

    /**
     * Values of the status column; new rows start untracked.
     */
    public static final class Status {
        public static final int STATUS_UNTRACKED = 1;
        public static final int STATUS_TRACKED = 2;
    }
}
