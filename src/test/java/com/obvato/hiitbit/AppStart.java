package com.obvato.hiitbit;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in its host, Robolectric: the launcher SplashScreen, then the main screen it
 * opens, whose create button is pressed. Not part of the test suite; the README gives its command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        // The main screen's download runs to its end before the screen is shown.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(((TextView) main.findViewById(R.id.editText)).getText() + " "
                + ((TextView) main.findViewById(R.id.editText1)).getText());
        System.out.println("Exercises in the database: " + new DatabaseHandler(main).getAllExerciseList().size());

        main.findViewById(R.id.bt_create).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        System.out.println(next != null ? "Create opened " + next.getComponent().getShortClassName()
                : "Create said: " + ShadowToast.getTextOfLatestToast());
    }
}
