/*
 * Serves as the start screen: it fills two text views with a fixed quotation and opens
 * WorkoutCreator from the create button once the exercise database file exists. When a network
 * connection is active, it also starts an ExerciseSyncer. The syncer reads the ETag header of the
 * exercise feed on a background thread and, for an ETag not yet recorded in this activity's
 * preferences, downloads and parses the JSON list. After a successful parse it records the ETag
 * and empties the table in the background; onPostExecute then inserts each parsed exercise through
 * AddToDB on the main thread.
 */
package com.obvato.hiitbit;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity{

    /**
     * Created in onCreate and replaced by a new handler on every AddToDB call.
     */
    DatabaseHandler db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); // Keep the soft keyboard hidden

        //Populate blankspot on Main form
        db = new DatabaseHandler(this);
        TextView textView = (TextView) findViewById(R.id.editText);
        textView.setText("“I don't count my sit-ups; I only start counting when it starts hurting because they’re the only ones that count.”");
        TextView textView1 = (TextView) findViewById(R.id.editText1);
        textView1.setText("― Muhammad Ali");

        ImageButton button = (ImageButton) findViewById(R.id.bt_create);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name must match DatabaseHandler's database name; the file exists only after
                // a handler has first opened the database, for example during a sync.
                File database = getApplicationContext().getDatabasePath("exercise");
                // Three cases: no file and no network shows a warning, no file with a network
                // assumes a sync is under way, and an existing file opens the creator.
                if (database.exists() == false && isNetworkAvailable() == false) {
                    Toast.makeText(getApplicationContext(), "There is no Database please turn on your WIFI or 4g", Toast.LENGTH_LONG).show();
                } else if (database.exists() == false) {
                    Toast.makeText(getApplicationContext(), "Database is downloading please stand by", Toast.LENGTH_LONG).show();
                } else {
                    Log.i("Database", "Found");
                    Intent intentMain = new Intent(MainActivity.this, WorkoutCreator.class);
                    startActivity(intentMain);
                }
            }
        });

        // The sync starts only when a network is active at creation time; without one, the
        // existing table is kept as it is.
        if (isNetworkAvailable()) {
            new ExerciseSyncer().execute();
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void onBackPressed() {
        // finishAffinity closes this activity and the ones below it in the same task, which needs
        // API 16.
        finishAffinity();
    }


    /**
     * Checks only that an active network is reported as connected, not that the feed server can be
     * reached.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /*  Add new Exercise to DB
    *  Params: int_exerCode - Exercise Number Code
    *           _Body - Body Part
    *           _Name - Exercise Name
    *           _Equipment - Equipment
    *           _Description - Description
    *           _Variation - Variations
    *           _Weights - Weight Placement
    *           _picture - Image path*/
    public void AddToDB(int int_exerCode, String _Body, String _Name, String _Equipment
            , String _Description, String _Variation, String _Weights, String _picture){
        // The Exercise gets no id, so the database assigns a new one on each insert.
        Exercise ex = new Exercise(int_exerCode, _Body, _Name, _Equipment,
                _Description, _Variation, _Weights,_picture);
        db = new DatabaseHandler(this);
        db.addNewExercise(ex);
    }

    /*  Delete DB
    * This method is to make sure not duplicates are compounded when refreshing DB */
    public void DeleteDB(){
        // Reads every row only to test for emptiness, so deleteExercise is skipped on an empty
        // table; this is called from ExerciseSyncer's background thread.
        List<Exercise> ex = db.getAllExerciseList();
        if(!ex.isEmpty())
                db.deleteExercise();
    }

    /******************************************************************************************************************************************************************************/
    // This task downloads the new exercise Json file when its ETag (version) has not been seen before
    private class ExerciseSyncer extends AsyncTask<Void, Void, Void> {

        /**
         * Shared by doInBackground and WebCall, so the response already requested for the ETag
         * header is read in WebCall without a second request.
         */
        HttpURLConnection urlConnection;
        /**
         * Keys of the expected JSON: a top-level exercises array whose objects carry exCode, Body,
         * Exercise, Equipment, Description, Variation, Weights and Image.
         */
        private static final String TAG_EXERCISE_NAME_CODE = "exercises";
        private static final String TAG_EXERCISE_CODE = "exCode";
        private static final String TAG_BODY = "Body";
        private static final String TAG_NAME = "Exercise";
        private static final String TAG_EQUIPMENT = "Equipment";
        private static final String TAG_DESCRIPTION = "Description";
        private static final String TAG_VARIATION = "Variation";
        private static final String TAG_WEIGHTS = "Weights";
        private static final String TAG_IMAGE = "Image";

        DatabaseHandler db;
        /**
         * Set on the background thread and read in onPostExecute; it stays null when the ETag was
         * already seen or parsing failed, and then nothing is inserted.
         */
        ArrayList<HashMap<String, String>> exList = null;

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                //this is the URL we are going to visit for a new version
                URL url = new URL(System.getProperty("exercises.url", "https://exercises.example/exercises.json"));
                urlConnection = (HttpURLConnection) url.openConnection();
                // Reading a header makes the connection send the request.
                String etag =  urlConnection.getHeaderField("ETag");

                Log.d("LOOK AT THIS", "LOOK: " + etag);

                // getPreferences is the outer activity's private preference file. Each ETag is
                // stored once its download has been parsed, so a failed download keeps the table
                // and is fetched again.
                SharedPreferences preferences = getPreferences(MODE_PRIVATE);
                // A true flag means this ETag has already been parsed and stored, so no body is
                // downloaded.
                boolean ranBefore = preferences.getBoolean(etag, false);
                if (!ranBefore) {
                    SharedPreferences.Editor editor = preferences.edit();
                    String jsonStr = WebCall(urlConnection);
                    exList = ParseJSON(jsonStr);
                    // Clearing the table here, before onPostExecute inserts the new list, keeps a
                    // refresh from stacking new rows on top of old ones.
                    if (exList != null) {
                        editor.putBoolean(etag, true);
                        editor.commit();
                        DeleteDB();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                urlConnection.disconnect();
            }
            return null;
        }

        /**
         * Returns the body with its line breaks dropped, which JSON does not need between tokens.
         * A non-200 status or a read error leaves the result empty, so parsing then fails and the
         * ETag is not recorded.
         */
        private String WebCall(HttpURLConnection urlConnection){
            StringBuilder sb = new StringBuilder();
            InputStream inStream = null;

            byte[] userpass = ("something").getBytes();
            String authStringEnc = "Basic " + Base64.encodeToString(userpass, Base64.DEFAULT);


            try{
                // Only an HTTP 200 body is read.
                if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
                    inStream = new BufferedInputStream(urlConnection.getInputStream());

                    BufferedReader bReader = new BufferedReader(new InputStreamReader(inStream));

                    String line = null;
                    while ((line = bReader.readLine()) != null) {
                        sb.append(line);
                    }
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }
            Log.d("RESULTS", sb.toString());
            return sb.toString();
        }

        /**
         * All-or-nothing: a missing exercises array, or a missing key in any object, throws
         * JSONException, and the whole result becomes null rather than a partial list.
         */
        private ArrayList<HashMap<String, String>> ParseJSON(String json) {
            ArrayList<HashMap<String, String>> arrayExercises;

            if (json != null) {
                try{
                    arrayExercises = new ArrayList<>();
                    JSONObject jsonObj = new JSONObject(json);
                    JSONArray exercises = jsonObj.getJSONArray(TAG_EXERCISE_NAME_CODE);
                    // Each object becomes a map holding all eight keys, so the NULL text defaults
                    // in onPostExecute are used only if a map lacks a key.
                    for(int i = 0; i < exercises.length(); i++){
                        JSONObject c = exercises.getJSONObject(i);
                        String code = c.getString(TAG_EXERCISE_CODE);
                        String body =c.getString(TAG_BODY);
                        String name = c.getString(TAG_NAME);
                        String equipment = c.getString(TAG_EQUIPMENT);
                        String variation = c.getString(TAG_VARIATION);
                        String description = c.getString(TAG_DESCRIPTION);
                        String weights = c.getString(TAG_WEIGHTS);
                        String image = c.getString(TAG_IMAGE);

                        HashMap<String, String> exercise = new HashMap<>();
                        exercise.put(TAG_EXERCISE_CODE, code);
                        exercise.put(TAG_BODY, body);
                        exercise.put(TAG_NAME, name);
                        exercise.put(TAG_EQUIPMENT, equipment);
                        exercise.put(TAG_VARIATION, variation);
                        exercise.put(TAG_DESCRIPTION, description);
                        exercise.put(TAG_WEIGHTS, weights);
                        exercise.put(TAG_IMAGE, image);

                        arrayExercises.add(exercise);
                    }
                } catch(final JSONException e){
                    e.printStackTrace();
                    arrayExercises = null;
                }
            }
            else {
                Log.e("ServiceHandler", "No data received from HTTP request");
                arrayExercises = null;
            }
            return arrayExercises;
        }

        @Override
        protected void onPostExecute(Void requestresult) {
            super.onPostExecute(requestresult);

            if(exList != null) {
                for(HashMap<String,String> map : exList){
                    // The placeholders are the literal text NULL, not SQL NULL, and 0 for the
                    // code.
                    String _exCode = "0"; String _Body= "NULL"; String _Name= "NULL"; String _Equipment= "NULL";
                    String _Description= "NULL"; String _Variation= "NULL";
                    String _Weights= "NULL"; String _picture = "NULL";

                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        // Do things with the key and value of each item in the map.
                        switch (entry.getKey()){
                            case TAG_EXERCISE_CODE:
                                _exCode = entry.getValue();
                                break;
                            case TAG_BODY:
                                _Body = entry.getValue();
                                break;
                            case TAG_NAME:
                                _Name = entry.getValue();
                                break;
                            case TAG_EQUIPMENT:
                                _Equipment = entry.getValue();
                                break;
                            case TAG_DESCRIPTION:
                                _Description = entry.getValue();
                                break;
                            case TAG_VARIATION:
                                _Variation = entry.getValue();
                                break;
                            case TAG_WEIGHTS:
                                _Weights = entry.getValue();
                                break;
                            case TAG_IMAGE:
                                _picture = entry.getValue();
                                break;
                        }
                    }
                    // exCode must be decimal integer text, so "12" becomes 12; any other text
                    // makes parseInt throw here.
                    int int_exerCode = Integer.parseInt(_exCode);
                    // Each call opens the database, inserts one exercise and closes it again.
                    AddToDB(int_exerCode, _Body, _Name, _Equipment, _Description, _Variation,
                            _Weights,_picture);
                }
            }
        }

        protected void onDestroy() {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
