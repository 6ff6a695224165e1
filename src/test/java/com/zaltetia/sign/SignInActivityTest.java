/*
 * Tests signing for and refusing the first in-delivery order on screens that take a drawn
 * signature. Each test builds its intent from an Order read off the main screen's in-delivery tab,
 * draws one stroke on the pad and presses send. It then reads the result from MyDialog or a toast,
 * and checks which tab of a freshly opened main screen lists the order id. Sending needs storage
 * and coarse location permissions plus a location fix: granting them and simulating a GPS fix
 * beforehand makes a signature succeed. A test that grants neither checks the refusal toast and
 * then the failure toast.
 */
package com.zaltetia.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.MotionEvent;
import android.widget.TextView;

import com.zaltetia.R;
import com.zaltetia.Service;
import com.zaltetia.Waits;
import com.zaltetia.bean.Order;
import com.zaltetia.order.OrderLists;
import com.zaltetia.tools.MyDialog;
import com.zaltetia.view.SignView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Signing for a delivery and refusing one, with a drawn signature. */
@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {
    /**
     * The order matters: the results array in noFixOrRefusedPermissionsSendNothing gives storage
     * then location.
     */
    private static final String[] PERMISSIONS = {
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION};
    @Rule
    public final Service service = new Service();

    @Before
    public void start() {
        Service.login("zhangsan", "123456");
        // External storage reads as mounted in every test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The intent that opens the screen for the first order in the 配送中 tab. */
    private static Intent forFirstOrder(Class<? extends Activity> screen) {
        // Opens a main screen for today and waits for its in-delivery tab to list at least one
        // order.
        Order order = OrderLists.first("今日");
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("order", order);
    }

    private static void draw(SignView view) {
        // One stroke: down at (10,10), a move to (60,40) and up at (90,30), at times 0, 10 and 20
        // ms.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 90, 30, 0));
    }

    private static void simulateFix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.27);
        fix.setLongitude(120.15);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    private static String dialogMessage() {
        // Waits until the latest dialog is a MyDialog, so no dialog of another class shown earlier
        // is read.
        Waits.until(() -> ShadowDialog.getLatestDialog() instanceof MyDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void signsForTheOrderWhichThenListsAsDone() {
        // Granted before the screen is built, so the first send needs no permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        simulateFix();
        Intent intent = forFirstOrder(SignInActivity.class);
        SignInActivity screen = Robolectric.buildActivity(SignInActivity.class, intent).setup().get();
        SignView pad = screen.findViewById(R.id.signView);
        draw(pad);
        screen.findViewById(R.id.btn_send).performClick();
        assertEquals("签收成功", dialogMessage());
        String id = ((Order) intent.getSerializableExtra("order")).getOrder_id();
        assertTrue(OrderLists.listed("今日", R.id.rb_sign, "signOrderFragment").contains(id));
        // Each listed call opens a fresh main screen, so the order must both show as signed and be
        // gone from the in-delivery tab.
        assertFalse(OrderLists.listed("今日", R.id.rb_no_sign, "noSignOrderFragment").contains(id));
    }

    @Test
    public void clearEmptiesThePad() {
        SignInActivity screen = Robolectric.buildActivity(SignInActivity.class,
                forFirstOrder(SignInActivity.class)).setup().get();
        SignView pad = screen.findViewById(R.id.signView);
        draw(pad);
        // After one stroke the first path drawn is not empty.
        assertFalse(drawnPathEmpty(pad));
        screen.findViewById(R.id.btn_clear).performClick();
        assertTrue(drawnPathEmpty(pad));
    }

    private static boolean drawnPathEmpty(SignView pad) {
        // A 100 by 100 canvas holds the whole stroke, whose points all lie within it.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        pad.draw(canvas);
        return shadowOf(canvas).getDrawnPath(0).isEmpty();
    }

    @Test
    public void noFixOrRefusedPermissionsSendNothing() {
        SignInActivity screen = Robolectric.buildActivity(SignInActivity.class,
                forFirstOrder(SignInActivity.class)).setup().get();
        screen.findViewById(R.id.btn_send).performClick();
        // Without the permissions, send asks for both at once instead of sending.
        assertEquals(PERMISSIONS.length, shadowOf(screen).getLastRequestedPermission().requestedPermissions.length);
        // One denial among the two results is enough for the toast below.
        screen.onRequestPermissionsResult(1, PERMISSIONS,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals("请打开读写手机存储权限和定位权限", ShadowToast.getTextOfLatestToast());

        // Permissions are now granted but no fix was simulated in this test, so send goes ahead
        // and then fails.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        screen.findViewById(R.id.btn_send).performClick();
        // The failure toast comes after an asynchronous step, so this polls for it.
        Waits.until(() -> "签收失败，请重新签收！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void refusesTheOrderWhichThenListsAsRefused() {
        Intent intent = forFirstOrder(RefusalActivity.class);
        RefusalActivity screen = Robolectric.buildActivity(RefusalActivity.class, intent).setup().get();
        draw(screen.findViewById(R.id.signView));
        screen.findViewById(R.id.btn_send).performClick();
        assertEquals("拒收成功", dialogMessage());
        String id = ((Order) intent.getSerializableExtra("order")).getOrder_id();
        // The refused order must then show on the refused tab.
        assertTrue(OrderLists.listed("今日", R.id.rb_refusal, "refusalOrderFragment").contains(id));
    }
}
