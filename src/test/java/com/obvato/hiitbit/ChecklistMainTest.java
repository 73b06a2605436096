/*
 * Tests the checklist screen under Robolectric, launched with the same extras WorkoutCreator
 * sends. Each test starts from an exercise list that open() draws into the static ExerciseListVars
 * from the stored exercises, and the tests compare the screen against that same list by index.
 * Helpers find a pod's page among the fragments, read a placeholder picture's colour, check that a
 * view lies fully inside the window, and send touches the way a finger would. WorkOutTest and
 * WorkoutCreatorTest reuse touch, tap, colour and whole.
 */
package com.obvato.hiitbit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChecklistMainTest {

    private ChecklistMain checklist;
    private Intent intent;

    @Before
    public void open() throws Exception {
        // Six exercises are drawn, three for each of the two pods, before the activity is built,
        // so the screen and the assertions see one shared list.
        ExerciseListVars.getSetList("Body in ('Core','Legs') AND Weights = '0'", ServedExercises.store(RuntimeEnvironment.getApplication()), 6);
        intent = new Intent(RuntimeEnvironment.getApplication(), ChecklistMain.class)
                .putExtra("PODS", 2).putExtra("TIME", 30).putExtra("REST", 10)
                .putExtra("SEARCH", "Body in ('Core','Legs') AND Weights = '0'");
        // setup() runs create, start and resume, so the pages and the instructions overlay exist
        // when each test begins.
        checklist = Robolectric.buildActivity(ChecklistMain.class, intent).setup().get();
    }

    /**
     * Pages are matched on their "Count" argument, counted from 1. An unknown number fails the
     * test instead of returning null.
     */
    private View page(int number) {
        for (Fragment f : checklist.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("Count") == number) return f.getView();
        }
        throw new AssertionError("no page " + number);
    }

    /** The colour of the placeholder picture an image view shows. */
    static int colour(ImageView image) {
        // Only pixel (0,0) is read, so the picture must be a single-colour BitmapDrawable; any
        // other drawable type throws ClassCastException.
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
    }

    /** Whether the whole view lies inside the window, where a user sees and reaches it. */
    static boolean whole(View view) {
        Rect shown = new Rect();
        // getGlobalVisibleRect is false when none of the view shows, and the size checks also
        // reject a partly clipped view, e.g. an 80-pixel-high button with only 50 pixels inside
        // the window.
        return view.getGlobalVisibleRect(shown) && shown.width() == view.getWidth() && shown.height() == view.getHeight();
    }

    /** A finger put down on the view (the instruction overlays act on that). */
    static void touch(View view) {
        // Only ACTION_DOWN at (1,1) in the view's own coordinates is sent, with no matching UP.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    /** A finger's tap on the middle of the view, as the window hands it on. */
    static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Centre in window coordinates: a view at (20,300) that is 200 by 80 gets tapped at
        // (120,340). The events go to the root view, so hit-testing chooses the receiver as it
        // would for a real tap.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs whatever the click posted, such as showing the details dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachPodHasAPageOfItsThreeExercises() {
        int[] names = {R.id.lb_ex1, R.id.lb_ex2, R.id.lb_ex3};
        int[] pictures = {R.id.ex_pic_1, R.id.ex_pic_2, R.id.ex_pic_3};
        for (int p = 1; p <= 2; p++) {
            assertEquals(p + "/2 BITS", ((TextView) page(p).findViewById(R.id.lb_instructions)).getText().toString());
            for (int slot = 0; slot < 3; slot++) {
                // Slot s of pod p holds list index (p-1)*3+s; for pod 2, slot 1 that is index 4.
                Exercise e = ExerciseListVars.getOne((p - 1) * 3 + slot);
                assertEquals(e._name, ((TextView) page(p).findViewById(names[slot])).getText().toString());
                // The placeholder colour depends on the body area: Core gets one colour, and every
                // other area, here only Legs given the search, gets the other.
                int expected = "Core".equals(e._body) ? 0xFFE53935 : 0xFF1E88E5;
                assertEquals(expected, colour(page(p).findViewById(pictures[slot])));
            }
        }
        // The third slot's label, picture and refresh button must fit inside the window.
        for (int id : new int[] {R.id.lb_ex3, R.id.ex_pic_3, R.id.bt_ex3}) assertTrue(whole(page(1).findViewById(id)));
    }

    @Test
    public void refreshSwapsThatSlotForAnExerciseOfTheList() {
        Set<Exercise> seen = new HashSet<>();
        List<Exercise> before = new ArrayList<>(ExerciseListVars.get());
        // Thirty presses of page 2's second refresh button, which is list index 4. Each
        // replacement must come from the original six and appear on the label, and more than one
        // distinct exercise must turn up overall.
        for (int i = 0; i < 30; i++) {
            page(2).findViewById(R.id.bt_ex2).performClick();
            Exercise now = ExerciseListVars.getOne(4);
            assertTrue(before.contains(now));
            assertEquals(now._name, ((TextView) page(2).findViewById(R.id.lb_ex2)).getText().toString());
            seen.add(now);
        }
        assertTrue(seen.size() > 1);
        // Refreshing one slot must leave the other five entries of the shared list untouched.
        for (int i = 0; i < 6; i++) {
            if (i != 4) assertEquals(before.get(i), ExerciseListVars.getOne(i));
        }
    }

    @Test
    public void instructionsDisableStartUntilTheyCloseThenStartOpensTheWorkout() {
        View overlay = checklist.findViewById(R.id.top_layout);
        View start = checklist.findViewById(R.id.bt_startWorkout);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Each touch steps the overlay to its next picture while start stays disabled; a third
        // touch hides the overlay and enables start.
        for (int colour : new int[] {0xFF8E24AA, 0xFF00897B}) {
            touch(overlay);
            assertEquals(colour, colour(checklist.findViewById(R.id.ivInstruction)));
            assertFalse(start.isEnabled());
        }
        touch(overlay);
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        assertTrue(start.isEnabled());

        // The first press after the overlay closes starts nothing; the second opens WorkOut with
        // the pod count and times passed on unchanged.
        start.performClick();
        assertNull(shadowOf(checklist).getNextStartedActivity());
        start.performClick();
        Intent next = shadowOf(checklist).getNextStartedActivity();
        assertEquals(WorkOut.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("PODS", 0));
        assertEquals(30, next.getIntExtra("TIME", 0));
        assertEquals(10, next.getIntExtra("REST", 0));
    }

    @Test
    public void tappingAnExerciseShowsItsDetails() {
        // Opened again, the instructions overlay is hidden.
        checklist = Robolectric.buildActivity(ChecklistMain.class, intent).setup().get();
        // The field now holds the new activity, so page() reads its fragments. Slot 2 of page 1 is
        // list index 1.
        Exercise e = ExerciseListVars.getOne(1);
        tap(page(1).findViewById(R.id.lb_ex2));
        // The details are a ViewExerciseDialog tagged "ADDING NOW" in the framework
        // FragmentManager, not the support one that holds the pages.
        ViewExerciseDialog details = (ViewExerciseDialog) checklist.getFragmentManager().findFragmentByTag("ADDING NOW");
        AlertDialog dialog = (AlertDialog) details.getDialog();
        assertEquals(e._name, ((TextView) dialog.findViewById(R.id.lb_exercise_descr)).getText().toString());
        assertEquals(e._equipment, ((TextView) dialog.findViewById(R.id.lb_equipment_descr)).getText().toString());
        assertEquals(e._description, ((TextView) dialog.findViewById(R.id.lb_description_descr)).getText().toString());
        assertEquals(e._variation, ((TextView) dialog.findViewById(R.id.lb_variation_descr)).getText().toString());
        // The dialog must show the same placeholder picture as the tapped slot.
        assertEquals(colour(page(1).findViewById(R.id.ex_pic_2)), colour(dialog.findViewById(R.id.iv_image)));

        View overlay = dialog.findViewById(R.id.top_layout);
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        // Each press of the info button flips the visibility of the dialog's own overlay.
        dialog.findViewById(R.id.bt_info).performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        dialog.findViewById(R.id.bt_info).performClick();
        assertEquals(View.INVISIBLE, overlay.getVisibility());

        // The negative button dismisses the dialog; idling lets the dismissal run before isShowing
        // is checked.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        Exercise first = ExerciseListVars.getOne(0);
        // Tapping the picture rather than the label also opens the details for that slot.
        tap(page(1).findViewById(R.id.ex_pic_1));
        dialog = (AlertDialog) ((ViewExerciseDialog) checklist.getFragmentManager().findFragmentByTag("ADDING NOW")).getDialog();
        assertEquals(first._name, ((TextView) dialog.findViewById(R.id.lb_exercise_descr)).getText().toString());
        // The video button starts an ACTION_VIEW intent whose data contains the name followed by
        // "+Tutorial", and it closes the dialog.
        dialog.findViewById(R.id.bt_youtube).performClick();
        Intent video = shadowOf(checklist).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertTrue(video.getDataString().contains(first._name + "+Tutorial"));
        assertFalse(dialog.isShowing());
    }
}
