/*
 * Manages a SQLite database named exercise that holds one table, exerciseDetails, with an integer
 * id key and eight text columns. Exercise objects are written through addNewExercise and
 * updateExerciseInfo. They are read back by getAllExerciseList and getFilteredExerciseList, which
 * map columns by position, so both readers depend on the column order set in onCreate. Any version
 * change drops the table and recreates it empty, and deleteExercise clears every row.
 */
package com.obvato.hiitbit;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 5;

    // Database Name
    private static final String DATABASE_NAME = "exercise";

    // Table Name
    private static final String TABLE_EXERCISE_DETAILS = "exerciseDetails";

    // Exercise Table Columns names
    private static final String KEY_ID = "id";
    /**
     * Code is declared TEXT, but both readers parse it back into an int.
     */
    private static final String KEY_CODE = "code";
    private static final String KEY_BODY = "body";
    private static final String KEY_NAME = "name";
    private static final String KEY_EQUIPMENT = "equipment";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_VARIATION = "variation";
    private static final String KEY_WEIGHTS = "weights";
    private static final String KEY_PICTURE = "pictures";

    /**
     * A null cursor factory selects the default; the file is opened or created only when
     * getWritableDatabase is first called.
     */
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order here fixes the indexes 0 to 8 used by the two read methods; because id
        // is INTEGER PRIMARY KEY, SQLite assigns it when an insert leaves it out.
        String CREATE_EXERCISE_DETAILS_TABLE = "CREATE TABLE " + TABLE_EXERCISE_DETAILS + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_CODE + " TEXT,"
                + KEY_BODY + " TEXT," + KEY_NAME + " TEXT,"
                + KEY_EQUIPMENT + " TEXT," + KEY_DESCRIPTION + " TEXT,"
                + KEY_VARIATION + " TEXT," + KEY_WEIGHTS + " TEXT,"
                + KEY_PICTURE + " TEXT"
                + " )";
        db.execSQL(CREATE_EXERCISE_DETAILS_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EXERCISE_DETAILS);

        // Create tables again
        onCreate(db);
    }

    // Add new Exercise
    void addNewExercise(Exercise newExercise) {
        // The id is not put into the values, so each insert gets a new id, and inserting the same
        // exercise twice creates two rows.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_CODE, newExercise.get_code());
        values.put(KEY_BODY, newExercise.get_body());
        values.put(KEY_NAME, newExercise.get_name());
        values.put(KEY_EQUIPMENT, newExercise.get_equipment());
        values.put(KEY_DESCRIPTION, newExercise.get_description());
        values.put(KEY_VARIATION, newExercise.get_variation());
        values.put(KEY_WEIGHTS, newExercise.get_weights());
        values.put(KEY_PICTURE, newExercise.get_picture());

        // Inserting Row
        db.insert(TABLE_EXERCISE_DETAILS, null, values);

         // Because the connection is closed here, the next call opens the database again.
         db.close(); // Closing database connection
    }

    /**
     * The row is matched on the id column using updCodeNo, and the code column itself is not
     * changed. Returns true when at least one row was updated.
     */
    public boolean updateExerciseInfo(int updCodeNo, String updBody, String updName
            , String updEquipment, String updDescrip, String updVariation
            , String updWeights, String updPic)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues args = new ContentValues();
        args.put(KEY_BODY, updBody);
        args.put(KEY_NAME, updName);
        args.put(KEY_EQUIPMENT, updEquipment);
        args.put(KEY_DESCRIPTION, updDescrip);
        args.put(KEY_VARIATION, updVariation);
        args.put(KEY_WEIGHTS, updWeights);
        args.put(KEY_PICTURE, updPic);

        return db.update(TABLE_EXERCISE_DETAILS, args, KEY_ID + "=" + updCodeNo, null) > 0;
    }

    public boolean deleteExercise()
    {
        // The always-true clause 1=1 removes every row; the result is false when the table was
        // already empty.
        return this.getWritableDatabase().delete(TABLE_EXERCISE_DETAILS, "1=1", null) > 0;
    }

    // Get All Excercise
    public List<Exercise> getAllExerciseList() {
        // Reads every row; an empty table gives an empty list, never null.
        List<Exercise> ExerciseList = new ArrayList<Exercise>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_EXERCISE_DETAILS;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    Exercise exer = new Exercise();
                    // Indexes follow the onCreate column order: 0 id, 1 code, 2 body and so on up
                    // to 8 pictures. A null or non-numeric code value makes parseInt throw.
                    exer.set_id(Integer.parseInt(cursor.getString(0)));
                    exer.set_code(Integer.parseInt(cursor.getString(1)));
                    exer.set_body(cursor.getString(2));
                    exer.set_name(cursor.getString(3));
                    exer.set_equipment(cursor.getString(4));
                    exer.set_description(cursor.getString(5));
                    exer.set_variation(cursor.getString(6));
                    exer.set_weights(cursor.getString(7));
                    exer.set_picture(cursor.getString(8));

                    // Adding exercise to list
                    ExerciseList.add(exer);
                } while (cursor.moveToNext());
            }
        // Only the cursor is closed; the database stays open.
        cursor.close();

        // return Excercise List
        return ExerciseList;
    }

    // Get All filtered Excercise
    public List<Exercise> getFilteredExerciseList(String whereClause) {
        // whereClause is appended verbatim after WHERE, so it must be a complete SQL condition;
        // for example, "code = 3" gives SELECT * FROM exerciseDetails WHERE code = 3.
        List<Exercise> ExerciseList = new ArrayList<Exercise>();
        // Select filtered Query
        String selectQuery = "SELECT  * FROM " + TABLE_EXERCISE_DETAILS + " WHERE " + whereClause;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    Exercise exer = new Exercise();
                    // Uses the same positional mapping as getAllExerciseList, so a change to the
                    // column order must be made in both readers.
                    exer.set_id(Integer.parseInt(cursor.getString(0)));
                    exer.set_code(Integer.parseInt(cursor.getString(1)));
                    exer.set_body(cursor.getString(2));
                    exer.set_name(cursor.getString(3));
                    exer.set_equipment(cursor.getString(4));
                    exer.set_description(cursor.getString(5));
                    exer.set_variation(cursor.getString(6));
                    exer.set_weights(cursor.getString(7));
                    exer.set_picture(cursor.getString(8));

                    // Adding exercise to list
                    ExerciseList.add(exer);
                } while (cursor.moveToNext());
            }
        cursor.close();

        // return Excercise List
        return ExerciseList;
    }
}
