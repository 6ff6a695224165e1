package com.zaltetia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.zaltetia.login.LoginActivity;
import com.zaltetia.tools.Utils;

import delivery.DeliveryServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import java.util.Arrays;

/**
 * A rule that starts the service replacement, on fresh seed data, on a free 127.0.0.1 port for
 * each test and points the app at it.
 */
public class Service extends ExternalResource {
    private DeliveryServer server;

    @Override
    protected void before() throws Exception {
        start(Utils.publicKey, "3.0.02");
    }

    @Override
    protected void after() {
        // the app's worker threads hand their replies to this test, not to the next one
        Waits.until(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(thread ->
                thread.getKey() != Thread.currentThread() && Arrays.stream(thread.getValue())
                        .anyMatch(frame -> frame.getClassName().startsWith("com.zaltetia."))));
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    /** Starts the service again with another signing key and current app version. */
    public void restart(String key, String version) throws Exception {
        server.stop();
        start(key, version);
    }

    private void start(String key, String version) throws Exception {
        server = new DeliveryServer(0, key, version, "stubs/server/seed.json");
        System.setProperty("delivery.url", server.url());
    }

    public String url() {
        return server.url();
    }

    /** Logs in through the login screen; returns the intent it started. */
    public static Intent login(String name, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        enter(login, R.id.etUserName, name);
        enter(login, R.id.etUserPwd, password);
        ((Button) login.findViewById(R.id.btnLogin)).performClick();
        Intent[] next = new Intent[1];
        Waits.until(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        return next[0];
    }

    public static void enter(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
