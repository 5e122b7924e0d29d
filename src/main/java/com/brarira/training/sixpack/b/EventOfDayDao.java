/*
 * Reads and writes exercise-day rows in the table defined by DatabaseHelper, turning cursor rows
 * into EventOfDay objects and EventOfDay objects into ContentValues. The constructor creates only
 * the helper and opens no database. getAll and insert both use the handle that setWritable stores,
 * so setWritable must be called first, with true before insert. getAll asks for the eight columns
 * in a fixed order, and readEventOfDay reads them back by position.
 */
package com.brarira.training.sixpack.b;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brarira.training.sixpack.model.EventOfDay;

import java.util.ArrayList;

public class EventOfDayDao {

    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;

    public EventOfDayDao(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * Indexes 0 to 7 follow the order of the columns array in getAll, so reordering that array
     * without changing these indexes would put values into the wrong fields.
     */
    private EventOfDay readEventOfDay(Cursor cursor) {
        EventOfDay eventOfDay = new EventOfDay();
        eventOfDay.setYear(cursor.getInt(0));
        eventOfDay.setMonth(cursor.getInt(1));
        eventOfDay.setDay(cursor.getInt(2));
        eventOfDay.setTimeStart(cursor.getString(3));
        eventOfDay.setTimePause(cursor.getInt(4));
        eventOfDay.setTimeDo(cursor.getInt(5));
        eventOfDay.setCountworkout(cursor.getInt(6));
        eventOfDay.setCheckSucces(cursor.getInt(7));
        return eventOfDay;
    }

    public ArrayList<EventOfDay> getAll(){
        ArrayList<EventOfDay> eods = new ArrayList<EventOfDay>();
        String[] columns = {
                DatabaseHelper.YEAR,
                DatabaseHelper.MONTH,
                DatabaseHelper.DAY,
                DatabaseHelper.TIMESTART,
                DatabaseHelper.TIMEPAUSE,
                DatabaseHelper.TIMEDO,
                DatabaseHelper.COUNTWORKOUT,
                DatabaseHelper.CHECKSUCCES
        };

        Cursor cursor = database.query(
                DatabaseHelper.TABLE_EXERCISES_DAY,
                columns,
                null, null, null, null, null
        );

        // With no rows, moveToFirst leaves the cursor after the last row, so the loop below is
        // skipped and an empty list is returned.
        if (cursor == null) return eods;

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            EventOfDay eod = readEventOfDay(cursor);
            eods.add(eod);
            cursor.moveToNext();
        }
        cursor.close();
        return eods;
    }

    /**
     * Each call replaces the stored handle. On first use the helper creates the table through
     * onCreate before returning the database.
     */
    public void setWritable(boolean writable) {
        database = writable ? dbHelper.getWritableDatabase() : dbHelper.getReadableDatabase();
    }

    public boolean insert(EventOfDay eventOfDay) {

        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.YEAR, eventOfDay.getYear());
        values.put(DatabaseHelper.MONTH, eventOfDay.getMonth());
        values.put(DatabaseHelper.DAY, eventOfDay.getDay());
        values.put(DatabaseHelper.TIMESTART, eventOfDay.getTimeStart());
        values.put(DatabaseHelper.TIMEPAUSE, eventOfDay.getTimePause());
        values.put(DatabaseHelper.TIMEDO, eventOfDay.getTimeDo());
        values.put(DatabaseHelper.COUNTWORKOUT, eventOfDay.getCountworkout());
        values.put(DatabaseHelper.CHECKSUCCES, eventOfDay.getCheckSucces());

        database.insert(
                DatabaseHelper.TABLE_EXERCISES_DAY,
                null,
                values
        );
        return true;
    }

}
