package com.obvato.hiitbit;

import android.content.Context;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;

/** Test data: stores the exercise server stand-in's exercises, as a download does. */
class ServedExercises {

    static DatabaseHandler store(Context context) throws Exception {
        JSONArray entries = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/exercises.json")), "UTF-8"))
                .getJSONArray("exercises");
        DatabaseHandler db = new DatabaseHandler(context);
        for (int i = 0; i < entries.length(); i++) {
            JSONObject o = entries.getJSONObject(i);
            db.addNewExercie(new Exercise(Integer.parseInt(o.getString("exCode")), o.getString("Body"), o.getString("Exercise"),
                    o.getString("Equipment"), o.getString("Description"), o.getString("Variation"),
                    o.getString("Weights"), o.getString("Image")));
        }
        return db;
    }
}
