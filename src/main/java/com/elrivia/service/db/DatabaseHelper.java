/*
 * Keeps the SQLite file prescription.db at version 1, with a lab_test table of names and a
 * medicine table of names and compositions, each keyed by an autoincrement id. Inserts only
 * append; reads return every row in id order, which is insertion order. Nothing enforces
 * uniqueness, so saving the same name twice stores it twice.
 */
package com.elrivia.service.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elrivia.service.modal.perscreption.Medicine;

import java.util.ArrayList;

/**
 * Lab tests and medicines the doctor has typed before, offered again as suggestions.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "prescription.db";
    private static final String TABLE_LAB = "lab_test";
    private static final String TABLE_MEDICINE = "medicine";

    public DatabaseHelper(Context context) {
        // onUpgrade is empty, so raising this version leaves the existing tables as they are.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_LAB + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_MEDICINE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, composition TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public ArrayList<String> getAllDataLab() {
        ArrayList<String> names = new ArrayList<>();
        // The cursor closes with the try block; the database itself stays open with the helper.
        try (Cursor cursor = getReadableDatabase().query(TABLE_LAB, new String[]{"name"}, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        return names;
    }

    public void insertDataLAB(String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // The row id that insert returns is not used.
        getWritableDatabase().insert(TABLE_LAB, null, values);
    }

    public ArrayList<Medicine> getAllDataMedicine() {
        ArrayList<Medicine> medicines = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE_MEDICINE, new String[]{"name", "composition"}, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                // Columns come back in the order asked for: name, then composition.
                medicines.add(new Medicine(cursor.getString(0), cursor.getString(1)));
            }
        }
        return medicines;
    }

    public void insertDataMEDICINE(String name, String composition) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("composition", composition);
        getWritableDatabase().insert(TABLE_MEDICINE, null, values);
    }
}
