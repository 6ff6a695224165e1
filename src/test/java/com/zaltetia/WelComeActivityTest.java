/*
 * Checks that the launch screen starts LoginActivity no sooner than two seconds after creation,
 * and that the launch screen is finishing by then.
 */
package com.zaltetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zaltetia.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The splash opens the login screen after at least two seconds, and closes itself. */
@RunWith(RobolectricTestRunner.class)
public class WelComeActivityTest {

    @Test
    public void splashOpensLoginAfterTwoSeconds() {
        // Taken before setup, so the two-second bound counts from before the splash screen exists.
        long start = System.currentTimeMillis();
        WelComeActivity splash = Robolectric.setupActivity(WelComeActivity.class);
        Intent[] next = new Intent[1];
        // Waits.until lets real time pass between looper runs, so a delayed start fires only after
        // about two real seconds.
        Waits.until(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertTrue(System.currentTimeMillis() - start >= 2000);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
