/*
 * Exercises the personal-centre screen under Robolectric after a login through the Service rule,
 * whose login intent is used to build the activity. The helpers split the work: open builds and
 * sets up the screen, click presses a view and takes the next intent the shadow recorded as
 * started, and confirm presses a button on the newest dialog. The tests check that each entry
 * starts the expected screen with its extras, and that the order-manager entry shows for one
 * account only. They also check that back and exit keep the stored user while logout replaces it.
 */
package com.zaltetia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltetia.R;
import com.zaltetia.Service;
import com.zaltetia.Waits;
import com.zaltetia.bean.Person;
import com.zaltetia.login.LoginActivity;
import com.zaltetia.order.DanGaoPaiXuActivity;
import com.zaltetia.order.NaDanGaoActivity;
import com.zaltetia.order.OrderManagerActivity;
import com.zaltetia.order.ReplenishmentActivity;
import com.zaltetia.tools.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The personal centre and the personal data screen, after a real login. */
@RunWith(RobolectricTestRunner.class)
public class PersonlActivityTest {
    /**
     * JUnit wraps every test in this rule, so the static Service helpers below run while it is in
     * effect.
     */
    @Rule
    public final Service service = new Service();

    private PersonlActivity open(String name) {
        // Every account here logs in with the same password, and the intent login returns is
        // handed to buildActivity, so the screen starts with the extras login put on it.
        return Robolectric.buildActivity(PersonlActivity.class, Service.login(name, "123456")).setup().get();
    }

    private static Intent click(PersonlActivity personal, int id) {
        personal.findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns, so each call consumes one start; a
        // click that starts nothing yields null.
        return shadowOf(personal).getNextStartedActivity();
    }

    private static void confirm(int button) {
        // Only the most recent dialog is searched, so confirm must come right after the action
        // that opened it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
    }

    @Test
    public void showsUserQrCodeAndOpensEveryEntry() {
        PersonlActivity personal = open("zhangsan");
        assertEquals("zhangsan", ((TextView) personal.findViewById(R.id.tvName)).getText().toString());
        // This account keeps the order-manager entry hidden; the station-manager test expects it
        // visible.
        assertEquals(View.GONE, personal.findViewById(R.id.ll_order_manager).getVisibility());
        ImageView qr = personal.findViewById(R.id.im_view);
        // The QR image is set asynchronously, so the test polls for a drawable before clicking it.
        Waits.until(() -> qr.getDrawable() != null);

        qr.performClick();
        AlertDialog enlarged = ShadowAlertDialog.getLatestAlertDialog();
        // The enlarged image lives in the dialog's window, not in the activity's views.
        ImageView big = enlarged.getWindow().findViewById(R.id.im_qrcode);
        Waits.until(() -> big.getDrawable() != null);

        // Each pair is a clickable view id and the activity its click must start; the three date
        // entries all open MainActivity and differ only in extras.
        Object[][] entries = {
            {R.id.ll_personal_data, RevisedDataActivity.class},
            {R.id.ll_today_cake_count, TodayCakeCountActivity.class},
            {R.id.ll_today_order, MainActivity.class},
            {R.id.ll_tomorrow_order, MainActivity.class},
            {R.id.ll_yesterday_order, MainActivity.class},
            {R.id.ll_order_replenishment, ReplenishmentActivity.class},
            {R.id.ll_replenishment, QrCodeActivity.class},
            {R.id.ll_nadangao, NaDanGaoActivity.class},
            {R.id.ll_paixu, DanGaoPaiXuActivity.class},
            {R.id.ll_change_password, UpdatePwdActivity.class},
        };
        // Because click consumes the intent it reads, each assertion sees exactly the start caused
        // by its own entry.
        for (Object[] entry : entries) {
            assertEquals(((Class<?>) entry[1]).getName(),
                    click(personal, (Integer) entry[0]).getComponent().getClassName());
        }
        // The tomorrow entry is clicked again because its earlier intent was already consumed by
        // the loop.
        assertEquals("明日", click(personal, R.id.ll_tomorrow_order).getStringExtra("date"));
        assertEquals("", click(personal, R.id.ll_replenishment).getStringExtra("shopNo"));

        // the personal data screen shows the stored person
        RevisedDataActivity data = Robolectric.buildActivity(RevisedDataActivity.class,
                click(personal, R.id.ll_personal_data)).setup().get();
        // The five fields are joined with spaces so a single assertion shows every mismatch at
        // once.
        String[] shown = new String[5];
        int[] ids = {R.id.tv_name, R.id.tv_realName, R.id.tv_phone, R.id.tv_stations, R.id.tv_roles};
        for (int i = 0; i < ids.length; i++) {
            shown[i] = ((TextView) data.findViewById(ids[i])).getText().toString();
        }
        assertEquals("zhangsan 张三 13800000001 城东站 配送员", String.join(" ", shown));
    }

    @Test
    public void stationManagerSeesOrderStatistics() {
        PersonlActivity personal = open("wangzz");
        assertEquals(View.VISIBLE, personal.findViewById(R.id.ll_order_manager).getVisibility());
        Intent intent = click(personal, R.id.ll_order_manager);
        assertEquals(OrderManagerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("城东站", ((Person) intent.getSerializableExtra("person")).getStations());
    }

    @Test
    public void logoutClearsTheUserWhileExitAndBackKeepIt() {
        PersonlActivity personal = open("zhangsan");
        // A back key-up opens a confirmation dialog; the negative button dismisses it, so no
        // activity is started.
        personal.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        confirm(R.id.negativeButton);
        assertEquals(null, shadowOf(personal).getNextStartedActivity());
        personal.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        confirm(R.id.positiveButton);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(personal).getNextStartedActivity().getComponent().getClassName());
        // Leaving through back still starts login but keeps the stored user, whose id stays
        // "1001".
        assertEquals("1001", Utils.readUserInfo(personal).getId());

        personal = open("zhangsan");
        personal.findViewById(R.id.btn_exit).performClick();
        confirm(R.id.positiveButton);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(personal).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1001", Utils.readUserInfo(personal).getId());

        personal = open("zhangsan");
        personal.findViewById(R.id.btn_logout).performClick();
        confirm(R.id.positiveButton);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(personal).getNextStartedActivity().getComponent().getClassName());
        // Only logout replaces the stored user, after which readUserInfo reports the id "err".
        assertEquals("err", Utils.readUserInfo(personal).getId());
        assertNotNull(personal.getSharedPreferences("user", Context.MODE_PRIVATE));
    }
}
