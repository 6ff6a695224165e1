/*
 * Checks the screen that totals today's cakes by product and size, started with a person extra
 * read from stored user info after a login. build logs in and returns an unstarted controller so a
 * test can drive lifecycle steps itself, while open runs the full setup. One test renders the
 * three adapter rows into one string and compares it; the other expects the empty-order message
 * for an account with no orders today.
 */
package com.zaltetia.main;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltetia.R;
import com.zaltetia.Service;
import com.zaltetia.Waits;
import com.zaltetia.tools.MyDialog;
import com.zaltetia.tools.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Today's cake totals per product and size. */
@RunWith(RobolectricTestRunner.class)
public class TodayCakeCountActivityTest {
    @Rule
    public final Service service = new Service();

    private static ActivityController<TodayCakeCountActivity> build(String name) {
        // The returned intent is ignored; the login matters only for the user info readUserInfo
        // picks up next.
        Service.login(name, "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TodayCakeCountActivity.class)
                .putExtra("person", Utils.readUserInfo(RuntimeEnvironment.getApplication()));
        return Robolectric.buildActivity(TodayCakeCountActivity.class, intent);
    }

    private static TodayCakeCountActivity open(String name) {
        return build(name).setup().get();
    }

    @Test
    public void listsTotalsOfTodaysOrders() {
        TodayCakeCountActivity screen = open("zhangsan");
        ListView list = screen.findViewById(R.id.lv_today_cake_count);
        // Rows arrive asynchronously, so the test waits for the adapter to hold all three before
        // reading them.
        Waits.until(() -> list.getAdapter().getCount() == 3);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            // Passing a null convertView makes the adapter build a fresh row for each position.
            android.view.View row = list.getAdapter().getView(i, null, list);
            rows.append(((TextView) row.findViewById(R.id.tv_cake_name)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.tv_cake_size)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.tv_cake_count)).getText()).append(';');
        }
        assertEquals("芒果慕斯 1磅 4;草莓奶油 3磅 3;黑森林 2磅 3;", rows.toString());
    }

    @Test
    public void noOrdersShowsEmptyMessage() {
        // This first instance is created and started but not resumed; its resume step is handed to
        // the Waits helper before a second, fully set-up instance is opened.
        ActivityController<TodayCakeCountActivity> closing = build("zhaoliu").create().start();
        Waits.replyAfterClosingOpensNoDialog(closing.get(), closing::resume);
        open("zhaoliu");
        // The empty result arrives asynchronously, so the test waits until the newest dialog is a
        // MyDialog before reading its message.
        Waits.until(() -> ShadowDialog.getLatestDialog() instanceof MyDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("订单为空！", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
    }
}
