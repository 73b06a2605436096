/*
 * Tests the main screen's exercise download against a local HTTP server from ExerciseServer, which
 * serves a per-test copy of the exercises file. The app finds the server's URL through the
 * exercises.url system property. Because the AsyncTask executor runs tasks inline, each
 * startMain() builds a MainActivity and idles the looper so both the download and its
 * onPostExecute finish before the assertions. The tests compare the stored table with the served
 * file, check that only a new ETag after a successful download replaces the table, and check the
 * create button's messages when no table exists.
 */
package com.obvato.hiitbit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import exerciseserver.ExerciseServer;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Path served;
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Each test serves its own copy from a fresh temporary directory.
        served = Files.createTempDirectory("served").resolve("exercises.json");
        Files.copy(Paths.get("stubs/exercises.json"), served);
        // Port 0 lets the system pick a free port, which the next line reads back to build the
        // URL.
        server = ExerciseServer.start(served, 0);
        System.setProperty("exercises.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/exercises.json");
        // The download runs when the main screen is created; onPostExecute waits for the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        // Clearing the property and stopping the server after each test keeps a later test from
        // reaching this one's server.
        System.clearProperty("exercises.url");
        server.stop(0);
    }

    private MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static List<String> rows(List<Exercise> exercises) {
        List<String> rows = new ArrayList<>();
        for (Exercise e : exercises) {
            // All eight fields are joined per row, and the rows are sorted in natural String
            // order. The comparison therefore ignores storage order but catches a changed field or
            // a different row count.
            rows.add(e._code + "|" + e._body + "|" + e._name + "|" + e._equipment + "|" + e._description
                    + "|" + e._variation + "|" + e._weights + "|" + e._picture);
        }
        rows.sort(null);
        return rows;
    }

    @Test
    public void downloadStoresEveryServedExerciseAndCreateOpensTheCreator() throws Exception {
        MainActivity main = startMain();
        assertTrue(((TextView) main.findViewById(R.id.editText)).getText().toString().startsWith("“I don't count my sit-ups"));
        assertEquals("― Muhammad Ali", ((TextView) main.findViewById(R.id.editText1)).getText().toString());

        assertEquals(rows(ServedExercises.read()), rows(new DatabaseHandler(main).getAllExerciseList()));

        main.findViewById(R.id.bt_create).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WorkoutCreator.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void onlyANewETagReplacesTheTable() throws Exception {
        MainActivity main = startMain();
        DatabaseHandler db = new DatabaseHandler(main);
        // Adds a marker row that is not in the served file, so a replaced table would lose it.
        db.addNewExercise(new Exercise(99, "Core", "Marker", "None", "", "", "0", ""));

        startMain();
        // 19 rows means the 18 served rows plus the marker: the same ETag left the table as it
        // was.
        assertEquals(19, db.getAllExerciseList().size());

        // A new version whose download fails keeps the table and is asked for again.
        int[] asked = {0};
        server.createContext("/flaky.json", exchange -> {
            exchange.getResponseHeaders().set("ETag", "\"new\"");
            // asked[0]++ == 0 is true only on the first request, so the first answer is 503 and
            // every later one is 200 with the file, all carrying the same new ETag.
            exchange.sendResponseHeaders(asked[0]++ == 0 ? 503 : 200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(Files.readAllBytes(served));
            }
        });
        System.setProperty("exercises.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/flaky.json");
        startMain();
        // The failed 503 download keeps the table, marker included.
        assertEquals(19, db.getAllExerciseList().size());
        startMain();
        // The second try with that ETag succeeds and replaces the table, so the marker is gone.
        assertEquals(rows(ServedExercises.read()), rows(db.getAllExerciseList()));
    }

    @Test
    public void createWithoutDatabaseSaysWhyAndBackClosesTheApp() {
        List<Runnable> downloads = new ArrayList<>();
        // Downloads are only collected, never run, so the table is never filled.
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        MainActivity online = startMain();
        assertEquals(1, downloads.size());
        online.findViewById(R.id.bt_create).performClick();
        assertEquals("Database is downloading please stand by", ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a new main screen queues no download (the count stays 1) and
        // create gives the offline message instead.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity offline = startMain();
        assertEquals(1, downloads.size());
        offline.findViewById(R.id.bt_create).performClick();
        assertEquals("There is no Database please turn on your WIFI or 4g", ShadowToast.getTextOfLatestToast());

        offline.onBackPressed();
        assertTrue(offline.isFinishing());
    }
}
