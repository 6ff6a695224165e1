package com.zaltetia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of a start, run by the README's start command: Robolectric plays the device.
 * Finds the launcher activity through the manifest, starts it, lets the splash's wait pass and
 * prints the screen it reached.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.zaltetia");
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0);
        Class<? extends Activity> first = Class.forName(launcher.activityInfo.name)
                .asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(first, launch).setup().get();
        System.out.println("Started: " + first.getName());
        Intent[] next = new Intent[1];
        Waits.until(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        Activity reached = Robolectric.buildActivity(
                Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class),
                next[0]).setup().get();
        System.out.println("Reached: " + reached.getClass().getName());
    }
}
