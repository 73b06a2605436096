/*
 * Reads the exercises file that the tests' local server also serves, turning each entry of its
 * "exercises" array into an Exercise. store() writes those entries into the app's database through
 * DatabaseHandler, so tests start with a filled table without any download.
 */
package com.obvato.hiitbit;

import android.content.Context;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Test data: the exercise server stand-in's exercises. */
class ServedExercises {

    static List<Exercise> read() throws Exception {
        // The file is decoded as UTF-8. A missing key or a malformed file throws, which fails the
        // calling test.
        JSONArray entries = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/exercises.json")), "UTF-8"))
                .getJSONArray("exercises");
        List<Exercise> exercises = new ArrayList<>();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject o = entries.getJSONObject(i);
            // Every field is read as a string; exCode is parsed to an int, so a non-numeric code
            // throws NumberFormatException.
            exercises.add(new Exercise(Integer.parseInt(o.getString("exCode")), o.getString("Body"), o.getString("Exercise"),
                    o.getString("Equipment"), o.getString("Description"), o.getString("Variation"),
                    o.getString("Weights"), o.getString("Image")));
        }
        return exercises;
    }

    /** Stores them as a download does. */
    static DatabaseHandler store(Context context) throws Exception {
        // The handler is returned so callers can pass it straight to ExerciseListVars.getSetList.
        DatabaseHandler db = new DatabaseHandler(context);
        for (Exercise e : read()) {
            db.addNewExercise(e);
        }
        return db;
    }
}
