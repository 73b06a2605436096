/*
 * Tests the workout timer screen under Robolectric, using 5-second work, 4-second rest and six
 * exercises without weights taken from the stored table. The looper clock moves one second at a
 * time, and the screen is read back as a state string: phase label, sets left and highlighted
 * panel. Phase sequences can then be compared as lists of changes. The tests cover the order of
 * work, rest and pod rest, the sounds before a phase ends, pause and resume, stop and back, the
 * details dialog, the instructions overlay and the dialog after the last pod.
 */
package com.obvato.hiitbit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WorkOutTest {

    private WorkOut workout;

    @Before
    public void load() throws Exception {
        // Six exercises give three for each of up to two pods; pod 2 shows list entries 3 to 5.
        ExerciseListVars.getSetList("Weights = '0'", ServedExercises.store(RuntimeEnvironment.getApplication()), 6);
        // Host set-up: Robolectric is told what the raw sounds are, so MediaPlayer.create works.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    private void open(int pods) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkOut.class)
                .putExtra("PODS", pods).putExtra("TIME", 5).putExtra("REST", 4);
        workout = Robolectric.buildActivity(WorkOut.class, intent).setup().get();
    }

    /** Moves the clock a second at a time, as the countdowns tick. */
    private static void seconds(int n) {
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    private String text(int id) {
        return ((TextView) workout.findViewById(id)).getText().toString();
    }

    /** The phase label, the sets left and the highlighted exercise, as the screen shows them. */
    private String state() {
        int[] panels = {R.id.ll_1, R.id.ll_2, R.id.ll_3};
        int highlighted = 0;
        // The highlighted panel is the last one with a non-transparent ColorDrawable background,
        // or 0 if none has one.
        for (int i = 0; i < 3; i++) {
            if (workout.findViewById(panels[i]).getBackground() instanceof ColorDrawable
                    && ((ColorDrawable) workout.findViewById(panels[i]).getBackground()).getColor() != 0) {
                highlighted = i + 1;
            }
        }
        return text(R.id.lb_time) + " " + text(R.id.txt_sets_value) + " ex" + highlighted;
    }

    /** state() now and each change of it over the next n seconds. */
    private List<String> trace(int n) {
        // A state is recorded at the start and then only when it differs from the last one
        // recorded, so a 5-second phase appears once.
        List<String> states = new ArrayList<>(List.of(state()));
        for (int i = 0; i < n; i++) {
            seconds(1);
            if (!states.get(states.size() - 1).equals(state())) states.add(state());
        }
        return states;
    }

    /**
     * One round after its first work: each exercise runs twice, with sets left 2 then 1, and a
     * rest follows every work except the round's last.
     */
    private static final List<String> ONE_ROUND = List.of("REST 2 ex1", "TIME 1 ex1", "REST 1 ex1",
            "TIME 2 ex2", "REST 2 ex2", "TIME 1 ex2", "REST 1 ex2", "TIME 2 ex3", "REST 2 ex3", "TIME 1 ex3");

    @Test
    public void podsExercisesRunTwiceThenThePodRestAndTheNextPod() {
        open(2);
        workout.findViewById(R.id.bt_play).performClick();
        assertEquals("PAUSE", text(R.id.bt_play));
        List<String> expected = new ArrayList<>(List.of("TIME 2 ex1"));
        expected.addAll(ONE_ROUND);
        expected.addAll(List.of("REST 1 ex3", "TIME 2 ex1"));
        expected.addAll(ONE_ROUND);
        expected.addAll(List.of("POD REST 2 ex1", "TIME 2 ex1"));
        // 165 seconds: 12 works of 5 s, 11 rests of 4 s, the 60-second pod rest, and one more
        // second to reach the next pod's first work. One extra rest ("REST 1 ex3") separates the
        // two rounds.
        assertEquals(expected, trace(6 * 5 + 6 * 4 + 6 * 5 + 5 * 4 + 60 + 1));
        for (int slot = 0; slot < 3; slot++) {
            // After the pod rest the panels show the second pod's exercises, list entries 3 to 5.
            assertEquals(ExerciseListVars.getOne(3 + slot)._name, text(new int[] {R.id.lb_ex1, R.id.lb_ex2, R.id.lb_ex3}[slot]));
        }
    }

    @Test
    public void soundsStartThreeSecondsBeforeAPhaseEnds() {
        open(1);
        workout.findViewById(R.id.bt_play).performClick();
        seconds(1);
        assertFalse(workout.rest_sound.isPlaying());
        seconds(1);
        // Two seconds in, 3 seconds of work remain, and the rest sound has started.
        assertTrue(workout.rest_sound.isPlaying());
        assertFalse(workout.workout_sound.isPlaying());
        seconds(3 + 1);
        // At 6 s the 4-second rest has 3 seconds left, so the workout sound has started.
        assertTrue(workout.workout_sound.isPlaying());
    }

    private WorkoutOver over() {
        return (WorkoutOver) workout.getFragmentManager().findFragmentByTag("ADDING NOW");
    }

    /** Pauses for ten seconds, in which nothing moves, then resumes from the seconds left. */
    private void pauseAndResume() {
        String state = state(), left = text(R.id.txt_timer_value);
        workout.findViewById(R.id.bt_play).performClick();
        assertEquals("START", text(R.id.bt_play));
        seconds(10);
        // Ten paused seconds change neither the state nor the seconds shown.
        assertEquals(state + " " + left, state() + " " + text(R.id.txt_timer_value));
        workout.findViewById(R.id.bt_play).performClick();
        assertEquals("PAUSE", text(R.id.bt_play));
        shadowOf(Looper.getMainLooper()).idle();
        // After resuming, one idle shows the same seconds left, so the countdown restarts from
        // them rather than from the phase's full length.
        assertEquals(left, text(R.id.txt_timer_value));
    }

    @Test
    public void pauseKeepsTheSecondsLeftAndResumeGoesOnFromThem() {
        open(1);
        workout.findViewById(R.id.bt_play).performClick();
        seconds(2);
        pauseAndResume();
        // Paused with 3 of 5 seconds left, the work still takes exactly 3 more seconds to end.
        assertEquals(List.of("TIME 2 ex1", "REST 2 ex1"), trace(3));

        // The pod's second round, whose first work follows a shorter rest.
        seconds(6 * 4 + 5 * 5);
        // 5 + 49 = 54 s of running: the first round's 6 works and 5 rests take 50 s, and the
        // 4-second rest between rounds ends at 54, where the second round's first work shows 5
        // seconds.
        assertEquals("TIME 2 ex1 5", state() + " " + text(R.id.txt_timer_value));
        pauseAndResume();

        // Another 55 s reaches 109: the second round ends at 104, and the pod rest is 5 seconds
        // in.
        seconds(6 * 5 + 5 * 4 + 5);
        assertEquals("POD REST 1 ex3", state());
        pauseAndResume();
        assertNull(over());
        seconds(55);
        // 5 + 55 seconds completes the 60-second pod rest; with one pod, the WorkoutOver dialog
        // then shows.
        assertTrue(over().getDialog().isShowing());
    }

    @Test
    public void stopReturnsToTheMainMenuAndBackTwiceLeaves() {
        open(1);
        workout.findViewById(R.id.bt_play).performClick();
        // 105 seconds is one second into the single pod's rest.
        seconds(6 * 5 + 6 * 4 + 6 * 5 + 5 * 4 + 1);
        assertEquals("POD REST 1 ex3", state());
        workout.findViewById(R.id.bt_stop).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(workout).getNextStartedActivity().getComponent().getClassName());
        // No end dialog a full pod rest later shows that stop halted the timer.
        seconds(60);
        assertNull(over());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        workout.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The first back only shows the toast; only a second back finishes the activity.
        assertEquals("Click Back once again to EXIT", ShadowToast.getTextOfLatestToast());
        assertFalse(workout.isFinishing());
        workout.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(workout.isFinishing());
    }

    @Test
    public void tappingAnExerciseShowsItsDetailsAndTheWorkoutGoesOn() {
        open(1);
        // Opened again, the instructions overlay is hidden.
        open(1);
        workout.findViewById(R.id.bt_play).performClick();
        seconds(5 + 4);
        // Nine seconds is one work plus one rest, so the second set of the first exercise has
        // begun.
        assertEquals("TIME 1 ex1", state());
        ChecklistMainTest.tap(workout.findViewById(R.id.ex_pic_3));
        ViewExerciseDialog details = (ViewExerciseDialog) workout.getFragmentManager().findFragmentByTag("ADDING NOW");
        AlertDialog dialog = (AlertDialog) details.getDialog();
        // The third picture shows list entry 2.
        assertEquals(ExerciseListVars.getOne(2)._name, ((TextView) dialog.findViewById(R.id.lb_exercise_descr)).getText().toString());
        dialog.cancel();
        // With the dialog cancelled, the timer carries on from 9 s: rest at 14 s, the next
        // exercise at 18 s.
        assertEquals(List.of("TIME 1 ex1", "REST 1 ex1", "TIME 2 ex2"), trace(5 + 4));
    }

    @Test
    public void instructionsShowTwoImagesAndTheInfoButtonPausesTheWorkout() {
        open(1);
        View overlay = workout.findViewById(R.id.top_layout);
        // This overlay steps through two pictures before the third touch hides it, and play stays
        // disabled while it shows.
        for (int colour : new int[] {0xFFE53935, 0xFFFDD835}) {
            ChecklistMainTest.touch(overlay);
            assertEquals(colour, ChecklistMainTest.colour(workout.findViewById(R.id.ivInstruction)));
            assertFalse(workout.findViewById(R.id.bt_play).isEnabled());
        }
        ChecklistMainTest.touch(overlay);
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        // Opened before the start, the instructions leave the workout's pause as it is.
        workout.findViewById(R.id.bt_info).performClick();
        ChecklistMainTest.touch(overlay);
        ChecklistMainTest.touch(overlay);
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        workout.findViewById(R.id.bt_play).performClick();
        workout.findViewById(R.id.bt_play).performClick();
        // After the overlay closes, the first press of play changes nothing and the second starts
        // the workout; the third pauses it.
        assertEquals("PAUSE", text(R.id.bt_play));
        workout.findViewById(R.id.bt_play).performClick();
        assertEquals("START", text(R.id.bt_play));
        seconds(10);
        assertEquals("TIME 2 ex1", state());
        workout.findViewById(R.id.bt_play).performClick();

        workout.findViewById(R.id.bt_info).performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Opened during a workout, the info button pauses it: the button reads START again and ten
        // seconds pass with no change.
        assertEquals("START", text(R.id.bt_play));
        seconds(10);
        assertEquals("TIME 2 ex1", state());
    }

    @Test
    public void afterTheLastPodRestMainMenuOpensTheMainActivity() {
        open(1);
        workout.findViewById(R.id.bt_play).performClick();
        // 165 s covers the whole single pod, its 60-second pod rest and one second more.
        seconds(6 * 5 + 6 * 4 + 6 * 5 + 5 * 4 + 60 + 1);
        AlertDialog dialog = (AlertDialog) over().getDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(workout).getNextStartedActivity().getComponent().getClassName());
    }
}
