/*
 * Tests the pick-up screen, where each outer row holds an inner list of that order's products.
 * products builds every inner row view for one outer position so their fields can be read. The
 * test checks text, colour and hidden fields for cakes and accessories, and that a recycled row
 * hides a note it no longer needs. It then checks that tapping an order's inner items toggles its
 * taken badge and the counter at the top.
 */
package com.zaltetia.order;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltetia.R;
import com.zaltetia.Service;
import com.zaltetia.Waits;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Today's pick-ups with their products; a tap marks an order's cakes taken or not. */
@RunWith(RobolectricTestRunner.class)
public class NaDanGaoActivityTest {
    @Rule
    public final Service service = new Service();

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The product rows of one pick-up: its inner list and that list's row views. */
    private static View[] products(ListView list, int position) {
        // The outer row is rebuilt on each call, so the inner list and its adapter are fresh every
        // time.
        ListView inner = list.getAdapter().getView(position, null, list).findViewById(R.id.cakepei_list);
        View[] rows = new View[inner.getAdapter().getCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = inner.getAdapter().getView(i, null, inner);
        }
        return rows;
    }

    @Test
    public void listsPickUpsAndTogglesTaken() throws Exception {
        Service.login("zhangsan", "123456");
        NaDanGaoActivity screen = Robolectric.setupActivity(NaDanGaoActivity.class);
        ListView list = screen.findViewById(R.id.nadangao_list);
        TextView count = screen.findViewById(R.id.tv_dangaonum);
        // All ten orders load with none taken, so the counter reads 0.
        Waits.until(() -> list.getAdapter().getCount() == 10);
        assertEquals("已拿蛋糕：0", count.getText().toString());

        // D0004: a cut cake with a plaque, and a number candle
        View[] d4 = products(list, 4);
        assertEquals("芒果慕斯(1磅)x1 切分:8 生日牌:生日快乐", text(d4[0], R.id.tv_dangaoname) + " "
                + text(d4[0], R.id.tv_qiefen) + " " + text(d4[0], R.id.tv_shengripai));
        // The cake's name is red while the accessory below it is black.
        assertEquals(Color.RED, ((TextView) d4[0].findViewById(R.id.tv_dangaoname)).getCurrentTextColor());
        assertEquals(View.GONE, d4[0].findViewById(R.id.tv_shengchan).getVisibility());
        assertEquals("数字蜡烛(收费)x1 数字:18", text(d4[1], R.id.tv_dangaoname) + " " + text(d4[1], R.id.tv_qiefen));
        assertEquals(Color.BLACK, ((TextView) d4[1].findViewById(R.id.tv_dangaoname)).getCurrentTextColor());

        // D0003: an uncut cake with a production note, and cutlery
        View[] d3 = products(list, 3);
        assertEquals(View.GONE, d3[0].findViewById(R.id.tv_qiefen).getVisibility());
        assertEquals("生产备注:少糖", text(d3[0], R.id.tv_shengchan));
        assertEquals("餐具x5", text(d3[1], R.id.tv_dangaoname));
        assertEquals(View.GONE, d3[1].findViewById(R.id.tv_qiefen).getVisibility());
        ListView inner3 = list.getAdapter().getView(3, null, list).findViewById(R.id.cakepei_list);
        // The cake row, whose production note is visible, is passed back as convertView for the
        // cutlery row, so the adapter must hide the note again rather than leave it shown.
        assertEquals(View.GONE, inner3.getAdapter().getView(1, d3[0], inner3) // the cake's row, recycled
                .findViewById(R.id.tv_shengchan).getVisibility());

        ListView inner = list.getAdapter().getView(4, null, list).findViewById(R.id.cakepei_list);
        // Clicking position 0 of D0004's inner list marks that order taken, and the counter moves
        // from 0 to 1.
        inner.performItemClick(null, 0, 0);
        Waits.until(() -> "已拿蛋糕：1".equals(count.getText().toString()));
        // The outer row is fetched again because the badge is only updated on rows built after the
        // change.
        View taken = list.getAdapter().getView(4, null, list);
        assertEquals("已拿", text(taken, R.id.bt_isnadangao));
        assertEquals(View.VISIBLE, taken.findViewById(R.id.bt_isnadangao).getVisibility());

        ((ListView) taken.findViewById(R.id.cakepei_list)).performItemClick(null, 1, 0);
        Waits.until(() -> "已拿蛋糕：0".equals(count.getText().toString()));
        assertEquals(View.INVISIBLE, list.getAdapter().getView(4, null, list)
                .findViewById(R.id.bt_isnadangao).getVisibility());
    }
}
