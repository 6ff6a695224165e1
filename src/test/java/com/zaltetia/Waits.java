package com.zaltetia;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import java.util.function.BooleanSupplier;

/**
 * Runs the paused main looper, and lets the fake clock follow real time (delayed messages of
 * other loopers, such as Picasso's, wait on it), until a condition holds, bounded at 10 s.
 */
public final class Waits {
    private Waits() {
    }

    public static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Closes a screen, then has it send a request: the reply, which comes after, opens no dialog. */
    public static void replyAfterClosingOpensNoDialog(Activity screen, Runnable request) {
        screen.finish();
        request.run();
        Dialog progress = ShadowDialog.getLatestDialog();
        until(() -> !progress.isShowing());
        assertSame(progress, ShadowDialog.getLatestDialog());
    }
}
