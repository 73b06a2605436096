/*
 * Tests the workout creator screen with the served exercises already stored. It covers the total
 * time shown for the picker values, the body-area toggles and their messages, the search and
 * extras sent to ChecklistMain, waiting when the table is empty, the instructions overlay, the
 * process's fate across recreation and finishing, and how getSetList fills the shared list.
 * Because the checklist is started after a delay, awaitStarted polls for the started intent
 * instead of reading it once.
 */
package com.obvato.hiitbit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WorkoutCreatorTest {

    private WorkoutCreator creator;

    @Before
    public void open() throws Exception {
        ServedExercises.store(RuntimeEnvironment.getApplication());
        creator = Robolectric.buildActivity(WorkoutCreator.class).setup().get();
    }

    private String totalTime() {
        return ((TextView) creator.findViewById(R.id.tv_total_time)).getText().toString();
    }

    private static Intent awaitStarted(Activity activity) throws InterruptedException {
        // Polls up to 100 times with 50 ms sleeps, about five seconds, then returns null.
        for (int i = 0; i < 100; i++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void totalTimeFollowsThePickers() {
        // Both totals fit pods × (12 × (work + rest) + 60) seconds. With the defaults 3, 40 and
        // 20, that is 3 × (12 × 60 + 60) = 2340 s, or 39.0 minutes. With 1, 30 and 15 it is 600 s,
        // or 10.0 minutes.
        assertEquals("Total Workout Time: 39.0 minutes", totalTime());
        NumberPicker pods = creator.findViewById(R.id.np_pods);
        ((NumberPicker) creator.findViewById(R.id.np_time)).setValue(30);
        ((NumberPicker) creator.findViewById(R.id.np_rest)).setValue(15);
        pods.setValue(1);
        // NumberPicker.setValue does not call the value-change listener, so onValueChange is
        // called by hand after all three values are set.
        creator.onValueChange(pods, 3, 1);
        assertEquals("Total Workout Time: 10.0 minutes", totalTime());
    }

    @Test
    public void startWithCoreAloneOpensTheChecklistWithCoreExercises() throws Exception {
        // The lowest controls must fit in the window so they can be reached.
        for (int id : new int[] {R.id.np_rest, R.id.tv_total_time, R.id.tb_weights, R.id.bt_start_workout}) {
            assertTrue(ChecklistMainTest.whole(creator.findViewById(id)));
        }
        creator.findViewById(R.id.tb_legs).performClick();
        assertEquals("NO LOWER exercises", ShadowToast.getTextOfLatestToast());
        creator.findViewById(R.id.tb_upper).performClick();
        ToggleButton core = creator.findViewById(R.id.tb_core);
        // This press leaves core checked and shows the at-least-one message, so core alone remains
        // selected, as the SEARCH extra confirms.
        core.performClick();
        assertTrue(core.isChecked());
        assertEquals("You need at least ONE (1) body area selected", ShadowToast.getTextOfLatestToast());

        creator.findViewById(R.id.bt_start_workout).performClick();
        Intent next = awaitStarted(creator);
        assertEquals(ChecklistMain.class.getName(), next.getComponent().getClassName());
        // No picker was changed, so the defaults 3, 40 and 20 are sent.
        assertEquals(3, next.getIntExtra("PODS", 0));
        assertEquals(40, next.getIntExtra("TIME", 0));
        assertEquals(20, next.getIntExtra("REST", 0));
        assertEquals("Body in ('Core') AND Weights = '0'", next.getStringExtra("SEARCH"));
        // 3 pods × 3 exercises, every one Core and without weights.
        assertEquals(9, ExerciseListVars.get().size());
        for (Exercise e : ExerciseListVars.get()) {
            assertEquals("Core", e._body);
            assertEquals("0", e._weights);
        }
    }

    @Test
    public void startWhileTheTableIsEmptySaysSoAndOpensTheChecklistOnceItFills() throws Exception {
        new DatabaseHandler(creator).deleteExercise();
        creator.findViewById(R.id.bt_start_workout).performClick();
        // Polls up to 40 times, idling the looper each time so a posted toast can run, until a
        // toast appears.
        for (int i = 0; i < 40 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Exercises are still loading, please try again", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(creator).getNextStartedActivity());

        ServedExercises.store(creator);
        // Once the table is filled, the checklist opens without another press.
        assertEquals(ChecklistMain.class.getName(), awaitStarted(creator).getComponent().getClassName());
        assertEquals(9, ExerciseListVars.get().size());
    }

    @Test
    public void turningTheScreenKeepsTheAppAndLeavingEndsIt() {
        ActivityController<WorkoutCreator> controller = Robolectric.buildActivity(WorkoutCreator.class).setup();
        // Recreating the activity, as a screen turn does, must not kill the process.
        controller.recreate();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        controller.get().finish();
        controller.pause().stop().destroy();
        // Finishing and then destroying it kills the app's own process, which ShadowProcess
        // records.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    private int shownColour() {
        return ChecklistMainTest.colour(creator.findViewById(R.id.ivInstruction));
    }

    @Test
    public void instructionsStepThroughThreeImagesThenHide() throws Exception {
        View overlay = creator.findViewById(R.id.top_layout);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The creator's overlay has three pictures, one more than the checklist's and the
        // workout's.
        int[] colours = {0xFF1E88E5, 0xFF43A047, 0xFFFB8C00};
        for (int colour : colours) {
            ChecklistMainTest.touch(overlay);
            assertEquals(colour, shownColour());
            assertFalse(creator.findViewById(R.id.bt_start_workout).isEnabled());
        }
        ChecklistMainTest.touch(overlay);
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        // Closing the overlay re-enables the pickers.
        assertTrue(creator.findViewById(R.id.np_pods).isEnabled());

        // The tap that closed the overlay may reach the start button: the next start is swallowed.
        creator.findViewById(R.id.bt_start_workout).performClick();
        assertNull(shadowOf(creator).getNextStartedActivity());

        creator.findViewById(R.id.bt_info).performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Reopened by info, the overlay starts again from its first picture.
        assertEquals(colours[0], shownColour());
        ChecklistMainTest.touch(overlay);
        assertEquals(colours[1], shownColour());
    }

    @Test
    public void exerciseListFallsBackToTheWholeTableAndPadsToTheCount() throws Exception {
        DatabaseHandler db = new DatabaseHandler(creator);
        // No row has body 'Nothing', so the list falls back to the whole table; 18 distinct names
        // means all 18 stored rows, with no duplicates.
        ExerciseListVars.getSetList("Body = 'Nothing'", db, 18);
        assertEquals(18, ExerciseListVars.get().size());
        Set<String> names = new HashSet<>();
        for (Exercise e : ExerciseListVars.get()) names.add(e._name);
        assertEquals(18, names.size());

        // When the filter matches enough rows, every chosen exercise fits it: here 9 leg
        // exercises, all with weights.
        ExerciseListVars.getSetList("Body in ('Legs') AND Weights = '1'", db, 9);
        assertEquals(9, ExerciseListVars.get().size());
        for (Exercise e : ExerciseListVars.get()) {
            assertEquals("Legs", e._body);
            assertEquals("1", e._weights);
        }
    }
}
