/*
 * Tests the launcher splash screen. As it starts, it must replace Typeface.SERIF with the app's
 * font. After two seconds of looper time it opens MainActivity and finishes, and pressing back
 * first leaves it finishing with nothing opened.
 */
package com.obvato.hiitbit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void afterTwoSecondsOpensMainActivityInTheAppFont() {
        // The platform SERIF is kept so the next check can require that the static field now
        // refers to a different Typeface object.
        Typeface platformSerif = Typeface.SERIF;
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        assertTrue(Typeface.SERIF != platformSerif);

        // At 1900 ms nothing has been opened; the further 100 ms reaches exactly 2000 ms, when
        // MainActivity is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        // Offline, so the main screen asks no server for exercises.
        shadowOf((ConnectivityManager) splash.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The quote text uses whatever SERIF now holds, which is the replaced typeface.
        assertEquals(Typeface.SERIF, ((TextView) main.findViewById(R.id.editText)).getTypeface());
    }

    @Test
    public void backDuringTheSplashOpensNothing() {
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        splash.get().onBackPressed();
        // Three seconds runs past the two-second delay, so a pending start would have shown up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        assertTrue(splash.get().isFinishing());
    }
}
