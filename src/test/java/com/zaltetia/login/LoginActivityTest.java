/*
 * Drives LoginActivity against a local replacement of the SOAP service, which the Service rule
 * starts fresh with seeded users for each test. The tests check what the user would see: toasts,
 * the next started screen, stored preferences, prefilled fields, the update dialog and the queued
 * download. Every step that depends on the worker thread polls through Waits.until, which fails
 * after ten seconds.
 */
package com.zaltetia.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltetia.R;
import com.zaltetia.Service;
import com.zaltetia.Waits;
import com.zaltetia.main.PersonlActivity;
import com.zaltetia.tools.JsonPares;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Logging in and the forced update, against the service replacement. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * As a JUnit rule, this restarts the server and resets delivery.url before every test, undoing
     * any change a test made to either.
     */
    @Rule
    public final Service service = new Service();

    /**
     * Fills both fields, taps login, and waits until the latest toast equals the expected text. It
     * returns the screen for further checks.
     */
    private LoginActivity submit(String name, String password, String expectedToast) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        Service.enter(login, R.id.etUserName, name);
        Service.enter(login, R.id.etUserPwd, password);
        ((Button) login.findViewById(R.id.btnLogin)).performClick();
        Waits.until(() -> expectedToast.equals(ShadowToast.getTextOfLatestToast()));
        return login;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void logsInStoresUserAndOpensPersonalCentre() throws Exception {
        // A wrong password shows the error toast and empties the password field.
        LoginActivity wrong = submit("zhangsan", "654321", "用户名或密码错误");
        assertEquals("", text(wrong, R.id.etUserPwd));

        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        Service.enter(login, R.id.etUserName, "zhangsan");
        Service.enter(login, R.id.etUserPwd, "123456");
        ((CheckBox) login.findViewById(R.id.cb_pwd)).setChecked(true);
        ((Button) login.findViewById(R.id.btnLogin)).performClick();
        Intent[] next = new Intent[1];
        // next is a one-element array so the lambda can hand the started intent back out.
        Waits.until(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(PersonlActivity.class.getName(), next[0].getComponent().getClassName());
        // Because remember was checked, the user's id and role are stored in the user preferences.
        SharedPreferences user = login.getSharedPreferences("user", Context.MODE_PRIVATE);
        assertEquals("1001", user.getString("id", ""));
        assertEquals("配送员", user.getString("roles", ""));

        PersonlActivity personal = Robolectric.buildActivity(PersonlActivity.class, next[0]).setup().get();
        assertEquals("zhangsan", text(personal, R.id.tvName));
        assertEquals("城东站", text(personal, R.id.tv_stations));

        // A fresh login screen prefills both the name and the password because remember was
        // checked.
        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        assertEquals("zhangsan", text(again, R.id.etUserName));
        assertEquals("123456", text(again, R.id.etUserPwd));
    }

    @Test
    public void emptyFieldsAndUncheckedRememberKeepOnlyTheName() throws Exception {
        // The empty-field toasts are asserted without waiting, so these checks run before any
        // request is sent.
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((Button) login.findViewById(R.id.btnLogin)).performClick();
        assertEquals(login.getString(R.string.usernull), ShadowToast.getTextOfLatestToast());
        Service.enter(login, R.id.etUserName, "lisi");
        ((Button) login.findViewById(R.id.btnLogin)).performClick();
        assertEquals(login.getString(R.string.pwdnull), ShadowToast.getTextOfLatestToast());

        // Service.login leaves the remember box unchecked, so a new screen prefills only the name.
        Service.login("lisi", "123456");
        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        assertEquals("lisi", text(again, R.id.etUserName));
        assertEquals("", text(again, R.id.etUserPwd));
    }

    @Test
    public void outdatedVersionQueuesTheNewPackageOnceStorageIsGranted() throws Exception {
        // Restarting the server with a newer app version makes login answer with the forced
        // update.
        service.restart("YOUR_SIGNING_KEY", "3.1.0");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        Service.enter(login, R.id.etUserName, "zhangsan");
        Service.enter(login, R.id.etUserPwd, "123456");
        ((Button) login.findViewById(R.id.btnLogin)).performClick();
        // ProgressDialog is an AlertDialog subclass, so the wait skips the progress dialog shown
        // while the request runs.
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请更新升级最新版本!", shadowOf(dialog).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Even a condition that holds at once runs the main looper one time. That lets the click's
        // posted work, including the permission request, execute.
        Waits.until(() -> true);
        String[] asked = shadowOf(login).getLastRequestedPermission().requestedPermissions;
        assertTrue(java.util.Arrays.asList(asked).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // The test grants the requested permissions itself and calls the result method with
        // request code 1 and both results granted.
        login.onRequestPermissionsResult(1, asked,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        DownloadManager downloads = (DownloadManager) login.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request is queued. Its URI is the service address with the Delivery.svc path
        // swapped for the package download path.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(service.url().replace("/Delivery.svc", "/download/delivery.apk"),
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }

    @Test
    public void signatureMismatchAndUnreachableServiceShowTheirMessages() throws Exception {
        // A different signing key on the server makes its signature check fail, which must show as
        // the signature error toast.
        service.restart("another-key", "3.0.02");
        submit("zhangsan", "123456", "签名验证失败");
        // Nothing listens on port 1 of the loopback address, so the call fails to connect and the
        // app shows its unreachable-server toast. The rule sets the property again before the next
        // test.
        System.setProperty("delivery.url", "http://127.0.0.1:1/Delivery.svc");
        submit("zhangsan", "123456", "无法连接至服务器,请检查网络环境是否通畅");
        // Parsing a null reply gives a member object with a null id rather than throwing.
        assertNull(JsonPares.getMemberJson(null).getId());
    }
}
