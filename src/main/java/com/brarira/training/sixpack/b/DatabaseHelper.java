/*
 * Defines the SQLite database file and the single exercise-day table, and creates that table the
 * first time the database is opened. The data access class builds its queries and inserts from
 * these column-name constants, so renaming one changes both the schema and those callers.
 */
package com.brarira.training.sixpack.b;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "data.db";
    /**
     * Passed to the SQLiteOpenHelper constructor; raising it makes the framework call onUpgrade on
     * devices that already have the database.
     */
    private static final int VERSION = 1;

    public static final String TABLE_EXERCISES_DAY = "EXERCISESDAY";
    public static final String YEAR = "year";
    public static final String MONTH = "month";
    public static final String DAY = "day";
    public static final String TIMESTART = "timeStart";
    public static final String TIMEPAUSE = "timePause";
    public static final String TIMEDO = "timeDo";
    public static final String COUNTWORKOUT = "countworkout";
    public static final String CHECKSUCCES = "checkSucces";

    /**
     * timeStart is the only TEXT column; every other column is an INTEGER.
     */
    public static final String CREATE_QUERY = "CREATE TABLE " + TABLE_EXERCISES_DAY + " ( " +
            YEAR + " INTEGER, "
            + MONTH + " INTEGER, "
            + DAY + " INTEGER, "
            + TIMESTART + " TEXT, "
            + TIMEPAUSE + " INTEGER, "
            + TIMEDO + " INTEGER, "
            + COUNTWORKOUT + " INTEGER, "
            + CHECKSUCCES + " INTEGER)";

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_QUERY);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
