package com.zaltetia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.zaltetia.login.LoginActivity;
import com.zaltetia.tools.Utils;

import delivery.DeliveryServer;

import org.robolectric.Robolectric;

/** Starts the service replacement on a free 127.0.0.1 port and points the app at it. */
public final class Service {
    private Service() {
    }

    public static DeliveryServer start(String key, String version) throws Exception {
        DeliveryServer server = new DeliveryServer(0, key, version, "stubs/server/seed.json");
        System.setProperty("delivery.url", server.url());
        return server;
    }

    public static DeliveryServer start() throws Exception {
        return start(Utils.publicKey, "3.0.02");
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
