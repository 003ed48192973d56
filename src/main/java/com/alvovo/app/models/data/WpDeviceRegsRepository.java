/*
 * Stores device registration ids in a SQLite table named device_regs inside the database AppDB.
 * SQLiteOpenHelper calls onCreate the first time the database is opened. It calls onUpgrade when
 * DATABASE_VERSION is higher than the stored version. addDeviceReg inserts one row and
 * getAllDeviceRegs reads every row back. Both open the database on each call and close it before
 * returning.
 */
package com.alvovo.app.models.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.alvovo.app.models.WpDeviceReg;

import java.util.LinkedList;
import java.util.List;

public class WpDeviceRegsRepository extends SQLiteOpenHelper {

    /**
     * Raising this number makes onUpgrade run on the next open, and onUpgrade drops every stored
     * registration.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "AppDB";

    private static final String TABLE_DEVICE_REGS = "device_regs";

    private static final String KEY_ID = "id";
    private static final String KEY_REG = "reg_id";
    private static final String[] COLUMNS = {KEY_ID, KEY_REG};

    public WpDeviceRegsRepository(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The column order is id first, then reg_id. getAllDeviceRegs reads columns by index and
        // depends on this order.
        String CREATE_DEVICE_REG_TABLE = "CREATE TABLE " +
                TABLE_DEVICE_REGS + " ( " +
                KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                KEY_REG + " TEXT )";

        sqLiteDatabase.execSQL(CREATE_DEVICE_REG_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // Recreates the table empty, whatever the old and new versions are.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_DEVICE_REGS);
        this.onCreate(sqLiteDatabase);
    }

    public void addDeviceReg(WpDeviceReg deviceReg){
        Log.d("addDeviceReg", deviceReg.toString());

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Only reg_id is written. The row id comes from AUTOINCREMENT, so any id already set on
        // deviceReg is ignored.
        values.put(KEY_REG, deviceReg.getRegId());

        db.insert(TABLE_DEVICE_REGS, null, values);
        db.close();
    }

    public List<WpDeviceReg> getAllDeviceRegs(){
        List<WpDeviceReg> deviceRegs = new LinkedList<WpDeviceReg>();

        String query = "SELECT * FROM " + TABLE_DEVICE_REGS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        // On an empty table moveToFirst returns false, and an empty list is returned.
        if(cursor.moveToFirst()){
            do{
                WpDeviceReg deviceReg = new WpDeviceReg();
                // SELECT * returns the CREATE TABLE column order, so index 0 is id and index 1 is
                // reg_id. The id is read as text and parsed back into an int.
                deviceReg.setId(Integer.parseInt(cursor.getString(0)));
                deviceReg.setRegId(cursor.getString(1));
                deviceRegs.add(deviceReg);
            }while(cursor.moveToNext());
        }
        cursor.close();
        db.close();

        Log.d("getAllDeviceRegs", deviceRegs.toString());

        return deviceRegs;
    }


}
